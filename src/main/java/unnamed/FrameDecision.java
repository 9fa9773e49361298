package unnamed;

/**
 * What to do with a frame: use it (it fits), drop it, or wait for a later one.
 */
public enum FrameDecision {
    FIT,
    DROP,
    WAIT
}
