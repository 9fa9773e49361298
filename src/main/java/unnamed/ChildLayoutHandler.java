/*
 * Adds a nested scroll dispatch that also takes a consumed-distance array.
 */
package unnamed;

import android.view.View;

public interface ChildLayoutHandler extends NestedScrollParent {
    void dispatchNestedScroll(View view, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type, int[] consumed);
}
