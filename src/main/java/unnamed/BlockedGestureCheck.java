package unnamed;

/**
 * Whether a gesture may not open the workspace in front of the given foreground app: the app is on the gesture block
 * list (asked through isListed). The home screen is never blocked, nor is an exempt request.
 */
public final class BlockedGestureCheck {
    public static final BlockedGestureCheck INSTANCE = new BlockedGestureCheck();

    private BlockedGestureCheck() {
    }

    public final boolean isBlocked(boolean exempt, String packageName, String homePackage, Function1 isListed) {
        if (exempt || packageName == null || packageName.equals(homePackage)) {
            return false;
        }
        return Boolean.TRUE.equals(isListed.invoke(packageName));
    }
}
