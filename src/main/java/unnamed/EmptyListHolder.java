package unnamed;

import java.util.Collections;
import java.util.List;

final class EmptyListHolder {
    /**
     * The shared empty read-only list.
     */
    static final List EMPTY = Collections.emptyList();
}
