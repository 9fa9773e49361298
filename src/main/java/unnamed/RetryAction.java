package unnamed;

/**
 * Whether to do nothing, replay the snapshot, or give up replaying.
 */
public enum RetryAction {
    NONE,
    REPLAY,
    GIVE_UP
}
