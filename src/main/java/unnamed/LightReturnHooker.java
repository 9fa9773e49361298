/*
 * Replaces the hooked light-close check while settings are enabled and magnification is off: the
 * original is skipped, true is returned and the light return time is published through the
 * application context. The context comes from HookModule, or from the first argument when that is
 * a View; with neither, only the log line is written.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import io.github.libxposed.api.XposedInterface;

import java.util.List;

public final class LightReturnHooker implements XposedInterface.Hooker {
    @Override
    public Object intercept(XposedInterface.Chain chain) {
        if (!HookSettings.instance.isEnabled() || NextepProperties.instance.isMagnificationEnabled()) {
            return chain.proceed();
        }

        Context applicationContext = HookModule.getContext();

        if (applicationContext == null) {
            List<Object> args = chain.getArgs();

            Object arg0 = ListUtils.getOrNull(args, 0);
            View view = arg0 instanceof View ? (View) arg0 : null;

            Context context = view != null ? view.getContext() : null;
            // Used only when HookModule has no stored context and the first argument is a View;
            // otherwise this stays null and nothing is published.
            applicationContext = context != null ? context.getApplicationContext() : null;
        }

        if (applicationContext != null) {
            WorkspaceDesktopBridge.INSTANCE.publishLightReturnTime(applicationContext);
        }

        Logger.instance.info("launcher_workspace_close_animation", "Using native light return animation");

        // Skips the original entirely, so every call in this state reports that the light
        // animation should be used.
        return true;
    }
}
