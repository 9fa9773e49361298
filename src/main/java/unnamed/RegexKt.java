/*
 * Helpers that connect java.util.regex matchers to this code's match types. findMatch searches
 * from an index and wraps a hit in MatcherRegexMatch, and toGroupRange turns a group's start and
 * end offsets into an IntRange.
 */
package unnamed;

import java.util.regex.MatchResult;
import java.util.regex.Matcher;

public abstract class RegexKt {
    /**
     * Searches from the given index and returns null when no further match exists.
     */
    public static final MatchResult2 findMatch(Matcher matcher, int index, CharSequence charSequence) {
        if (matcher.find(index)) {
            return new MatcherRegexMatch(matcher, charSequence);
        }
        return null;
    }

    public static final IntRange groupRange(MatchResult matchResult, int i) {
        return toGroupRange(matchResult, i);
    }

    public static final IntRange toGroupRange(MatchResult matchResult, int i) {
        // Uses the offsets as Matcher reports them, where end is exclusive.
        return MathUtils.createRange(matchResult.start(i), matchResult.end(i));
    }

    public static final MatchResult2 access$findMatch(Matcher matcher, int index, CharSequence charSequence) {
        return findMatch(matcher, index, charSequence);
    }
}
