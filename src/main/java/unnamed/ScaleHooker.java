/*
 * Scale-setter hooker that reports the target, the hooked method's name and its Float argument to
 * LauncherProbe before letting the original setter run.
 */
package unnamed;

import io.github.libxposed.api.XposedInterface;

import java.lang.reflect.Method;
import java.util.List;

public final class ScaleHooker implements XposedInterface.Hooker {
    public final Method hookedMethod;

    public ScaleHooker(Method method) {
        hookedMethod = method;
    }

    @Override
    public Object intercept(XposedInterface.Chain chain) {
        Method method = this.hookedMethod;
        try {
            Outcome.Companion factory = Outcome.Companion;
            LauncherProbe probe = LauncherProbe.INSTANCE;
            Object thisObject = chain.getThisObject();
            String name = method.getName();
            List<Object> args = chain.getArgs();
            Object firstOrNull = ListUtils.firstOrNull(args);
            // The first argument is passed only when it is a Float; otherwise null is reported.
            LauncherProbe.onScaleChanged(probe, thisObject, name, firstOrNull instanceof Float ? (Float) firstOrNull : null);
            Outcome.wrap(UnitValue.INSTANCE);
        } catch (Throwable th) {
            Outcome.Companion factory2 = Outcome.Companion;
            Outcome.wrap(ResultUtils.wrapFailure(th));
        }
        // The original setter always runs, because any error from probing is caught above.
        return chain.proceed();
    }
}
