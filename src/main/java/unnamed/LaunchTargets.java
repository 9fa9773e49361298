package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Process;
import android.os.UserHandle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Launchable apps per user: the main user's from the package manager, the other profiles' (work
 * profile, app clones) from LauncherApps. One entry per package and user.
 */
public final class LaunchTargets {
    /** Android numbers uids per user in blocks of this size (UserHandle.PER_USER_RANGE). */
    public static final int PER_USER_RANGE = 100000;
    public static final UserHandles userHandles = new UserHandles();
    public final Context context;

    public LaunchTargets(Context context) {
        this.context = context;
    }

    public final int getMainUserId() {
        return Process.myUid() / PER_USER_RANGE;
    }

    /**
     * The main user's apps; with allProfiles, also those of every other profile the launcher
     * service shows to this app.
     */
    public final List listInstalled(boolean allProfiles) {
        Map<String, InstalledApp> apps = new LinkedHashMap<>();
        PackageManager packageManager = context.getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        int mainUser = getMainUserId();
        for (ResolveInfo resolved : packageManager.queryIntentActivities(launcher, 0)) {
            ActivityInfo activity = resolved.activityInfo;
            add(apps, new InstalledApp(new ComponentName(activity.packageName, activity.name), mainUser,
                    String.valueOf(resolved.loadLabel(packageManager)), resolved.loadIcon(packageManager)));
        }
        LauncherApps launcherApps = allProfiles ? context.getSystemService(LauncherApps.class) : null;
        if (launcherApps != null) {
            for (UserHandle profile : launcherApps.getProfiles()) {
                if (profile.equals(Process.myUserHandle())) {
                    continue;
                }
                for (LauncherActivityInfo info : launcherApps.getActivityList(null, profile)) {
                    add(apps, new InstalledApp(info.getComponentName(), info.getApplicationInfo().uid / PER_USER_RANGE,
                            String.valueOf(info.getLabel()), info.getBadgedIcon(0)));
                }
            }
        }
        return new ArrayList<>(apps.values());
    }

    /** The first launcher activity of a package wins for that user. */
    public static void add(Map<String, InstalledApp> apps, InstalledApp app) {
        if (!apps.containsKey(app.getKey())) {
            apps.put(app.getKey(), app);
        }
    }

    /** Bit 1 of mask leaves allProfiles at its default, false. */
    public static List query(LaunchTargets targets, boolean allProfiles, int mask, Object marker) {
        return targets.query((mask & 1) != 0 ? false : allProfiles);
    }

    /** Each app with the intent that launches it in its own user. */
    public final List query(boolean allProfiles) {
        List<Target> targets = new ArrayList<>();
        for (InstalledApp app : (List<InstalledApp>) listInstalled(allProfiles)) {
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setComponent(app.getInfo()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (app.getUserId() != getMainUserId()) {
                intent = IntentExpander.INSTANCE.withTargetUser(intent, app.getUserId());
            }
            targets.add(new Target(app.getKey(), app.getLabel(), app.getIcon(), intent));
        }
        return targets;
    }

    /** Ids of the other users (clones, work profile) that have a launchable copy of the package. */
    public final List clonesOf(String packageName) {
        List<Integer> users = new ArrayList<>();
        for (InstalledApp app : (List<InstalledApp>) listInstalled(true)) {
            if (app.getUserId() != getMainUserId() && app.getInfo().getPackageName().equals(packageName)
                    && !users.contains(app.getUserId())) {
                users.add(app.getUserId());
            }
        }
        return users;
    }

    public static final class UserHandles {
        public final UserHandle handleFor(int userId) {
            return UserHandle.getUserHandleForUid(userId * PER_USER_RANGE);
        }
    }

    /** One launchable app of one user; the key is package and user, e.g. "com.example.app:10". */
    public static final class InstalledApp {
        public final ComponentName info;
        public final int userId;
        public final String label;
        public final Drawable icon;

        public InstalledApp(ComponentName info, int userId, String label, Drawable icon) {
            this.info = info;
            this.userId = userId;
            this.label = label;
            this.icon = icon;
        }

        public final String getKey() {
            return info.getPackageName() + ":" + userId;
        }

        public final ComponentName getInfo() {
            return info;
        }

        public final int getUserId() {
            return userId;
        }

        public final String getLabel() {
            return label;
        }

        public final Drawable getIcon() {
            return icon;
        }
    }

    public record Target(String key, CharSequence label, Drawable icon, Intent intent) {
    }
}
