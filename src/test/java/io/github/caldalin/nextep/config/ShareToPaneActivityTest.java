package io.github.caldalin.nextep.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.display.DisplayManager;
import android.os.Looper;
import android.widget.ImageView;

import io.github.caldalin.nextep.systemui.SystemUiRuntime;
import io.github.caldalin.nextep.systemui.WorkbenchOverlayTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowToast;

import unnamed.StringRes;

@RunWith(RobolectricTestRunner.class)
public class ShareToPaneActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startSystemUiWithTheWorkspaceOn() {
        WorkbenchOverlayTest.request(WorkbenchOverlayTest.startSystemUi(),
                new Intent("io.github.sampledev.panes.action.SET_WORKSPACE")
                        .putExtra("io.github.sampledev.panes.extra.REQUESTED_ACTIVE", true));
    }

    private static Intent share(String text) {
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
    }

    @Test
    public void linkOpensInTheChosenPaneWhichRecordsItsApp() throws Exception {
        int paneDisplay = ShadowDisplayManager.addDisplay("w400dp-h600dp");
        shadowOf(app.getSystemService(DisplayManager.class).getDisplay(paneDisplay)).setName("NeXtep-slot-0");
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        Drawable icon = new ColorDrawable(Color.BLUE);
        shadowOf(app.getPackageManager()).setApplicationIcon(browser.getPackageName(), icon);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);

        ShareToPaneActivity activity = Robolectric.buildActivity(ShareToPaneActivity.class,
                share("read example.org/page today")).setup().get();
        // The state request runs on a daemon thread; the chooser follows on the main thread.
        for (int i = 0; i < 200 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(chooser);
        assertEquals(5, chooser.getListView().getCount());
        assertEquals(app.getString(StringRes.APP_NUMBER_FORMAT, 1), chooser.getListView().getItemAtPosition(1));

        // The first pane, after the main window.
        shadowOf(chooser).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.org/page", opened.getDataString());
        assertEquals(browser, opened.getComponent());
        assertEquals("org.example.browser", SystemUiRuntime.slots.slotPackages.get(0));
        // The dock's first cell shows the browser instead of the empty badge.
        ImageView cell = (ImageView) SystemUiRuntime.workbench.slotViews.get(0);
        assertSame(icon, cell.getDrawable());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void blankTextFindsNoLink() {
        ShareToPaneActivity activity = Robolectric.buildActivity(ShareToPaneActivity.class, share("   ")).setup().get();
        assertEquals(app.getString(StringRes.NO_LINK_FOUND), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
