package io.github.caldalin.nextep.systemui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import io.github.caldalin.nextep.NeXtepModule;
import io.github.caldalin.nextep.trigger.LicenseActions;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.DisplayFeature;
import unnamed.ExtraFlags;
import unnamed.LicenseManager2;
import unnamed.Logger;
import unnamed.SlotTaskCoordinator;

@RunWith(RobolectricTestRunner.class)
public class SystemUiRuntimeTest {
    /** The entry hands SystemUI's Application to the runtime, as after Application.onCreate in SystemUI. */
    static Application startSystemUi() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PlatformSettings.class, "settings");
        SystemUiRuntime.started.set(false);
        AppRequestReceiver.registered.set(false);
        AppRequestReceiver.licenseManager = null;
        // The entry's step once SystemUI's Application is created.
        NeXtepModule.onApplicationCreated(NeXtepModule.SYSTEMUI, app);
        shadowOf(Looper.getMainLooper()).idle();
        return app;
    }

    /** The platform's settings provider answers GET_global calls; Robolectric has none. */
    public static final class PlatformSettings extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle answer = new Bundle();
            answer.putString("value", Settings.Global.getString(getContext().getContentResolver(), arg));
            return "GET_global".equals(method) ? answer : null;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Sends one of the app's requests as LicenseActions does and returns the answer's code and extras. */
    static Object[] request(Context app, Intent intent) {
        PendingIntent identity = PendingIntent.getBroadcast(app, 0,
                new Intent("io.github.sampledev.panes.action.APP_IDENTITY").setPackage(app.getPackageName()),
                PendingIntent.FLAG_IMMUTABLE);
        intent.putExtra(LicenseActions.EXTRA_IDENTITY, identity)
                .putExtra("io.github.sampledev.panes.extra.RUNTIME_PROTOCOL_VERSION", 52);
        Object[] answer = new Object[2];
        app.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent reply) {
                answer[0] = getResultCode();
                answer[1] = getResultExtras(true);
            }
        }, null, 0, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        return answer;
    }

    @Test
    public void setWorkspaceRequestTurnsTheWorkspaceOnAndPublishesIt() {
        Application app = startSystemUi();
        assertEquals(0, Settings.Global.getInt(app.getContentResolver(), "nextep_workspace_active_v2", -1));
        Object[] answer = request(app, new Intent("io.github.sampledev.panes.action.SET_WORKSPACE")
                .putExtra("io.github.sampledev.panes.extra.REQUESTED_ACTIVE", true));
        assertEquals(LicenseActions.RESULT_ANSWERED, answer[0]);
        assertTrue(((Bundle) answer[1]).getBoolean(LicenseActions.EXTRA_ACTIVE));
        assertEquals(1, Settings.Global.getInt(app.getContentResolver(), "nextep_workspace_active_v2", -1));
    }

    @Test
    public void sceneAppsGetTheAssignedSlots() {
        SlotTaskCoordinator slots = new SlotTaskCoordinator(RuntimeEnvironment.getApplication(), 3);
        slots.slotPackages.set(1, "com.example.b");
        // The first app opens in the main window; b keeps its slot, c takes the first empty one.
        List<Integer> plan = slots.planScene(Arrays.asList("com.example.a", "com.example.b", "com.example.c"));
        assertEquals(Arrays.asList(SlotTaskCoordinator.MAIN, 1, 0), plan);
    }

    @Test
    public void scenesAreRefusedWithoutLicenceOnceTheTrialIsOver() {
        startSystemUi();
        LicenseManager2 license = ExtraFlags.INSTANCE.license;
        // This build is not the author's: no trial time is left and no key unlocks anything.
        assertEquals(0L, license.getTrialRemaining());
        assertFalse(license.isFeatureUnlocked(DisplayFeature.SCENES));
        assertFalse(SystemUiRuntime.slots.applyScene(Arrays.asList("com.example.a", "com.example.b")));
        assertFalse(license.buildStateBundle().getBoolean("io.github.sampledev.panes.extra.LICENSE_UNLOCKED", true));
    }

    @Test
    public void diagnosticsExportHandsTheEventsLogToTheApp() {
        Application app = startSystemUi();
        Logger.instance.warn("workspace", "marker for the export", null);
        request(app, new Intent("io.github.sampledev.panes.action.WORKBENCH_COMMAND")
                .putExtra("io.github.sampledev.panes.extra.COMMAND_KEY", "export_diagnostics")
                .putExtra("io.github.sampledev.panes.extra.COMMAND_VALUE", "true"));
        // The launchers' part has a deadline; none answers here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent export = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("io.github.sampledev.panes.action.DIAGNOSTICS_EXPORT".equals(sent.getAction())) {
                export = sent;
            }
        }
        assertTrue(export != null && export.getStringExtra("text").contains("marker for the export"));
    }
}
