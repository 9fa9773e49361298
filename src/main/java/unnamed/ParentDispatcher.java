package unnamed;

import android.util.Log;
import android.view.View;
import android.view.ViewParent;

/**
 * Sends nested-scroll calls to a parent (core ViewParentCompat). A parent that knows scroll types gets the typed
 * call; any other parent gets the platform call, and only for touch scrolls (type 0). A platform parent that throws
 * AbstractMethodError is logged and treated as not taking part.
 */
public final class ParentDispatcher {
    public static final String TAG = "ViewParentCompat";

    public static boolean startScroll(ViewParent parent, View child, View target, int axes, int type) {
        if (parent instanceof NestedScrollParent) {
            return ((NestedScrollParent) parent).onStartNestedScroll(child, target, axes, type);
        }
        if (type == 0) {
            try {
                return parent.onStartNestedScroll(child, target, axes);
            } catch (AbstractMethodError e) {
                Log.e(TAG, "ViewParent " + parent + " does not implement interface method onStartNestedScroll", e);
            }
        }
        return false;
    }

    public static void acceptScroll(ViewParent parent, View child, View target, int axes, int type) {
        if (parent instanceof NestedScrollParent) {
            ((NestedScrollParent) parent).onNestedScrollAccepted(child, target, axes, type);
        } else if (type == 0) {
            try {
                parent.onNestedScrollAccepted(child, target, axes);
            } catch (AbstractMethodError e) {
                Log.e(TAG, "ViewParent " + parent + " does not implement interface method onNestedScrollAccepted", e);
            }
        }
    }

    public static void stopScroll(ViewParent parent, View target, int type) {
        if (parent instanceof NestedScrollParent) {
            ((NestedScrollParent) parent).onStopNestedScroll(target, type);
        } else if (type == 0) {
            try {
                parent.onStopNestedScroll(target);
            } catch (AbstractMethodError e) {
                Log.e(TAG, "ViewParent " + parent + " does not implement interface method onStopNestedScroll", e);
            }
        }
    }

    /**
     * A parent that reports what it consumed fills consumed itself; for any other parent all the unconsumed distance
     * counts as consumed.
     */
    public static void scroll(ViewParent parent, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type, int[] consumed) {
        if (parent instanceof ChildLayoutHandler) {
            ((ChildLayoutHandler) parent).dispatchNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type, consumed);
            return;
        }
        consumed[0] += dxUnconsumed;
        consumed[1] += dyUnconsumed;
        if (parent instanceof NestedScrollParent) {
            ((NestedScrollParent) parent).onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        } else if (type == 0) {
            try {
                parent.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
            } catch (AbstractMethodError e) {
                Log.e(TAG, "ViewParent " + parent + " does not implement interface method onNestedScroll", e);
            }
        }
    }

    public static void preScroll(ViewParent parent, View target, int dx, int dy, int[] consumed, int type) {
        if (parent instanceof NestedScrollParent) {
            ((NestedScrollParent) parent).onNestedPreScroll(target, dx, dy, consumed, type);
        } else if (type == 0) {
            try {
                parent.onNestedPreScroll(target, dx, dy, consumed);
            } catch (AbstractMethodError e) {
                Log.e(TAG, "ViewParent " + parent + " does not implement interface method onNestedPreScroll", e);
            }
        }
    }

    public static boolean fling(ViewParent parent, View target, float velocityX, float velocityY, boolean consumed) {
        try {
            return parent.onNestedFling(target, velocityX, velocityY, consumed);
        } catch (AbstractMethodError e) {
            Log.e(TAG, "ViewParent " + parent + " does not implement interface method onNestedFling", e);
            return false;
        }
    }

    public static boolean preFling(ViewParent parent, View target, float velocityX, float velocityY) {
        try {
            return parent.onNestedPreFling(target, velocityX, velocityY);
        } catch (AbstractMethodError e) {
            Log.e(TAG, "ViewParent " + parent + " does not implement interface method onNestedPreFling", e);
            return false;
        }
    }
}
