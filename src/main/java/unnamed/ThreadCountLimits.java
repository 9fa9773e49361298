/*
 * Keeps a count within the allowed values 3 to 6, and uses 4 whenever input is missing,
 * unparseable or out of range.
 */
package unnamed;

import java.util.List;

public abstract class ThreadCountLimits {
    public static final List<Integer> allowedCounts = CollectionUtils2.listOf(new Integer[]{3, 4, 5, 6});

    public static final int parseCount(String value) {
        Integer intOrNull;
        // Surrounding whitespace is trimmed before parsing, so " 5 " parses to 5, while null, ""
        // or "five" give null.
        if (value == null || (intOrNull = kotlin.text.StringsKt.toIntOrNull(kotlin.text.StringsKt.trim(value).toString())) == null) {
            intOrNull = null;
        }
        // Example: "7" parses to 7, which is not allowed, and so becomes 4.
        return coerceAllowed(intOrNull != null ? intOrNull.intValue() : 4);
    }

    public static final int coerceAllowed(int count) {
        return allowedCounts.contains(Integer.valueOf(count)) ? count : 4;
    }

    public static final int atLeastFour(int count) {
        // Coerces first and then raises to 4, so 3 becomes 4, 6 stays 6 and 9 becomes 4.
        return Math.max(coerceAllowed(count), 4);
    }

    public static final boolean isAboveFour(int count) {
        // Compares the raw count with no coercion, so 9 gives true.
        return count > 4;
    }

    public static final List<Integer> getAllowedCounts() {
        return allowedCounts;
    }
}
