/*
 * A mutable holder of layout-pass values: available space, current position, item and layout
 * direction, and start and end lines. toString prints all of them except mRecycle.
 */
package unnamed;

public class LayoutState {

    public boolean mRecycle = true;

    public int mAvailable;

    public int mCurrentPosition;

    public int mItemDirection;

    public int mLayoutDirection;

    public int mStartLine = 0;

    public int mEndLine = 0;

    @Override
    public String toString() {
        return "LayoutState{mAvailable=" + mAvailable + ", mCurrentPosition=" + mCurrentPosition
                + ", mItemDirection=" + mItemDirection + ", mLayoutDirection=" + mLayoutDirection
                + ", mStartLine=" + mStartLine + ", mEndLine=" + mEndLine + "}";
    }
}
