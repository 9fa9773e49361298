package io.github.caldalin.nextep;

import static org.junit.Assert.assertTrue;

import io.github.libxposed.api.XposedModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** android-all has no com.android.server classes, so every system_server group fails open and nothing is hooked. */
@RunWith(RobolectricTestRunner.class)
public class SystemServerInstallTest {
    @Test
    public void systemServerGroupsWithoutTheirClassesFailOpen() {
        XposedModule module = new NeXtepModule();
        module.onSystemServerLoaded(() -> SystemServerInstallTest.class.getClassLoader());
        assertTrue(module.getHookedExecutables().isEmpty());
    }
}
