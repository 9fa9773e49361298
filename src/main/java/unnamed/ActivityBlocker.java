package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.os.UserHandle;

/**
 * Refuses activity starts that would break a running workspace from inside a transformed app: a HOME launch for
 * this process's user while the root is scaled into a pane, which would pull the home screen over every pane.
 */
public final class ActivityBlocker {
    public static final ActivityBlocker INSTANCE = new ActivityBlocker();

    public final boolean shouldBlock(Context context, Intent intent, UserHandle user) {
        if (!HookSettings.instance.isActive() || !Process.myUserHandle().equals(user)) {
            return false;
        }
        boolean home = "android.intent.action.MAIN".equals(intent.getAction()) && intent.hasCategory(Intent.CATEGORY_HOME);
        if (home) {
            Logger.instance.info("launcher_hooks", "Blocked home launch from " + context.getPackageName());
        }
        return home;
    }
}
