package unnamed;

import java.util.Iterator;

/**
 * Lazily applies transformer to each element of sequence, one element per iteration step.
 */
public final class TransformableSequence implements ElementIterable {
    public final ElementIterable sequence;
    public final Function1 transformer;

    public TransformableSequence(ElementIterable sequence, Function1 transformer) {
        this.sequence = sequence;
        this.transformer = transformer;
    }

    @Override
    public Iterator iterator() {
        final Iterator source = sequence.iterator();
        return new Iterator() {
            @Override
            public boolean hasNext() {
                return source.hasNext();
            }

            @Override
            public Object next() {
                return transformer.invoke(source.next());
            }
        };
    }

    /**
     * Flattens the transformed elements through iterator without an intermediate mapping step.
     */
    public final ElementIterable flatMap(Function1 iterator) {
        return new MappedSequence(sequence, transformer, iterator);
    }
}
