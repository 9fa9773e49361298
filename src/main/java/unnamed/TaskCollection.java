package unnamed;

import java.util.Collection;

/**
 * Combines a collection with TaskSource into one type.
 */
public interface TaskCollection extends Collection, ExtendedMarker {
}
