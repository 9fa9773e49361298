package io.github.caldalin.nextep.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.github.caldalin.nextep.systemui.AppRequestReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.LicenseManager2;
import unnamed.LicenseVerifier;
import unnamed.StringRes;

@RunWith(RobolectricTestRunner.class)
public class LicensePanelTest {

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void unlockPageShowsSystemUiStateAndNoKeyWorks() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), "android_id", "5f3c9a7b21d04e6a");
        AppRequestReceiver.registered.set(false);
        AppRequestReceiver.licenseManager = null;
        AppRequestReceiver.register(app);
        String machine = LicenseVerifier.INSTANCE.formatKeyWithDash(new LicenseManager2(app).getMachineCode());

        SettingsPageActivity page = Robolectric.buildActivity(SettingsPageActivity.class,
                SettingsPageActivity.COMPANION.createIntent(app, "unlock")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = page.getWindow().getDecorView();
        assertTrue(findText(root, machine).isShown());

        View purchase = findText(root, app.getString(StringRes.purchaseLabel));
        app.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("key", "PANES1-12345"));
        purchase.performClick();
        assertEquals(app.getString(StringRes.invalidKeyMessage), ShadowToast.getTextOfLatestToast());

        // Well formed, version 1, but not signed for this device: refused before SystemUI is asked.
        app.getSystemService(ClipboardManager.class).setPrimaryClip(
                ClipData.newPlainText("key", "PANES1-04" + "0".repeat(110)));
        purchase.performClick();
        assertEquals(app.getString(StringRes.wrongDeviceFormat, machine), ShadowToast.getTextOfLatestToast());
    }
}
