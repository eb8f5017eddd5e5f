#!/bin/bash
# Runs in generate-sources (exec-maven-plugin): puts each unpacked AAR's classes on the class
# path, then makes R and the resource package with Debian's aapt from the app's res and every
# library's res, in one run so that the ids agree.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
MANIFEST=src/main/AndroidManifest.xml

# 1. AAR classes: compile-scope AARs go to the main classes, test-only ones to the test classes.
mkdir -p $T/classes $T/test-classes $T/aar/res
for a in $T/aar/all/*.aar; do
  name=$(basename "$a" .aar)
  d=$T/aar/x/$name/
  [ -d "$d" ] && continue
  mkdir -p "$d" && unzip -qo "$a" -d "$d"
  dest=$T/test-classes
  [ -f "$T/aar/main/$name.aar" ] && dest=$T/classes && ln -sfn "../x/$name" $T/aar/res/$name
  for j in "$d"classes.jar "$d"libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d $dest -x 'META-INF/*'
  done
done

# 2. Library resources, with the small fixes aapt v1 needs on newer values and layouts.
rm -rf $T/aar-res && mkdir -p $T/aar-res
RES_ARGS=(-S src/main/res)
PACKAGES=()
for d in $T/aar/res/*/; do
  name=$(basename "$d")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"AndroidManifest.xml | head -1)
  [ -d "$d"res ] && [ -n "$(ls -A "$d"res)" ] || continue
  cp -r "$d"res $T/aar-res/$name
  find $T/aar-res/$name -name '*.xml' -path '*values*' -exec sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
  find $T/aar-res/$name -name '*.xml' -path '*layout*' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
  RES_ARGS+=(-S $T/aar-res/$name)
  PACKAGES+=("$pkg")
done

ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
mkdir -p $T/generated-sources/r $T/r-libs
aapt package -f -m --auto-add-overlay --no-crunch -M $MANIFEST "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -I $FW -F $T/resources.ap_ -J $T/generated-sources/r --output-text-symbols $T
# Library R classes: the same ids, not final.
extra=$(IFS=:; echo "${PACKAGES[*]}")
aapt package -f -m --auto-add-overlay --no-crunch --non-constant-id -M $MANIFEST "${RES_ARGS[@]}" \
  -I $FW -J $T/r-libs --extra-packages "$extra"
app=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $MANIFEST | head -1)
rm -rf "$T/r-libs/${app//.//}"
cp -r $T/r-libs/. $T/generated-sources/r/
