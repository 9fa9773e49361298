package unnamed;

import android.app.ActivityTaskManager;
import android.graphics.Rect;

/** The window manager's hidden windowing calls; a failed call comes back as a failed Outcome. */
public final class WindowingApi {
    public static final WindowingApi INSTANCE = new WindowingApi();

    /** A static int constant of android.app.WindowConfiguration by name; null where the platform has none. */
    public final Integer getConstant(String name) {
        try {
            return Class.forName("android.app.WindowConfiguration").getField(name).getInt(null);
        } catch (Throwable e) {
            return null;
        }
    }

    /** Resizes the task in the window manager; an empty Rect clears its bounds override. */
    public final Object applyBoundsToTask(int taskId, Rect bounds) {
        try {
            ActivityTaskManager.getService().resizeTask(taskId, bounds, 0);
            return Outcome.wrap(UnitValue.INSTANCE);
        } catch (Throwable e) {
            return Outcome.wrap(ResultUtils.wrapFailure(e));
        }
    }
}
