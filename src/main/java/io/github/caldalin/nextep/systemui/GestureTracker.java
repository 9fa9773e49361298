package io.github.caldalin.nextep.systemui;

/**
 * Classifies one touch stream for the edge-back swipe. A gesture starts only on a single-finger down inside the
 * region; it is claimed once the finger has travelled far enough away from the region's screen edge (mostly
 * sideways), and confirmed when it lifts after a long enough travel within the time limit. Anything else abandons it.
 */
public final class GestureTracker {
    public static final float CLAIM_DP = 16f;
    public static final float CONFIRM_DP = 48f;
    public static final float SLOP_DP = 24f;
    public static final long MAX_DURATION_MS = 1000L;

    public final float density;
    public boolean tracking;
    public boolean claimed;
    public boolean fromRight;
    public float downX;
    public float downY;
    public long downTime;

    public GestureTracker(float density) {
        this.density = density;
    }

    public final Decision dispatch(int action, float rawX, float rawY, int pointerCount, long eventTime, int width,
            Region region) {
        switch (action) {
            case 0: // ACTION_DOWN
                reset();
                if (region == null || pointerCount != 1 || !region.contains(rawX, rawY)) {
                    return Decision.NONE;
                }
                tracking = true;
                // A region in the right half of the screen swipes left, one in the left half swipes right.
                fromRight = region.centerX() > width / 2f;
                downX = rawX;
                downY = rawY;
                downTime = eventTime;
                return Decision.STARTED;
            case 2: { // ACTION_MOVE
                if (!tracking) return Decision.NONE;
                if (pointerCount != 1 || eventTime - downTime > MAX_DURATION_MS) {
                    reset();
                    return Decision.ABANDONED;
                }
                float travel = travel(rawX);
                float vertical = Math.abs(rawY - downY);
                if (!claimed && vertical > SLOP_DP * density && vertical > travel) {
                    reset();
                    return Decision.ABANDONED;
                }
                if (!claimed && travel >= CLAIM_DP * density) {
                    claimed = true;
                    return Decision.CLAIMED;
                }
                return Decision.NONE;
            }
            case 1: { // ACTION_UP
                if (!tracking) return Decision.NONE;
                boolean confirmed = claimed && travel(rawX) >= CONFIRM_DP * density
                        && eventTime - downTime <= MAX_DURATION_MS;
                reset();
                return confirmed ? Decision.CONFIRMED : Decision.ABANDONED;
            }
            case 3: // ACTION_CANCEL
            case 5: // ACTION_POINTER_DOWN
                if (!tracking) return Decision.NONE;
                reset();
                return Decision.ABANDONED;
            default:
                return Decision.NONE;
        }
    }

    /** Distance travelled away from the region's edge, towards the middle of the screen. */
    public final float travel(float rawX) {
        return fromRight ? downX - rawX : rawX - downX;
    }

    public final void reset() {
        tracking = false;
        claimed = false;
    }

    public enum Decision {
        NONE,
        STARTED,
        CLAIMED,
        ABANDONED,
        CONFIRMED
    }

    /** Where an edge-back swipe may start, in display pixels; right and bottom are exclusive. */
    public static final class Region {
        public final int left;
        public final int top;
        public final int right;
        public final int bottom;

        public Region(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }

        /** Parses the published "left,top,right,bottom" form; anything else gives null. */
        public static Region parse(String value) {
            if (value == null) return null;
            String[] parts = value.split(",");
            if (parts.length != 4) return null;
            try {
                return new Region(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
                        Integer.parseInt(parts[2].trim()), Integer.parseInt(parts[3].trim()));
            } catch (NumberFormatException e) {
                return null;
            }
        }

        public final boolean contains(float x, float y) {
            return x >= left && x < right && y >= top && y < bottom;
        }

        public final float centerX() {
            return (left + right) / 2f;
        }
    }
}
