/*
 * Extension-style operations over ElementIterable. Operations that produce a sequence, such as
 * filter, map, take, plus and sorted, return new objects that wrap the source. Terminal
 * operations, such as indexOf, first, last, toList, toSet and joinToString, walk the source
 * iterator at once. sorted postpones its copy-and-sort until iterator() is called. The masked
 * joinToString fills in defaults and calls the seven-argument form, which builds on joinTo.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public abstract class SequenceOps extends SequenceBase {
    /**
     * Counts positions from 0 and returns the first one whose element matches under
     * Checks.areEqual, or -1 when none matches. For example, searching b in a, b, b returns 1.
     */
    public static final int indexOf(ElementIterable sequence, Object element) {
        sequence.getClass();
        int index = 0;
        for (Iterator iterator = sequence.iterator(); iterator.hasNext();) {
            Object current = iterator.next();
            // index turns negative only after being incremented past Integer.MAX_VALUE, so this
            // catches a position that no longer fits in an int.
            if (index < 0) {
                CollectionUtils2.throwIndexOverflow();
            }
            if (Checks.areEqual(element, current)) {
                return index;
            }
            index = index + 1;
        }
        return -1;
    }

    /**
     * Returns null both for an empty sequence and for one whose last element is null.
     */
    public static Object last(ElementIterable sequence) {
        sequence.getClass();
        Iterator iterator = sequence.iterator();
        if (!iterator.hasNext()) {
            return null;
        } else {
            Object next = iterator.next();
            while (iterator.hasNext()) {
                next = iterator.next();
            }
            return next;
        }
    }

    /**
     * filter and filterNot differ only in the flag given to FilteringSequence: true here, false in
     * filterNot.
     */
    public static ElementIterable filter(ElementIterable sequence, Function1 predicate) {
        sequence.getClass();
        predicate.getClass();
        return new FilteringSequence(sequence, true, predicate);
    }

    public static boolean contains(ElementIterable sequence, Object element) {
        sequence.getClass();
        // Built on indexOf, so it stops at the first match and uses the same equality.
        return indexOf(sequence, element) >= 0;
    }

    /**
     * Always returns a fresh ArrayList, even for an empty sequence, unlike toList, which may
     * return shared empty or singleton lists.
     */
    public static final List toMutableList(ElementIterable sequence) {
        sequence.getClass();
        return (List) addAllTo(sequence, new ArrayList());
    }

    public static Object firstOrNull(ElementIterable sequence) {
        sequence.getClass();
        Iterator iterator = sequence.iterator();
        // Unlike first, an empty sequence gives null instead of an error.
        return !iterator.hasNext() ? null : iterator.next();
    }

    public static ElementIterable map(ElementIterable sequence, Function1 transform) {
        sequence.getClass();
        transform.getClass();
        // The iterator function lets MappedSequence obtain an iterator from the source.
        return new MappedSequence(sequence, transform, SequenceIteratorFunction.INSTANCE);
    }

    public static ElementIterable mapNotNull(ElementIterable sequence, Function1 transform) {
        sequence.getClass();
        transform.getClass();
        // Same body as mapDropNulls: results are wrapped in TransformableSequence, then passed
        // through dropNulls.
        return dropNulls(new TransformableSequence(sequence, transform));
    }

    public static final ElementIterable dropNulls(ElementIterable sequence) {
        sequence.getClass();
        // Uses filterNot with isNull as its predicate.
        ElementIterable iterator1 = filterNot(sequence, element -> isNull(element));
        iterator1.getClass();
        return iterator1;
    }

    public static ElementIterable mapDropNulls(ElementIterable sequence, Function1 transform) {
        sequence.getClass();
        transform.getClass();
        return dropNulls(new TransformableSequence(sequence, transform));
    }

    /**
     * Adds the elements in iteration order and returns the same destination. Whether duplicates
     * are kept depends on the destination collection.
     */
    public static final Collection addAllTo(ElementIterable sequence, Collection destination) {
        sequence.getClass();
        destination.getClass();
        for (Iterator iterator = sequence.iterator(); iterator.hasNext();) {
            Object current = iterator.next();
            destination.add(current);
        }
        return destination;
    }

    /**
     * An empty sequence yields SetFactory.emptySet and a single element yields
     * KeySetFactory.singletonSet. Otherwise the result is a LinkedHashSet, which keeps first-seen
     * order and drops repeats, so a, b, a gives {a, b}.
     */
    public static Set toSet(ElementIterable sequence) {
        sequence.getClass();
        Iterator iterator = sequence.iterator();
        if (!iterator.hasNext()) {
            return SetFactory.emptySet();
        } else {
            Object element1 = iterator.next();
            if (!iterator.hasNext()) {
                return KeySetFactory.singletonSet(element1);
            } else {
                LinkedHashSet destination = new LinkedHashSet();
                destination.add(element1);
                while (iterator.hasNext()) {
                    destination.add(iterator.next());
                }
                return destination;
            }
        }
    }

    public static final boolean isNull(Object obj) {
        return obj == null;
    }

    // Each set bit in mask replaces the matching argument with its default value.
    public static String joinToString(ElementIterable sequence, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, Function1 transform, int mask, Object obj) {
        // Example: mask 63 sets all six bits and gives separator ", ", empty prefix and postfix,
        // limit -1, truncated "..." and no transform.
        if ((mask & 1) != 0) {
            separator = ", ";
        }
        if ((mask & 2) != 0) {
            prefix = "";
        }
        if ((mask & 4) != 0) {
            postfix = "";
        }
        if ((mask & 8) != 0) {
            limit = -1;
        }
        if ((mask & 16) != 0) {
            truncated = "...";
        }
        if ((mask & 32) != 0) {
            transform = null;
        }
        return joinToString(sequence, separator, prefix, postfix, limit, truncated, transform);
    }

    /**
     * Wraps the two sequences in a two-element sequence and flattens it.
     */
    public static ElementIterable plus(ElementIterable sequence, ElementIterable other) {
        sequence.getClass();
        other.getClass();
        return Sequences.flatten(Sequences.sequenceOf(new ElementIterable[]{sequence, other}));
    }

    /**
     * Each iterator() call asks the source for a new iterator, so every for-each loop starts over.
     */
    public static Iterable asIterable(ElementIterable sequence) {
        sequence.getClass();
        final class IterableWrapper implements Iterable, MarkerInterface {
            @Override
            public Iterator iterator() {
                return sequence.iterator();
            }
        }

        return new IterableWrapper();
    }

    public static Object first(ElementIterable sequence) {
        sequence.getClass();
        Iterator iterator = sequence.iterator();
        if (iterator.hasNext()) {
            return iterator.next();
        } else {
            // The empty case is reported through ArrayNoMatchThrower with the message "Sequence is
            // empty.".
            ArrayNoMatchThrower.throwEmpty("Sequence is empty.");
            return null;
        }
    }

    public static final String joinToString(ElementIterable sequence, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, Function1 transform) {
        sequence.getClass();
        // transform is not checked, because a null transform is allowed and passed on to joinTo.
        separator.getClass();
        prefix.getClass();
        postfix.getClass();
        truncated.getClass();
        return ((StringBuilder) joinTo(sequence, new StringBuilder(), separator, prefix, postfix, limit, truncated, transform)).toString();
    }

    /**
     * Appends the prefix, then the elements with separators, then truncated if the limit was
     * exceeded, then the postfix, and returns the same buffer. Any negative limit means no limit.
     */
    public static final Appendable joinTo(ElementIterable sequence, Appendable buffer, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, Function1 transform) {
        try {
            sequence.getClass();
            buffer.getClass();
            separator.getClass();
            prefix.getClass();
            postfix.getClass();
            truncated.getClass();
            buffer.append(prefix);
            int count = 0;
            for (Iterator iterator = sequence.iterator(); iterator.hasNext();) {
                Object element = iterator.next();
                // count is incremented before the limit check, so the separator is written even
                // for the element that triggers the cut. With limit 2, prefix "[", a, b, c gives
                // "[a, b, ...]". With limit 0 the result is "[...]".
                count = count + 1;
                if (count > 1) {
                    buffer.append(separator);
                }

                if (limit >= 0 && count > limit) {
                    break;
                }

                ElementAppender.appendElement(buffer, element, transform);
            }

            // count goes past limit only when the loop broke early, so truncated is added only
            // when elements were left out.
            if (limit >= 0 && count > limit) {
                buffer.append(truncated);
            }

            buffer.append(postfix);
            return buffer;
        } catch (Throwable e) {
            // Rethrows an exception thrown by the Appendable, for example an IOException, without
            // wrapping it.
            throw sneakyThrow(e);
        }
    }

    public static ElementIterable withIndex(ElementIterable sequence, Function1 transform) {
        sequence.getClass();
        transform.getClass();
        // Both arguments go to IndexingSequence unchanged.
        return new IndexingSequence(sequence, transform);
    }

    public static ElementIterable sorted(ElementIterable sequence, Comparator comparator) {
        sequence.getClass();
        comparator.getClass();
        // Each iterator() call copies the whole source into a new list and sorts it, so the source
        // is traversed again for every iteration.
        return new ElementIterable() {
            @Override
            public Iterator iterator() {
                List result = toMutableList(sequence);
                ListUtils.sortWith(result, comparator);
                return result.iterator();
            }
        };
    }

    public static ElementIterable take(ElementIterable sequence, int count) {
        sequence.getClass();
        // A count of 0 returns an empty sequence, an IntRangeSource is sliced directly, and any
        // other positive count wraps the source in TakeSequence.
        if (count >= 0) {
            if (count == 0) {
                return Sequences.emptySequence();
            } else if (sequence instanceof IntRangeSource) {
                return ((IntRangeSource) sequence).slice(count);
            } else {
                return new TakeSequence(sequence, count);
            }
        }
        // A negative count, for example -1, is reported through SlotErrors with this message and
        // the value.
        SlotErrors.throwWithCode("Requested element count ", count);
        return null;
    }

    public static ElementIterable filterNot(ElementIterable sequence, Function1 predicate) {
        sequence.getClass();
        predicate.getClass();
        return new FilteringSequence(sequence, false, predicate);
    }

    /**
     * Mirrors toSet: empty and single-element sequences get dedicated small lists. Otherwise an
     * ArrayList keeps every element, including duplicates, in order.
     */
    public static List toList(ElementIterable sequence) {
        sequence.getClass();
        Iterator iterator = sequence.iterator();
        if (!iterator.hasNext()) {
            return CollectionUtils2.emptyList();
        } else {
            Object element1 = iterator.next();
            if (!iterator.hasNext()) {
                return AspectTable.singletonList(element1);
            } else {
                ArrayList destination = new ArrayList();
                destination.add(element1);
                while (iterator.hasNext()) {
                    destination.add(iterator.next());
                }
                return destination;
            }
        }
    }

    // Rethrows any throwable, such as an IOException from Appendable, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
