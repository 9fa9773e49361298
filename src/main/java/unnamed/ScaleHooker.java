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
            Outcome.Factory factory = Outcome.FACTORY;
            LauncherProbe probe = LauncherProbe.INSTANCE;
            Object thisObject = chain.getThisObject();
            String name = method.getName();
            List<Object> args = chain.getArgs();
            Object firstOrNull = ListUtils.firstOrNull(args);
            LauncherProbe.onScaleChanged(probe, thisObject, name, firstOrNull instanceof Float ? (Float) firstOrNull : null);
            Outcome.wrap(UnitValue.INSTANCE);
        } catch (Throwable th) {
            Outcome.Factory factory2 = Outcome.FACTORY;
            Outcome.wrap(OutcomeFailures.createFailure(th));
        }
        return chain.proceed();
    }
}
