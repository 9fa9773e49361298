/*
 * Abstract subclass of RangeCore that adds no members of its own.
 */
package unnamed;

public abstract class AbstractRangeBase extends RangeCore {
}
