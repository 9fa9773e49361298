/*
 * Starts an activity from the caller's intent, either for the current user or, when the intent
 * carries a UserHandle under the target-user extra, for that user through a reflective
 * startActivityAsUser call. The extra is removed from a copy before launch, so the started
 * activity does not receive it. Any throwable is caught, and both paths return their outcome
 * through lsssqri.ejtuak.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.UserHandle;
import java.lang.reflect.Method;

public final class ActivityLauncher {
    public static final ActivityLauncher instance = new ActivityLauncher();

    public final Object startActivitySafely(Context context, Intent intent, Bundle options) {
        // These getClass calls act as null checks: a null context or intent throws
        // NullPointerException before anything is launched.
        context.getClass();
        intent.getClass();
        try {
            lsssqri.sshnoyf companion = lsssqri.glxgxfl;
            UserHandle targetUser = intent.getParcelableExtra("io.github.sampledev.panes.extra.TARGET_USER", UserHandle.class);
            // The copy leaves the caller's intent, and its target-user extra, unchanged.
            Intent forwarded = new Intent(intent);
            forwarded.removeExtra("io.github.sampledev.panes.extra.TARGET_USER");
            if (targetUser == null) {
                context.startActivity(forwarded, options);
            } else {
                // Starts the activity for another user through the hidden API.
                Method method = Context.class.getMethod("startActivityAsUser", Intent.class, Bundle.class, UserHandle.class);
                // A missing method or a failure inside the call ends up in the catch block below.
                method.invoke(context, forwarded, options, targetUser);
            }
            return lsssqri.ejtuak(orenbuszt.sshnoyf);
        } catch (Throwable e) {
            lsssqri.sshnoyf companion = lsssqri.glxgxfl;
            return lsssqri.ejtuak(zplfhyjm.sshnoyf(e));
        }
    }
}
