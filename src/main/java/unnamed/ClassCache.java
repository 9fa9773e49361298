package unnamed;

import java.util.HashMap;

/**
 * A map from class loader to its map of loaded classes, and from class name to class (fragment's class cache).
 */
public class ClassCache extends HashMap<Object, Object> {
}
