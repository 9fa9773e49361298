package unnamed;

import io.github.caldalin.nextep.workspace.SidebarSide;

/**
 * Classifies one touch stream for the bottom-corner gesture: a single finger that goes down inside an enabled bottom
 * corner of the screen and travels up and inwards, away from that corner. Coordinates are raw screen pixels, in the
 * same space as the real display size passed with each event. A touch elsewhere is IGNORED; a tracked one stays
 * OBSERVING until it is CONFIRMED or ABANDONED, and each gesture gets exactly one final result.
 */
public final class CornerDetector implements SwipeState {
    /** Side of the square corner region, in dp. */
    public static final float CORNER_DP = 48f;
    /** Travel away from the corner that confirms the gesture, in dp. */
    public static final float CONFIRM_DP = 40f;
    /** Travel back towards the corner, or down, that is still tolerated, in dp. */
    public static final float SLOP_DP = 12f;
    public static final long MAX_DURATION_MS = 800L;

    public final float density;
    /** When false, a rotated (landscape) display ignores the gesture. */
    public final boolean rotatedCorners;
    /** Asked on each touch-down; a screen that is not interactive ignores the gesture. Null means always. */
    public final Function0 isInteractive;
    public final float cornerSize;
    public final float confirmDistance;
    public final float slop;

    public boolean leftCorner;
    public boolean rightCorner;
    public boolean tracking;
    public boolean fromLeft;
    public float downX;
    public float downY;
    public long downTime;
    public int width;
    public int height;
    /** What the last confirmed gesture was, in dp, for the log. */
    public String label;
    /** Why the last tracked gesture was abandoned; taken (and cleared) by the monitor's log. */
    public String abandonedReason;

    public CornerDetector(float density, boolean rotatedCorners, Function0 isInteractive) {
        this.density = density;
        this.rotatedCorners = rotatedCorners;
        this.isInteractive = isInteractive;
        cornerSize = CORNER_DP * density;
        confirmDistance = CONFIRM_DP * density;
        slop = SLOP_DP * density;
    }

    // Parameters whose bit is set in mask fall back to their defaults: bit 2 recognises rotated displays too, bit 4
    // asks nobody about interactivity.
    public CornerDetector(float density, boolean rotatedCorners, Function0 isInteractive, int mask, Token marker) {
        this(density, (mask & 2) != 0 || rotatedCorners, (mask & 4) != 0 ? null : isInteractive);
    }

    public final void setLeftCorner(boolean enabled) {
        leftCorner = enabled;
    }

    public final void setRightCorner(boolean enabled) {
        rightCorner = enabled;
    }

    @Override
    public final void reset() {
        tracking = false;
    }

    @Override
    public boolean isTracking() {
        return tracking;
    }

    @Override
    public String getLabel() {
        return label;
    }

    /** A swipe out of the bottom-left corner is the left side's, one out of the bottom-right corner the right's. */
    @Override
    public SidebarSide getSidebarSide() {
        return fromLeft ? SidebarSide.LEFT : SidebarSide.RIGHT;
    }

    public final String takeAbandonedReason() {
        String reason = abandonedReason;
        abandonedReason = null;
        return reason;
    }

    /**
     * True when the point lies in an enabled bottom corner of the last display size seen. Both region edges are
     * inclusive, so the corner pixel itself and the pixel cornerSize away from it match.
     */
    public final boolean matchesCorner(float x, float y) {
        if (width <= 0 || height <= 0 || !Float.isFinite(x) || !Float.isFinite(y)) {
            return false;
        }
        if (y < height - cornerSize || y > height) {
            return false;
        }
        return leftCorner && x >= 0 && x <= cornerSize || rightCorner && x <= width && x >= width - cornerSize;
    }

    public final Result classify(int action, float x, float y, int pointerCount, long eventTime, int width, int height,
            int rotation) {
        if (action == 0) { // ACTION_DOWN
            reset();
            this.width = width;
            this.height = height;
            boolean rotated = rotation == 1 || rotation == 3;
            if (pointerCount != 1 || rotated && !rotatedCorners || !matchesCorner(x, y)
                    || isInteractive != null && !Boolean.TRUE.equals(isInteractive.invoke())) {
                return Result.IGNORED;
            }
            tracking = true;
            // A finger on a corner that is both left and right (a display narrower than two corners) counts as left.
            fromLeft = leftCorner && x <= cornerSize;
            downX = x;
            downY = y;
            downTime = eventTime;
            return Result.OBSERVING;
        }
        if (!tracking) {
            return Result.IGNORED;
        }
        long elapsed = eventTime - downTime;
        if (pointerCount != 1 || action == 5 || action == 3 || elapsed < 0 || elapsed > MAX_DURATION_MS
                || !Float.isFinite(x) || !Float.isFinite(y)) {
            return abandon("pointers=" + pointerCount + " action=" + action + " ms=" + elapsed);
        }
        float inward = fromLeft ? x - downX : downX - x;
        float up = downY - y;
        if (inward < -slop || up < -slop) {
            return abandon("direction inward=" + (int) (inward / density) + " up=" + (int) (up / density));
        }
        boolean travelled = inward > 0 && up > 0 && Math.hypot(inward, up) >= confirmDistance;
        if (travelled) {
            label = (fromLeft ? "left" : "right") + " travel=" + (int) (inward / density) + "," + (int) (up / density)
                    + " ms=" + elapsed;
        }
        if (action == 2) { // ACTION_MOVE
            return travelled ? resolve(Result.CONFIRMED) : Result.OBSERVING;
        }
        // ACTION_UP or anything else ends the gesture.
        return travelled ? resolve(Result.CONFIRMED)
                : abandon("short travel=" + (int) (inward / density) + "," + (int) (up / density));
    }

    private Result abandon(String reason) {
        Result result = resolve(Result.ABANDONED);
        if (result == Result.ABANDONED) {
            abandonedReason = reason;
        }
        return result;
    }

    private Result resolve(Result result) {
        if (!tracking) {
            return Result.IGNORED;
        }
        reset();
        return result;
    }

    public enum Result {
        OBSERVING,
        CONFIRMED,
        ABANDONED,
        IGNORED
    }
}
