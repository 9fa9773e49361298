package io.github.caldalin.nextep.systemui;

/**
 * When a pull on the wide display's handle pins its app: a pull travels down from where it started, and it pins once
 * it has travelled PIN_FRACTION of its range (released earlier, it springs back).
 */
public final class WidePinPolicy {
    public static final float PIN_FRACTION = 0.35f;

    private WidePinPolicy() {
    }

    public static boolean shouldPin(PullDragTravel travel) {
        return travel.getProgress() >= PIN_FRACTION;
    }

    /** One pull: where it started, where the finger is now, and the distance that counts as a full pull. */
    public static final class PullDragTravel {
        public final float startX;
        public final float startY;
        public final float x;
        public final float y;
        public final float range;

        public PullDragTravel(float startX, float startY, float x, float y, float range) {
            this.startX = startX;
            this.startY = startY;
            this.x = x;
            this.y = y;
            this.range = range;
        }

        public final PullDragTravel moveTo(float x, float y) {
            return new PullDragTravel(startX, startY, x, y, range);
        }

        public final float getDx() {
            return x - startX;
        }

        /** Only downward travel counts. */
        public final float getDy() {
            return Math.max(0f, y - startY);
        }

        public final float getProgress() {
            return range <= 0f ? 0f : Math.min(1f, getDy() / range);
        }

        @Override
        public String toString() {
            return "PullDragTravel(dx=" + getDx() + ", dy=" + getDy() + ", range=" + range + ")";
        }
    }
}
