package unnamed;

import android.app.ActivityManager;
import android.app.TaskInfo;

/** Reads what the transition rules need from a change's task info. */
public final class IconLoader2 {
    private IconLoader2() {
    }

    /**
     * A task's kind (0 = an app task, 1 = home, 2 = recents, 3 = any other type), its windowing mode (1 =
     * fullscreen) and whether it floats (pinned or freeform); read from the hidden TaskInfo members.
     */
    public static final class TransitionInfoParser {
        public final int kind;
        public final int mode;
        public final boolean floating;

        public TransitionInfoParser(int kind, int mode, boolean floating) {
            this.kind = kind;
            this.mode = mode;
            this.floating = floating;
        }

        /** Null when the platform hides the members. */
        public static TransitionInfoParser parse(ActivityManager.RunningTaskInfo info) {
            try {
                int activityType = (Integer) TaskInfo.class.getMethod("getActivityType").invoke(info);
                int windowingMode = (Integer) TaskInfo.class.getMethod("getWindowingMode").invoke(info);
                int kind = activityType <= 1 ? 0 : activityType == 2 ? 1 : activityType == 3 ? 2 : 3;
                return new TransitionInfoParser(kind, windowingMode, windowingMode == 2 || windowingMode == 5);
            } catch (Throwable e) {
                return null;
            }
        }

        public final int getKind() {
            return kind;
        }

        public final int getMode() {
            return mode;
        }

        public final boolean isFloating() {
            return floating;
        }
    }
}
