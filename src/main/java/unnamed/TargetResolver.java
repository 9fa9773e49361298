package unnamed;

/**
 * Updates the bar control target of an insets policy for the focused window; true when the update could run.
 */
public interface TargetResolver {
    Object invoke(Object insetsPolicy, Object windowState);
}
