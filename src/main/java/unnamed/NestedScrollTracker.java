/*
 * Records nested-scroll axes separately for two scroll types, so the combined axes stay set while
 * either type is active. The host passed to the constructor is not stored.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

public class NestedScrollTracker {
    public int touchAxes;
    public int nonTouchAxes;

    public NestedScrollTracker(ViewGroup host) {
    }

    /**
     * Type 1 sets touchAxes, and any other type sets nonTouchAxes. startScroll always uses type 0.
     */
    public void acceptScroll(View view, View view2, int i, int i2) {
        if (i2 == 1) {
            this.touchAxes = i;
        } else {
            this.nonTouchAxes = i;
        }
    }

    public void startScroll(View view, View view2, int i) {
        acceptScroll(view, view2, i, 0);
    }

    public void stopScroll(View view, int i) {
        if (i == 1) {
            this.touchAxes = 0;
        } else {
            this.nonTouchAxes = 0;
        }
    }

    /**
     * Example: touchAxes 2 and nonTouchAxes 1 give 3.
     */
    public int getScrollAxes() {
        return this.touchAxes | this.nonTouchAxes;
    }
}
