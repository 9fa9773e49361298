package io.github.caldalin.nextep.systemui;

import android.app.ActivityTaskManager;
import android.app.PendingIntent;
import android.app.TaskStackListener;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.concurrent.atomic.AtomicBoolean;

import io.github.caldalin.nextep.config.WorkspaceTopConfig;

import unnamed.BottomCornerGestureMonitor;
import unnamed.ExtraFlags;
import unnamed.LicenseManager2;
import unnamed.Logger;
import unnamed.Outcome;
import unnamed.PanesIntentFactory;
import unnamed.RecentTaskSource;
import unnamed.SlotTaskCoordinator;
import unnamed.TaskChangedHandler;
import unnamed.TouchDiagnostics;
import unnamed.WorkspaceDesktopBridge;
import unnamed.WorkspaceGeometry;

/**
 * The SystemUI side's start, called once from the module's entry with SystemUI's Application context: it creates the
 * licence manager and the runtime state (the slots, the main pane's presenter), registers the receivers for the app's
 * requests (AppRequestReceiver), the launcher's app requests, the settings change and the screen going off, follows
 * the published workspace flag and publishes the state SystemUI starts in (no workspace: a restarted SystemUI has no
 * panes).
 */
public final class SystemUiRuntime {
    public static final String ACTION_CONFIG_CHANGED = "io.github.sampledev.panes.action.WORKSPACE_CONFIG_CHANGED";
    public static final String ACTION_LAUNCHER_APP_REQUEST = "io.github.sampledev.panes.action.LAUNCHER_APP_REQUEST";
    public static final AtomicBoolean started = new AtomicBoolean(false);
    public static volatile SlotTaskCoordinator slots;
    public static volatile NeXtepWindowController workbench;
    public static volatile RecentTaskSource presenter;

    private SystemUiRuntime() {
    }

    public static void start(Context context) {
        if (!started.compareAndSet(false, true)) return;
        Handler main = new Handler(Looper.getMainLooper());
        LicenseManager2 license = AppRequestReceiver.licenseManager(context);
        ExtraFlags.INSTANCE.attach(context, license);
        slots = new SlotTaskCoordinator(context, Math.max(AppRequestReceiver.readSlotCount(context), 0));
        WorkspaceDesktopBridge.publishActive$default(WorkspaceDesktopBridge.INSTANCE, context, false, null, 4, null);
        // The bridge follows the published geometry here too; the runtime's geometry comes from it.
        WorkspaceDesktopBridge.INSTANCE.ensureObserving(context);
        ExtraFlags.INSTANCE.setEnabled(false);
        // The workbench overlay opens while the workspace runs.
        workbench = new NeXtepWindowController(context, slots);
        presenter = new RecentTaskSource(context);
        TaskChangedHandler slotTasks = new TaskChangedHandler(slots);
        try {
            ActivityTaskManager.getService().registerTaskStackListener(new TaskStackListener() {
                @Override
                public void onTaskStackChanged() {
                    main.post(() -> onTasksChanged(slotTasks));
                }
            });
        } catch (Throwable e) {
            Logger.instance.warn("workspace", "Task changes unavailable", e);
        }
        context.getContentResolver().registerContentObserver(
                Settings.Global.getUriFor("nextep_workspace_active_v2"), false, new ContentObserver(main) {
                    @Override
                    public void onChange(boolean selfChange) {
                        ExtraFlags.INSTANCE.setEnabled(WorkspaceDesktopBridge.INSTANCE.isActiveSafely(context));
                        workbench.setActive(ExtraFlags.INSTANCE.isEnabled());
                        TouchDiagnostics.instance.setWorkspaceVisible(ExtraFlags.INSTANCE.isEnabled());
                        if (!ExtraFlags.INSTANCE.isEnabled()) {
                            RecentTaskSource.releaseAll$default(presenter, false, 1, null);
                        } else {
                            // Using the workspace records the trial and sends the day's report.
                            license.updateTrial();
                            license.reportState();
                            // The app on screen takes the main pane now, as after a task-stack change.
                            presentForeground(WorkspaceDesktopBridge.INSTANCE.loadGeometry(context));
                        }
                    }
                });
        AppRequestReceiver.register(context);
        // The bottom-corner, two-finger and status-bar swipes turn the workspace on and off.
        BottomCornerGestureMonitor.INSTANCE.install(context);
        IntentFilter filter = new IntentFilter(ACTION_CONFIG_CHANGED);
        filter.addAction(ACTION_LAUNCHER_APP_REQUEST);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // 2 is RECEIVER_EXPORTED: the app and the launcher send these.
        context.registerReceiver(new RuntimeReceiver(), filter, null, main, 2);
        refreshConfig();
        Logger.instance.info("workspace", "SystemUI runtime started slots=" + slots.slotPackages.size());
    }

    /** Reads the app's settings on a thread of its own; then the workbench's parts take theirs. */
    public static void refreshConfig() {
        new Thread(() -> {
            ExtraFlags.INSTANCE.refreshConfig();
            new Handler(Looper.getMainLooper()).post(workbench::applySettings);
        }, "NeXtep-Config").start();
    }

    /**
     * The slots (and the dock's cells) follow their displays' tasks; while the workspace runs, the foreground task
     * fills the main pane.
     */
    public static void onTasksChanged(TaskChangedHandler slotTasks) {
        slotTasks.onTaskChanged();
        workbench.refreshLayoutNow();
        presentForeground(ExtraFlags.workspaceGeometry());
    }

    /** The foreground task fills the main pane as geometry lays it out (a presented one is fitted again). */
    public static void presentForeground(WorkspaceGeometry geometry) {
        if (geometry == null) return;
        Throwable failure = Outcome.exceptionOrNull(presenter.reconcileAll(geometry));
        if (failure != null) {
            Logger.instance.info("main_task_presenter", "Foreground not presented: " + failure.getMessage());
        }
    }

    /**
     * The settings changed in the app, the launcher hands over an app it did not start itself, or the screen turned off
     * (the workspace ends then when the app's settings say so).
     */
    public static final class RuntimeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_CONFIG_CHANGED.equals(intent.getAction())) {
                refreshConfig();
            } else if (ACTION_LAUNCHER_APP_REQUEST.equals(intent.getAction())) {
                openLauncherRequest(context, intent);
            } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                WorkspaceTopConfig config = ExtraFlags.INSTANCE.config;
                if (ExtraFlags.INSTANCE.isEnabled() && config != null && config.getExitOnLock()) {
                    workbench.publishActive(false, null);
                }
            }
        }
    }

    /** Only the current home app may hand over a launch; it opens in the main window, fitted into the main pane. */
    public static boolean openLauncherRequest(Context context, Intent request) {
        PendingIntent identity = request.getParcelableExtra("io.github.sampledev.panes.extra.LAUNCHER_IDENTITY",
                PendingIntent.class);
        Intent launch = request.getParcelableExtra("io.github.sampledev.panes.extra.LAUNCH_INTENT", Intent.class);
        String home = PanesIntentFactory.INSTANCE.resolveHomePackage(context);
        if (identity == null || launch == null || home == null || !home.equals(identity.getCreatorPackage())) {
            Logger.instance.warn("workspace", "Refused launcher app request", null);
            return false;
        }
        SlotTaskCoordinator coordinator = slots;
        String packageName = launch.getComponent() != null ? launch.getComponent().getPackageName() : launch.getPackage();
        return coordinator != null && coordinator.open(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                SlotTaskCoordinator.MAIN, packageName);
    }
}
