/*
 * Runs around the hooked onFinish method while holding TransitionHooker's shared lock. It treats
 * the first call argument as a token and removes that token's pending transition from the shared
 * map. It then reads the transition's mFinishT transaction through the reflected field map and
 * lets TaskSurfaceController write the leash state into it. Any failure there goes to
 * TransitionHooker's fallback cleanup. The original method runs afterwards in every case, still
 * inside the lock.
 */
package unnamed;

import android.view.SurfaceControl;

import io.github.libxposed.api.XposedInterface;

import java.util.List;
import java.util.Map;

/**
 * Applies the pending leash state to the finish transaction of a transition before onFinish runs.
 */
public final class FinishHooker
implements XposedInterface.Hooker {
    /**
     * Reflected fields of the transition class, built once by TransitionHooker and keyed by field
     * name.
     */
    public final Map fieldMap;

    public FinishHooker(Map fieldMap) {
        this.fieldMap = fieldMap;
    }

    @Override
    public Object intercept(XposedInterface.Chain chain) {
        Object object = TransitionHooker.getLock();
        Map fields = this.fieldMap;
        Object result;
        synchronized (object) {
            List args = chain.getArgs();
            Object token = ListUtils.firstOrNull(args);
            // Removing rather than reading means each pending entry is applied once. With no
            // arguments or no entry, the call just proceeds.
            Object activeTransition = token != null ? TransitionHooker.getPendingTransactions().remove(token) : null;
            if (token != null && activeTransition != null) {
                Object outcome;
                try {
                    Object finishValue = TransitionHooker.readField(fields, activeTransition, "mFinishT");
                    SurfaceControl.Transaction finishTransaction = (SurfaceControl.Transaction) finishValue;
                    TaskSurfaceController.INSTANCE.applyLeashTransaction(token, finishTransaction, ExtraFlags.INSTANCE.getRootOverride() != null);
                    outcome = Result.wrap(UnitValue.INSTANCE);
                } catch (Throwable throwable) {
                    outcome = Result.wrap(ResultUtils.wrapFailure(throwable));
                }
                Throwable failure = Result.exceptionOrNull(outcome);
                if (failure != null) {
                    TransitionHooker.reportFinishFailure(TransitionHooker.INSTANCE, token, failure);
                }
            }
            result = chain.proceed();
        }
        return result;
    }
}
