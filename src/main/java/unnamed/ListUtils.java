package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

import kotlin.collections.CollectionsKt;

/**
 * Read-only operations on collections and iterables; each returns a new collection and leaves its
 * input unchanged.
 */
public class ListUtils extends CollectionUtils2 {
    public static List plus(Collection receiver, Iterable elements) {
        return CollectionsKt.plus(receiver, elements);
    }

    public static List plus(Collection receiver, Object element) {
        return CollectionsKt.plus(receiver, element);
    }

    public static List plusElement(Collection receiver, Object element) {
        return CollectionsKt.plus(receiver, element);
    }

    /**
     * Joins the elements into one string: prefix, the elements (each through transform when it is
     * not null) between separators, then postfix; past limit elements (a negative limit means no
     * limit) truncated stands for the rest.
     */
    public static String joinToString(Iterable receiver, CharSequence separator, CharSequence prefix, CharSequence postfix,
            int limit, CharSequence truncated, Function1 transform) {
        return CollectionsKt.joinToString(receiver, separator, prefix, postfix, limit, truncated, transform);
    }

    public static String joinToString(Iterable receiver) {
        return joinToString$default(receiver, null, null, null, 0, null, null, 63, null);
    }

    // Each set bit in mask replaces the matching argument with its default value.
    public static String joinToString$default(Iterable receiver, CharSequence separator, CharSequence prefix,
            CharSequence postfix, int limit, CharSequence truncated, Function1 transform, int mask, Object marker) {
        return joinToString(receiver, (mask & 1) != 0 ? ", " : separator, (mask & 2) != 0 ? "" : prefix,
                (mask & 4) != 0 ? "" : postfix, (mask & 8) != 0 ? -1 : limit, (mask & 16) != 0 ? "..." : truncated,
                (mask & 32) != 0 ? null : transform);
    }

    public static String joinToString(Iterable receiver, CharSequence separator, CharSequence prefix, CharSequence postfix,
            int limit, CharSequence truncated, Function1 transform, int mask, Object marker) {
        return joinToString$default(receiver, separator, prefix, postfix, limit, truncated, transform, mask, marker);
    }

    public static Object getOrNull(List receiver, int index) {
        return CollectionsKt.getOrNull(receiver, index);
    }

    public static Object firstOrNull(Iterable receiver) {
        return CollectionsKt.firstOrNull(receiver);
    }

    public static Object first(Iterable receiver) {
        return CollectionsKt.first(receiver);
    }

    public static Object last(List receiver) {
        return CollectionsKt.last(receiver);
    }

    public static Object lastOrNull(List receiver) {
        return CollectionsKt.lastOrNull(receiver);
    }

    public static List drop(Iterable receiver, int n) {
        return CollectionsKt.drop(receiver, n);
    }

    public static List take(Iterable receiver, int n) {
        return CollectionsKt.take(receiver, n);
    }

    public static List takeLast(List receiver, int n) {
        return CollectionsKt.takeLast(receiver, n);
    }

    public static List distinct(Iterable receiver) {
        return CollectionsKt.distinct(receiver);
    }

    public static Set toSet(Iterable receiver) {
        return CollectionsKt.toSet(receiver);
    }

    public static Set toMutableSet(Iterable receiver) {
        return CollectionsKt.toMutableSet(receiver);
    }

    public static List toList(Iterable receiver) {
        return CollectionsKt.toList(receiver);
    }

    public static List toMutableList(Collection receiver) {
        return CollectionsKt.toMutableList(receiver);
    }

    public static boolean contains(Iterable receiver, Object element) {
        return CollectionsKt.contains(receiver, element);
    }

    public static List sortedWith(Iterable receiver, Comparator comparator) {
        return CollectionsKt.sortedWith(receiver, comparator);
    }

