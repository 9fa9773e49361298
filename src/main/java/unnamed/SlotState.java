package unnamed;

/**
 * What a slot's view shows: nothing (Idle), a display waiting for its app (Pending), an app's task on the slot's
 * display (Ready), or a slot that was closed (Dismissed).
 */
public interface SlotState {

    final class Idle implements SlotState {
        public static final Idle INSTANCE = new Idle();

        @Override
        public String toString() {
            return "Idle";
        }
    }

    final class Pending implements SlotState {
        public static final Pending INSTANCE = new Pending();

        @Override
        public String toString() {
            return "Pending";
        }
    }

    final class Dismissed implements SlotState {
        public static final Dismissed INSTANCE = new Dismissed();

        @Override
        public String toString() {
            return "Dismissed";
        }
    }

    final class Ready implements SlotState {
        public final int taskId;
        public final int displayId;

        public Ready(int taskId, int displayId) {
            this.taskId = taskId;
            this.displayId = displayId;
        }

        public final int getTaskId() {
            return taskId;
        }

        public final int getDisplayId() {
            return displayId;
        }

        @Override
        public boolean equals(Object other) {
            return this == other || other instanceof Ready && ((Ready) other).taskId == taskId
                    && ((Ready) other).displayId == displayId;
        }

        @Override
        public int hashCode() {
            return Integer.hashCode(taskId) * 31 + Integer.hashCode(displayId);
        }

        @Override
        public String toString() {
            return "Ready(taskId=" + taskId + ", displayId=" + displayId + ')';
        }
    }
}
