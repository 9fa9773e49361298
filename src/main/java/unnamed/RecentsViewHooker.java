/*
 * Runs the overview layout fix on the RecentsView after its hooked method has returned, so the fix
 * sees the view in its updated state.
 */
package unnamed;

import android.view.View;

import io.github.libxposed.api.XposedInterface;

public final class RecentsViewHooker implements XposedInterface.Hooker {
    @Override
    public Object intercept(XposedInterface.Chain chain) {
        Object result = chain.proceed();
        Object thisObject = chain.getThisObject();
        View view = thisObject instanceof View ? (View) thisObject : null;

        if (view != null) {
            OverviewFix.INSTANCE.fixLayout(view);
        }

        return result;
    }
}
