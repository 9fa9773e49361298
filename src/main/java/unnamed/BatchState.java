package unnamed;

/**
 * Shared once-flag for a group of callbacks racing to finish the same wait (an answer and its timeout, a frame commit
 * and its fallback): the first one to see it unset sets it and acts, the others do nothing.
 */
public final class BatchState {
    public boolean done;
    public boolean handled;
}
