package unnamed;

import java.util.Arrays;
import kotlin.text.Charsets;

/** Byte helpers for the events log file: UTF-8 text of its bytes, and the newest part of it. */
public final class ByteText {
    public static final ByteText INSTANCE = new ByteText();

    private ByteText() {
    }

    public final String decode(byte[] bytes) {
        return new String(bytes, Charsets.UTF_8);
    }

    /** The last {@code limit} bytes, or all of them when there are no more. */
    public final byte[] tail(byte[] bytes, long limit) {
        int keep = (int) Math.min(bytes.length, limit);
        return Arrays.copyOfRange(bytes, bytes.length - keep, bytes.length);
    }
}
