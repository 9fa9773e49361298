package unnamed;

import android.view.View;

/**
 * A parent taking part in nested scrolling for both touch (type 0) and fling (type 1) scrolls (core
 * NestedScrollingParent2).
 */
public interface NestedScrollParent {
    boolean onStartNestedScroll(View child, View target, int axes, int type);

    void onNestedScrollAccepted(View child, View target, int axes, int type);

    void onStopNestedScroll(View target, int type);

    void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type);

    void onNestedPreScroll(View target, int dx, int dy, int[] consumed, int type);
}
