package unnamed;

import java.util.NoSuchElementException;

/**
 * Arithmetic progression of ints from a first value towards a last value by a non-zero step; the
 * last value is adjusted down (or up, for a negative step) to the last one the step reaches.
 */
public class VersionRange implements Iterable<Integer> {
    private final int first;
    private final int last;
    private final int step;

    public VersionRange(int start, int endInclusive, int step) {
        if (step == 0) {
            throw new IllegalArgumentException("Step must be non-zero.");
        }
        if (step == Integer.MIN_VALUE) {
            throw new IllegalArgumentException("Step must be greater than Int.MIN_VALUE to avoid overflow on negation.");
        }
        this.first = start;
        this.last = kotlin.internal.ProgressionUtilKt.getProgressionLastElement(start, endInclusive, step);
        this.step = step;
    }

    public final int lowerValue() {
        return first;
    }

    public final int upperValue() {
        return last;
    }

    public boolean isEmpty() {
        return step > 0 ? first > last : first < last;
    }

    @Override
    public kotlin.collections.IntIterator iterator() {
        return new kotlin.collections.IntIterator() {
            private boolean hasNext = !isEmpty();
            private int next = hasNext ? first : last;

            @Override
            public boolean hasNext() {
                return hasNext;
            }

            @Override
            public int nextInt() {
                int value = next;
                if (value == last) {
                    if (!hasNext) {
                        throw new NoSuchElementException();
                    }
                    hasNext = false;
                } else {
                    next += step;
                }
                return value;
            }
        };
    }
}
