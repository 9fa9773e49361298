/*
 * Stand-in for the libxposed framework's module base class, which no package registry serves. The real framework
 * patches methods inside the running process; this stand-in only records the hookers placed on each method and runs a
 * call of that method through them (invokeHooked), ending in the original method called by reflection.
 */
package io.github.libxposed.api;

import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class XposedModule implements XposedInterface, XposedModuleInterface {
    private final Map<Executable, List<Hooker>> hooks = new LinkedHashMap<>();

    /** Returned by {@link #hook}; {@link #intercept} adds the hooker to the method's chain. */
    public final class HookBuilder {
        private final Executable executable;

        HookBuilder(Executable executable) {
            this.executable = executable;
        }

        public HookBuilder intercept(Hooker hooker) {
            synchronized (hooks) {
                hooks.computeIfAbsent(executable, k -> new ArrayList<>()).add(hooker);
            }
            return this;
        }
    }

    public HookBuilder hook(Executable executable) {
        if (executable == null) {
            throw new IllegalArgumentException("executable is null");
        }
        return new HookBuilder(executable);
    }

    /** Nothing is compiled ahead here, so every method already reaches its hooks. */
    public boolean deoptimize(Executable executable) {
        return executable != null;
    }

    public Invoker getInvoker(Method method) {
        return new Invoker() {
            private boolean origin;

            @Override
            public Invoker setType(Type type) {
                this.origin = type == Type.ORIGIN;
                return this;
            }

            @Override
            public Object invoke(Object thisObject, Object... args) {
                return origin ? callOriginal(method, thisObject, args) : invokeHooked(method, thisObject, args);
            }
        };
    }

    public void log(int priority, String tag, String message) {
        System.out.println(priority + " " + tag + ": " + message);
    }

    /** What the framework does when the hooked method is called: runs its hookers in order, then the original. */
    public Object invokeHooked(Executable executable, Object thisObject, Object... args) {
        List<Hooker> chain;
        synchronized (hooks) {
            chain = new ArrayList<>(hooks.getOrDefault(executable, Collections.emptyList()));
        }
        return new CallChain(executable, chain, 0, thisObject, args == null ? new Object[0] : args).run();
    }

    public List<Executable> getHookedExecutables() {
        synchronized (hooks) {
            return new ArrayList<>(hooks.keySet());
        }
    }

    private static Object callOriginal(Executable executable, Object thisObject, Object[] args) {
        try {
            executable.setAccessible(true);
            if (executable instanceof Constructor) {
                return ((Constructor<?>) executable).newInstance(args);
            }
            return ((Method) executable).invoke(thisObject, args);
        } catch (InvocationTargetException e) {
            throw XposedModule.<RuntimeException>rethrow(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static final class CallChain implements Chain {
        private final Executable executable;
        private final List<Hooker> hookers;
        private final int index;
        private final Object thisObject;
        private final Object[] args;

        CallChain(Executable executable, List<Hooker> hookers, int index, Object thisObject, Object[] args) {
            this.executable = executable;
            this.hookers = hookers;
            this.index = index;
            this.thisObject = thisObject;
            this.args = args;
        }

        Object run() {
            if (index >= hookers.size()) {
                return callOriginal(executable, thisObject, args);
            }
            return hookers.get(index).intercept(this);
        }

        @Override
        public Object getArg(int i) {
            return args[i];
        }

        @Override
        public List<Object> getArgs() {
            return Collections.unmodifiableList(Arrays.asList(args));
        }

        @Override
        public Executable getExecutable() {
            return executable;
        }

        @Override
        public Object getThisObject() {
            return thisObject;
        }

        @Override
        public Object proceed() {
            return proceedWith(thisObject, args);
        }

        @Override
        public Object proceed(Object[] newArgs) {
            return proceedWith(thisObject, newArgs);
        }

        @Override
        public Object proceedWith(Object newThis) {
            return proceedWith(newThis, args);
        }

        @Override
        public Object proceedWith(Object newThis, Object[] newArgs) {
            return new CallChain(executable, hookers, index + 1, newThis, newArgs).run();
        }
    }
}
