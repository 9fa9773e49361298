/*
 * Wraps an iterator and pairs each element with its zero-based position as an IndexedValue;
 * removal is rejected.
 */
package unnamed;

import java.util.Iterator;
import kotlin.collections.IndexedValue;

public final class MappingIterator implements Iterator<IndexedValue>, kotlin.jvm.internal.markers.KMappedMarker {
    public final Iterator delegate;
    public int index;

    public MappingIterator(Iterator delegate) {
        this.delegate = delegate;
    }

    @Override
    public final boolean hasNext() {
        return this.delegate.hasNext();
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public final IndexedValue next() {
        int i = this.index;
        this.index = i + 1;
        // The counter turns negative only by overflowing past Integer.MAX_VALUE, and that is
        // reported before delegate.next() consumes an element.
        if (i < 0) {
            CollectionUtils2.throwIndexOverflow();
        }
        return new IndexedValue(i, this.delegate.next());
    }
}
