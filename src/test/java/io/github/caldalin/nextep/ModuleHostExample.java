package io.github.caldalin.nextep;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import io.github.libxposed.api.XposedModule;
import io.github.libxposed.api.XposedModuleInterface;

import java.lang.reflect.Executable;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

import unnamed.HookSettings;

/**
 * Plays the libxposed framework's part on Android's own classes (run: mvn test -Dtest=ModuleHostExample): creates
 * the module's entry, hands it a package name and a class loader, lists the hooks it installed, then calls
 * Instrumentation.execStartActivity through the recorded hookers and prints what the module did to the call.
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleHostExample {
    @Test
    public void run() throws Exception {
        String packageName = "com.coloros.assistantscreen";
        ClassLoader classLoader = ModuleHostExample.class.getClassLoader();
        XposedModule module = new NeXtepModule();
        module.onPackageLoaded(new XposedModuleInterface.PackageLoadedParam() {
            @Override
            public String getPackageName() {
                return packageName;
            }

            @Override
            public ClassLoader getClassLoader() {
                return classLoader;
            }
        });

        System.out.println("Hooks installed for " + packageName + ":");
        for (Executable hooked : module.getHookedExecutables()) {
            System.out.println("  " + hooked);
        }

        Method execStartActivity = Instrumentation.class.getDeclaredMethod("execStartActivity", Context.class,
                IBinder.class, IBinder.class, Activity.class, Intent.class, int.class, Bundle.class);
        Application app = RuntimeEnvironment.getApplication();
        Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);

        module.invokeHooked(execStartActivity, instrumentation, app, null, null, null, home, -1, null);
        System.out.println("Transforms off, HOME launch reached the original: " + shadowOf(app).getNextStartedActivity());

        HookSettings.instance.setActive(true);
        module.invokeHooked(execStartActivity, instrumentation, app, null, null, null, home, -1, null);
        System.out.println("Transforms on, HOME launch after the module's hooker: "
                + shadowOf(app).getNextStartedActivity() + " (refused by ActivityStartHooker)");
        HookSettings.instance.setActive(false);
    }
}
