/*
 * Throws an IllegalArgumentException whose message is the text followed by the code, so ("slot ",
 * 3) gives "slot 3".
 */
package unnamed;

public final class SlotErrors {
    public static void throwWithCode(String message, int fieldCode) {
        String fullMessage = new StringBuilder(message).append(fieldCode).toString();
        throw new IllegalArgumentException(fullMessage.toString());
    }
}
