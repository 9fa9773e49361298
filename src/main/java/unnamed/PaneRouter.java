package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Decides whether a home-screen launch goes to an owned pane (SystemUI starts it beside the main app) instead of
 * the native full-screen launch: only while the workspace runs, only for app launcher intents of a real user,
 * and never for the launcher itself or this module's config app.
 */
public final class PaneRouter {
    public static final PaneRouter instance = new PaneRouter();
    public static final String CONFIG_PACKAGE = "io.github.sampledev.panes";

    public final boolean routeToOwnedPane(Context context, Intent intent, int userId) {
        if (userId < 0 || !LauncherGestureFilter.INSTANCE.isLauncherIntent(true, intent)) {
            return false;
        }
        ComponentName component = intent.getComponent();
        String targetPackage = component.getPackageName();
        if (targetPackage.equals(context.getPackageName()) || targetPackage.equals(CONFIG_PACKAGE)) {
            return false;
        }
        return WorkspaceDesktopBridge.INSTANCE.isActiveSafely(context);
    }
}
