package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a {@code dumpsys input} sample for the touch diagnostics: the packages whose windows the
 * dispatcher lists, and the lines about touch and focus state.
 */
public final class DumpParser {
    public static final DumpParser INSTANCE = new DumpParser();

    /** Window names read "Window{hash uN package/activity}" or "hash package/activity". */
    public static final Pattern WINDOW_PACKAGE = Pattern.compile("\\bu\\d+ ([a-zA-Z][\\w]*(?:\\.[\\w]+)+)[/}\\s]");

    public final List<String> extractPackages(String dump) {
        Set<String> packages = new LinkedHashSet<>();
        Matcher matcher = WINDOW_PACKAGE.matcher(dump);
        while (matcher.find()) {
            packages.add(matcher.group(1));
        }
        return new ArrayList<>(packages);
    }

    /** The touch-state and focus lines of the dump, trimmed, at most 40 of them. */
    public final String summarize(String dump) {
        StringBuilder summary = new StringBuilder();
        int count = 0;
        for (String line : dump.split("\n")) {
            String trimmed = line.trim();
            if (trimmed.contains("TouchState") || trimmed.contains("touchedWindows") || trimmed.startsWith("Focused")) {
                if (count++ == 40) break;
                if (summary.length() > 0) summary.append('\n');
                summary.append(trimmed);
            }
        }
        return summary.toString();
    }
}
