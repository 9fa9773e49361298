/*
 * A CoordinatorLayout behavior that lets the parent lay out the child first. An OffsetHelper, made
 * on the first layout, then reapplies the stored offsets. Nonzero pendingTop and pendingLeft
 * values are handed to the helper after layout and then cleared.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public abstract class SheetBehavior<V extends View>
		extends CoordinatorLayout.Behavior<V> {
	public OffsetHelper helper;
	public int pendingTop = 0;
	public int pendingLeft = 0;

	public SheetBehavior() {
	}

	public SheetBehavior(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getTopOffset() {
		// Returns 0 until the first layout has created the helper.
		return this.helper != null ? this.helper.getTopOffset() : 0;
	}

	public void layoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
		parent.onLayoutChild(child, layoutDirection);
	}

	@Override
	public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
		this.layoutChild(parent, child, layoutDirection);
		if (this.helper == null) {
			this.helper = new OffsetHelper(child);
		}

		this.helper.onViewLayout();
		this.helper.applyOffsets();
		// A pending value of 0 means nothing is pending, so a zero offset is never applied by this
		// path.
		if (this.pendingTop != 0) {
			this.helper.setTopOffset(this.pendingTop);
			this.pendingTop = 0;
		}

		if (this.pendingLeft != 0) {
			this.helper.setLeftOffset(this.pendingLeft);
			this.pendingLeft = 0;
		}

		return true;
	}
}
