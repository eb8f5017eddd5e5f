/*
 * Holds one global mutable switch, on by default, that any code can read or change.
 */
package unnamed;

public class FeatureFlags {
    public static boolean enabled = true;
}
