package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The first element comes from getInitialValue, each next one from getNextValue applied to the
 * previous; the sequence ends at the first null.
 */
public final class GeneratorSequence implements ElementIterable {
    public final Function0 getInitialValue;
    public final Function1 getNextValue;

    public GeneratorSequence(Function0 getInitialValue, Function1 getNextValue) {
        this.getInitialValue = getInitialValue;
        this.getNextValue = getNextValue;
    }

    @Override
    public Iterator iterator() {
        return new Iterator() {
            Object nextItem;
            // -2 initial value not computed, -1 next value not computed, 0 done, 1 nextItem ready
            int nextState = -2;

            private void calcNext() {
                nextItem = nextState == -2 ? getInitialValue.invoke() : getNextValue.invoke(nextItem);
                nextState = nextItem == null ? 0 : 1;
            }

            @Override
            public boolean hasNext() {
                if (nextState < 0) {
                    calcNext();
                }
                return nextState == 1;
            }

            @Override
            public Object next() {
                if (nextState < 0) {
                    calcNext();
                }
                if (nextState == 0) {
                    throw new NoSuchElementException();
                }
                nextState = -1;
                return nextItem;
            }
        };
    }
}
