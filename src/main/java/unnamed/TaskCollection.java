package unnamed;

import java.util.Collection;

/**
 * Combines a collection with the Kotlin read-only marker (ExtendedMarker) into one type.
 */
public interface TaskCollection extends Collection, ExtendedMarker {
}
