package unnamed;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/** What SystemUI sees of the HOME app's state. */
public final class StateEvents {
    public static final StateEvents instance = new StateEvents();

    /**
     * The resolved HOME package has a running process. False before SystemUI's context is
     * attached (ExtraFlags) and when the lookup fails.
     */
    public final boolean isLauncherRunning() {
        Context context = ExtraFlags.INSTANCE.context;
        if (context == null) return false;
        try {
            String home = PanesIntentFactory.INSTANCE.resolveHomePackage(context);
            List<ActivityManager.RunningAppProcessInfo> processes =
                    ((ActivityManager) context.getSystemService("activity")).getRunningAppProcesses();
            if (home == null || processes == null) return false;
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (home.equals(process.processName)) return true;
            }
        } catch (Throwable e) {
            Logger.instance.warn("main_task_presenter", "HOME process lookup failed", e);
        }
        return false;
    }
}
