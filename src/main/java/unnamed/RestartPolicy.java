package unnamed;

/**
 * Rules of the HyperOS desktop fix (restarting com.miui.home that came up while the main pane was scaled): where it
 * may run, when the desktop restarted too often (the watch disables the fix), and when a close calls for a restart.
 */
public final class RestartPolicy {
    /** Unexpected desktop restarts within WINDOW_MS that disable the fix. */
    public static final int RESTART_LIMIT = 2;
    /** The watch window a restart opens (beginRestart). */
    public static final long WINDOW_MS = 120000L;

    private RestartPolicy() {
    }

    /** Only on Xiaomi's HyperOS (ro.mi.os.version.code set), and never on a build recorded as broken. */
    public static boolean isDesktopFixAllowed(String manufacturer, String osVersionCode, String fingerprint,
            String badFingerprint) {
        if (!"xiaomi".equalsIgnoreCase(manufacturer) || osVersionCode == null || osVersionCode.isEmpty()) {
            return false;
        }
        return fingerprint == null || fingerprint.isEmpty() || !fingerprint.equals(badFingerprint);
    }

    /**
     * One look at the desktop's pid. A new pid that was expected (a restart made here) is only recorded; an
     * unexpected one counts, and RESTART_LIMIT of them within WINDOW_MS disable the fix.
     */
    public static DesktopFixWatch observe(DesktopFixWatch watch, int homePid, long now, boolean expected,
            boolean forceDisable) {
        boolean disabled = watch.isDisabled() || forceDisable;
        if (homePid <= 0 || homePid == watch.getHomePid()) {
            return disabled == watch.isDisabled() ? watch : DesktopFixWatch.copyWithDefaults(watch, 0, 0L, 0, disabled, 7, null);
        }
        if (watch.getHomePid() <= 0 || expected) {
            return DesktopFixWatch.copyWithDefaults(watch, homePid, 0L, 0, disabled, 6, null);
        }
        long first = watch.getFirstUnexpectedRestartMs();
        boolean inWindow = first >= 0L && now - first <= WINDOW_MS;
        int count = inWindow ? watch.getUnexpectedRestarts() + 1 : 1;
        return new DesktopFixWatch(homePid, inWindow ? first : now, count, disabled || count >= RESTART_LIMIT);
    }

    /**
     * The desktop came up under a new pid while the workbench was open (so it started with the main pane scaled),
     * unless that new pid is the one a restart made here after the open.
     */
    public static boolean shouldRestartAfterClose(int pidAtOpen, int homePid, long openedAt, int restartedPid,
            long restartedAt) {
        if (pidAtOpen <= 0 || homePid <= 0 || homePid == pidAtOpen) {
            return false;
        }
        return !(homePid == restartedPid && restartedAt >= openedAt);
    }
}
