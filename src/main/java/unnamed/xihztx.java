package unnamed;

/**
 * Mutable boolean shared by reference between a function and its caller.
 */
public final class xihztx {
    public boolean element;
}
