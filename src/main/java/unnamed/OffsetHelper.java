package unnamed;

import android.view.View;

/**
 * Keeps a view moved by a top and left offset from where its parent laid it out (material ViewOffsetHelper).
 */
public class OffsetHelper {
    public final View view;
    public int layoutTop;
    public int layoutLeft;
    public int offsetTop;
    public int offsetLeft;

    public OffsetHelper(View view) {
        this.view = view;
    }

    /** Records where the layout put the view. */
    public void onViewLayout() {
        this.layoutTop = this.view.getTop();
        this.layoutLeft = this.view.getLeft();
    }

    public void applyOffsets() {
        View v = this.view;
        v.offsetTopAndBottom(this.offsetTop - (v.getTop() - this.layoutTop));
        v.offsetLeftAndRight(this.offsetLeft - (v.getLeft() - this.layoutLeft));
    }

    /** Returns whether the offset changed. */
    public boolean setTopOffset(int offset) {
        if (this.offsetTop != offset) {
            this.offsetTop = offset;
            applyOffsets();
            return true;
        }
        return false;
    }

    public boolean setLeftOffset(int offset) {
        if (this.offsetLeft != offset) {
            this.offsetLeft = offset;
            applyOffsets();
            return true;
        }
        return false;
    }

    public int getTopOffset() {
        return this.offsetTop;
    }
}
