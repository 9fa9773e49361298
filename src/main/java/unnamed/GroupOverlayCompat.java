package unnamed;

/**
 * Identifies the window a view is attached to (transition WindowIdImpl).
 */
public interface GroupOverlayCompat {
}
