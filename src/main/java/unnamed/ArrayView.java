package unnamed;

import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Iterator;

/**
 * Read-only collection over an array; the array is not copied.
 */
final class ArrayView extends AbstractCollection {
    private final Object[] values;
    private final boolean isVarargs;

    ArrayView(Object[] values, boolean isVarargs) {
        this.values = values;
        this.isVarargs = isVarargs;
    }

    @Override
    public int size() {
        return values.length;
    }

    @Override
    public Iterator iterator() {
        return Arrays.asList(values).iterator();
    }

    /**
     * A vararg array already belongs to the caller, so it is returned as it is when its type is
     * Object[]; otherwise a copy of type Object[] is made.
     */
    @Override
    public Object[] toArray() {
        if (isVarargs && values.getClass() == Object[].class) {
            return values;
        }
        return Arrays.copyOf(values, values.length, Object[].class);
    }
}
