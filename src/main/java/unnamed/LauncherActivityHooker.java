/*
 * Finds the overloads of Instrumentation.execStartActivity by signature and hooks each one through
 * the Xposed module with a LauncherIntentHooker. Each hooker is told the position of that
 * overload's Intent parameter. If no overload matches, hooking stops with a failure.
 */
package unnamed;

import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;

import io.github.libxposed.api.XposedModule;

import java.lang.reflect.Method;
import java.util.ArrayList;

public final class LauncherActivityHooker {
    public static final LauncherActivityHooker INSTANCE = new LauncherActivityHooker();

    /**
     * Matches a method only if it is named execStartActivity, returns
     * Instrumentation.ActivityResult, has exactly one Intent parameter followed directly by an
     * int, and takes a Context somewhere.
     */
    public final boolean isLaunchMethod(Method method) {
        Class[] types = method.getParameterTypes();
        int intent = ArrayIterables.indexOf(types, Intent.class);
        if (!Comparisons.areEqual(method.getName(), "execStartActivity")) {
            return false;
        }
        String typeName = method.getReturnType().getName();
        if (!Comparisons.areEqual(typeName, "android.app.Instrumentation$ActivityResult")) {
            return false;
        } else {
            int intentCount = 0;

            for(Class tt : types) {
               if (Comparisons.areEqual(tt, Intent.class)) {
                  intentCount++;
               }
            }

            if (intentCount != 1) {
                return false;
            } else if (intent < 0) {
                return false;
            } else if (!Comparisons.areEqual(types[intent + 1], Integer.TYPE)) {
                return false;
            } else {
                return ArrayIterables.contains(types, Context.class);
            }
        }
    }

    public final void hookLaunchMethods(XposedModule module) {
        Method[] declaredMethods = Instrumentation.class.getDeclaredMethods();
        ArrayList<Method> methods = new ArrayList<>();

        for(Method candidate : declaredMethods) {
            if (this.isLaunchMethod(candidate)) {
                methods.add(candidate);
            }
        }

        if (methods.isEmpty()) {
            // Reports failure through Requirements.fail when this Instrumentation has no matching
            // overload.
            Requirements.fail("No supported launcher Activity entry");
        }

        for(Method method : methods) {
            Class[] types = method.getParameterTypes();
            // The Intent index is worked out again for each method, because overloads place it
            // differently.
            int intentIndex = ArrayIterables.indexOf(types, Intent.class);
            // Makes the matched methods accessible before they are hooked.
            method.setAccessible(true);
            module.hook(method).intercept(new LauncherIntentHooker(intentIndex));
        }
    }
}
