package io.github.caldalin.nextep.config;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import io.github.caldalin.nextep.systemui.AppRequestReceiver;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Test
    public void bugReportGetsTheExportedLog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppRequestReceiver.registered.set(false);
        AppRequestReceiver.register(app);
        // The app's log receiver takes the export only from a STATUS_BAR_SERVICE holder (SystemUI).
        shadowOf(app).grantPermissions("android.permission.STATUS_BAR_SERVICE");

        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class,
                new Intent(app, FeedbackActivity.class).putExtra("suggestion", false)).setup().get();
        // The launchers' part of the export gives up after 800 ms each.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        JSONObject log = new JSONObject(activity.new FeedbackBridge().log());
        assertTrue(log.getString("name").startsWith("diagnostics-"));
        assertTrue(log.getString("text").contains("--- systemui"));
    }
}
