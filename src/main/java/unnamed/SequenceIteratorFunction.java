/*
 * A one-argument function object whose invoke casts its argument to ElementIterable and returns
 * that sequence's iterator. The constructor passes arity 1, the owner class, the name and the JVM
 * signature of iterator() to DescriptorBase. SequenceOps.map hands INSTANCE to MappedSequence.
 */
package unnamed;

import java.util.Iterator;

public final class SequenceIteratorFunction extends DescriptorBase implements Function1 {
    public static final SequenceIteratorFunction INSTANCE = new SequenceIteratorFunction();

    public SequenceIteratorFunction() {
        super(1, ElementIterable.class, "iterator", "iterator()Ljava/util/Iterator;", 0);
    }

    @Override
    public Object invoke(Object p1) {
        return getIterator((ElementIterable) p1);
    }

    public final Iterator getIterator(ElementIterable p1) {
        p1.getClass();
        return p1.iterator();
    }
}
