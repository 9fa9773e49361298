/*
 * Wraps the NotificationManager fetched from the context under the "notification" service name,
 * and forwards queries to NotificationChecks. The two lock objects and the set are static, so
 * every instance in the process shares them.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public final class NotificationHelper {
  public static final Object notifyLock = new Object();
  public static Set pendingNotifications = new HashSet();
  public static final Object sharedLock = new Object();
  public final Context appContext;
  public final NotificationManager notificationManager;

  public NotificationHelper(Context context) {
    this.appContext = context;
    this.notificationManager = (NotificationManager) context.getSystemService("notification");
  }

  /**
   * Builds a new helper on each call; nothing is cached.
   */
  public static NotificationHelper from(Context context) {
    return new NotificationHelper(context);
  }

  public boolean areNotificationsEnabled() {
    return NotificationChecks.areEnabled(notificationManager);
  }

  /**
   * Stateless pass-throughs that take the manager as an argument.
   */
  public abstract static class NotificationChecks {
    public static boolean areEnabled(NotificationManager nm) {
      return nm.areNotificationsEnabled();
    }

    public static int getImportance(NotificationManager nm) {
      return nm.getImportance();
    }

  }


}
