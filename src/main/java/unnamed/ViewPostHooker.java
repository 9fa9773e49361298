/*
 * Hooks a View method so that after the original call, if the hooked object is its window's root
 * view, a refresh is posted. The refresh initializes ModuleSettings with the view's context,
 * attaches the root to HookSettings and sets its active state from WorkspaceDesktopBridge.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import io.github.libxposed.api.XposedInterface;

public final class ViewPostHooker implements XposedInterface.Hooker {
    public static void refreshViewTree(View view) {
        ModuleSettings moduleSettings = ModuleSettings.INSTANCE;
        Context context = view.getContext();
        moduleSettings.init(context);
        HookSettings launcherTransforms = HookSettings.instance;
        launcherTransforms.attachRoot(view);
        WorkspaceDesktopBridge workspaceDesktopBridge = WorkspaceDesktopBridge.INSTANCE;
        Context context2 = view.getContext();
        launcherTransforms.setActive(workspaceDesktopBridge.isActiveSafely(context2));
    }

    @Override
    public Object intercept(XposedInterface.Chain chain) {
        View view;
        Object thisObject = chain.getThisObject();
        if (thisObject instanceof View) {
            view = (View) thisObject;
        } else {
            view = null;
        }
        // The original method always runs first and its result is returned unchanged; the refresh
        // is only queued.
        Object result = chain.proceed();
        if (view != null && view == view.getRootView()) {
            View rootView = view;
            // Posting defers the refresh until after the current call has returned, on the view's
            // thread.
            view.post(() -> refreshViewTree(rootView));
        }
        return result;
    }
}
