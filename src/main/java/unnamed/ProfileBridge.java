package unnamed;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the apps of the other profiles (work profile, app clones) off the main thread; asking the
 * launcher service across profiles can be slow.
 */
public final class ProfileBridge {
    public static final ProfileBridge INSTANCE = new ProfileBridge();

    /**
     * Calls back once on the main thread with the other profiles' apps, or with null when they
     * could not be listed.
     */
    public final void loadAsync(Activity activity, Function1 callback) {
        Thread thread = new Thread(() -> {
            List apps;
            try {
                LaunchTargets targets = new LaunchTargets(activity);
                apps = new ArrayList();
                for (Object item : targets.listInstalled(true)) {
                    if (((LaunchTargets.InstalledApp) item).getUserId() != targets.getMainUserId()) {
                        apps.add(item);
                    }
                }
            } catch (Throwable e) {
                Logger.instance.warn("scenes", "Profile apps not listed", e);
                apps = null;
            }
            List result = apps;
            activity.runOnUiThread(() -> callback.invoke(result));
        }, "Panes-ProfileApps");
        thread.setDaemon(true);
        thread.start();
    }
}
