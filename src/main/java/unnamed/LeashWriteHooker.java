/*
 * Intercepts one SurfaceControl.Transaction setter, records the call when its target surface is
 * one of the cached home leashes, and then lets the setter run unchanged.
 */
package unnamed;

import android.view.SurfaceControl;

import io.github.libxposed.api.XposedInterface;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

public final class LeashWriteHooker implements XposedInterface.Hooker {
    /**
     * The hooked setter, kept for its name in log entries.
     */
    public final Method method;

    public LeashWriteHooker(Method method) {
        this.method = method;
    }

    @Override
    public Object intercept(XposedInterface.Chain chain) {
        List leashes = DesktopLeashHook.getCachedLeashes();
        // An empty cache skips the scan and goes straight to the setter.
        if (!leashes.isEmpty()) {
            Object first = chain.getArgs().get(0);
            Iterator it = leashes.iterator();

            while (it.hasNext()) {
                Object element = it.next();
                SurfaceControl leash = (SurfaceControl) element;
                // Compares by identity, so only the exact SurfaceControl object cached for a task
                // matches.
                if (leash != first) {
                    continue;
                }

                Method method = this.method;
                // Logging failures are swallowed so the transaction write still proceeds.
                try {
                    String name = method.getName();
                    List args = chain.getArgs();
                    DesktopLeashHook.notifyWrite(DesktopLeashHook.instance, name, args);
                    Outcome.wrap(UnitValue.INSTANCE);
                } catch (Throwable which) {
                    Outcome.wrap(ResultUtils.wrapFailure(which));
                }

                return chain.proceed();
            }
        }

        return chain.proceed();
    }
}
