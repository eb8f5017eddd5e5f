package host;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileDescriptor;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * The device side of the app's host, for the start command and the tests: the external storage
 * folder, the MediaStore provider, and the facts about a media file (read from the real file
 * with ffprobe) and its frames (decoded with ffmpeg) that MediaMetadataRetriever and MediaPlayer
 * report.
 */
public final class Host {

    /** What ffprobe reads from one media file. */
    public static final class Facts {
        public int durationMs, width, height, rotation, bitRate;
        public boolean hasVideo, hasAudio;
    }

    private static final Map<String, Facts> FACTS = new HashMap<>();

    private Host() {
    }

    /** The device's external storage: one folder of this machine. */
    public static File storage() {
        File dir = new File(System.getProperty("host.storage", "target/host-storage")).getAbsoluteFile();
        dir.mkdirs();
        return dir;
    }

    /** Registers the MediaStore provider and grants storage as the user would; call once the application is up. */
    public static void install() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The facts of a media file, or null when it isn't one ffprobe can read. */
    public static synchronized Facts probe(String path) {
        File file = new File(path);
        String key = file.getAbsolutePath() + ":" + file.lastModified() + ":" + file.length();
        if (FACTS.containsKey(key)) {
            return FACTS.get(key);
        }
        Facts facts = null;
        if (file.isFile()) {
            try {
                Process p = new ProcessBuilder("ffprobe", "-v", "error", "-of", "json",
                        "-show_entries", "format=duration,bit_rate:stream=codec_type,width,height:stream_tags=rotate",
                        file.getAbsolutePath()).redirectErrorStream(false).start();
                String out;
                try (InputStream in = p.getInputStream()) {
                    out = new String(in.readAllBytes());
                }
                if (p.waitFor() == 0) {
                    JSONObject json = new JSONObject(out);
                    JSONObject format = json.optJSONObject("format");
                    facts = new Facts();
                    if (format != null) {
                        facts.durationMs = (int) Math.round(format.optDouble("duration", 0) * 1000);
                        facts.bitRate = format.optInt("bit_rate", 0);
                    }
                    JSONArray streams = json.optJSONArray("streams");
                    for (int i = 0; streams != null && i < streams.length(); i++) {
                        JSONObject s = streams.getJSONObject(i);
                        if ("video".equals(s.optString("codec_type"))) {
                            facts.hasVideo = true;
                            facts.width = s.optInt("width");
                            facts.height = s.optInt("height");
                            JSONObject tags = s.optJSONObject("tags");
                            facts.rotation = tags == null ? 0 : tags.optInt("rotate", 0);
                        } else if ("audio".equals(s.optString("codec_type"))) {
                            facts.hasAudio = true;
                        }
                    }
                }
            } catch (Exception e) {
                facts = null;
            }
        }
        FACTS.put(key, facts);
        return facts;
    }

    /** The video's frame at the time (a negative time: the first), decoded with ffmpeg; null when it has none. */
    public static Bitmap frame(String path, long timeUs) {
        try {
            Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-ss", Math.max(0, timeUs) + "us", "-i", path,
                    "-frames:v", "1", "-f", "image2pipe", "-c:v", "png", "-").start();
            byte[] png;
            try (InputStream in = p.getInputStream()) {
                png = in.readAllBytes();
            }
            return p.waitFor() == 0 ? BitmapFactory.decodeByteArray(png, 0, png.length) : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** The file a descriptor is open on, as Linux names it under /proc/self/fd, or null. */
    public static String pathOf(FileDescriptor fd) {
        try {
            Field number = FileDescriptor.class.getDeclaredField("fd");
            number.setAccessible(true);
            return Files.readSymbolicLink(Paths.get("/proc/self/fd/" + number.getInt(fd))).toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** The file behind a file:// or MediaStore Uri, or null. */
    public static String pathOf(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if ("media".equals(uri.getAuthority())) {
            try (Cursor c = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null)) {
                if (c != null && c.moveToFirst()) {
                    return c.getString(0);
                }
            }
        }
        return null;
    }

}
