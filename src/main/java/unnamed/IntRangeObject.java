/*
 * An always-empty element sequence whose slice returns the same shared instance for any count.
 */
package unnamed;

import java.util.Collections;
import java.util.Iterator;

public final class IntRangeObject implements ElementIterable, IntRangeSource {
    public static final IntRangeObject INSTANCE = new IntRangeObject();

    @Override
    public IntRangeObject slice(int count) {
        return INSTANCE;
    }

    @Override
    public Iterator iterator() {
        return Collections.emptyIterator();
    }
}
