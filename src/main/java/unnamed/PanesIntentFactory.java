/*
 * Builds the intents for a workspace-control protocol. Every package-targeted intent passes
 * through createPackageIntent, which stamps it with protocol version 52. Several requests attach
 * an immutable broadcast PendingIntent aimed back at the calling package as an identity extra.
 * Each uses its own request code (0, 1 or 2), so the system keeps them as separate PendingIntents.
 * The current home package is resolved and cached for a short time, and a pair of helpers converts
 * a map of package names to booleans into comma-separated text and back.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;

import io.github.caldalin.nextep.trigger.TriggerSource;
import io.github.caldalin.nextep.trigger.WorkspaceControlBrokerReceiver;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import kotlin.text.StringsKt;

public final class PanesIntentFactory {
    /**
     * The pattern needs a leading letter and at least one dot segment: "a.b_c" matches, while "ab"
     * or "1a.b" do not.
     */
    public static final Regex PACKAGE_NAME_PATTERN = new Regex("[A-Za-z][A-Za-z0-9_]*(\\.[A-Za-z0-9_]+)+");
    /**
     * Holds the last resolved home package paired with its uptimeMillis timestamp. It is volatile
     * so that one thread's write is seen by others, and it stays null until the first successful
     * resolution.
     */
    public static volatile Pair cachedLauncherEntry;
    public static final PanesIntentFactory INSTANCE = new PanesIntentFactory();
    /**
     * A fixed set of two launcher package names, returned as-is by getLauncherPackages.
     */
    public static final Set<String> LAUNCHER_PACKAGES = SetFactory.setOf(new String[]{"com.android.launcher", "com.oplus.launcher"});

    public final Set<String> getLauncherPackages() {
        return LAUNCHER_PACKAGES;
    }

    /**
     * The trigger source is stored by its enum name. A null requestedAt leaves the REQUESTED_AT
     * extra out entirely instead of storing a placeholder.
     */
    public final Intent createSetWorkspaceIntent(String packageName, boolean active, TriggerSource triggerSource, Long requestedAt) {
        Intent intent = createPackageIntent("io.github.sampledev.panes.action.SET_WORKSPACE", packageName).putExtra("io.github.sampledev.panes.extra.REQUESTED_ACTIVE", active).putExtra("io.github.sampledev.panes.extra.TRIGGER_SOURCE", triggerSource.name());
        if (requestedAt != null) {
            intent.putExtra("io.github.sampledev.panes.extra.REQUESTED_AT", requestedAt.longValue());
        }
        return intent;
    }

    public final Intent createSystemUiSetWorkspaceIntent(Context context, boolean active) {
        PendingIntent broadcast = PendingIntent.getBroadcast(context, 2, new Intent("io.github.sampledev.panes.action.SYSTEMUI_SET_WORKSPACE").setPackage(context.getPackageName()), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        return createPackageIntent("io.github.sampledev.panes.action.SYSTEMUI_SET_WORKSPACE", "com.coloros.assistantscreen").putExtra("io.github.sampledev.panes.extra.REQUESTED_ACTIVE", active).putExtra("io.github.sampledev.panes.extra.SYSTEMUI_IDENTITY", broadcast);
    }

    public final Intent createHomeSetWorkspaceIntent(Context context, boolean active) {
        // Returns null when no home package can be resolved, and no intent is built in that case.
        String homePackage = resolveHomePackage(context);
        if (homePackage == null) {
            return null;
        }
        PendingIntent broadcast = PendingIntent.getBroadcast(context, 1, new Intent("io.github.sampledev.panes.action.SYSTEMUI_SET_WORKSPACE").setPackage(context.getPackageName()), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        return INSTANCE.createPackageIntent("io.github.sampledev.panes.action.SYSTEMUI_SET_WORKSPACE", homePackage).putExtra("io.github.sampledev.panes.extra.REQUESTED_ACTIVE", active).putExtra("io.github.sampledev.panes.extra.SYSTEMUI_IDENTITY", broadcast);
    }

    public final Intent createLaunchIntent(PackageManager packageManager) {
        // If the package manager returns no launch intent, an explicit MAIN intent naming the
        // activity class is built instead, so this method never returns null.
        Intent launchIntent = packageManager.getLaunchIntentForPackage("io.github.sampledev.panes");
        if (launchIntent != null) {
            return launchIntent;
        }
        return new Intent("android.intent.action.MAIN").setClassName("io.github.sampledev.panes", "io.github.caldalin.nextep.config.MainActivity");
    }

    public final Intent createQueryWorkspaceIntent(String packageName) {
        return createPackageIntent("io.github.sampledev.panes.action.QUERY_WORKSPACE", packageName);
    }

    public final Intent createWorkbenchCommand(String key, String value) {
        return createPackageIntent("io.github.sampledev.panes.action.WORKBENCH_COMMAND", "com.android.systemui").putExtra("io.github.sampledev.panes.extra.COMMAND_KEY", key).putExtra("io.github.sampledev.panes.extra.COMMAND_VALUE", value);
    }

    public final Intent createHostSetRequest(boolean active) {
        // Here REQUESTED_AT uses elapsedRealtime. The intent is explicit, naming the broker
        // receiver component, not just a package.
        return new Intent("io.github.sampledev.panes.action.HOST_SET_REQUEST").putExtra("io.github.sampledev.panes.extra.REQUESTED_AT", SystemClock.elapsedRealtime()).setComponent(new ComponentName("io.github.sampledev.panes", WorkspaceControlBrokerReceiver.class.getName())).putExtra("io.github.sampledev.panes.extra.REQUESTED_ACTIVE", active);
    }

    public final Intent createHostSceneRequest(String scene) {
        return new Intent("io.github.sampledev.panes.action.HOST_SCENE_REQUEST").setComponent(new ComponentName("io.github.sampledev.panes", WorkspaceControlBrokerReceiver.class.getName())).putExtra("io.github.sampledev.panes.extra.SCENE", scene).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public final Intent createLauncherAppRequest(Context context, Intent intent) {
        PendingIntent broadcast = PendingIntent.getBroadcast(context, 0, new Intent("io.github.sampledev.panes.action.LAUNCHER_APP_REQUEST").setPackage(context.getPackageName()), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // The launch intent is copied through the Intent copy constructor, so later changes to the
        // caller's intent do not alter the extra.
        return createPackageIntent("io.github.sampledev.panes.action.LAUNCHER_APP_REQUEST", "com.android.systemui").putExtra("io.github.sampledev.panes.extra.LAUNCH_INTENT", new Intent(intent)).putExtra("io.github.sampledev.panes.extra.LAUNCHER_IDENTITY", broadcast);
    }

    public final Intent createPackageIntent(String action, String packageName) {
        // Every package-targeted intent from this factory carries protocol version 52 under the
        // runtime version extra.
        return new Intent(action).setPackage(packageName).putExtra("io.github.sampledev.panes.extra.RUNTIME_PROTOCOL_VERSION", 52);
    }

    public final String resolveHomePackage(Context context) {
        long uptimeMillis = SystemClock.uptimeMillis();
        // The volatile field is read once into a local, so the package and timestamp checked below
        // come from the same pair.
        Pair pair = cachedLauncherEntry;
        if (pair != null) {
            String cachedPackage = (String) pair.component1();
            // the cached home package is reused for one minute
            if (uptimeMillis - ((Long) pair.component2()).longValue() < 60000L) {
                return cachedPackage;
            }
        }
        // A cache miss or an expired entry falls through to a fresh query for the default HOME
        // activity.
        Intent home = new Intent("android.intent.action.MAIN").addCategory("android.intent.category.HOME");
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo != null) {
            ActivityInfo activityInfo = resolveInfo.activityInfo;
            if (activityInfo != null) {
                String packageName = activityInfo.packageName;
                if (packageName != null) {
                    // A blank name or "android" is treated as unresolved. Failed lookups are never
                    // cached, so each later call queries the package manager again.
                    if (StringsKt.isBlank(packageName) || Equality.areEqual(packageName, "android")) {
                        packageName = null;
                    }
                    if (packageName != null) {
                        cachedLauncherEntry = BitmapPairFactory.pairOf(packageName, Long.valueOf(uptimeMillis));
                        return packageName;
                    }
                }
            }
        }
        return null;
    }

    public final String formatEntries(Map<String, Boolean> map) {
        // Joins the entries with "," and formats each as key=value. For example, {"a.b"=true,
        // "c.d"=false} becomes "a.b=true,c.d=false".
        return ListUtils.joinToString(map.entrySet(), ",", null, null, 0, null, obj -> PanesIntentFactory.formatEntry((Map.Entry) obj), 30, null);
    }

    public final Map<String, Boolean> parseEntries(String text) {
        // Splits the text on commas. Empty text yields one empty entry, which has no valid
        // boolean, so the whole parse returns null.
        Iterable entries = StringHelpers.split$default(text, new char[]{','}, false, 0, 6, null);
        // The map is sized from the entry count with a floor of 16 and keeps insertion order.
        Map parsed = new LinkedHashMap(MathUtils.coerceAtLeast(CollectionUtils.mapCapacity(CollectionSizes.collectionSizeOrDefault(entries, 10)), 16));
        Iterator it = entries.iterator();
        while (it.hasNext()) {
            String entry = (String) it.next();
            // An entry without '=' keeps its whole text as the name and gets an empty value, so it
            // fails the boolean check below.
            String packageName = StringHelpers.substringBefore$default(entry, '=', null, 2, null);
            // Only the exact strings "true" and "false" parse; "TRUE" or " true" give null.
            Boolean value = StringsKt.toBooleanStrictOrNull(StringsKt.substringAfter(entry, '=', ""));
            // One bad entry rejects the whole text. A repeated package name overwrites the earlier
            // value but keeps its first position.
            if (value == null || !PACKAGE_NAME_PATTERN.matches(packageName)) {
                return null;
            }
            parsed.put(packageName, value);
        }
        return parsed;
    }

    public static CharSequence formatEntry(Map.Entry entry) {
        return ((String) entry.getKey()) + '=' + ((Boolean) entry.getValue()).booleanValue();
    }
}
