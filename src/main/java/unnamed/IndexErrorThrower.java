/*
 * Concatenates the message with size, expectedSize and index, with no separators, then throws
 * IndexOutOfBoundsException.
 */
package unnamed;

public final class IndexErrorThrower {
    public static void throwIndexOutOfBounds(String message, int size, Object expectedSize, int index) {
        StringBuilder sb = new StringBuilder(message);
        sb.append(size);
        sb.append(expectedSize);
        sb.append(index);
        throw new IndexOutOfBoundsException(sb.toString());
    }
}
