package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Yields at most count elements of sequence.
 */
public final class TakeSequence implements ElementIterable, IntRangeSource {
    public final ElementIterable sequence;
    public final int count;

    public TakeSequence(ElementIterable sequence, int count) {
        this.sequence = sequence;
        this.count = count;
        if (count < 0) {
            throw new IllegalArgumentException("count must be non-negative, but was " + count + '.');
        }
    }

    /**
     * Taking at least count elements leaves this sequence as it is.
     */
    @Override
    public ElementIterable slice(int n) {
        return n >= count ? this : new TakeSequence(sequence, n);
    }

    @Override
    public Iterator iterator() {
        final Iterator source = sequence.iterator();
        return new Iterator() {
            int left = count;

            @Override
            public boolean hasNext() {
                return left > 0 && source.hasNext();
            }

            @Override
            public Object next() {
                if (left == 0) {
                    throw new NoSuchElementException();
                }
                left--;
                return source.next();
            }
        };
    }
}
