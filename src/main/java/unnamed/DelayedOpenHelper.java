package unnamed;

import android.app.StatusBarManager;
import android.content.Context;

/**
 * A two-finger swipe down is also SystemUI's own gesture for the notification shade: before the workspace opens after
 * such a swipe, the shade that it started to pull is collapsed again.
 */
public final class DelayedOpenHelper {
    public static final DelayedOpenHelper INSTANCE = new DelayedOpenHelper();

    private DelayedOpenHelper() {
    }

    /** StatusBarManager.collapsePanels is hidden; SystemUI holds EXPAND_STATUS_BAR. Failures are only logged. */
    public final void prepare(Context context) {
        try {
            StatusBarManager statusBar = context.getSystemService(StatusBarManager.class);
            StatusBarManager.class.getMethod("collapsePanels").invoke(statusBar);
        } catch (Throwable e) {
            Logger.instance.warn("bottom_corner_gesture", "Shade not collapsed before open", e);
        }
    }
}
