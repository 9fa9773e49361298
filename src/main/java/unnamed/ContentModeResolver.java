package unnamed;

import java.util.Arrays;
import java.util.List;

/** What the top bar shows: the app icons, the title text, or the title widget groups. */
public final class ContentModeResolver {
    public static final ContentModeResolver INSTANCE = new ContentModeResolver();
    public static final List<String> MODES = Arrays.asList("icon", "text", "widgets");

    /** A known mode is kept; otherwise a set title means "text" and no title means "icon". */
    public final String resolve(String mode, String title) {
        if (mode != null && MODES.contains(mode)) {
            return mode;
        }
        return title != null && !title.trim().isEmpty() ? "text" : "icon";
    }
}
