package unnamed;

/**
 * Base type of BaseSwipeListener; the code names it only as that superclass and calls none of its members.
 */
public abstract class TouchBase {
}
