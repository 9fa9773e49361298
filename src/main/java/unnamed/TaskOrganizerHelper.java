package unnamed;

import android.os.UserHandle;

/** User ids for launches that cross users (work profile, clones). */
public final class TaskOrganizerHelper {
    public static final TaskOrganizerHelper INSTANCE = new TaskOrganizerHelper();

    /** The numeric id of the user (hidden UserHandle.getIdentifier); null when it can't be read. */
    public final Integer resolveUserId(UserHandle user) {
        try {
            return (Integer) UserHandle.class.getMethod("getIdentifier").invoke(user);
        } catch (Throwable e) {
            Logger.instance.warn("hyperos_launcher", "User id unavailable for " + user, e);
            return null;
        }
    }
}
