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
     * A package name has at least two dot-separated segments and begins with a letter.
     */
    public static final Regex PACKAGE_NAME_PATTERN = new Regex("[A-Za-z][A-Za-z0-9_]*(\\.[A-Za-z0-9_]+)+");
    public static volatile Pair cachedLauncherEntry;
    public static final PanesIntentFactory INSTANCE = new PanesIntentFactory();
    public static final Set<String> LAUNCHER_PACKAGES = SetFactory.setOf(new String[]{"com.android.launcher", "com.oplus.launcher"});

    public final Set<String> getLauncherPackages() {
        return LAUNCHER_PACKAGES;
    }

    public final Intent createSetWorkspaceIntent(String str, boolean z, TriggerSource triggerSource, Long l) {
        Intent putExtra = createPackageIntent("io.github.sampledev.panes.action.SET_WORKSPACE", str).putExtra("io.github.sampledev.panes.extra.REQUESTED_ACTIVE", z).putExtra("io.github.sampledev.panes.extra.TRIGGER_SOURCE", triggerSource.name());
        if (l != null) {
            putExtra.putExtra("io.github.sampledev.panes.extra.REQUESTED_AT", l.longValue());
        }
        return putExtra;
    }

    public final Intent createSystemUiSetWorkspaceIntent(Context context, boolean z) {
        // Request code 2 keeps this identity intent apart from the ones made with codes 0 and 1 in
        // this class, even though its action and package match the code-1 intent.
        PendingIntent broadcast = PendingIntent.getBroadcast(context, 2, new Intent("io.github.sampledev.panes.action.SYSTEMUI_SET_WORKSPACE").setPackage(context.getPackageName()), 67108864 | 134217728);
        Intent putExtra = createPackageIntent("io.github.sampledev.panes.action.SYSTEMUI_SET_WORKSPACE", "com.coloros.assistantscreen").putExtra("io.github.sampledev.panes.extra.REQUESTED_ACTIVE", z).putExtra("io.github.sampledev.panes.extra.SYSTEMUI_IDENTITY", broadcast);
        return putExtra;
    }

    /**
     * Null when no usable home package resolves.
     */
    public final Intent createHomeSetWorkspaceIntent(Context context, boolean z) {
        String resolveHomePackage = resolveHomePackage(context);
        if (resolveHomePackage == null) {
            return null;
        }
        // Request code 1 keeps this PendingIntent apart from the SystemUI one made with code 2.
        PendingIntent broadcast = PendingIntent.getBroadcast(context, 1, new Intent("io.github.sampledev.panes.action.SYSTEMUI_SET_WORKSPACE").setPackage(context.getPackageName()), 67108864 | 134217728);
        return INSTANCE.createPackageIntent("io.github.sampledev.panes.action.SYSTEMUI_SET_WORKSPACE", resolveHomePackage).putExtra("io.github.sampledev.panes.extra.REQUESTED_ACTIVE", z).putExtra("io.github.sampledev.panes.extra.SYSTEMUI_IDENTITY", broadcast);
    }

    public final Intent createLaunchIntent(PackageManager packageManager) {
        Intent launchIntentForPackage = packageManager.getLaunchIntentForPackage("io.github.sampledev.panes");
        if (launchIntentForPackage != null) {
            return launchIntentForPackage;
        }
        // Used when the package manager gives no launch intent; names the activity directly.
        Intent className = new Intent("android.intent.action.MAIN").setClassName("io.github.sampledev.panes", "io.github.caldalin.nextep.config.MainActivity");
        return className;
    }

    public final Intent createQueryWorkspaceIntent(String str) {
        Intent createPackageIntent = createPackageIntent("io.github.sampledev.panes.action.QUERY_WORKSPACE", str);
        return createPackageIntent;
    }

    public final Intent createWorkbenchCommand(String str, String str2) {
        Intent putExtra = createPackageIntent("io.github.sampledev.panes.action.WORKBENCH_COMMAND", "com.android.systemui").putExtra("io.github.sampledev.panes.extra.COMMAND_KEY", str).putExtra("io.github.sampledev.panes.extra.COMMAND_VALUE", str2);
        return putExtra;
    }

    public final Intent createHostSetRequest(boolean z) {
        // Stamped with elapsedRealtime, so a receiver has to compare it against the same clock.
        Intent putExtra = new Intent("io.github.sampledev.panes.action.HOST_SET_REQUEST").putExtra("io.github.sampledev.panes.extra.REQUESTED_AT", SystemClock.elapsedRealtime()).setComponent(new ComponentName("io.github.sampledev.panes", WorkspaceControlBrokerReceiver.class.getName())).putExtra("io.github.sampledev.panes.extra.REQUESTED_ACTIVE", z);
        return putExtra;
    }

    public final Intent createHostSceneRequest(String str) {
        Intent addFlags = new Intent("io.github.sampledev.panes.action.HOST_SCENE_REQUEST").setComponent(new ComponentName("io.github.sampledev.panes", WorkspaceControlBrokerReceiver.class.getName())).putExtra("io.github.sampledev.panes.extra.SCENE", str).addFlags(268435456);
        return addFlags;
    }

    public final Intent createLauncherAppRequest(Context context, Intent intent) {
        PendingIntent broadcast = PendingIntent.getBroadcast(context, 0, new Intent("io.github.sampledev.panes.action.LAUNCHER_APP_REQUEST").setPackage(context.getPackageName()), 67108864 | 134217728);
        Intent putExtra = createPackageIntent("io.github.sampledev.panes.action.LAUNCHER_APP_REQUEST", "com.android.systemui").putExtra("io.github.sampledev.panes.extra.LAUNCH_INTENT", new Intent(intent)).putExtra("io.github.sampledev.panes.extra.LAUNCHER_IDENTITY", broadcast);
        return putExtra;
    }

    /**
     * Every package-targeted intent carries protocol version 52.
     */
    public final Intent createPackageIntent(String str, String str2) {
        Intent putExtra = new Intent(str).setPackage(str2).putExtra("io.github.sampledev.panes.extra.RUNTIME_PROTOCOL_VERSION", 52);
        return putExtra;
    }

    public final String resolveHomePackage(Context context) {
        // The cache age is measured with uptimeMillis and both the cached time and now come from
        // it.
        long uptimeMillis = SystemClock.uptimeMillis();
        Pair pair = cachedLauncherEntry;
        if (pair != null) {
            String cachedPackage = (String) pair.component1();
            // the cached home package is reused for one minute
            if (uptimeMillis - ((Long) pair.component2()).longValue() < 60000L) {
                return cachedPackage;
            }
        }
        Intent addCategory = new Intent("android.intent.action.MAIN").addCategory("android.intent.category.HOME");
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(addCategory, 65536);
        if (resolveInfo != null) {
            ActivityInfo activityInfo = resolveInfo.activityInfo;
            if (activityInfo != null) {
                String str = activityInfo.packageName;
                if (str != null) {
                    // A blank name or "android" is treated as no home package and is not cached.
                    if (StringsKt.isBlank(str) || Equality.areEqual(str, "android")) {
                        str = null;
                    }
                    if (str != null) {
                        cachedLauncherEntry = BitmapPairFactory.pairOf(str, Long.valueOf(uptimeMillis));
                        return str;
                    }
                }
            }
        }
        return null;
    }

    public final String formatEntries(Map<String, Boolean> map) {
        // Writes entries as "pkg=true,pkg2=false", the form parseEntries reads back.
        return ListUtils.joinToString(map.entrySet(), ",", null, null, 0, null, obj -> PanesIntentFactory.formatEntry((Map.Entry) obj), 30, null);
    }

    /**
     * Returns null as soon as any entry has a value other than strict true/false or an invalid
     * package name; a repeated package keeps its last value with its first position.
     */
    public final Map<String, Boolean> parseEntries(String str) {
        Iterable split$default = StringHelpers.split$default(str, new char[]{','}, false, 0, 6, (Object) null);
        Map linkedHashMap = new LinkedHashMap(MathUtils.coerceAtLeast(CollectionUtils.mapCapacity(CollectionSizes.collectionSizeOrDefault(split$default, 10)), 16));
        Iterator it = split$default.iterator();
        while (it.hasNext()) {
            String str2 = (String) it.next();
            // The text after the first '=' is the value; with no '=' the value is empty and
            // parsing fails.
            String substringBefore$default = StringHelpers.substringBefore$default(str2, '=', (String) null, 2, (Object) null);
            Boolean booleanStrictOrNull = StringsKt.toBooleanStrictOrNull(StringsKt.substringAfter(str2, '=', ""));
            if (booleanStrictOrNull == null || !PACKAGE_NAME_PATTERN.matches(substringBefore$default)) {
                return null;
            }
            Pair pair = BitmapPairFactory.pairOf(substringBefore$default, booleanStrictOrNull);
            linkedHashMap.put(pair.getFirst(), pair.getSecond());
        }
        return linkedHashMap;
    }

    public static CharSequence formatEntry(Map.Entry entry) {
        return ((String) entry.getKey()) + '=' + ((Boolean) entry.getValue()).booleanValue();
    }
}
