package io.github.caldalin.nextep.trigger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;
import android.service.quicksettings.Tile;

import io.github.caldalin.nextep.systemui.AppRequestReceiver;
import io.github.caldalin.nextep.systemui.SystemUiRuntimeTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.PanesIntentFactory;
import unnamed.StringRes;

@RunWith(RobolectricTestRunner.class)
public class NeXtepTileServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startSystemUiSide() {
        // SystemUI's receivers share this process here; each test registers them anew.
        AppRequestReceiver.registered.set(false);
        AppRequestReceiver.licenseManager = null;
        AppRequestReceiver.register(app);
        Robolectric.setupContentProvider(SystemUiRuntimeTest.PlatformSettings.class, "settings");
    }

    @Test
    public void tapTurnsWorkspaceOnAndTileShowsIt() {
        NeXtepTileService tile = Robolectric.setupService(NeXtepTileService.class);
        tile.onClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Settings.Global.getInt(app.getContentResolver(), "nextep_workspace_active_v2", 0));
        assertEquals(Tile.STATE_ACTIVE, tile.getQsTile().getState());
    }

    @Test
    public void sceneRequestForUnknownSceneIsIgnored() {
        app.sendBroadcast(PanesIntentFactory.INSTANCE.createHostSceneRequest("scene:missing"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(StringRes.requestIgnoredMessage), ShadowToast.getTextOfLatestToast());
    }
}
