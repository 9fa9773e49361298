/*
 * Recognises a two-finger vertical swipe from a stream of touch updates. Action 0 arms tracking
 * when one pointer lands inside the vertical edge zone. Action 5 within 250 ms starts the swipe,
 * recording both pointers and their span. Action 2 updates are checked against that recorded
 * start. Failures and confirmation go through resolve, which resets state, so later updates return
 * IGNORED until another action 0.
 */
package unnamed;

import io.github.caldalin.nextep.workspace.SidebarSide;

public final class SwipeTracker implements SwipeState {
    public static final Companion Companion = new Companion();
    /**
     * Insets and distances are stored in pixels; their dp values are multiplied by density in the
     * constructor.
     */
    public final float edgeEndInset;
    public final float edgeStartInset;
    public final float minSwipeDistance;
    public final float slopThreshold;
    public final float minTolerance;
    public final float density;
    public boolean tracking;
    public long downTime;
    public boolean swiping;
    /**
     * startX and currentY record the first pointer's position when the swipe began; currentX and
     * lastY record the second pointer's; travelDistance is the span between them.
     */
    public float startX;
    public float currentY;
    public float currentX;
    public float lastY;
    public float travelDistance;
    public boolean downDirection;
    public String label;

    public SwipeTracker(float density) {
        this.density = density;
        edgeEndInset = 48f * density;
        edgeStartInset = 64f * density;
        minSwipeDistance = 56f * density;
        slopThreshold = 12f * density;
        minTolerance = 32f * density;
    }

    public static final boolean isInEdgeZone(SwipeTracker tracker, int height, float y) {
        // With density 2 and height 1000, y must lie in [128, 904].
        return y >= tracker.edgeStartInset && y <= height - tracker.edgeEndInset;
    }

    @Override
    public boolean isTracking() {
        return tracking;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public SidebarSide getSidebarSide() {
        return SwipeState.super.getSidebarSide();
    }

    public final boolean isDownSwipe() {
        return downDirection;
    }

    @Override
    public void reset() {
        tracking = false;
        swiping = false;
    }

    // Detects a two-finger vertical swipe that starts inside the edge zone.
    public final CornerDetector.Result update(
        int action,
        float firstX,
        float firstY,
        float secondX,
        float secondY,
        int pointerCount,
        long eventTime,
        int width,
        int height
    ) {
        // Negated comparisons also catch NaN, which fails every comparison, and infinities.
        if (width <= 0 || height <= 0 || !(Math.abs(firstX) <= Float.MAX_VALUE) || !(Math.abs(firstY) <= Float.MAX_VALUE)) {
            return resolve(CornerDetector.Result.ABANDONED);
        } else if (action == 0) {
            reset();
            // Earlier state is cleared first, so a new action 0 always starts from scratch.
            tracking = pointerCount == 1 && SwipeTracker.isInEdgeZone(this, height, firstY);
            downTime = eventTime;
            return tracking ? CornerDetector.Result.OBSERVING : CornerDetector.Result.IGNORED;
        } else if (!tracking) {
            return CornerDetector.Result.IGNORED;
        } else {
            long elapsed = eventTime - downTime;
            // Updates are valid from 0 to 1000 ms after action 0; an earlier event time also
            // abandons.
            if (elapsed < 0L || elapsed >= 1001L) {
                return resolve(CornerDetector.Result.ABANDONED);
            }
            if (action != 2) {
                if (action != 5) {
                    return resolve(CornerDetector.Result.ABANDONED);
                } else if (!swiping &&
                    pointerCount == 2 &&
                    elapsed <= 250L &&
                    Math.abs(secondX) <= Float.MAX_VALUE &&
                    Math.abs(secondY) <= Float.MAX_VALUE &&
                    isInEdgeZone(this, height, secondY)) {
                    // The second pointer must also start inside the edge zone; a repeated action 5
                    // once swiping abandons.
                    swiping = true;
                    startX = firstX;
                    currentY = firstY;
                    currentX = secondX;
                    lastY = secondY;
                    travelDistance = (float) Math.hypot(secondX - firstX, secondY - firstY);
                    return CornerDetector.Result.OBSERVING;
                } else {
                    return resolve(CornerDetector.Result.ABANDONED);
                }
            } else if (!swiping) {
                // Before the second pointer arrives, only single-pointer moves within 250 ms keep
                // observing.
                return pointerCount == 1 && elapsed <= 250L
                    ? CornerDetector.Result.OBSERVING
                    : resolve(CornerDetector.Result.ABANDONED);
            } else if (pointerCount != 2 ||
                !(Math.abs(secondX) <= Float.MAX_VALUE) ||
                !(Math.abs(secondY) <= Float.MAX_VALUE)) {
                return resolve(CornerDetector.Result.ABANDONED);
            } else {
                float firstDy = firstY - currentY;
                float secondDy = secondY - lastY;
                // Pointers moving vertically in opposite directions, each beyond the slop, abandon
                // the gesture.
                if (firstDy > slopThreshold && secondDy < -slopThreshold || firstDy < -slopThreshold && secondDy > slopThreshold) {
                    return resolve(CornerDetector.Result.ABANDONED);
                }
                float currentDistance = (float) Math.hypot(secondX - firstX, secondY - firstY);
                // Span may drift by the larger of minTolerance or 35% of the start span; at
                // density 2 with span 200, the limit is max(64, 70) = 70.
                if (Math.abs(currentDistance - travelDistance) > Math.max(minTolerance, travelDistance * 0.35f)) {
                    return resolve(CornerDetector.Result.ABANDONED);
                }
                float minDy = Math.min(Math.abs(firstDy), Math.abs(secondDy));
                // Too little travel, or differing directions below slop, keeps observing rather
                // than abandoning.
                if (minDy < minSwipeDistance || (firstDy > 0f) != (secondDy > 0f)) {
                    return CornerDetector.Result.OBSERVING;
                }
                // Each pointer's horizontal drift must be strictly smaller than its vertical
                // travel.
                if (!(Math.abs(firstX - startX) < Math.abs(firstDy)) || !(Math.abs(secondX - currentX) < Math.abs(secondDy))) {
                    return CornerDetector.Result.OBSERVING;
                }
                downDirection = firstDy > 0f;
                String direction = downDirection ? "down" : "up";
                // Distances are converted back to dp, e.g. "down travel=60,58 span=100 ms=400".
                label = direction + " travel=" +
                    (int) (Math.abs(firstDy) / density) + "," +
                    (int) (Math.abs(secondDy) / density) + " span=" +
                    (int) (travelDistance / density) + " ms=" + elapsed;
                return resolve(CornerDetector.Result.CONFIRMED);
            }
        }
    }

    /**
     * Without tracking, returns IGNORED and leaves state alone; otherwise resets and passes the
     * given result through.
     */
    private CornerDetector.Result resolve(CornerDetector.Result result) {
        if (!tracking) {
            return CornerDetector.Result.IGNORED;
        }
        reset();
        return result;
    }

    public static final class Companion {
        public Companion() {
        }
    }
}
