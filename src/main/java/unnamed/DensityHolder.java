package unnamed;

/**
 * Mutable float shared between a function and the lambdas it creates.
 */
public final class DensityHolder {
    public float value;
}
