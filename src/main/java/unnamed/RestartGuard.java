package unnamed;

/** The native kill switch of the desktop fix: while sys.nextep_native_off is 1 no desktop restart is made. */
public final class RestartGuard {
    public static final RestartGuard INSTANCE = new RestartGuard();

    public final boolean isSuppressed() {
        return ObjectChecks.areEqual(WorkspaceDesktopBridge.INSTANCE.getSystemProperty("sys.nextep_native_off"), "1");
    }
}
