package unnamed;

import android.app.TaskInfo;

import java.lang.reflect.Field;

/**
 * Reads TaskInfo fields that the platform keeps hidden.
 */
public final class TaskInfoUtils {
    public static final TaskInfoUtils INSTANCE = new TaskInfoUtils();

    /**
     * The user the task runs as (the hidden field userId), or null when it can't be read.
     */
    public final Integer getUserId(TaskInfo info) {
        try {
            Field field = TaskInfo.class.getField("userId");
            return field.getInt(info);
        } catch (Throwable e) {
            return null;
        }
    }
}
