/*
 * Runs the original surface pass for a display first, then refreshes the cached home leashes from
 * that display.
 */
package unnamed;

import io.github.libxposed.api.XposedInterface;

public final class DisplayPrepareHooker implements XposedInterface.Hooker {
    @Override
    public Object intercept(XposedInterface.Chain chain) {
        Object result = chain.proceed();
        try {
            Object thisObject = chain.getThisObject();
            UnitValue done;
            if (thisObject != null) {
                DesktopLeashHook.invokeOnDisplayPrepared(DesktopLeashHook.instance, thisObject);
                done = UnitValue.INSTANCE;
            } else {
                done = null;
            }

            Outcome.wrap(done);
            return result;
        } catch (Throwable which) {
            Outcome.wrap(ResultUtils.wrapFailure(which));
            return result;
        }
    }
}
