package unnamed;

import java.util.Iterator;

public final class IntRangeObject implements ElementIterable, IntRangeSource {
    public static final IntRangeObject INSTANCE = new IntRangeObject();

    @Override
    public IntRangeObject slice(int count) {
        return INSTANCE;
    }

    @Override
    public Iterator iterator() {
        return ScopeFilter.INSTANCE;
    }
}
