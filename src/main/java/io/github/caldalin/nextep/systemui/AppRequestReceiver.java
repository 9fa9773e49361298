package io.github.caldalin.nextep.systemui;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import io.github.caldalin.nextep.trigger.LicenseActions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.LauncherDiagnostics;
import unnamed.LicenseManager2;
import unnamed.LicenseVerifier;
import unnamed.Logger;
import unnamed.Pair;
import unnamed.Scene;
import unnamed.SlotTaskCoordinator;
import unnamed.UnitValue;
import unnamed.WorkspaceDesktopBridge;

/**
 * SystemUI's side of the app's requests ({@link LicenseActions}): set and query the workspace, and
 * the workbench commands. Each answer is the ordered broadcast's result: {@link
 * LicenseActions#RESULT_ANSWERED} with the workspace state (and for queries the licence state), or
 * {@link LicenseActions#RESULT_REFUSED}.
 */
public final class AppRequestReceiver extends BroadcastReceiver {

    public static final String APP_PACKAGE = "io.github.sampledev.panes";
    public static final AtomicBoolean registered = new AtomicBoolean(false);
    public static volatile LicenseManager2 licenseManager;

    /** Start method for SystemUI: registers the receiver once per process. */
    public static void register(Context context) {
        if (!registered.compareAndSet(false, true)) return;
        IntentFilter filter = new IntentFilter();
        filter.addAction("io.github.sampledev.panes.action.SET_WORKSPACE");
        filter.addAction("io.github.sampledev.panes.action.QUERY_WORKSPACE");
        filter.addAction("io.github.sampledev.panes.action.WORKBENCH_COMMAND");
        try {
            // 2 is RECEIVER_EXPORTED: the requests come from the app's process.
            context.registerReceiver(new AppRequestReceiver(), filter, null, new Handler(Looper.getMainLooper()), 2);
            Logger.instance.info("workspace", "App request receiver ready");
        } catch (Throwable e) {
            registered.set(false);
            Logger.instance.error("workspace", "App request receiver failed", e);
        }
    }

