package unnamed;

/**
 * What to do with shared content: nothing (no data), send it, or show a hint because the launch failed.
 */
public enum ShareAction {
    NONE,
    SEND,
    HINT
}
