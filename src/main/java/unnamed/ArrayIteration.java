/*
 * Wraps an object array in an Iterator through ObjectArrayIterator.
 */
package unnamed;

import java.util.Iterator;

public abstract class ArrayIteration {
    public static final Iterator iteratorOf(Object[] objArr) {
        return new ObjectArrayIterator(objArr);
    }
}
