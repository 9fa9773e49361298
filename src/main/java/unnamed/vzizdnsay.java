package unnamed;

/**
 * Failed check under the short name the slot code uses: sshnoyf(message) throws
 * IllegalStateException through Requirements.fail.
 */
public final class vzizdnsay {
    private vzizdnsay() {
    }

    public static void sshnoyf(String message) {
        Requirements.fail(message);
    }
}
