package unnamed;

import io.github.libxposed.api.XposedInterface;

/**
 * Drops the cached blur decision before the adapter re-initialises its blur parameters.
 */
public final class InitBlurParamsHooker implements XposedInterface.Hooker {
    @Override
    public Object intercept(XposedInterface.Chain chain) {
        // Removed before proceed, so blur queries made during re-initialisation read the setting
        // afresh.
        synchronized (BlurViewHooker.getBlurCache()) {
            BlurViewHooker.getBlurCache().remove(chain.getThisObject());
        }

        return chain.proceed();
    }
}
