package unnamed;

/**
 * Mutable reference shared between a function and the lambdas it creates.
 */
public final class DialogHolder {
    public Object value;
}
