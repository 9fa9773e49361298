package unnamed;

import java.util.Iterator;

/**
 * Pairs each element with its zero-based index (an IndexedValue) and yields transform applied to
 * that pair.
 */
public final class IndexingSequence implements ElementIterable {
    public final ElementIterable sequence;
    public final Function1 transform;

    public IndexingSequence(ElementIterable sequence, Function1 transform) {
        this.sequence = sequence;
        this.transform = transform;
    }

    @Override
    public Iterator iterator() {
        final Iterator indexed = new MappingIterator(sequence.iterator());
        return new Iterator() {
            @Override
            public boolean hasNext() {
                return indexed.hasNext();
            }

            @Override
            public Object next() {
                return transform.invoke(indexed.next());
            }
        };
    }
}
