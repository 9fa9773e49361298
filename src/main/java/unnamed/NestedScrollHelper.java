/*
 * Tracks nested-scroll parents for one view and forwards scroll and fling events to them through
 * ParentDispatcher. startNestedScroll walks up the hierarchy to find and record a parent for an
 * input type (0 or 1, each kept in its own field). The dispatch methods send pre-scroll, scroll
 * and fling events to that parent and report how far the view moved in its window.
 * stopNestedScroll notifies the parent and then forgets it. Each dispatch method returns false
 * without contacting anyone while nested scrolling is disabled or no parent is recorded for the
 * type.
 */
package unnamed;

import android.view.View;
import android.view.ViewParent;

public class NestedScrollHelper {

    public final View view;
    /**
     * Parent recorded for input type 1, while parentForTouch holds type 0. Both stay null until
     * startNestedScroll finds a parent that accepts.
     */
    public ViewParent nestedParent;
    public ViewParent parentForTouch;
    public boolean nestedScrollEnabled;
    /**
     * Created on first use and reused, so its contents are valid only until the next dispatch that
     * falls back to it.
     */
    public int[] tempNestedOffset;

    public NestedScrollHelper(View view) {
        this.view = view;
    }

    /**
     * Sends ParentDispatcher.preScroll to the parent for the type. iArr receives what the parent
     * consumed and iArr2 receives the view's window shift. Returns true only when the parent
     * consumed something on either axis.
     */
    public boolean dispatchNestedScroll(int i, int i2, int[] iArr, int[] iArr2, int type) {
        int[] iArr3;
        if (isNestedScrollEnabled()) {
            ViewParent nestedParent = parentForType(type);
            if (nestedParent == null) {
                return false;
            }
            // A zero delta on both axes skips the parent; only the window offset, if given, is
            // reset to 0,0.
            if (i != 0 || i2 != 0) {
                int i3 = 0;
                int i4 = 0;
                if (iArr2 != null) {
                    // The window position is read before the parent acts so the second read gives
                    // the shift. Example: y 300 before and 280 after yields an offset of -20.
                    this.view.getLocationInWindow(iArr2);
                    i3 = iArr2[0];
                    i4 = iArr2[1];
                }
                if (iArr == null) {
                    iArr3 = getTempNestedOffset();
                } else {
                    iArr3 = iArr;
                }
                // Cleared before the call so leftover values in the shared array or a caller's
                // array do not count as consumption.
                iArr3[0] = 0;
                iArr3[1] = 0;
                ParentDispatcher.preScroll(nestedParent, this.view, i, i2, iArr3, type);
                if (iArr2 != null) {
                    this.view.getLocationInWindow(iArr2);
                    iArr2[0] = iArr2[0] - i3;
                    iArr2[1] = iArr2[1] - i4;
                    return iArr3[0] != 0 || iArr3[1] != 0;
                }
                return (iArr3[0] == 0 && iArr3[1] == 0) ? false : true;
            } else if (iArr2 != null) {
                iArr2[0] = 0;
                iArr2[1] = 0;
                return false;
            }
        }
        return false;
    }

    /**
     * Types 0 and 1 each select a field; any other type is ignored and stores nothing.
     */
    public final void setNestedParent(int type, ViewParent parent) {
        switch (type) {
            case 0:
                parentForTouch = parent;
                return;
            case 1:
                nestedParent = parent;
                return;
            default:
                return;
        }
    }

    /**
     * Flings always go to the type-0 parent, whichever type was used to start the scroll.
     */
    public boolean dispatchNestedPreFling(float f, float f2) {
        if (isNestedScrollEnabled()) {
            ViewParent nestedParent = parentForType(0);
            if (nestedParent != null) {
                return ParentDispatcher.preFling(nestedParent, view, f, f2);
            }
        }
        return false;
    }

    /**
     * Uses type 0 and no consumed array, so the shared scratch array receives the parent's
     * consumption.
     */
    public boolean dispatchNestedScrollOffset(int i, int i2, int i3, int i4, int[] iArr) {
        return dispatchNestedScrollInternal(i, i2, i3, i4, iArr, 0, null);
    }

