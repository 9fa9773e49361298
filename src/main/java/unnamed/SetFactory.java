package unnamed;

import java.util.Set;

/**
 * Picks compact set shapes for small sizes.
 */
public abstract class SetFactory extends KeySetFactory {

    /**
     * Returns the shared empty set for an empty input, a single-element set for one element,
     * and the input itself otherwise.
     */
    public static final Set compact(Set set) {
        int size = set.size();
        if (size != 0) {
            if (size != 1) {
                return set;
            }
            // A copy with one element; later changes to the input set do not affect it.
            return KeySetFactory.singletonSet(set.iterator().next());
        }
        return emptySet();
    }

    /**
     * Returns a set of all its input elements.
     */
    public static Set setOf(Object... elements) {
        return ArrayUtils.toSet(elements);
    }

    /**
     * Returns the shared empty set.
     */
    public static Set emptySet() {
        return EmptyReadOnlySet.INSTANCE;
    }
}
