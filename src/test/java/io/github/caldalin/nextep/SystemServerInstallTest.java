package io.github.caldalin.nextep;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import io.github.libxposed.api.XposedModule;

import java.lang.reflect.Executable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.WorkspaceResync;

/** In system_server each hook group installs where its framework classes load, and fails open where they don't. */
@RunWith(RobolectricTestRunner.class)
public class SystemServerInstallTest {
    @Test
    public void systemServerGroupsInstallWhereTheirClassesLoadAndFailOpenElsewhere() {
        ClassLoader full = SystemServerInstallTest.class.getClassLoader();
        XposedModule module = new NeXtepModule();
        module.onSystemServerLoaded(() -> full);
        assertTrue(hooksServerClass(module, "com.android.server.wm.DisplayContent"));
        // The main app's surface resync finds its tasks through system_server's classes.
        assertSame(full, WorkspaceResync.classLoader);

        ClassLoader noServer = new ClassLoader(full) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (name.startsWith("com.android.server.")) {
                    throw new ClassNotFoundException(name);
                }
                return super.loadClass(name, resolve);
            }
        };
        XposedModule withoutServer = new NeXtepModule();
        withoutServer.onSystemServerLoaded(() -> noServer);
        assertFalse(hooksServerClass(withoutServer, "com.android.server."));
    }

    private static boolean hooksServerClass(XposedModule module, String prefix) {
        for (Executable executable : module.getHookedExecutables()) {
            if (executable.getDeclaringClass().getName().startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