    /**
     * Pairs the elements at the same positions; stops at the end of the shorter one.
     */
    public static List zip(Iterable receiver, Iterable other) {
        Iterator first = receiver.iterator();
        Iterator second = other.iterator();
        List result = new ArrayList(Math.min(collectionSizeOrDefault(receiver, 10), collectionSizeOrDefault(other, 10)));
        while (first.hasNext() && second.hasNext()) {
            result.add(new Pair(first.next(), second.next()));
        }
        return result;
    }

    public static int collectionSizeOrDefault(Iterable receiver, int defaultSize) {
        return CollectionsKt.collectionSizeOrDefault(receiver, defaultSize);
    }

    public static List asReversed(List receiver) {
        return CollectionsKt.asReversed(receiver);
    }

    public static List reversed(Iterable receiver) {
        return CollectionsKt.reversed(receiver);
    }

    public static Iterable asIterable(Iterable receiver) {
        return receiver;
    }

    public static int[] toIntArray(Collection receiver) {
        return CollectionsKt.toIntArray(receiver);
    }

    public static List chunked(Iterable receiver, int size) {
        return CollectionsKt.chunked(receiver, size);
    }

    public static int count(Iterable receiver) {
        return CollectionsKt.count(receiver);
    }

    public static long sum(Iterable receiver) {
        return CollectionsKt.sumOfLong(receiver);
    }

    public static double average(Iterable receiver) {
        return CollectionsKt.averageOfInt(receiver);
    }

    /**
     * The mean of the numbers as a Float, or null when there are none.
     */
    public static Float averageOrNull(Collection receiver) {
        if (receiver.isEmpty()) {
            return null;
        }
        double sum = 0.0;
        for (Object element : receiver) {
            sum += ((Number) element).doubleValue();
        }
        return (float) (sum / receiver.size());
    }

    /**
     * The largest element, or null when there are none; the first of equal largest ones wins.
     */
    public static Comparable maxOrNull(Iterable receiver) {
        Iterator iterator = receiver.iterator();
        if (!iterator.hasNext()) {
            return null;
        }
        Comparable max = (Comparable) iterator.next();
        while (iterator.hasNext()) {
            Comparable element = (Comparable) iterator.next();
            if (max.compareTo(element) < 0) {
                max = element;
            }
        }
        return max;
    }

    /**
     * The smallest element, or null when there are none; the first of equal smallest ones wins.
     */
    public static Comparable minOrNull(Iterable receiver) {
        Iterator iterator = receiver.iterator();
        if (!iterator.hasNext()) {
            return null;
        }
        Comparable min = (Comparable) iterator.next();
        while (iterator.hasNext()) {
            Comparable element = (Comparable) iterator.next();
            if (min.compareTo(element) > 0) {
                min = element;
            }
        }
        return min;
    }

    public static Comparable max(Iterable receiver) {
        Comparable max = maxOrNull(receiver);
        if (max == null) {
            throw new NoSuchElementException();
        }
        return max;
    }

    public static Comparable min(Iterable receiver) {
        Comparable min = minOrNull(receiver);
        if (min == null) {
            throw new NoSuchElementException();
        }
        return min;
    }

    public static List listOfNotNull(Object element) {
        return CollectionsKt.listOfNotNull(element);
    }

    public static List listOfNotNull(Object... elements) {
        return CollectionsKt.listOfNotNull(elements);
    }

    public static List filterNotNull(Iterable receiver) {
        return CollectionsKt.filterNotNull(receiver);
    }

    public static List sorted(Iterable receiver) {
        return CollectionsKt.sorted(receiver);
    }

    /**
     * Adds every element to the collection; true when it changed.
     */
    public static boolean addAll(Collection receiver, Iterable elements) {
        return CollectionsKt.addAll(receiver, elements);
    }

    /**
     * Removes the elements for which predicate answers true; true when any was removed.
     */
    public static boolean removeAll(Iterable receiver, Function1 predicate) {
        return CollectionsKt.removeAll(receiver, predicate);
    }

    /**
     * Sorts the list in place.
     */
    public static void sortWith(List receiver, Comparator comparator) {
        CollectionsKt.sortWith(receiver, comparator);
    }
}
