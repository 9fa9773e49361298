package unnamed;

import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;

/**
 * Forwards touches on a slot's view to the slot's content: each event is mapped from the view's frame to the
 * content size and handed to the dispatcher. clear() ends a gesture that is still down with a cancel, so the
 * content never keeps a pointer that will not come up.
 */
public final class ContentInput {
    public final int slotIndex;
    /** Extra offset of the content inside the frame, in content pixels (the status inset that is cropped off). */
    public final Integer contentTop;
    /** Time source for the cancel event. */
    public final kotlin.jvm.functions.Function0 clock;
    public final kotlin.jvm.functions.Function1 dispatcher;
    public MotionEvent lastEvent;

    public ContentInput(int slotIndex, Integer contentTop, kotlin.jvm.functions.Function0 clock, kotlin.jvm.functions.Function1 dispatcher) {
        this.slotIndex = slotIndex;
        this.contentTop = contentTop;
        this.clock = clock;
        this.dispatcher = dispatcher;
    }

    /** Bit 2 leaves contentTop out (0), bit 4 the clock (uptime). */
    public ContentInput(int slotIndex, Integer contentTop, kotlin.jvm.functions.Function0 clock, kotlin.jvm.functions.Function1 dispatcher, int mask,
            Object marker) {
        this(slotIndex, (mask & 2) != 0 ? Integer.valueOf(0) : contentTop,
                (mask & 4) != 0 ? (kotlin.jvm.functions.Function0) () -> SystemClock.uptimeMillis() : clock, dispatcher);
    }

    public final boolean dispatchTouch(MotionEvent event, RectF frame, int contentWidth, int contentHeight) {
        if (frame.width() <= 0f || frame.height() <= 0f || contentWidth <= 0 || contentHeight <= 0) return false;
        MotionEvent mapped = MotionEvent.obtain(event);
        mapped.offsetLocation(-frame.left, -frame.top);
        mapped.setLocation(mapped.getX() * contentWidth / frame.width(),
                mapped.getY() * contentHeight / frame.height() + contentTop);
        int action = event.getActionMasked();
        if (lastEvent != null) lastEvent.recycle();
        lastEvent = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
                ? null : MotionEvent.obtain(mapped);
        try {
            return Boolean.TRUE.equals(dispatcher.invoke(mapped));
        } finally {
            mapped.recycle();
        }
    }

    public final void clear() {
        MotionEvent last = lastEvent;
        if (last == null) return;
        lastEvent = null;
        long now = ((Number) clock.invoke()).longValue();
        MotionEvent cancel = MotionEvent.obtain(last.getDownTime(), now, MotionEvent.ACTION_CANCEL, last.getX(),
                last.getY(), 0);
        last.recycle();
        try {
            dispatcher.invoke(cancel);
        } finally {
            cancel.recycle();
        }
    }
}
