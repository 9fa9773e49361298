package unnamed;

import java.util.List;
import kotlin.text.StringsKt;

/**
 * The text functions of kotlin.text.StringsKt in the shape their callers use: the default-argument
 * bridges (mask bit i set means the i-th parameter after the receiver takes its default; the last
 * argument is an unused marker), and the limit check of split.
 */
public abstract class StringHelpers {
    public static final void requireNonNegative(int limit) {
        if (limit < 0) {
            throw new IllegalArgumentException("Limit must be non-negative, but was " + limit);
        }
    }

    public static boolean startsWith$default(String text, String prefix, boolean ignoreCase, int mask, Object marker) {
        if ((mask & 2) != 0) {
            ignoreCase = false;
        }
        return StringsKt.startsWith(text, prefix, ignoreCase);
    }

    public static boolean endsWith$default(String text, String suffix, boolean ignoreCase, int mask, Object marker) {
        if ((mask & 2) != 0) {
            ignoreCase = false;
        }
        return StringsKt.endsWith(text, suffix, ignoreCase);
    }

    public static boolean contains$default(CharSequence text, CharSequence other, boolean ignoreCase, int mask, Object marker) {
        if ((mask & 2) != 0) {
            ignoreCase = false;
        }
        return StringsKt.contains(text, other, ignoreCase);
    }

    public static boolean contains$default(CharSequence text, char c, boolean ignoreCase, int mask, Object marker) {
        if ((mask & 2) != 0) {
            ignoreCase = false;
        }
        return StringsKt.contains(text, c, ignoreCase);
    }

    public static int indexOf$default(CharSequence text, String string, int startIndex, boolean ignoreCase, int mask, Object marker) {
        if ((mask & 2) != 0) {
            startIndex = 0;
        }
        if ((mask & 4) != 0) {
            ignoreCase = false;
        }
        return StringsKt.indexOf(text, string, startIndex, ignoreCase);
    }

    public static int indexOf$default(CharSequence text, char c, int startIndex, boolean ignoreCase, int mask, Object marker) {
        if ((mask & 2) != 0) {
            startIndex = 0;
        }
        if ((mask & 4) != 0) {
            ignoreCase = false;
        }
        return StringsKt.indexOf(text, c, startIndex, ignoreCase);
    }

    public static List split$default(CharSequence text, char[] delimiters, boolean ignoreCase, int limit, int mask, Object marker) {
        if ((mask & 2) != 0) {
            ignoreCase = false;
        }
        if ((mask & 4) != 0) {
            limit = 0;
        }
        return StringsKt.split(text, delimiters, ignoreCase, limit);
    }

    // For the substring functions the default of missingDelimiterValue is the text itself.
    public static String substringAfter$default(String text, String delimiter, String missingDelimiterValue, int mask, Object marker) {
        if ((mask & 2) != 0) {
            missingDelimiterValue = text;
        }
        return StringsKt.substringAfter(text, delimiter, missingDelimiterValue);
    }

    public static String substringAfter$default(String text, char delimiter, String missingDelimiterValue, int mask, Object marker) {
        if ((mask & 2) != 0) {
            missingDelimiterValue = text;
        }
        return StringsKt.substringAfter(text, delimiter, missingDelimiterValue);
    }

    public static String substringAfterLast$default(String text, char delimiter, String missingDelimiterValue, int mask, Object marker) {
        if ((mask & 2) != 0) {
            missingDelimiterValue = text;
        }
        return StringsKt.substringAfterLast(text, delimiter, missingDelimiterValue);
    }

    public static String substringBefore$default(String text, char delimiter, String missingDelimiterValue, int mask, Object marker) {
        if ((mask & 2) != 0) {
            missingDelimiterValue = text;
        }
        return StringsKt.substringBefore(text, delimiter, missingDelimiterValue);
    }

    public static String substringBefore$default(String text, String delimiter, String missingDelimiterValue, int mask, Object marker) {
        if ((mask & 2) != 0) {
            missingDelimiterValue = text;
        }
        return StringsKt.substringBefore(text, delimiter, missingDelimiterValue);
    }

    public static String substringBeforeLast$default(String text, char delimiter, String missingDelimiterValue, int mask, Object marker) {
        if ((mask & 2) != 0) {
            missingDelimiterValue = text;
        }
        return StringsKt.substringBeforeLast(text, delimiter, missingDelimiterValue);
    }

    public static String replace$default(String text, String oldValue, String newValue, boolean ignoreCase, int mask, Object marker) {
        if ((mask & 4) != 0) {
            ignoreCase = false;
        }
        return StringsKt.replace(text, oldValue, newValue, ignoreCase);
    }
}
