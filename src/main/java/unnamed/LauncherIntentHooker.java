/*
 * Intercepts each hooked launch call. When the first Context argument belongs to com.miui.home and
 * the request code is negative, it asks PaneRouter whether the Intent should open in an owned
 * pane. If so, it broadcasts a request that carries the target user and returns null without
 * calling the original method. Every other case, and any exception along the way, falls through to
 * chain.proceed().
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.os.UserHandle;

import io.github.libxposed.api.XposedInterface;

import java.util.Iterator;

public final class LauncherIntentHooker implements XposedInterface.Hooker {
    /**
     * Position of the Intent in the argument list; the request code is read from the next
     * position, which matches the layout that isLaunchMethod accepts.
     */
    public final int intentIndex;

    public LauncherIntentHooker(int intentIndex) {
        this.intentIndex = intentIndex;
    }

    @Override
    public Object intercept(XposedInterface.Chain chain) {
        Object outcome;
        try {
            Iterator argIterator = chain.getArgs().iterator();
            Object contextArg;
            // Picks the first argument that is a Context, or null if there is none.
            while (true) {
                if (!argIterator.hasNext()) {
                    contextArg = null;
                    break;
                }

                contextArg = argIterator.next();
                if (contextArg instanceof Context) {
                    break;
                }
            }

            Context launcherContext = contextArg instanceof Context ? (Context) contextArg : null;
            boolean routed = false;
            if (launcherContext != null
                    && Comparisons.areEqual(launcherContext.getPackageName(), "com.miui.home")) {
                Object intentArg = chain.getArgs().get(this.intentIndex);
                Intent intent = intentArg instanceof Intent ? (Intent) intentArg : null;
                if (intent != null) {
                    // The cast to Integer throws if the argument is not one; the catch below then
                    // records the error and the native launch goes ahead.
                    Object requestCode = chain.getArgs().get(this.intentIndex + 1);
                    // A negative request code means the launcher does not expect a result
                    if (((Integer) requestCode).intValue() < 0) {
                        // Uses the first UserHandle argument as the target user, or the current
                        // process's user if there is none.
                        Iterator userIterator = chain.getArgs().iterator();
                        Object userArg;
                        while (true) {
                            if (!userIterator.hasNext()) {
                                userArg = null;
                                break;
                            }

                            userArg = userIterator.next();
                            if (userArg instanceof UserHandle) {
                                break;
                            }
                        }

                        UserHandle targetUser = userArg instanceof UserHandle ? (UserHandle) userArg : null;
                        if (targetUser == null) {
                            targetUser = Process.myUserHandle();
                        }

                        // A null user id means no routing is attempted.
                        Integer resolvedUserId = TaskOrganizerHelper.INSTANCE.resolveUserId(targetUser);
                        if (resolvedUserId != null) {
                            int targetUserId = resolvedUserId;
                            // This property only controls whether the tap is logged; it does not
                            // change routing.
                            if (NextepProperties.instance.isMagnificationEnabled()) {
                                ComponentName component = intent.getComponent();
                                Logger.instance.info("launcher_tap", "component=" + component + " package=" + intent.getPackage() + " user=" + targetUserId);
                            }

                            if (PaneRouter.instance.routeToOwnedPane(launcherContext, intent, targetUserId)) {
                                // Works on a copy of the Intent, so the original argument stays
                                // unchanged, and adds both the UserHandle and its numeric id as
                                // extras.
                                Intent ownedIntent = new Intent(intent).putExtra(
                                    "io.github.sampledev.panes.extra.TARGET_USER",
                                    targetUser)
                                    .putExtra("io.github.sampledev.panes.extra.TARGET_USER_ID",
                                            targetUserId);
                                launcherContext.sendBroadcast(
                                    PanesIntentFactory.INSTANCE.createLauncherAppRequest(
                                        launcherContext, ownedIntent));
                                Logger.instance.info(
                                    "hyperos_launcher", "Owned pane requested in main");
                                routed = true;
                            }
                        }
                    }
                }
            }

            // Puts the routed flag, or the error thrown on the way, into outcome.
            outcome = Outcome.wrap(routed);
        } catch (Throwable error) {
            outcome = Outcome.wrap(ResultUtils.wrapFailure(error));
        }

        // Any captured error is logged and counted as not routed, so the original launch still
        // runs.
        Throwable routingError = Outcome.exceptionOrNull(outcome);
        if (routingError != null) {
            Logger.instance.warn(
                "hyperos_launcher",
                "Pane routing unavailable; retaining native launch",
                routingError);
           outcome = Boolean.FALSE;
        }

        // A routed launch returns null and skips execStartActivity; otherwise the original call
        // runs and its result is returned.
        return !((Boolean) outcome).booleanValue() ? chain.proceed() : null;
    }
}
