package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Flattening sequence: each element of sequence goes through transformer, and iterator turns the
 * result into the iterator whose items are yielded in turn. Empty inner iterators are skipped.
 */
public final class MappedSequence implements ElementIterable {
    public final ElementIterable sequence;
    public final Function1 transformer;
    public final Function1 iterator;

    public MappedSequence(ElementIterable sequence, Function1 transformer, Function1 iterator) {
        this.sequence = sequence;
        this.transformer = transformer;
        this.iterator = iterator;
    }

    @Override
    public Iterator iterator() {
        final Iterator source = sequence.iterator();
        return new Iterator() {
            Iterator itemIterator;

            @Override
            public boolean hasNext() {
                return ensureItemIterator();
            }

            @Override
            public Object next() {
                if (!ensureItemIterator()) {
                    throw new NoSuchElementException();
                }
                return itemIterator.next();
            }

            private boolean ensureItemIterator() {
                if (itemIterator != null && !itemIterator.hasNext()) {
                    itemIterator = null;
                }
                while (itemIterator == null) {
                    if (!source.hasNext()) {
                        return false;
                    }
                    Iterator next = (Iterator) iterator.invoke(transformer.invoke(source.next()));
                    if (next.hasNext()) {
                        itemIterator = next;
                        return true;
                    }
                }
                return true;
            }
        };
    }
}
