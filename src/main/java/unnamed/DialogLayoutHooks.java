package unnamed;

import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import io.github.libxposed.api.XposedInterface;
import io.github.libxposed.api.XposedModule;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Shortcut menus and dialogs of the home app while its root is scaled into a pane. A popup shown at a position
 * computed in the unscaled window is moved by the root transform (screen = local * scale + translation), and
 * dialog windows lose their full-screen dim, which would darken the other panes too.
 */
public final class DialogLayoutHooks {
    public static final DialogLayoutHooks INSTANCE = new DialogLayoutHooks();
    /** Window params whose dim this class removed, so a repeated update is not counted twice. */
    public static final Set<WindowManager.LayoutParams> undimmed = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    public final void install(XposedModule module) {
        try {
            Method showAtLocation = PopupWindow.class.getDeclaredMethod("showAtLocation", View.class, int.class, int.class, int.class);
            module.hook(showAtLocation).intercept(new PopupLocationHooker());
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(e);
        }
    }

    public final void applyLayoutParams(WindowManager.LayoutParams params) {
        if (!HookSettings.instance.isActive() || params.type != WindowManager.LayoutParams.TYPE_APPLICATION
                || (params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) == 0) {
            return;
        }
        params.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        undimmed.add(params);
    }

    /** The transform is off: windows added from now on keep their own dim. */
    public final void reset() {
        undimmed.clear();
    }

    /** PopupWindow.showAtLocation(View parent, int gravity, int x, int y): maps x and y through the root transform. */
    public static final class PopupLocationHooker implements XposedInterface.Hooker {
        @Override
        public Object intercept(XposedInterface.Chain chain) {
            TouchTransforms.Transform transform = HookSettings.instance.getActiveTransform();
            Object parent = chain.getArg(0);
            if (transform == null || !(parent instanceof View) || ((View) parent).getRootView() != HookSettings.decorViewRef.get()) {
                return chain.proceed();
            }
            Object[] args = chain.getArgs().toArray(new Object[0]);
            args[2] = Math.round((Integer) args[2] * transform.getScaleX() + transform.getTranslationX());
            args[3] = Math.round((Integer) args[3] * transform.getScaleY() + transform.getTranslationY());
            Logger.instance.info("launcher_shortcut_menu", "Popup moved to " + args[2] + "," + args[3]);
            return chain.proceed(args);
        }
    }
}
