/*
 * Maps a window position string to one of three accepted values, exact match only, falling back to
 * "top" or "turned".
 */
package unnamed;

import java.util.List;

public final class WindowPositionValidator {
    public static final WindowPositionValidator INSTANCE = new WindowPositionValidator();

    public static final List VALID_POSITIONS = CollectionUtils2.listOf(new String[]{"top", "turned", "fullscreen"});

    /**
     * When mask bit 2 is set, z was omitted and defaults to true; for example, "side" with mask 2
     * gives "top".
     */
    public static String normalizePosition$default(WindowPositionValidator windowPositionValidator, String str, boolean z, int i, Object obj) {
        if ((i & 2) != 0) {
            z = true;
        }
        return windowPositionValidator.normalizePosition(str, z);
    }

    public final String normalizePosition(String str, boolean z) {
        if (str != null && VALID_POSITIONS.contains(str)) {
            return str;
        }
        // Null or unlisted input, such as "Top", falls back by z.
        return z ? "top" : "turned";
    }
}
