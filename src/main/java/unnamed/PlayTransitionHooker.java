package unnamed;

import android.graphics.Rect;
import android.view.SurfaceControl;

import io.github.libxposed.api.XposedInterface;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/**
 * Transitions.playTransition on HyperOS: a native open/close transition of an app onto the main display, while the
 * workspace runs, has its task leashes fitted into the main pane in its start transaction and is recorded in
 * TransitionHooker's pending transactions; FinishHooker writes the restore into its finish transaction.
 */
public final class PlayTransitionHooker implements XposedInterface.Hooker {
    public final Map<String, Field> fields;

    public PlayTransitionHooker(Map<String, Field> fields) {
        this.fields = fields;
    }

    @Override
    public Object intercept(XposedInterface.Chain chain) {
        Object activeTransition = ListUtils.firstOrNull(chain.getArgs());
        if (activeTransition != null && ExtraFlags.INSTANCE.isEnabled()) {
            try {
                fit(activeTransition);
            } catch (Throwable e) {
                Logger.instance.warn("hyperos_transition_root", "Native open/close fitting skipped", e);
            }
        }
        return chain.proceed();
    }

    public final void fit(Object activeTransition) throws Exception {
        WorkspaceGeometry geometry = ExtraFlags.INSTANCE.currentGeometry();
        TransitionHooker hooker = TransitionHooker.INSTANCE;
        synchronized (TransitionHooker.getLock()) {
            Object token = TransitionHooker.readField(fields, activeTransition, "mToken");
            Object info = TransitionHooker.readField(fields, activeTransition, "mInfo");
            SurfaceControl.Transaction startT =
                    (SurfaceControl.Transaction) TransitionHooker.readField(fields, activeTransition, "mStartT");
            if (token == null || info == null || startT == null) return;
            if (!hooker.matchesCondition(geometry != null, hooker.isOpenCloseTransition(info), isRecents(info))) {
                return;
            }
            List changes = (List) hooker.callGetter(info, "getChanges");
            for (Object change : changes) {
                SurfaceControl leash = (SurfaceControl) hooker.callGetter(change, "getLeash");
                Rect end = (Rect) hooker.callGetter(change, "getEndAbsBounds");
                if (leash == null || end == null || end.width() <= 0) continue;
                TaskSurfaceController.LeashTransform fitted =
                        TaskSurfaceController.fitTransform(geometry, end.width(), end.height());
                startT.setPosition(leash, fitted.x, fitted.y);
                startT.setScale(leash, fitted.scale, fitted.scale);
            }
            TransitionHooker.getPendingTransactions().put(token, activeTransition);
        }
    }

    /** A change whose task is the recents activity (activity type 3) makes it a recents transition. */
    public static boolean isRecents(Object info) {
        try {
            for (Object change : (List) TransitionHooker.INSTANCE.callGetter(info, "getChanges")) {
                Object task = TransitionHooker.INSTANCE.callGetter(change, "getTaskInfo");
                if (task != null && Integer.valueOf(3).equals(TransitionHooker.INSTANCE.callGetter(task, "getActivityType"))) {
                    return true;
                }
            }
        } catch (Throwable e) {
            return false;
        }
        return false;
    }
}
