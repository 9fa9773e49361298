package unnamed;

/**
 * Base type of AbstractRangeBase; the code names it only as that superclass and calls none of its members.
 */
public abstract class RangeCore {
}
