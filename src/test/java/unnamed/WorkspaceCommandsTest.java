package unnamed;

import static org.junit.Assert.assertEquals;

import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WorkspaceCommandsTest {
    @Test
    public void fallbackCommandsTargetSystemUiWithTheAppsOwnAction() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        assertEquals("io.github.sampledev.panes", info.packageName);
        assertEquals(264, info.versionCode);

        assertEquals("am broadcast -p com.android.systemui -a io.github.sampledev.panes.action.SET_WORKSPACE"
                        + " --ez io.github.sampledev.panes.extra.REQUESTED_ACTIVE true",
                WorkspaceCommands.instance.buildSetWorkspaceCommand(true));
        assertEquals("settings get global nextep_workspace_active_v2", WorkspaceCommands.instance.getReadCommand());
    }
}
