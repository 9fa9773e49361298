package unnamed;

public final class Checks extends Util {
    /**
     * Always throws IllegalStateException with the message.
     */
    public static void fail(String message) {
        Requirements.fail(message);
    }

    /**
     * Always throws IllegalStateException; the message is base, value and suffix joined.
     */
    public static void check(String base, int value, String suffix) {
        ErrorThrower.fail(base, value, suffix);
    }
}
