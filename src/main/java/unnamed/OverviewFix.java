package unnamed;

import android.view.View;

/**
 * Keeps the launcher's overview (RecentsView) out of the root transform: while the root is scaled into a pane,
 * the overview gets the inverse scale, so task cards keep their full-screen size and place.
 */
public final class OverviewFix {
    public static final OverviewFix INSTANCE = new OverviewFix();

    public final void fixLayout(View view) {
        TouchTransforms.Transform transform = HookSettings.instance.getActiveTransform();
        View root = view.getRootView();
        // Only a view inside the transformed root is corrected; with no transform its own scale is restored.
        if (transform == null || root == view || transform.getScaleX() == 0.0f || transform.getScaleY() == 0.0f) {
            view.setScaleX(1.0f);
            view.setScaleY(1.0f);
            return;
        }
        view.setPivotX(0.0f);
        view.setPivotY(0.0f);
        view.setScaleX(1.0f / transform.getScaleX());
        view.setScaleY(1.0f / transform.getScaleY());
        Logger.instance.info("launcher_overview", "Overview unscaled by " + transform);
    }
}
