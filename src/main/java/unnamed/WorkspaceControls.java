/*
 * Watches a touch stream for a swipe toward the inside of the sidebar's side and reports its start
 * and end through the callback. Each down allows one slop test. The first move beyond the slop
 * decides the direction through SwipeDetector, using the side read from the provider at that
 * moment. Up, cancel, a second pointer or a new down ends the gesture, sending false only if true
 * was sent.
 */
package unnamed;

import android.view.MotionEvent;

import io.github.caldalin.nextep.workspace.SidebarSide;

public final class WorkspaceControls {

    public final float touchSlop;
    public final Function0 sideProvider;
    public final Function1 callback;
    public float downX;
    public float downY;
    public boolean moved;
    public boolean inwardSwipeActive;
    public boolean enabled;

    public WorkspaceControls(float slop, Function0 side, Function1 activeCallback) {
        this.touchSlop = slop;
        this.sideProvider = side;
        this.callback = activeCallback;
        this.enabled = true;
    }

    /**
     * Returns true for every event except a down while disabled.
     */
    public final boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Ends any earlier gesture first. Because cancel sets moved, a disabled down
                // leaves later moves ignored.
                this.cancel();
                if (!enabled) {
                    return false;
                }
                this.downX = event.getX();
                this.downY = event.getY();
                this.moved = false;
                return true;

            case MotionEvent.ACTION_MOVE:
                if (!moved) {
                    float deltaX = event.getX() - downX;
                    float deltaY = event.getY() - downY;
                    // Slop is checked per axis, not by distance: with slop 8, a move of (6, 6)
                    // starts nothing, while (9, 0) does.
                    if (Math.abs(deltaX) > touchSlop || Math.abs(deltaY) > touchSlop) {
                        moved = true;
                        SidebarSide side = (SidebarSide) sideProvider.invoke();
                        if (SwipeDetector.detect(deltaX, deltaY, side, touchSlop) == SwipeDirection.INWARD) {
                            inwardSwipeActive = true;
                            callback.invoke(true);
                        }
                    }
                }
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_DOWN:
                cancel();
                return true;

            default:
                return true;
        }
    }

    public final void cancel() {
        if (inwardSwipeActive) {
            callback.invoke(false);
        }

        inwardSwipeActive = false;
        // Keeps direction detection off until the next enabled down resets moved.
        moved = true;
    }
}
