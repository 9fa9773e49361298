package unnamed;

/**
 * Deferred call with no arguments whose result is read through compute().
 */
public interface Actions {
    Object compute();
}
