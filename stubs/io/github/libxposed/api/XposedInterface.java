/*
 * Stand-in for the libxposed framework's API (io.github.libxposed.api), which no package registry serves.
 * Written from this project's callers only: the types that hookers implement and the chain they are handed.
 */
package io.github.libxposed.api;

import java.lang.reflect.Executable;
import java.util.List;

public interface XposedInterface {
    /** A callback placed around a hooked method; it may proceed, change the arguments or replace the result. */
    interface Hooker {
        Object intercept(Chain chain);
    }

    /** One call of a hooked method as seen by one hooker; proceeding runs the next hooker, then the original. */
    interface Chain {
        Object getArg(int index);

        List<Object> getArgs();

        Executable getExecutable();

        Object getThisObject();

        Object proceed();

        Object proceed(Object[] args);

        Object proceedWith(Object thisObject);

        Object proceedWith(Object thisObject, Object[] args);
    }

    /** Calls a method directly; with {@link Type#ORIGIN} it runs the original code past every hook. */
    interface Invoker {
        enum Type { ORIGIN }

        Invoker setType(Type type);

        Object invoke(Object thisObject, Object... args);
    }
}
