package unnamed;

/**
 * Deferred call with no arguments, run through invoke().
 */
public interface Action extends Function0 {
}
