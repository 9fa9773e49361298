package unnamed;

/**
 * Read-only list base: subclasses give getSize() and get(index); the Kotlin list base does the rest.
 */
public abstract class AbstractListBase extends kotlin.collections.AbstractList {
    public static final Companion Companion = new Companion();

    protected AbstractListBase() {
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Throws IndexOutOfBoundsException unless 0 <= index < size.
         */
        public final void checkElementIndex(int index, int size) {
            if (index < 0 || index >= size) {
                throw new IndexOutOfBoundsException("index: " + index + ", size: " + size);
            }
        }
    }
}
