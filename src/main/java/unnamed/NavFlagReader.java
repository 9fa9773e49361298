package unnamed;

/**
 * Reads, for a DisplayPolicy, the keyguard-showing flag that the navigation control target hook passes on; null
 * leaves the target unchanged.
 */
public interface NavFlagReader {
    Object invoke(Object displayPolicy);
}
