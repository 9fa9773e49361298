/*
 * Single-method contract that exposes elements through a raw, untyped Iterator.
 */
package unnamed;

import java.util.Iterator;

public interface ElementIterable {
    Iterator iterator();
}
