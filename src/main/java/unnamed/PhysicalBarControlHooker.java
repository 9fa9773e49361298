/*
 * Runs the platform's status-bar control-target lookup on display 0 and may replace its result
 * with the permanent control target chosen by StatusBarPolicyHook.resolveBarTarget. The original
 * method always runs first, and its result is the fallback returned on every early exit and on any
 * failure. When the resolved target differs, the shared StatusBarPolicyHook flags barControlActive
 * and barControlTarget are set. They are cleared once the workspace is inactive or the keyguard is
 * not known to be hidden. The barControlFailed flag makes only the first failure log a warning.
 */
package unnamed;

import android.content.Context;

import io.github.libxposed.api.XposedInterface;

public final class PhysicalBarControlHooker implements XposedInterface.Hooker {
    @Override
    public Object intercept(XposedInterface.Chain chain) {
        // The native result is computed first, so it can be returned unchanged when any lookup
        // below yields null or throws.
        Object proceedResult = chain.proceed();
        Object fallbackTarget = proceedResult;
        try {
            Outcome.Companion companion = Outcome.Companion;
            Object thisObject = chain.getThisObject();
            if (thisObject != null) {
                Object displayContentValue = StatusBarPolicyHook.getDisplayContent().get(thisObject);
                // Only display id 0 is handled; every other display keeps the native target.
                if (displayContentValue != null && Equality.areEqual(StatusBarPolicyHook.getDisplayId().get(displayContentValue), 0)) {
                    Object wmService = StatusBarPolicyHook.getWmService().get(displayContentValue);
                    if (wmService != null) {
                        Object context = StatusBarPolicyHook.getContext().get(wmService);
                        Context androidContext = context instanceof Context ? (Context) context : null;
                        if (androidContext != null) {
                            boolean workspaceSupported = WorkspaceDesktopBridge.INSTANCE.isWorkspaceActive(androidContext);
                            Object displayPolicy = StatusBarPolicyHook.getPolicy().get(wmService);
                            Object showing = displayPolicy == null ? null : StatusBarPolicyHook.getKeyguardShowing().get(displayPolicy);
                            Boolean keyguardShowing = showing instanceof Boolean ? (Boolean) showing : null;
                            StatusBarPolicyHook statusBarPolicyHook = StatusBarPolicyHook.INSTANCE;
                            Object arg0 = chain.getArg(0);
                            Object arg1 = chain.getArg(1);
                            Object resolvedTarget = statusBarPolicyHook.resolveBarTarget(thisObject, arg0, (Boolean) arg1, fallbackTarget, workspaceSupported, keyguardShowing);
                            // A swap happened. Logging happens only when control was inactive or
                            // was recorded for a different native target, so repeated calls with
                            // the same target log once.
                            if (resolvedTarget != fallbackTarget) {
                                if (!StatusBarPolicyHook.isBarControlActive() || StatusBarPolicyHook.getBarControlTarget() != fallbackTarget) {
                                    Logger eventLog = Logger.instance;
                                    Object transientTarget = StatusBarPolicyHook.getTransientControlTarget().get(thisObject);
                                    // The native target is labelled "transient" when it is the
                                    // transient control target, otherwise by its class simple
                                    // name, or null when there is none.
                                    String simpleName = fallbackTarget == transientTarget ? "transient" : fallbackTarget != null ? fallbackTarget.getClass().getSimpleName() : null;
                                    eventLog.info("workspace_status_bar_policy", "Retained physical bar control native=" + simpleName + " target=permanent");
                                }
                                StatusBarPolicyHook.setBarControlActive(true);
                                StatusBarPolicyHook.setBarControlTarget(fallbackTarget);
                            } else if (StatusBarPolicyHook.isBarControlActive() && (!workspaceSupported || !Equality.areEqual(keyguardShowing, Boolean.FALSE))) {
                                // Reached when no swap happened. Control is released only if it
                                // was active and the workspace is off, or the keyguard is showing
                                // or unknown. With the workspace active and the keyguard false, a
                                // non-swapped call (for example a forced one) leaves the flags
                                // set.
                                StatusBarPolicyHook.setBarControlActive(false);
                                StatusBarPolicyHook.setBarControlTarget(null);
                                Logger.instance.info("workspace_status_bar_policy", "Released physical bar control");
                            }
                            return resolvedTarget;
                        }
                    }
                }
            }
            return fallbackTarget;
        } catch (Throwable throwable) {
            Outcome.Companion companion2 = Outcome.Companion;
            Throwable failure = Outcome.exceptionOrNull(Outcome.wrap(ResultUtils.wrapFailure(throwable)));
            if (failure == null) {
                return fallbackTarget;
            }
            // Only the first failure is logged. The flag is never cleared here, so later failures
            // return the native target silently.
            if (StatusBarPolicyHook.isBarControlFailed()) {
                return fallbackTarget;
            }
            StatusBarPolicyHook.setBarControlFailed(true);
            Logger.instance.warn("workspace_status_bar_policy", "Bar control unavailable", failure);
            return fallbackTarget;
        }
    }
}
