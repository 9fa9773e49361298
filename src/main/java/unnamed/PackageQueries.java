package unnamed;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

/** Resolves a launchable component for an intent, falling back through candidate selection. */
public final class PackageQueries {

    public static final PackageQueries INSTANCE = new PackageQueries();

    /**
     * Returns true when {@code info} is the component owned by {@code pkg} and is exported
     * and enabled (and its application is not explicitly disabled when available).
     */
    public static final boolean isExportedEnabled(String pkg, ActivityInfo info) {
        // The package must match exactly, and the activity must be both exported and enabled.
        if (Equality.areEqual(info.packageName, pkg) && info.exported && info.enabled) {
            ApplicationInfo applicationInfo = info.applicationInfo;
            // A missing applicationInfo is treated as enabled.
            return applicationInfo == null || applicationInfo.enabled;
        }
        return false;
    }

    /**
     * Resolves an intent to a concrete, exported + enabled component, or `null` when no
     * suitable activity can be found. Returns a copy of the intent targeting the resolved
     * component with the new-task launch flag.
     */
    public final Intent resolveComponent(PackageManager pm, Intent intent) {
        Object componentRes;
        try {
            ComponentName targetComponent = intent.getComponent();
            // An explicit component's package wins over the package set on the intent.
            String pkg = targetComponent != null ? targetComponent.getPackageName() : null;
            if (pkg == null) pkg = intent.getPackage();
            Intent resolved = null;
            // With neither a component nor a package set, the result is null.
            if (pkg != null) {
                ActivityInfo activityInfo = null;
                if (intent.getComponent() != null) {
                    // getActivityInfo throws for an unknown component, which is caught below, so
                    // the whole method returns null without trying the later steps.
                    ActivityInfo info = pm.getActivityInfo(intent.getComponent(), 0);
                    if (isExportedEnabled(pkg, info)) {
                        activityInfo = info;
                    }
                }
                if (activityInfo == null) {
                    ResolveInfo resolve = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    ActivityInfo info = resolve != null ? resolve.activityInfo : null;
                    if (info != null && isExportedEnabled(pkg, info)) {
                        activityInfo = info;
                    }
                }
                if (activityInfo == null) {
                    // Last resort: the first exported, enabled candidate in query order.
                    Iterable<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    List<ActivityInfo> candidates = new ArrayList<>();
                    for (ResolveInfo next : list) {
                        ActivityInfo activity = next.activityInfo;
                        if (activity != null) candidates.add(activity);
                    }
                    for (ActivityInfo candidate : candidates) {
                        if (isExportedEnabled(pkg, candidate)) {
                            activityInfo = candidate;
                            break;
                        }
                    }
                }
                if (activityInfo != null) {
                    // The original intent is copied, so it keeps its own component and flags.
                    resolved = new Intent(intent)
                            .setComponent(new ComponentName(activityInfo.packageName, activityInfo.name))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
            }
            componentRes = Result.wrap(resolved);
        } catch (Throwable e) {
            componentRes = Result.wrap(ResultUtils.wrapFailure(e));
        }
        return (Intent) (Result.isFailure(componentRes) ? null : componentRes);
    }
}
