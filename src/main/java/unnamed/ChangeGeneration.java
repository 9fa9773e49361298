package unnamed;

/**
 * A counter advanced on every on/off change of the workspace, so that work queued for the previous state can tell
 * it is outdated.
 */
public final class ChangeGeneration {
    public volatile int value;

    public ChangeGeneration(int value) {
        this.value = value;
    }

    /** Kotlin defaults: bit 1 value=0. */
    public ChangeGeneration(int value, int mask, Token marker) {
        this((mask & 1) != 0 ? 0 : value);
    }

    public final int get() {
        return value;
    }

    public final synchronized int advance() {
        return ++value;
    }
}
