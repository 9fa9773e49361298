/*
 * Runs after each hooked prepareSurfaces call and, only for the display whose mDisplayId is 0,
 * decides whether the status bar surface should be placed or released. It reads the window manager
 * service, context and policy by reflection. It registers a one-time toggle listener that
 * schedules a traversal, and refreshes system bar attributes. It then sets the alpha override flag
 * that BarAlphaHooker reads and hands the display's pending transaction to releasePlacements. Any
 * failure is caught, and only the first one is logged, guarded by the shared hookFailed flag.
 */
package unnamed;

import static unnamed.StatusBarPlacementHook.INSTANCE;

import android.content.Context;
import android.view.SurfaceControl;

import io.github.libxposed.api.XposedInterface;

/**
 * Applies or releases the physical status bar placement after
 * {@code DisplayContent.prepareSurfaces()} on the default display.
 */
public final class PrepareSurfacesHooker implements XposedInterface.Hooker {
  @Override
  public Object intercept(XposedInterface.Chain chain) {
    // The original method runs first, so placement works on the surfaces it just prepared. Its
    // result is returned unchanged even when the work below throws.
    Object result = chain.proceed();
    Object outcome;
    try {
      Outcome.Companion companion = Outcome.Companion;
      Object thisObject = chain.getThisObject();
      if (thisObject != null && Intrinsics.areEqual(StatusBarPlacementHook.getFieldValue(INSTANCE, thisObject, "mDisplayId"), 0)) {
        Object wmservice = StatusBarPlacementHook.getFieldValue(INSTANCE, thisObject, "mWmService");
        if (wmservice != null) {
          Object context = StatusBarPlacementHook.getFieldValue(INSTANCE, wmservice, "mContext");
          Context context2 = (Context) (context instanceof Context ? (Context)context : null);
          if (context2 != null) {
            Object policy = StatusBarPlacementHook.getFieldValue(INSTANCE, wmservice, "mPolicy");
            Object keyguardShowing = policy != null ? StatusBarPlacementHook.callMethodOn(INSTANCE, policy, "isKeyguardShowing") : null;
            Boolean keyguardShowingFlag = keyguardShowing instanceof Boolean ? (Boolean)keyguardShowing : null;
            WorkspaceDesktopBridge hostCheck = WorkspaceDesktopBridge.INSTANCE;
            // The listener is set only while none exists, so later frames keep the lock and window
            // placer captured on the first one.
            if (hostCheck.getToggleListener() == null) {
              Object globalLock = StatusBarPlacementHook.getFieldValue(INSTANCE, wmservice, "mGlobalLock");
              Object windowPlacer = StatusBarPlacementHook.getFieldValue(INSTANCE, wmservice, "mWindowPlacerLocked");
              if (globalLock != null && windowPlacer != null) {
                hostCheck.setToggleListener(() -> scheduleTraversal(this, globalLock, windowPlacer));
              }
            }
            boolean z = hostCheck.isWorkspaceActive(context2);
            StatusBarPolicyHook.refreshSystemBarAttributesWithDefaults(StatusBarPolicyHook.INSTANCE, thisObject, z, keyguardShowingFlag, null, 8, null);
            // Keyguard must be reported as exactly false. A missing policy or a non-Boolean answer
            // gives null, which disables placement, e.g. workspace active with a null flag gives
            // enabled false.
            boolean enabled = (z && Intrinsics.areEqual(keyguardShowingFlag, false));
            StatusBarPlacementHook.setAlphaOverride(enabled);
            // When disabled, releasePlacements is still called while any placement is recorded, so
            // those bars are restored. With nothing recorded, the transaction lookup is skipped.
            if (enabled || !StatusBarPlacementHook.getPlacements().isEmpty()) {
              Object transaction = StatusBarPlacementHook.callMethodOn(INSTANCE, thisObject, "getPendingTransaction");
              android.view.SurfaceControl.Transaction transaction2 = (android.view.SurfaceControl.Transaction) (transaction instanceof android.view.SurfaceControl.Transaction ? (android.view.SurfaceControl.Transaction)transaction : null);
              if (transaction2 != null) {
                INSTANCE.releasePlacements(thisObject, enabled, transaction2);
              }
            }
          }
        }
      }
      outcome = Outcome.wrap(UnitValue.INSTANCE);
    } catch (Throwable e) {
      Outcome.Companion companion = Outcome.Companion;
      outcome = Outcome.wrap(ResultUtils.wrapFailure(e));
    }
    Throwable error = Outcome.exceptionOrNull(outcome);
    // hookFailed is never cleared here, so later failures stay silent.
    if (error != null && !StatusBarPlacementHook.isHookFailed()) {
      StatusBarPlacementHook.setHookFailed(true);

      Logger.instance.warn("workspace_status_bar_surface", "Physical bar placement unavailable", error);
    }
    return result;
  }

  /**
   * Requests a window traversal while holding the window manager's global lock.
   */
  public static UnitValue scheduleTraversal(PrepareSurfacesHooker hooker, Object globalLock, Object windowPlacer) {
    Object outcome;
    try {
      Outcome.Companion companion = Outcome.Companion;
      Object traversal;
      // requestTraversal is called inside the monitor of the captured global lock object.
      synchronized (globalLock) {
        traversal = StatusBarPlacementHook.callMethodOn(INSTANCE, windowPlacer, "requestTraversal");
      }
      outcome = Outcome.wrap(traversal);
    } catch (Throwable e) {
      Outcome.Companion companion = Outcome.Companion;
      outcome = Outcome.wrap(ResultUtils.wrapFailure(e));
    }
    // Unlike the placement path, every scheduling failure is logged; the method returns UnitValue
    // whether or not the call succeeded.
    Throwable error = Outcome.exceptionOrNull(outcome);
    if (error != null) {
      Logger.instance.warn("workspace_status_bar_surface", "Bar refresh scheduling failed", error);
    }
    return UnitValue.INSTANCE;
  }
}
