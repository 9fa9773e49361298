/*
 * Intercepts a call whose first argument is a task id and whose second is a launch-options Bundle,
 * and redirects the launch to display 0 when RecentsLaunchPromoter approves. The check reads the
 * hooked object's context, requires an active workspace, looks up the task's current display name
 * and asks shouldPromoteSlot. If the check approves, the call proceeds with a Bundle that requests
 * display 0; in every other case, including any exception during the check, the original arguments
 * go through unchanged.
 */
package unnamed;

import android.app.ActivityOptions;
import android.content.Context;
import android.os.Bundle;

import io.github.libxposed.api.XposedInterface;

public final class RecentsLaunchHooker implements XposedInterface.Hooker {
    @Override
    public Object intercept(XposedInterface.Chain chain) {
        // A missing or non-Integer first argument means the call is not in the expected form, so
        // it proceeds untouched.
        Object first = ListUtils.getOrNull(chain.getArgs(), 0);
        Integer num = first instanceof Integer ? (Integer) first : null;
        if (num == null) {
            return chain.proceed();
        }
        int intValue = num.intValue();
        Object second = ListUtils.getOrNull(chain.getArgs(), 1);
        Bundle bundle2 = second instanceof Bundle ? (Bundle) second : null;
        // Holds the task's display name for the log line below; it stays null when the lookup
        // never runs.
        String str = null;
        Object result;
        try {
            Bundle promoted = null;
            Object thisObject = chain.getThisObject();
            if (thisObject != null) {
                RecentsLaunchPromoter promoter = RecentsLaunchPromoter.INSTANCE;
                // The context is read reflectively from the hooked object's field because it is
                // not one of the call's arguments.
                Object contextField = RecentsLaunchPromoter.readFieldOf(promoter, thisObject, "mContext");
                Context context = contextField instanceof Context ? (Context) contextField : null;
                if (context != null && WorkspaceDesktopBridge.INSTANCE.isWorkspaceActive(context)) {
                    // Without a Bundle, or without the key, the requested display is -1, which
                    // shouldPromoteSlot treats as no display requested.
                    int launchDisplayId = bundle2 == null ? -1 : bundle2.getInt("android.activity.launchDisplayId", -1);
                    str = RecentsLaunchPromoter.taskDisplayNameOf(promoter, thisObject, intValue);
                    // Redirect the launch to the main display (id 0)
                    if (promoter.shouldPromoteSlot(RecentsLaunchPromoter.isPanesUidOf(promoter, context), launchDisplayId, str)) {
                        if (bundle2 != null) {
                            // Works on a copy so the caller's Bundle is not changed; only the
                            // launch display key is overwritten.
                            promoted = new Bundle(bundle2);
                            promoted.putInt("android.activity.launchDisplayId", 0);
                        } else {
                            // When the caller passed no options, a basic ActivityOptions supplies
                            // a fresh Bundle that carries only the target display.
                            ActivityOptions options = ActivityOptions.makeBasic();
                            options.setLaunchDisplayId(0);
                            promoted = options.toBundle();
                        }
                    }
                }
            }
            result = Outcome.wrap(promoted);
        } catch (Throwable e) {
            // Any throwable from the reflective check is caught here, so the hooked launch is
            // never aborted by the check itself.
            result = Outcome.wrap(ResultUtils.wrapFailure(e));
        }
        Bundle bundle = null;
        Throwable failure = Outcome.exceptionOrNull(result);
        if (failure == null) {
            bundle = (Bundle) result;
        } else {
            Logger.instance.warn("recents_launch", "Recents launch check failed open task=" + intValue, failure);
        }
        // A null Bundle covers both a declined promotion and a failed check; either way the
        // original arguments are used.
        if (bundle == null) {
            return chain.proceed();
        }
        Logger.instance.info("recents_launch", "Promoted recents launch task=" + intValue + " from \"" + str + "\" to the main display");
        // Copies the argument list and replaces only index 1, the options Bundle, leaving the task
        // id in place.
        Object[] args = chain.getArgs().toArray(new Object[0]);
        args[1] = bundle;
        return chain.proceed(args);
    }
}
