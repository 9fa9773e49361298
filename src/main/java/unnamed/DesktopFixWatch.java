/*
 * Immutable value object holding restart-watch state: a tracked process id, the time of the first
 * unexpected restart, a restart count and a disabled flag. Changes are made through copy or
 * copyWithDefaults, which return new instances instead of editing fields. equals and hashCode
 * compare all four fields, so two watches with the same values are interchangeable as map keys or
 * in comparisons.
 */
package unnamed;

/**
 * Restart-watch state for the desktop fix.
 *
 * Fields:
 * - homePid
 * -- Pid of the home process being tracked.
 * - firstUnexpectedRestartMs
 * -- Time of the first unexpected restart.
 * - unexpectedRestarts
 * -- Count of unexpected restarts.
 * - disabled
 * -- True once further fix attempts are disabled.
 */
public final class DesktopFixWatch {
    public final int homePid;
    public final long firstUnexpectedRestartMs;
    public final int unexpectedRestarts;
    public final boolean disabled;

    public DesktopFixWatch(
            int homePid,
            long firstUnexpectedRestartMs,
            int unexpectedRestarts,
            boolean disabled
    ) {
        this.homePid = homePid;
        this.firstUnexpectedRestartMs = firstUnexpectedRestartMs;
        this.unexpectedRestarts = unexpectedRestarts;
        this.disabled = disabled;
    }

    /** Constructor with defaults: -1 pid, -1 time, 0 restarts, not disabled. */
    public DesktopFixWatch(
            int homePid,
            long firstUnexpectedRestartMs,
            int unexpectedRestarts,
            boolean disabled,
            int mask,
            Token marker
    ) {
        // Each set bit of mask replaces one argument with its default: bit 1 the pid, bit 2 the
        // time, bit 4 the count and bit 8 the flag. For example, mask 3 with pid 42 and time 1000
        // gives pid -1 and time -1, while the count and flag come from the arguments unchanged.
        this(
                (mask & 1) != 0 ? -1 : homePid,
                (mask & 2) != 0 ? -1L : firstUnexpectedRestartMs,
                (mask & 4) != 0 ? 0 : unexpectedRestarts,
                (mask & 8) != 0 ? false : disabled
        );
    }

    public static DesktopFixWatch copyWithDefaults(
            DesktopFixWatch watch,
            int homePid,
            long firstUnexpectedRestartMs,
            int unexpectedRestarts,
            boolean disabled,
            int mask,
            Object marker
    ) {
        // Here a set mask bit has the opposite meaning from the masked constructor: it keeps the
        // value already in watch instead of using the argument. Mask 5 keeps the old pid and count
        // and takes the new time and flag, while mask 0 takes every argument.
        return watch.copy(
                (mask & 1) != 0 ? watch.getHomePid() : homePid,
                (mask & 2) != 0 ? watch.getFirstUnexpectedRestartMs() : firstUnexpectedRestartMs,
                (mask & 4) != 0 ? watch.getUnexpectedRestarts() : unexpectedRestarts,
                (mask & 8) != 0 ? watch.isDisabled() : disabled
        );
    }

    public final int getHomePid() { return homePid; }
    public final long getFirstUnexpectedRestartMs() { return firstUnexpectedRestartMs; }
    public final int getUnexpectedRestarts() { return unexpectedRestarts; }
    public final boolean isDisabled() { return disabled; }

    public final DesktopFixWatch copy(
            int homePid,
            long firstUnexpectedRestartMs,
            int unexpectedRestarts,
            boolean disabled
    ) {
        return new DesktopFixWatch(homePid, firstUnexpectedRestartMs, unexpectedRestarts, disabled);
    }

    @Override
    public String toString() {
        return "DesktopFixWatch(homePid=" + homePid
                + ", firstUnexpectedRestartMs=" + firstUnexpectedRestartMs
                + ", unexpectedRestarts=" + unexpectedRestarts
                + ", disabled=" + disabled
                + ")";
    }

    @Override
    public int hashCode() {
        int result = Integer.hashCode(homePid);
        // Each field is folded in with the multiplier 31, in the same order that equals compares
        // them, so watches that are equal also hash equal.
        result = 31 * result + Long.hashCode(firstUnexpectedRestartMs);
        result = 31 * result + Integer.hashCode(unexpectedRestarts);
        return 31 * result + Boolean.hashCode(disabled);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof DesktopFixWatch)) return false;
        DesktopFixWatch watch = (DesktopFixWatch) other;
        return homePid == watch.homePid
                && firstUnexpectedRestartMs == watch.firstUnexpectedRestartMs
                && unexpectedRestarts == watch.unexpectedRestarts
                && disabled == watch.disabled;
    }
}
