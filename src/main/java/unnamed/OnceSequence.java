package unnamed;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Hands out the iterator of sequence once; a second iterator() call fails.
 */
public final class OnceSequence implements ElementIterable {
    public final AtomicReference sequenceRef;

    public OnceSequence(ElementIterable sequence) {
        this.sequenceRef = new AtomicReference(sequence);
    }

    @Override
    public Iterator iterator() {
        ElementIterable sequence = (ElementIterable) sequenceRef.getAndSet(null);
        if (sequence == null) {
            throw new IllegalStateException("This sequence can be consumed only once.");
        }
        return sequence.iterator();
    }
}
