package unnamed;

/**
 * Mutable int shared between a function and the lambdas it creates.
 */
public final class Counter {
    public int value;
}
