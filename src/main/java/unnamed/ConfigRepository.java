package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/** Normalises the quick panel items: known tool ids only, each once, in the given order. */
public final class ConfigRepository {
    public static final ConfigRepository INSTANCE = new ConfigRepository();

    public final List<String> defaultQuickPanelItems() {
        return new ArrayList<>(ActionRegistry.INSTANCE.getDefaults());
    }

    public final List<String> defaultShortcuts() {
        return defaultQuickPanelItems();
    }

    /** An absent list gives the defaults; an empty one stays empty. */
    public final List<String> sanitize(List<String> items) {
        if (items == null) {
            return defaultQuickPanelItems();
        }
        List<String> known = new ArrayList<>();
        for (String item : new LinkedHashSet<>(items)) {
            if (ActionRegistry.INSTANCE.getDefaults().contains(item)) {
                known.add(item);
            }
        }
        return known;
    }

    public final List<String> normalizeIds(List<String> items) {
        return sanitize(items);
    }
}