    public static LicenseManager2 licenseManager(Context context) {
        LicenseManager2 manager = licenseManager;
        if (manager == null) {
            manager = new LicenseManager2(context);
            licenseManager = manager;
        }
        return manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!isOrderedBroadcast()) return;
        // Only the app itself may drive the workspace: its identity was created by its package.
        PendingIntent identity = intent.getParcelableExtra(LicenseActions.EXTRA_IDENTITY, PendingIntent.class);
        if (identity == null || !APP_PACKAGE.equals(identity.getCreatorPackage())
                || intent.getIntExtra("io.github.sampledev.panes.extra.RUNTIME_PROTOCOL_VERSION", -1) != 52) {
            Logger.instance.warn("workspace", "Refused app request action=" + intent.getAction(), null);
            setResultCode(LicenseActions.RESULT_REFUSED);
            return;
        }
        Bundle answer = new Bundle();
        boolean done;
        switch (String.valueOf(intent.getAction())) {
            case "io.github.sampledev.panes.action.SET_WORKSPACE":
                boolean requested = intent.getBooleanExtra("io.github.sampledev.panes.extra.REQUESTED_ACTIVE", false);
                Logger.instance.info("workspace", "App set active=" + requested + " source="
                        + intent.getStringExtra("io.github.sampledev.panes.extra.TRIGGER_SOURCE"));
                SystemUiRuntime.workbench.publishActive(requested, null);
                done = true;
                break;
            case "io.github.sampledev.panes.action.QUERY_WORKSPACE":
                answer.putAll(licenseManager(context).buildStateBundle());
                answer.putInt(LicenseActions.EXTRA_SLOT_COUNT, readSlotCount(context));
                done = true;
                break;
            case "io.github.sampledev.panes.action.WORKBENCH_COMMAND":
                done = runCommand(context, intent.getStringExtra("io.github.sampledev.panes.extra.COMMAND_KEY"),
                        intent.getStringExtra("io.github.sampledev.panes.extra.COMMAND_VALUE"), answer);
                break;
            default:
                done = false;
        }
        answer.putBoolean(LicenseActions.EXTRA_ACTIVE, WorkspaceDesktopBridge.INSTANCE.isActiveSafely(context));
        setResultCode(done ? LicenseActions.RESULT_ANSWERED : LicenseActions.RESULT_REFUSED);
        setResultExtras(answer);
    }

    public static boolean runCommand(Context context, String key, String value, Bundle answer) {
        Logger.instance.info("workspace", "App command key=" + key);
        if (key == null || value == null) return false;
        switch (key) {
            case "license_activate":
                LicenseManager2 manager = licenseManager(context);
                boolean valid = manager.activate(value) instanceof LicenseVerifier.VerificationResult.Valid;
                answer.putAll(manager.buildStateBundle());
                return valid;
            case "open_in_pane":
                return openInPane(context, value);
            case "export_diagnostics":
                exportDiagnostics(context);
                return true;
            case "save_scene":
                return saveScene(context, value);
            case "delete_scene":
                return deleteScene(context, value);
            case "apply_scene":
                return applyScene(context, value);
            default:
                return false;
        }
    }

    /**
     * The value is "slot|intent-uri": slot -1 is the main window, 0 and up the pane displays
     * NeXtep-slot-N. The app that takes the intent opens there through the runtime's app requests,
     * which record it in its slot.
     */
    public static boolean openInPane(Context context, String value) {
        int bar = value.indexOf('|');
        if (bar < 0) return false;
        try {
            int slot = Integer.parseInt(value.substring(0, bar));
            Intent target = Intent.parseUri(value.substring(bar + 1), Intent.URI_INTENT_SCHEME);
            // Only the view and search intents that the share sheet builds are started.
            if (!Intent.ACTION_VIEW.equals(target.getAction()) && !Intent.ACTION_WEB_SEARCH.equals(target.getAction())) {
                return false;
            }
            target.setSelector(null);
            target.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ResolveInfo app = context.getPackageManager().resolveActivity(target, 0);
            SlotTaskCoordinator coordinator = SystemUiRuntime.slots;
            return coordinator != null && coordinator.open(target, slot,
                    app != null && app.activityInfo != null ? app.activityInfo.packageName : null);
        } catch (Throwable e) {
            Logger.instance.warn("workspace", "Open in pane failed", e);
            return false;
        }
    }

    /** SystemUI's copy of the app's scenes: SceneStore sends each save and delete here, in the app's own JSON. */
    public static SharedPreferences scenePrefs(Context context) {
        return context.getSharedPreferences("nextep_scenes", Context.MODE_PRIVATE);
    }

    public static List readScenes(Context context) {
        return Scene.sceneJson.parseSceneList(scenePrefs(context).getString("scenes", null));
    }

    public static void writeScenes(Context context, List scenes) {
        scenePrefs(context).edit().putString("scenes", Scene.sceneJson.encodeScenes(scenes)).apply();
    }

    /** The value is SceneJson.serializeEntry's: the scene and the name it replaces. */
    public static boolean saveScene(Context context, String entry) {
        Pair parsed = Scene.sceneJson.parseEntryJson(entry);
        if (parsed == null) return false;
        writeScenes(context, Scene.sceneJson.replaceOrAppend(readScenes(context), (Scene) parsed.getFirst(),
                (String) parsed.getSecond()));
        return true;
    }

    public static boolean deleteScene(Context context, String name) {
        List kept = new ArrayList();
        for (Object scene : readScenes(context)) {
            if (!name.equals(((Scene) scene).getName())) kept.add(scene);
        }
        writeScenes(context, kept);
        return true;
    }

    /**
     * The value is the scene's name or shortcut id. Its apps, the main app first and then each slot's, go where the
     * coordinator's rules put them (licence permitting).
     */
    public static boolean applyScene(Context context, String id) {
        Scene scene = Scene.sceneJson.findScene(readScenes(context), id);
        SlotTaskCoordinator coordinator = SystemUiRuntime.slots;
        if (scene == null || coordinator == null) {
            Logger.instance.warn("workspace", "Scene not applied id=" + id, null);
            return false;
        }
        List<String> packages = new ArrayList<>();
        if (scene.getMain() != null) packages.add(scene.getMain());
        for (Object slot : scene.getSlots()) {
            if (slot != null && !packages.contains(slot)) packages.add((String) slot);
        }
        return !packages.isEmpty() && coordinator.applyScene(packages);
    }

    /** Collects SystemUI's, system_server's and the launchers' events and hands them to the app. */
    public static void exportDiagnostics(Context context) {
        LauncherDiagnostics.INSTANCE.requestDiagnostics(context,
                launcherEvents -> sendDiagnostics(context, (String) launcherEvents));
    }

    public static UnitValue sendDiagnostics(Context context, String launcherEvents) {
        String text = "--- systemui\n" + Logger.instance.allEntries()
                + "\n--- system_server\n" + Logger.instance.readSetting(context, "nextep_system_server_events_v1")
                + "\n--- launcher\n" + launcherEvents;
        // The app's receiver takes it only from a holder of STATUS_BAR_SERVICE, as SystemUI is.
        context.sendBroadcast(new Intent("io.github.sampledev.panes.action.DIAGNOSTICS_EXPORT")
                .setPackage(APP_PACKAGE)
                .putExtra("name", "diagnostics-" + System.currentTimeMillis() + ".log")
                .putExtra("text", text));
        return UnitValue.INSTANCE;
    }

    /** The slot count of the published layout profile: the value before the pin row, if any. */
    public static int readSlotCount(Context context) {
        String profile = Settings.Global.getString(context.getContentResolver(), "nextep_workspace_layout_profile_v2");
        if (profile == null) return -1;
        String[] values = profile.split(",");
        int index = values.length - 1 - ("19".equals(values[0]) ? 1 : 0);
        try {
            return index > 0 ? Integer.parseInt(values[index].trim()) : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
