/*
 * Hook body that makes the intercepted method return false whenever SlotPipGuard decides to guard
 * the calling object.
 */
package unnamed;

import io.github.libxposed.api.XposedInterface;

/**
 * Returns false from the hooked method when {@link SlotPipGuard} decides to guard the activity.
 */
public final class PipGuardHooker implements XposedInterface.Hooker {
    @Override
    public Object intercept(XposedInterface.Chain chain) {
        Object self = chain.getThisObject();
        // A call with no receiver is passed through untouched.
        if (self == null) return chain.proceed();
        Object guardRes;
        try {
            guardRes = Result.wrap(SlotPipGuard.shouldGuardEntry(SlotPipGuard.INSTANCE, self));
        } catch (Throwable e) {
            guardRes = Result.wrap(ResultUtils.wrapFailure(e));
        }
        // An exception in the guard check counts as not blocking.
        boolean block = Result.isFailure(guardRes) ? false : (Boolean) guardRes;
        if (block) return Boolean.FALSE;
        return chain.proceed();
    }
}
