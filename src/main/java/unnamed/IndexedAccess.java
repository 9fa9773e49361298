package unnamed;

import java.util.List;

/**
 * Read-only list of the constants of an enum, in declaration order.
 */
public interface IndexedAccess extends List {
}
