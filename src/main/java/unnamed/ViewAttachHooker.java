/*
 * Xposed hooker that runs the hooked call and returns its result unchanged. If the call's first
 * argument was a View, it then posts work to that view's queue. That work logs the view's class
 * and size, initialises ModuleSettings with the view's context, and attaches the view as
 * HookSettings' root. Finally it sets HookSettings' active flag from WorkspaceDesktopBridge.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import io.github.libxposed.api.XposedInterface;

public final class ViewAttachHooker implements XposedInterface.Hooker {
    @Override // io.github.libxposed.api.XposedInterface.Hooker
    public Object intercept(XposedInterface.Chain chain) {
        Object arg0 = chain.getArg(0);
        View target = null;
        if (arg0 instanceof View) {
            target = (View) arg0;
        }
        // The original call always runs, before any reporting. Reporting is posted to the view
        // rather than run here, so it happens on a later pass of the view's message queue.
        Object result = chain.proceed();
        if (target != null) {
            View attached = target;
            attached.post(() -> {
                reportAttachedView(attached);
            });
        }
        return result;
    }

    public static void reportAttachedView(View target) {
        // Width and height are read when the posted task runs, not when the hooked call returned.
        Logger.instance.info("assistant_root", "Attached " + target.getClass().getName() + " size=" + target.getWidth() + "x" + target.getHeight());
        ModuleSettings contextSetup = ModuleSettings.INSTANCE;
        Context context = target.getContext();
        // Settings are initialised with the view's context before the root is attached and the
        // active state is set.
        contextSetup.init(context);
        HookSettings launcherTransforms = HookSettings.instance;
        launcherTransforms.attachRoot(target);
        WorkspaceDesktopBridge workspaceDesktopBridge = WorkspaceDesktopBridge.INSTANCE;
        Context context2 = target.getContext();
        // The active state comes from isActiveSafely, given the same view's context once more.
        launcherTransforms.setActive(workspaceDesktopBridge.isActiveSafely(context2));
    }
}
