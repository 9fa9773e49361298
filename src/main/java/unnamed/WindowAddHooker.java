package unnamed;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import io.github.libxposed.api.XposedInterface;

import java.util.List;

/**
 * Runs before WindowManagerGlobal's addView and updateViewLayout (and setView, which shares the
 * View-first shape). When the first two arguments are a View and LayoutParams and the view's
 * context passes the process check, it edits the LayoutParams and applies them to the view before
 * the original call, so the original receives the changed params.
 */
public final class WindowAddHooker implements XposedInterface.Hooker {
    @Override
    public Object intercept(XposedInterface.Chain chain) {
        Object obj = chain.getArg(0);
        View view = obj instanceof View ? (View) obj : null;

        List<Object> args = chain.getArgs();
        Object attrs = ListUtils.getOrNull(args, 1);
        WindowManager.LayoutParams attributes =
                attrs instanceof WindowManager.LayoutParams ? (WindowManager.LayoutParams) attrs : null;

        if (view != null && attributes != null) {
            Context context = view.getContext();

            if (ColorOsDetector.INSTANCE.matchesProcessName(context)) {
                try {
                    // The LayoutParams object is edited in place, and the same object is then
                    // applied to the view.
                    DialogLayoutHooks.INSTANCE.applyLayoutParams(attributes);
                    LayoutApplier.INSTANCE.apply(view, attributes, true);
                } catch (Throwable e) {
                    Logger.instance.error("launcher_dialog_layout_apply", "Hook initialization failed open", e);
                }
            }
        }

        // Runs whether or not the layout was applied or failed.
        return chain.proceed();
    }
}