    /**
     * Notifies the parent before forgetting it; with no parent for the type, nothing is sent.
     */
    public void stopNestedScroll(int type) {
        ViewParent nestedParent = parentForType(type);
        if (nestedParent != null) {
            ParentDispatcher.stopScroll(nestedParent, view, type);
            setNestedParent(type, null);
        }
    }

    public final boolean dispatchNestedScrollInternal(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow, int type, int[] iArr) {
        int[] nestedOffset;
        if (isNestedScrollEnabled()) {
            ViewParent parent = parentForType(type);
            if (parent == null) {
                return false;
            }
            if (dxConsumed != 0 || dyConsumed != 0 || dxUnconsumed != 0 || dyUnconsumed != 0) {
                int i2 = 0;
                int i3 = 0;
                if (offsetInWindow != null) {
                    this.view.getLocationInWindow(offsetInWindow);
                    i2 = offsetInWindow[0];
                    i3 = offsetInWindow[1];
                }
                // Only the scratch array is cleared here; a caller-supplied consumed array goes to
                // the parent with its current contents.
                if (iArr == null) {
                    nestedOffset = getTempNestedOffset();
                    nestedOffset[0] = 0;
                    nestedOffset[1] = 0;
                } else {
                    nestedOffset = iArr;
                }
                ParentDispatcher.scroll(parent, view, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type, nestedOffset);
                if (offsetInWindow != null) {
                    this.view.getLocationInWindow(offsetInWindow);
                    offsetInWindow[0] = offsetInWindow[0] - i2;
                    offsetInWindow[1] = offsetInWindow[1] - i3;
                }
                // Returns true whenever a non-zero delta reached the parent, regardless of what
                // the parent consumed.
                return true;
            } else if (offsetInWindow != null) {
                offsetInWindow[0] = 0;
                offsetInWindow[1] = 0;
                return false;
            } else {
                return false;
            }
        }
        return false;
    }

    public void dispatchNestedScrollInternalCompat(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow, int type, int[] iArr) {
        dispatchNestedScrollInternal(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow, type, iArr);
    }

    /**
     * When the flag was already on, ViewClipping.clear runs on the view before the new value is
     * stored, even if it is being set on again.
     */
    public void setNestedScrollEnabled(boolean z) {
        if (nestedScrollEnabled) {
            ViewClipping.clear(view);
        }
        nestedScrollEnabled = z;
    }

    public boolean hasNestedParent(int i) {
        return parentForType(i) != null;
    }

    /**
     * Only 0 and 1 are recognized. Any other type has no parent, so every dispatch for it returns
     * false, and startNestedScroll can return true for it while recording nothing.
     */
    public final ViewParent parentForType(int i) {
        switch (i) {
            case 0:
                return parentForTouch;
            case 1:
                return nestedParent;
            default:
                return null;
        }
    }

    public boolean isNestedScrollEnabled() {
        return nestedScrollEnabled;
    }

    public boolean dispatchNestedFling(float f, float f2, boolean z) {
        if (isNestedScrollEnabled()) {
            ViewParent nestedParent = parentForType(0);
            if (nestedParent != null) {
                return ParentDispatcher.fling(nestedParent, view, f, f2, z);
            }
        }
        return false;
    }

    public final int[] getTempNestedOffset() {
        int[] iArr = tempNestedOffset;
        if (iArr == null) {
            int[] iArr2 = new int[2];
            tempNestedOffset = iArr2;
            return iArr2;
        }
        return iArr;
    }

    public boolean startNestedScroll(int axes, int type) {
        // Walk up the parent chain looking for a parent that accepts nested scrolling
        if (hasNestedParent(type)) {
             return true;
        }
        
        if (isNestedScrollEnabled()) {
            ViewParent parent = view.getParent();
            View child = view;
            while (parent != null) {
                // child is the direct child of parent on the path up, while view stays the scroll
                // target. The first parent that accepts is stored before acceptScroll is sent to
                // it.
                if (ParentDispatcher.startScroll(parent, child, view, axes, type)) {
                    setNestedParent(type, parent);
                    ParentDispatcher.acceptScroll(parent, child, view, axes, type);
                    return true;
                }
                // A parent that is not a View leaves child unchanged while the walk continues
                // upward.
                if (parent instanceof View) {
                    child = (View) parent;
                }
                parent = parent.getParent();
            }
        }
        return false;
    }
}
