package unnamed;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * Fits the home app's dialog windows into the main pane. HookSettings hands over the workspace geometry while its
 * transforms run (apply(geometry)) and clears it when they stop (apply(null)); every dialog window added or
 * updated meanwhile is centred on the pane and made no wider than it.
 */
public final class LayoutApplier {
    public static final LayoutApplier INSTANCE = new LayoutApplier();
    public static volatile WorkspaceGeometry geometry;

    public final void apply(WorkspaceGeometry snapshot) {
        geometry = snapshot;
    }

    public final void apply(View view, WindowManager.LayoutParams params, boolean log) {
        WorkspaceGeometry snapshot = geometry;
        // Only dialog-like windows: application windows that don't fill the screen, and sub-windows.
        boolean dialog = params.type == WindowManager.LayoutParams.TYPE_APPLICATION && params.width != ViewGroup.LayoutParams.MATCH_PARENT
                || params.type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW && params.type <= WindowManager.LayoutParams.LAST_SUB_WINDOW;
        if (snapshot == null || !dialog) {
            return;
        }
        int paneStart = snapshot.getMainStart();
        int paneWidth = snapshot.getContentSpan();
        if (params.width > paneWidth) {
            params.width = paneWidth;
        }
        // A horizontally centred window is moved from the screen centre to the pane centre.
        if ((params.gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL || params.gravity == 0) {
            params.x = paneStart + paneWidth / 2 - snapshot.getScreenWidth() / 2;
        }
        if (log) {
            Logger.instance.info("launcher_dialog_layout", "Dialog " + view.getClass().getName() + " x=" + params.x + " width=" + params.width);
        }
    }
}
