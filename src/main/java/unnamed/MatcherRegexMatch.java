package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * A match read from the current state of matcher over input.
 */
public final class MatcherRegexMatch implements MatchResult2 {
    public final Matcher matcher;
    public final CharSequence input;

    public MatcherRegexMatch(Matcher matcher, CharSequence input) {
        this.matcher = matcher;
        this.input = input;
    }

    @Override
    public String getValue() {
        return matcher.group();
    }

    /**
     * The whole match followed by each group; a group that took no part in the match is "".
     */
    @Override
    public List getChildren() {
        List groupValues = new ArrayList(matcher.groupCount() + 1);
        for (int i = 0; i <= matcher.groupCount(); i++) {
            String group = matcher.group(i);
            groupValues.add(group == null ? "" : group);
        }
        return groupValues;
    }

    /**
     * The next match after this one; after an empty match the search starts one character later.
     */
    @Override
    public MatchResult2 next() {
        int nextIndex = matcher.end() + (matcher.end() == matcher.start() ? 1 : 0);
        if (nextIndex <= input.length()) {
            return RegexKt.findMatch(matcher.pattern().matcher(input), nextIndex, input);
        }
        return null;
    }
}
