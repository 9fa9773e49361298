package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Yields the elements for which predicate returns sendWhen; filter passes true, filterNot false.
 */
public final class FilteringSequence implements ElementIterable {
    public final ElementIterable sequence;
    public final boolean sendWhen;
    public final Function1 predicate;

    public FilteringSequence(ElementIterable sequence, boolean sendWhen, Function1 predicate) {
        this.sequence = sequence;
        this.sendWhen = sendWhen;
        this.predicate = predicate;
    }

    @Override
    public Iterator iterator() {
        final Iterator source = sequence.iterator();
        return new Iterator() {
            // -1 not computed yet, 0 done, 1 nextItem holds the next element
            int nextState = -1;
            Object nextItem;

            private void calcNext() {
                while (source.hasNext()) {
                    Object item = source.next();
                    if (((Boolean) predicate.invoke(item)).booleanValue() == sendWhen) {
                        nextItem = item;
                        nextState = 1;
                        return;
                    }
                }
                nextState = 0;
            }

            @Override
            public boolean hasNext() {
                if (nextState == -1) {
                    calcNext();
                }
                return nextState == 1;
            }

            @Override
            public Object next() {
                if (nextState == -1) {
                    calcNext();
                }
                if (nextState == 0) {
                    throw new NoSuchElementException();
                }
                Object result = nextItem;
                nextItem = null;
                nextState = -1;
                return result;
            }
        };
    }
}
