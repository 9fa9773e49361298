/*
 * Abstract subclass of AbstractRangeBase that declares no members of its own.
 */
package unnamed;

public abstract class AbstractHookBase extends AbstractRangeBase {
}
