/*
 * Substring helpers that clamp a count larger than the string length and reject a negative count
 * through SlotErrors.
 */
package unnamed;

public abstract class StringSlices extends StringFunctions {
    public static final String takeLast(String text, int n) {
        if (n < 0) {
            SlotErrors.throwWithCode("Requested character count ", n);
            return null;
        }
        int length = text.length();
        // Clamping keeps the start index at 0 or more: "status" with n=3 gives "tus", and with
        // n=10 gives the whole string.
        return text.substring(length - MathUtils.coerceAtMost(n, length));
    }

    public static final String dropFirst(String text, int n) {
        if (n < 0) {
            SlotErrors.throwWithCode("Requested character count ", n);
            return null;
        }
        // "status" with n=2 gives "atus"; a count beyond the length gives an empty string.
        return text.substring(MathUtils.coerceAtMost(n, text.length()));
    }

    public static final char first(CharSequence charSequence) {
        if (charSequence.length() == 0) {
            ArrayNoMatchThrower.fail("Char sequence is empty.");
            return '\0';
        }
        return charSequence.charAt(0);
    }

    public static final String take(String text, int n) {
        if (n < 0) {
            SlotErrors.throwWithCode("Requested character count ", n);
            return null;
        }
        return text.substring(0, MathUtils.coerceAtMost(n, text.length()));
    }

    public static final Character firstOrNull(CharSequence charSequence) {
        if (charSequence.length() == 0) {
            // Unlike first, an empty sequence yields null instead of failing.
            return null;
        }
        return Character.valueOf(charSequence.charAt(0));
    }
}
