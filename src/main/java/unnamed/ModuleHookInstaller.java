package unnamed;

import android.view.View;

import io.github.libxposed.api.XposedInterface;
import io.github.libxposed.api.XposedModule;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Launcher menu geometry: a long-press menu (Launcher3 ArrowPopup) laid out while the root is scaled into a pane
 * is kept inside the root's width, so no part of it ends up beyond the pane's edge. Throws where the launcher has
 * no ArrowPopup; HookModule logs that and goes on.
 */
public final class ModuleHookInstaller {
    public static final ModuleHookInstaller instance = new ModuleHookInstaller();

    public final void install(XposedModule module, ClassLoader classLoader) {
        try {
            Class<?> popupClass = classLoader.loadClass("com.android.launcher3.popup.ArrowPopup");
            List<Method> onLayouts = new ArrayList<>();
            for (Method method : popupClass.getDeclaredMethods()) {
                if (method.getName().equals("onLayout") && method.getParameterCount() == 5) {
                    onLayouts.add(method);
                }
            }
            if (onLayouts.isEmpty()) {
                throw new IllegalStateException("No ArrowPopup.onLayout");
            }
            for (Method method : onLayouts) {
                method.setAccessible(true);
                module.hook(method).intercept(new MenuLayoutHooker());
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** After the menu's layout, moves it back inside its root by its overflow on either side. */
    public static final class MenuLayoutHooker implements XposedInterface.Hooker {
        @Override
        public Object intercept(XposedInterface.Chain chain) {
            Object result = chain.proceed();
            Object thisObject = chain.getThisObject();
            if (thisObject instanceof View && HookSettings.instance.isActive()) {
                View menu = (View) thisObject;
                View root = menu.getRootView();
                int[] location = new int[2];
                menu.getLocationInWindow(location);
                int left = location[0] - Math.round(menu.getTranslationX());
                int overflowRight = left + menu.getWidth() - root.getWidth();
                float shift = left < 0 ? -left : overflowRight > 0 ? -overflowRight : 0;
                menu.setTranslationX(shift);
                if (shift != 0) {
                    Logger.instance.info("launcher_menu_geometry", "Menu shifted by " + shift);
                }
            }
            return result;
        }
    }
}
