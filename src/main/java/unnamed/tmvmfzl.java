package unnamed;

/**
 * String check under the short name the slot code uses: fdnxdng is StringHelpers.startsWith$default.
 */
public final class tmvmfzl {
    private tmvmfzl() {
    }

    public static boolean fdnxdng(String text, String prefix, boolean ignoreCase, int mask, Object marker) {
        return StringHelpers.startsWith$default(text, prefix, ignoreCase, mask, marker);
    }
}
