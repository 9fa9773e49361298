/*
 * Maps a slot id to a separator by content: ":" when it equals tag001Primary or tag005, "!" for
 * any other array, null included.
 */
package unnamed;

import java.util.Arrays;

public abstract class SeparatorTags {
    public static final byte[] tag001Primary;
    /**
     * Holds the same bytes as tag001Primary, so an id equal to it also maps to ":".
     */
    public static final byte[] tag001Secondary;
    public static final byte[] tag002;
    public static final byte[] tag005;
    public static final byte[] tag009;
    public static final byte[] tag010;
    public static final byte[] tag015;

    public static String separatorFor(byte[] slotId) {
        if (Arrays.equals(slotId, tag001Primary)) {
            return ":";
        }
        return Arrays.equals(slotId, tag005) ? ":" : "!";
    }

    static {
        tag001Primary = new byte[]{0x30, 0x30, 0x31, 0x00};
        tag001Secondary = new byte[]{0x30, 0x30, 0x31, 0x00};
        tag002 = new byte[]{0x30, 0x30, 0x32, 0x00};
        tag005 = new byte[]{0x30, 0x30, 0x35, 0x00};
        tag009 = new byte[]{0x30, 0x30, 0x39, 0x00};
        tag010 = new byte[]{0x30, 0x31, 0x30, 0x00};
        tag015 = new byte[]{0x30, 0x31, 0x35, 0x00};
    }
}
