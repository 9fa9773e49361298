/*
 * Lets onLeave run first, then drops this adapter's cached blur decision, so the next query
 * rereads the setting.
 */
package unnamed;

import io.github.libxposed.api.XposedInterface;

public final class OnLeaveHooker implements XposedInterface.Hooker {
    @Override
    public Object intercept(XposedInterface.Chain chain) {
        Object result = chain.proceed();
        synchronized (BlurViewHooker.getBlurCache()) {
            BlurViewHooker.getBlurCache().remove(chain.getThisObject());
        }

        return result;
    }
}
