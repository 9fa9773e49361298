/*
 * Passes straight through to android.window.BackEvent: each getter returns one field of the given
 * event unchanged, and createBackEvent builds a new event from the same four values in touch X,
 * touch Y, progress, swipe edge order. The class holds no state.
 */
package unnamed;

import android.window.BackEvent;

/**
 * Reads the fields of a {@link BackEvent} and creates new instances.
 */
public final class BackEventReader {

    public static final BackEventReader INSTANCE = new BackEventReader();

    public final int getSwipeEdge(BackEvent event) {
        return event.getSwipeEdge();
    }

    public final float getProgress(BackEvent event) {
        return event.getProgress();
    }

    public final float getTouchY(BackEvent event) {
        return event.getTouchY();
    }

    public final float getTouchX(BackEvent event) {
        return event.getTouchX();
    }

    public final BackEvent createBackEvent(float touchX, float touchY, float progress, int swipeEdge) {
        return new BackEvent(touchX, touchY, progress, swipeEdge);
    }
}
