package unnamed;

/**
 * The direction of a swipe on a pane: toward the screen's middle (INWARD), up, or none of these.
 */
public enum SwipeDirection {
    NONE,
    INWARD,
    UP,
    OTHER
}
