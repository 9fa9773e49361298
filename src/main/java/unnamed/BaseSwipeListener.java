/*
 * Abstract subtype of TouchBase that adds no members of its own.
 */
package unnamed;

public abstract class BaseSwipeListener extends TouchBase {
}
