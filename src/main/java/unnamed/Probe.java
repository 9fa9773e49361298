package unnamed;

/**
 * A yes/no question asked of a window container, such as whether the keyguard is active for it.
 */
public interface Probe {
    Object check(Object target);
}
