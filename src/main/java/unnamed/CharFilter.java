package unnamed;

import kotlin.text.CharsKt;

public abstract class CharFilter {
    /**
     * Characters left out of search keys and queries: everything but letters and digits.
     */
    public static boolean isIgnorable(char c) {
        return !Character.isLetterOrDigit(c);
    }

    /**
     * Characters that start a line of a drawn layer tree: indentation and the box-drawing marks.
     */
    public static boolean isBranchChar(char c) {
        return CharsKt.isWhitespace(c) || "│├└─".indexOf(c) >= 0;
    }
}
