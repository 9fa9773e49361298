/*
 * Immutable value pairing a task id and user id with the component it refers to. Equality and
 * hashing cover all three fields, so two instances with the same values are interchangeable as map
 * keys or set members.
 */
package unnamed;

import android.content.ComponentName;

public final class SelectedRecentTask {

    public final int taskId;
    public final int userId;
    public final ComponentName component;

    /**
     * component must be non-null, since getClass throws on null; the two ids accept any int.
     */
    public SelectedRecentTask(int taskId, int userId, ComponentName component) {
        component.getClass();

        this.taskId = taskId;
        this.userId = userId;
        this.component = component;
    }

    public final int getTaskId() {
        return taskId;
    }

    public final int getUserId() {
        return userId;
    }

    public final ComponentName getComponent() {
        return component;
    }

    @Override
    public String toString() {
        int taskId = this.taskId;
        int userId = this.userId;
        return "SelectedRecentTask(taskId=" + taskId + ", userId=" + userId + ", component=" + this.component + ")";
    }

    @Override
    public int hashCode() {
        // Mixes the two ids and the component hash with the 31 multiplier, matching the three
        // fields compared in equals.
        return (((Integer.hashCode(this.taskId) * 31) + Integer.hashCode(this.userId)) * 31) + this.component.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SelectedRecentTask)) {
            return false;
        }
        SelectedRecentTask selectedRecentTask = (SelectedRecentTask) obj;
        return this.taskId == selectedRecentTask.taskId && this.userId == selectedRecentTask.userId && ObjectUtils.areEqual(this.component, selectedRecentTask.component);
    }
}
