/*
 * Classifies a one-finger touch stream as a horizontal swipe that starts in a top band of the
 * screen. A DOWN inside the band arms the tracker. Later MOVE or UP events either confirm a
 * mostly-horizontal swipe, setting sidebarSide and a diagnostic label, or abandon it. Each confirm
 * or abandon goes through resolveState, which disarms, so an armed gesture gives one final result
 * and later events return IGNORED.
 */
package unnamed;

import android.view.MotionEvent;

import io.github.caldalin.nextep.workspace.SidebarSide;

public final class SwipeDirectionTracker implements SwipeState {

    public static final Companion EMPTY_CONFIG = new Companion(null);

    public final float density;
    public final float maxDistance;
    public final boolean canSwipeFromEdge;
    public final float minSwipeDistance;
    public final float swipeThreshold;

    public boolean armed;
    public float downX;
    public float downY;
    public long downTime;

    public String message;
    public SidebarSide sidebarSide;

    public SwipeDirectionTracker(float density, float edgeMargin, boolean canSwipeFromEdge) {
        this.density = density;
        this.canSwipeFromEdge = canSwipeFromEdge;

        // The band is at least 24 dp high; at density 3 with edgeMargin 40, it is max(40, 72) = 72
        // px.
        this.maxDistance = Math.max(edgeMargin, 24f * density);

        // The swipe needs 36 dp horizontally and must stay within 56 dp vertically; at density 2,
        // that is 72 px and 112 px.
        this.minSwipeDistance = 36f * density;
        this.swipeThreshold = 56f * density;
    }

    public SwipeDirectionTracker(float density, float edgeMargin, boolean canSwipeFromEdge, int defaultsMask,
            Token marker) {
        // When bit 4 of defaultsMask is set, canSwipeFromEdge is replaced by
        // StatusBarPinner.instance.isMiui(). The marker is not used.
        this(density, edgeMargin, (defaultsMask & 4) != 0 ? StatusBarPinner.instance.isMiui() : canSwipeFromEdge);
    }

    @Override
    public String getLabel() {
        return message;
    }

    @Override
    public SidebarSide getSidebarSide() {
        return sidebarSide;
    }

    public final CornerDetector.Result onTouchEvent(int action, float x, float y, int pointerCount, long
            eventTime, int screenWidth) {
        if (pointerCount != 1 || !Float.isFinite(x) || !Float.isFinite(y) || screenWidth <= 0) {
            return resolveState(CornerDetector.Result.ABANDONED);
        }

        if (action == MotionEvent.ACTION_DOWN) {
            // A new DOWN always re-evaluates and overwrites the start point, even in the middle of
            // a gesture.
            armed = 0 <= y && y <= maxDistance && 0 <= x && x <= screenWidth &&
                    !RangeChecker.INSTANCE.isWithinMiddle(x, screenWidth, canSwipeFromEdge);
            if (!armed) {
                return CornerDetector.Result.IGNORED;
            }
            downX = x;
            downY = y;
            downTime = eventTime;
            return CornerDetector.Result.OBSERVING;
        }

        if (!armed) {
            return CornerDetector.Result.IGNORED;
        }

        // The gesture has to finish within 1200 ms of the down event.
        if (!(0 <= eventTime - downTime && eventTime - downTime < 1201L)) {
            return resolveState(CornerDetector.Result.ABANDONED);
        }

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_MOVE) {
            float dx = Math.abs(x - downX);
            float dy = Math.abs(y - downY);
            // Motion that is mostly vertical and past 56 dp cancels the gesture even if dx is
            // already large.
            if (dy > swipeThreshold && dy > dx) {
                return resolveState(CornerDetector.Result.ABANDONED);
            }
            // The horizontal move must beat the vertical by 15%; with dx 80 and dy 60, 80 > 69, so
            // it confirms if 80 ≥ minSwipeDistance.
            if (dx >= minSwipeDistance && dx > 1.15f * dy) {
                String direction = x > downX ? "right" : "left";
                // A rightward swipe selects SidebarSide.LEFT, and a leftward swipe selects RIGHT.
                sidebarSide = x > downX ? SidebarSide.LEFT : SidebarSide.RIGHT;
                message = "direction=" + direction + " start=" + (int) (downX / density) +
                        " move=" + (int) (dx / density) + "," + (int) (dy / density) +
                        " ms=" + (eventTime - downTime);
                return resolveState(CornerDetector.Result.CONFIRMED);
            }
        }
        // An undecided MOVE keeps observing; an undecided UP, or any other action, abandons.
        if (action == MotionEvent.ACTION_MOVE) {
            return CornerDetector.Result.OBSERVING;
        }
        return resolveState(CornerDetector.Result.ABANDONED);
    }

    private CornerDetector.Result resolveState(CornerDetector.Result next) {
        if (!armed) return CornerDetector.Result.IGNORED;
        armed = false;
        return next;
    }

    @Override
    public void reset() {
        armed = false;
    }

    @Override
    public boolean isTracking() {
        return armed;
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(Token marker) {
            this();
        }
    }
}
