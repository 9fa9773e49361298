package unnamed;

import android.content.Context;
import android.os.SystemClock;

/**
 * Runs first on every event of the bottom-corner monitor. A touch that goes down in the published back region belongs
 * to the wide back gesture: it is claimed until it ends, so no corner, two-finger or status-bar tracker acts on it.
 */
public final class TouchInterceptor {
    public static final TouchInterceptor INSTANCE = new TouchInterceptor();

    /** Uptime of the last motion event the monitor received (0: none yet). */
    public volatile long lastInputAt;
    public boolean claimed;

    private TouchInterceptor() {
    }

    public final void markInputSeen() {
        lastInputAt = SystemClock.uptimeMillis();
    }

    /** Raw screen coordinates; true while the touch is claimed. */
    public final boolean handleTouch(int action, float rawX, float rawY) {
        if (action == 0) { // ACTION_DOWN
            Context context = ExtraFlags.INSTANCE.context;
            claimed = context != null && ExtraFlags.INSTANCE.isEnabled()
                    && WorkspaceDesktopBridge.INSTANCE.isInBackRegion(context, rawX, rawY);
        }
        boolean result = claimed;
        if (action == 1 || action == 3) { // ACTION_UP, ACTION_CANCEL
            claimed = false;
        }
        return result;
    }
}
