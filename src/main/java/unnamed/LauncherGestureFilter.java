/*
 * Holds predicates that classify launcher gestures and intents, plus a reflective call that ends
 * the launcher's animator set. The home-swipe tests need the module switch, a home gesture and one
 * of three actions. They then split on a 300 ms duration.
 */
package unnamed;

import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Set;

public final class LauncherGestureFilter {
    public static final LauncherGestureFilter INSTANCE = new LauncherGestureFilter();
    public static final Set<String> homeGestureActions = SetFactory.setOf(new String[]{"SWIPE_TO_HOME", "REMOTE_CLOSE_TO_HOME", "PREDICTIVE_BACK_TO_HOME"});

    public final boolean isQuickSwipeHome(boolean moduleEnabled, boolean isHomeGesture, String gestureAction, Long duration) {
        // A null duration counts as slow and never as quick, so when the other conditions hold
        // exactly one of the two swipe tests is true.
        if (moduleEnabled && isHomeGesture && CollectionUtils.contains(homeGestureActions, gestureAction) && duration != null && duration.longValue() < 300) {
            return true;
        }
        return false;
    }

    public final boolean isSlowSwipeHome(boolean moduleEnabled, boolean isHomeGesture, String gestureAction, Long duration) {
        return moduleEnabled && isHomeGesture && CollectionUtils.contains(homeGestureActions, gestureAction) && (duration == null || duration.longValue() >= 300);
    }

    public final boolean isQuickTap(Long duration) {
        // Null or negative durations fail; for example, 1499 passes and 1500 does not.
        return duration != null && duration.longValue() >= 0 && duration.longValue() < 1500;
    }

    public final boolean isLauncherIntent(boolean moduleEnabled, Intent intent) {
        // Requires a MAIN action, the LAUNCHER category and an explicit component. A null intent
        // fails the action test before hasCategory is reached.
        if (!moduleEnabled || !"android.intent.action.MAIN".equals(intent != null ? intent.getAction() : null) || !intent.hasCategory("android.intent.category.LAUNCHER") || intent.getComponent() == null) {
            return false;
        }
        return true;
    }

    public final void endLauncherAnimator(Object launcher) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // Calls getLauncherRecord() and then endAnimatorSet(false) on its result; a null record
        // throws NullPointerException at getClass.
        Method declaredMethod = launcher.getClass().getMethod("getLauncherRecord", new Class[0]);
        Object invoke = declaredMethod.invoke(launcher, new Object[0]);
        Method declaredMethod2 = invoke.getClass().getMethod("endAnimatorSet", Boolean.TYPE);
        declaredMethod2.invoke(invoke, false);
    }
}
