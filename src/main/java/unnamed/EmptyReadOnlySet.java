package unnamed;

import java.util.Collections;
import java.util.Set;

final class EmptyReadOnlySet {
    /**
     * The shared empty read-only set.
     */
    static final Set INSTANCE = Collections.emptySet();
}
