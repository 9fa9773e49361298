/*
 * Orders Comparable values in descending natural order; reversed() returns
 * NaturalComparator.instance.
 */
package unnamed;

import java.util.Comparator;

public final class ReverseNaturalComparator implements Comparator {
    public static final ReverseNaturalComparator INSTANCE = new ReverseNaturalComparator();

    @Override
    public int compare(Object obj, Object obj2) {
        // Example: compare(3, 5) computes 5.compareTo(3), which is positive, so 5 sorts first.
        return compareReverse((Comparable) obj, (Comparable) obj2);
    }

    @Override
    public final Comparator reversed() {
        return NaturalComparator.instance;
    }

    public int compareReverse(Comparable a, Comparable b) {
        return b.compareTo(a);
    }
}
