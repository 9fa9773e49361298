package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds an owner's saved-state handles by key (lifecycle SavedStateHandlesVM).
 */
public final class StateHandlesViewModel {
    public final Map<String, Object> tags = new LinkedHashMap<>();

    public Map<String, Object> getTags() {
        return tags;
    }
}
