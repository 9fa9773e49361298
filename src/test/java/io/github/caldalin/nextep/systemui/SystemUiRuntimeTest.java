package io.github.caldalin.nextep.systemui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.SurfaceControl;

import io.github.libxposed.api.XposedModule;

import io.github.caldalin.nextep.NeXtepModule;
import io.github.caldalin.nextep.trigger.LicenseActions;
import io.github.caldalin.nextep.workspace.SidebarSide;
import io.github.sampledev.panes.license.LicenseServerStandIn;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.DisplayFeature;
import unnamed.ExtraFlags;
import unnamed.LicenseManager2;
import unnamed.Logger;
import unnamed.AppInfo;
import unnamed.Outcome;
import unnamed.SlotTaskCoordinator;
import unnamed.TaskSurfaceController;
import unnamed.TrialState;
import unnamed.WorkspaceDesktopBridge;
import unnamed.WorkspaceGeometry;

@RunWith(RobolectricTestRunner.class)
public class SystemUiRuntimeTest {
    /** The entry hands SystemUI's Application to the runtime, as after Application.onCreate in SystemUI. */
    public static Application startSystemUi() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PlatformSettings.class, "settings");
        WorkspaceDesktopBridge.observing.set(false);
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
        // system_server reads the viewport's geometry, the sidebar on the published side (none yet: the right).
        assertEquals(SystemUiRuntime.workbench.viewport.currentProfile.sideGeometry(SidebarSide.RIGHT),
                WorkspaceDesktopBridge.INSTANCE.loadGeometry(app));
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
    public void usingTheWorkspaceRecordsTheTrialAndSendsTheDaysReport() throws Exception {
        try (LicenseServerStandIn standIn = LicenseServerStandIn.startAndPoint()) {
            // The device's id, from which the report's machine code comes.
            Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "android_id",
                    "3f2a9c41d07b6e58");
            Application app = startSystemUi();
            long before = System.currentTimeMillis();
            request(app, new Intent("io.github.sampledev.panes.action.SET_WORKSPACE")
                    .putExtra("io.github.sampledev.panes.extra.REQUESTED_ACTIVE", true));
            LicenseManager2 license = ExtraFlags.INSTANCE.license;
            TrialState trial = license.getTrial();
            assertTrue(trial.isStarted() && trial.getSeenAt() >= before);
            // This build is not the author's: the recorded trial leaves no time.
            assertEquals(0L, license.getTrialRemaining());
            // The report's round trip ends within the licence client's timeouts (httpPost: 8 s connect, 8 s read).
            for (int i = 0; i < (8000 + 8000) / 20 && license.reportInFlight.get(); i++) {
                Thread.sleep(20);
            }
            // The stand-in's answer counts as sent: the day is recorded.
            assertEquals(license.getTodayEpochDay(), license.prefs.getInt("panes_report_day_v1", -1));
        }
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

    /** The shell's task organizer as far as the hooks see it. */
    public static final class FakeShellTaskOrganizer {
        public void onTaskAppeared(ActivityManager.RunningTaskInfo info, SurfaceControl leash) {
        }

        public void onTaskVanished(ActivityManager.RunningTaskInfo info) {
        }
    }

    /** The module's hooks on the shell's task organizer, as the entry installs them in SystemUI. */
    public static XposedModule hookShell() {
        XposedModule module = new XposedModule() {
        };
        ClassLoader systemUi = new ClassLoader(SystemUiRuntimeTest.class.getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                return name.equals("com.android.wm.shell.ShellTaskOrganizer") ? FakeShellTaskOrganizer.class
                        : super.loadClass(name, resolve);
            }
        };
        TaskSurfaceController.instance.hookTaskOrganizer(module, systemUi);
        return module;
    }

    /** The shell hands over a full-screen task of packageName on display 0 with its leash. */
    public static ActivityManager.RunningTaskInfo handOver(XposedModule shell, int taskId, String packageName)
            throws Exception {
        ActivityManager.RunningTaskInfo info = new ActivityManager.RunningTaskInfo();
        info.taskId = taskId;
        info.baseActivity = info.topActivity = new ComponentName(packageName, packageName + ".Main");
        info.isRunning = info.isVisible = true;
        info.configuration.windowConfiguration.setWindowingMode(1);
        info.configuration.windowConfiguration.setBounds(new android.graphics.Rect(0, 0, 1080, 2400));
        Method appeared = FakeShellTaskOrganizer.class.getDeclaredMethod("onTaskAppeared",
                ActivityManager.RunningTaskInfo.class, SurfaceControl.class);
        shell.invokeHooked(appeared, new FakeShellTaskOrganizer(), info,
                new SurfaceControl.Builder().setName("task " + taskId).build());
        return info;
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp-xxhdpi")
    public void appOpenedInTheMainWindowIsPresentedFittedIntoTheMainPane() throws Exception {
        Application app = startSystemUi();
        request(app, new Intent("io.github.sampledev.panes.action.SET_WORKSPACE")
                .putExtra("io.github.sampledev.panes.extra.REQUESTED_ACTIVE", true));
        // Nothing published a geometry but the request: the presenter fits the task into the pane it gave.
        WorkspaceGeometry geometry = ExtraFlags.workspaceGeometry();
        XposedModule shell = hookShell();
        assertTrue(SystemUiRuntime.slots.open(new Intent().setClassName("com.example.a", "com.example.a.Main")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                SlotTaskCoordinator.MAIN, "com.example.a"));
        // The shell hands over the new task's leash.
        ActivityManager.RunningTaskInfo info = handOver(shell, 42, "com.example.a");

        Object presented = SystemUiRuntime.presenter.reconcileForeground(ExtraFlags.workspaceGeometry(),
                Collections.singletonList(new AppInfo.ResolvedTask(info, 0)));
        assertTrue(Outcome.isSuccess(presented));
        assertEquals(Integer.valueOf(42), SystemUiRuntime.presenter.getPresentedTaskId());
        TaskSurfaceController.LeashTransform fitted = TaskSurfaceController.instance.owned.get(42).transform;
        // The pane beside the sidebar (on the right) and below the top band takes the whole task, as wide as it is.
        assertEquals(0f, fitted.x, 1f);
        assertEquals(geometry.screenWidth - geometry.sidebarWidth, fitted.x + 1080 * fitted.scale, 1f);
        assertTrue(fitted.y >= geometry.topHeight && fitted.y + 2400 * fitted.scale <= geometry.screenHeight + 1f);
        // The workbench opens another app there: its icon's flight (each start or end of it counts a generation) lands
        // when that app's task is presented in the pane, 300 ms later, not on the app shown before.
        NeXtepWindowController workbench = SystemUiRuntime.workbench;
        int generation = workbench.paneState.generation;
        workbench.openTopApp(new Intent().setClassName("com.example.b", "com.example.b.Main"));
        assertEquals(generation + 1, workbench.paneState.generation);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ActivityManager.RunningTaskInfo next = handOver(shell, 43, "com.example.b");
        SystemUiRuntime.presenter.reconcileForeground(ExtraFlags.workspaceGeometry(),
                Collections.singletonList(new AppInfo.ResolvedTask(next, 0)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        assertEquals(generation + 2, workbench.paneState.generation);
        // The workspace ends: the task gets its whole display back.
        WorkspaceDesktopBridge.INSTANCE.publishActive(app, false, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, SystemUiRuntime.presenter.getPresentedTaskId());
        assertFalse(TaskSurfaceController.instance.isTaskOwned(42));
    }
}
