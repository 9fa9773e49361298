/*
 * Buffers motion events and delivers them together as one list. The first buffered event schedules
 * a flush runnable through poster. flush cancels that runnable through remover, copies and clears
 * the buffer, and passes the copy to dispatcher. While dispatching is set, enqueue refuses events
 * and a nested flush returns early, so events raised during delivery come back to the caller as
 * false.
 */
package unnamed;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public final class MotionEventBatcher {
    public final Channel dispatcher;
    public final List<MotionEvent> events;
    public Runnable pendingFlush;
    public boolean dispatching;
    public final Channel poster;
    public final Channel remover;

    public MotionEventBatcher(Channel dispatcher, Channel poster, Channel remover) {
        this.dispatcher = dispatcher;
        this.poster = poster;
        this.remover = remover;
        this.events = new ArrayList();
    }

    public final int getPendingCount() {
        return this.events.size();
    }

    /**
     * Any scheduled runnable is cancelled and the handle cleared first, even when this run came
     * from that runnable. The next enqueue can then schedule a fresh flush.
     */
    public final void flush() {
        Runnable runnable = this.pendingFlush;
        if (runnable != null) {
            this.remover.submit(runnable);
        }
        this.pendingFlush = null;
        if (this.events.isEmpty() || this.dispatching) {
            return;
        }
        // The buffer is copied before it is cleared, so the list handed to dispatcher is not
        // emptied underneath it.
        List<MotionEvent> list = ListUtils.toList(this.events);
        this.events.clear();
        this.dispatching = true;
        try {
            this.dispatcher.submit(list);
        } finally {
            // The finally block resets the flag even if dispatcher throws, so later events can
            // still be batched.
            this.dispatching = false;
        }
    }

    /**
     * Returns true when the event was buffered. Only one flush runnable is pending at a time, so a
     * burst of events triggers a single posted flush.
     */
    public final boolean enqueue(MotionEvent event, boolean shouldBatch) {
        if (shouldBatch && !this.dispatching) {
            this.events.add(event);
            if (this.pendingFlush == null) {
                Runnable runnable = new Runnable() {
                    @Override
                    public final void run() {
                        MotionEventBatcher.flush$lambda$1(MotionEventBatcher.this);
                    }
                };
                this.pendingFlush = runnable;
                this.poster.submit(runnable);
                return true;
            }
            return true;
        }
        return false;
    }

    public final boolean isEmpty() {
        return this.events.isEmpty();
    }

    public static void flush$lambda$1(MotionEventBatcher motionEventBatcher) {
        motionEventBatcher.flush();
    }
}
