package io.github.caldalin.nextep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;

import io.github.libxposed.api.XposedModule;
import io.github.libxposed.api.XposedModuleInterface;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Executable;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

import unnamed.EmergencyDisable;
import unnamed.HookSettings;
import unnamed.Logger;

@RunWith(RobolectricTestRunner.class)
public class NeXtepModuleTest {
    /** Plays the framework: creates the class named in META-INF/xposed/java_init.list and loads a package. */
    static XposedModule load(String packageName) throws Exception {
        ClassLoader loader = NeXtepModuleTest.class.getClassLoader();
        String entry;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                loader.getResourceAsStream("META-INF/xposed/java_init.list"), StandardCharsets.UTF_8))) {
            entry = reader.readLine().trim();
        }
        XposedModule module = (XposedModule) Class.forName(entry, true, loader).getDeclaredConstructor().newInstance();
        module.onPackageLoaded(new XposedModuleInterface.PackageLoadedParam() {
            @Override
            public String getPackageName() {
                return packageName;
            }

            @Override
            public ClassLoader getClassLoader() {
                return loader;
            }
        });
        return module;
    }

    static Method execStartActivity() throws NoSuchMethodException {
        return Instrumentation.class.getDeclaredMethod("execStartActivity", Context.class, IBinder.class, IBinder.class,
                Activity.class, Intent.class, int.class, Bundle.class);
    }

    @Test
    public void scopedAppGetsHookModuleHooksAndHomeLaunchIsRefusedWhileTransformed() throws Exception {
        XposedModule module = load("com.example.notes");
        assertTrue(module.getHookedExecutables().contains(execStartActivity()));
        assertTrue(module.getHookedExecutables().contains(Activity.class.getDeclaredMethod("onPostResume")));

        Application app = RuntimeEnvironment.getApplication();
        Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName("com.example.notes", "com.example.notes.Main");
        module.invokeHooked(execStartActivity(), instrumentation, app, null, null, null, launch, -1, null);
        assertTrue(launch.filterEquals(shadowOf(app).getNextStartedActivity()));

        HookSettings.instance.setActive(true);
        try {
            Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
            assertNull(module.invokeHooked(execStartActivity(), instrumentation, app, null, null, null, home, -1, null));
            assertNull(shadowOf(app).getNextStartedActivity());
        } finally {
            HookSettings.instance.setActive(false);
        }
    }

    @Test
    public void emergencyDisableFileStopsEveryInstall() throws Exception {
        File previous = EmergencyDisable.disableFile;
        File flag = File.createTempFile("disable", null);
        EmergencyDisable.disableFile = flag;
        try {
            XposedModule module = load("com.android.launcher");
            module.onSystemServerLoaded(() -> NeXtepModuleTest.class.getClassLoader());
            assertTrue(module.getHookedExecutables().isEmpty());
        } finally {
            EmergencyDisable.disableFile = previous;
            flag.delete();
        }
    }

    @Test
    public void launcherGroupsWithoutTheirClassesFailOpenAndTheOthersInstall() throws Exception {
        XposedModule module = load("com.android.launcher");
        for (Executable hooked : module.getHookedExecutables()) {
            assertFalse(hooked.getDeclaringClass().getName().startsWith("com.android.launcher3"));
        }
        assertFalse(module.getHookedExecutables().contains(View.class.getDeclaredMethod("onAttachedToWindow")));
        assertTrue(module.getHookedExecutables().contains(Activity.class.getDeclaredMethod("dispatchTouchEvent", android.view.MotionEvent.class)));
    }

    @Test
    public void systemUiStartsTheEventMirrorWhenItsApplicationIsCreated() throws Exception {
        XposedModule module = load("com.android.systemui");
        Application app = RuntimeEnvironment.getApplication();
        Method onCreate = Instrumentation.class.getDeclaredMethod("callApplicationOnCreate", Application.class);
        module.invokeHooked(onCreate, new Instrumentation(), app);

        app.sendBroadcast(new Intent("io.github.sampledev.panes.action.MIRROR_EVENTS")
                .putExtra("key", "nextep_launcher_events_v1").putExtra("text", "launcher line"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("launcher line", Logger.instance.readSetting(app, "nextep_launcher_events_v1"));
    }
}
