/*
 * handleTouch takes each event of a stream. A down records the start point, the current slot and a
 * VelocityTracker, and the first move past touch slop cancels the pane view's own handling and may
 * arm the inward mode, the background mode or both. Later moves report crossings of the inward
 * line through haptics and inwardState, or slide and fade the texture view, and the up decides on
 * moveToBackground and inwardAction. reset clears per-gesture state and undoes view changes, and
 * the setters call it so that a change drops any live gesture.
 */
package unnamed;

import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import io.github.caldalin.nextep.workspace.SidebarSide;

// Watches touches on the slot view: an inward swipe past the line moves the panes,
// a swipe up sends the slot app to the background.
public final class SidebarSwipeHandler {
    public final DragSlotView paneView;
    public final Action slotProvider;
    public final Callback backgroundCheck;
    public final Callback activator;
    public final Action transitionGuard;
    public final Callback inwardState;
    public final Action inwardAction;
    public final ViewConfiguration viewConfig;
    public final float touchSlop;
    /**
     * The larger of the system minimum and 600 dp per second; at density 2 that is 1200 px/s
     * unless the system value is higher.
     */
    public final float minFlingVelocity;
    public SidebarSide side;
    public boolean backgroundEnabled;
    public boolean inwardEnabled;
    public boolean tracking;
    public boolean isDragging;
    public boolean backgroundGesture;
    public float startX;
    public float startY;

    public boolean inwardActive;

    /**
     * True while inwardState was last given true, so reset knows to send the matching false.
     */
    public boolean inwardPending;

    public boolean pastInwardLine;

    // The slot held when the gesture started.
    public SlotTaskDrag downSlot;

    public VelocityTracker velocityTracker;

    public SidebarSwipeHandler(DragSlotView paneView, Action slotProvider, Callback backgroundCheck, Callback activator, Action transitionGuard, Callback inwardState, Action inwardAction) {
        this.paneView = paneView;
        this.slotProvider = slotProvider;
        this.backgroundCheck = backgroundCheck;
        this.activator = activator;
        this.transitionGuard = transitionGuard;
        this.inwardState = inwardState;
        this.inwardAction = inwardAction;
        ViewConfiguration viewConfiguration = ViewConfiguration.get(this.paneView.getContext());
        this.viewConfig = viewConfiguration;
        this.touchSlop = this.viewConfig.getScaledTouchSlop();
        int scaledMinimumFlingVelocity = this.viewConfig.getScaledMinimumFlingVelocity();
        float f = 600.0f * this.paneView.getResources().getDisplayMetrics().density;
        this.minFlingVelocity = Math.max(scaledMinimumFlingVelocity, f);
        this.side = SidebarSide.RIGHT;
        this.backgroundEnabled = true;
        this.inwardEnabled = true;
    }

    /**
     * Sends a copy of the event as ACTION_CANCEL (3) so the pane view ends its own handling; the
     * copy is recycled even if onTouchEvent throws.
     */
    public final void cancelTouch(MotionEvent event) {
        MotionEvent motionEvent = MotionEvent.obtain(event);
        try {
            motionEvent.setAction(3);
            this.paneView.onTouchEvent(motionEvent);
        } finally {
            motionEvent.recycle();
        }
    }

    public final void setInwardEnabled(boolean value) {
        if (this.inwardEnabled == value) {
            return;
        }
        this.inwardEnabled = value;
        reset();
    }

    /**
     * Resets before switching, so inward state raised for the old side is withdrawn first.
     */
    public final void setSide(SidebarSide value) {
        reset();
        this.side = value;
    }

    public final void reset() {
        if (this.inwardPending) {
            this.inwardState.invoke(Boolean.FALSE);
        }
        this.inwardPending = false;
        this.inwardActive = false;
        this.pastInwardLine = false;
        // Read before clearing so the view restore below still runs.
        boolean backgroundGesture = this.backgroundGesture;
        this.backgroundGesture = false;
        this.downSlot = null;
        if (this.velocityTracker != null) {
            this.velocityTracker.recycle();
        }
        this.velocityTracker = null;
        // A gesture interrupted while dragging keeps isDragging true, so the rest of its stream
        // stays consumed, and the view drops its pressed and long-press state.
        if (this.tracking && (this.isDragging || backgroundGesture)) {
            this.isDragging = true;
            this.paneView.setPressed(false);
            this.paneView.cancelLongPress();
        }
        // Puts the texture view back, lets the parent intercept again and calls transitionGuard.
        if (backgroundGesture) {
            this.paneView.getTextureView().setTranslationY(0.0f);
            this.paneView.getTextureView().setAlpha(1.0f);
            ViewParent parent = this.paneView.getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(false);
            }
            this.transitionGuard.invoke();
        }
    }

    public final void setBackgroundEnabled(boolean value) {
        if (this.backgroundEnabled == value) {
            return;
        }
        this.backgroundEnabled = value;
        reset();
    }

    public final boolean handleTouch(MotionEvent event) {
        // ACTION_DOWN (0) starts a fresh gesture; returning false leaves the event to the view.
        if (event.getActionMasked() == 0) {
            reset();
            this.tracking = true;
            this.isDragging = false;
            this.startX = event.getX();
            this.startY = event.getY();
            this.downSlot = (SlotTaskDrag) this.slotProvider.invoke();
            VelocityTracker velocityTracker = VelocityTracker.obtain();
            velocityTracker.addMovement(event);
            this.velocityTracker = velocityTracker;
            return false;
        }
        // Streams whose down was not seen are not handled.
        if (!this.tracking) {
            return false;
        }
        int action = event.getActionMasked();
        // Besides UP (1) and MOVE (2): CANCEL (3) ends tracking and reports whether a drag was
        // under way, while a second pointer (5) cancels the view's touch and the gesture but still
        // claims the event.
        if (action != 1 && action != 2) {
            if (action == 3) {
                boolean isDragging = this.isDragging;
                reset();
                this.tracking = false;
                return isDragging;
            }
            if (action == 5) {
                cancelTouch(event);
                reset();
                return true;
            }
            return this.isDragging;
        }
        if (this.velocityTracker != null) {
            this.velocityTracker.addMovement(event);
        }
        float dx = event.getX() - this.startX;
        float dy = event.getY() - this.startY;
        float upwardDistance = -dy;
        SwipeDirection direction = SwipeDetector.detect(dx, dy, this.side, this.touchSlop);
        // Example: dx 40 and dy -60 count as vertical, since 60 > 50.
        boolean verticallyDominant = Math.abs(dy) > Math.abs(dx) * 1.25f;
        // Runs once per gesture: the first move beyond slop on either axis starts the drag.
        if (!this.isDragging && (Math.abs(dx) > this.touchSlop || Math.abs(dy) > this.touchSlop)) {
            this.isDragging = true;
            cancelTouch(event);
            SlotTaskDrag slot = this.downSlot;
            if (this.inwardEnabled && direction == SwipeDirection.INWARD) {
                this.inwardActive = true;
                this.inwardPending = true;
                this.inwardState.invoke(Boolean.TRUE);
            }
            // Background mode needs the slot from the down to still be current, an upward
            // direction and approval from backgroundCheck; the parent is then stopped from
            // intercepting the vertical drag.
            if (this.backgroundEnabled && slot != null && Equality.areEqual(slot, this.slotProvider.invoke()) && direction == SwipeDirection.UP && (Boolean) this.backgroundCheck.invoke(slot)) {
                this.backgroundGesture = true;
                this.paneView.getTextureView().animate().cancel();
                this.paneView.getTextureView().setScaleX(1.0f);
                this.paneView.getTextureView().setScaleY(1.0f);
                ViewParent parent = this.paneView.getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
            }
        }
        if (this.inwardActive) {
            DisplayMetrics metrics = this.paneView.getResources().getDisplayMetrics();
            // The line is measured against the shorter screen side, so rotation does not change
            // it.
            boolean crossed = SwipeDetector.isPastInwardLine(dx, this.side, Math.min(metrics.widthPixels, metrics.heightPixels));
            // Acts only on a change: crossing in clears the pending state and reports false, and
            // crossing back re-arms it and reports true, each with its own haptic constant.
            if (crossed != this.pastInwardLine) {
                this.pastInwardLine = crossed;
                this.paneView.performHapticFeedback(crossed ? 23 : 24);
                this.inwardPending = !crossed;
                this.inwardState.invoke(Boolean.valueOf(!crossed));
            }
        }
        if (this.backgroundGesture) {
            // With height 1000, an upward drag of 500 moves the texture up 500 and sets alpha to 1
            // - 300/1000 = 0.7; the floor of 1 stops an unmeasured view from dividing by zero.
            float height = MathUtils.clamp(upwardDistance, 0.0f, this.paneView.getHeight());
            this.paneView.getTextureView().setTranslationY(-height);
            this.paneView.getTextureView().setAlpha(1.0f - ((height * 0.6f) / MathUtils.coerceAtLeast(this.paneView.getHeight(), 1)));
        }
        if (event.getActionMasked() != 1) {
            return this.isDragging;
        }
        // Copied before reset clears them.
        boolean wasDragging = this.isDragging;
        boolean pastLine = this.pastInwardLine;
        SlotTaskDrag completed = this.downSlot;
        if (this.velocityTracker != null) {
            // Pixels per second, capped at the system maximum; y grows downward, which is why the
            // value is negated below.
            this.velocityTracker.computeCurrentVelocity(1000, this.viewConfig.getScaledMaximumFlingVelocity());
        }
        float v = this.velocityTracker != null ? this.velocityTracker.getYVelocity() : 0.0f;
        float upwardVelocity = -v;
        // With height 1000 and slop 16, the two thresholds are 350 and 150 pixels.
        float peekThreshold = Math.max(this.paneView.getHeight() * 0.35f, 2.0f * this.touchSlop);
        float gestureThreshold = Math.max(this.paneView.getHeight() * 0.15f, 2.0f * this.touchSlop);
        // A failure from moveToBackground is logged as a warning and the gesture still ends
        // normally; only if logging throws is state reset before rethrowing.
        try {
            if (this.backgroundGesture && completed != null) {
                // A 200 px push at 1500 px/s passes when minFlingVelocity is 1200.
                boolean flung = verticallyDominant && (upwardDistance >= peekThreshold || (upwardDistance >= gestureThreshold && upwardVelocity >= this.minFlingVelocity));
                if (flung) {
                    boolean sent = moveToBackground(completed);
                    Logger.instance.info("slot_swipe", "slot=" + completed.getSlotIndex() + " background=" + sent);
                }
            }
        } catch (Throwable e) {
            try {
                Logger.instance.warn("slot_swipe", "Could not send the slot app to the background", e);
            } catch (Throwable e1) {
                this.tracking = false;
                reset();
                throw e1;
            }
        }
        // Unless moveToBackground ran, backgroundGesture is still set, so reset restores the
        // texture view.
        this.tracking = false;
        reset();
        // Runs after reset has cleared the gesture state.
        if (pastLine) {
            Logger.instance.info("slot_swipe", "Inward swipe past the line moves the panes from " + this.side);
            this.inwardAction.invoke();
        }
        return wasDragging;
    }

    /**
     * Clears backgroundGesture first so a later reset does not undo the hidden texture, then
     * releases the parent and returns the activator's answer; transitionGuard runs even if the
     * activator throws.
     */
    public final boolean moveToBackground(SlotTaskDrag slot) {
        boolean backgrounded = false;
        this.backgroundGesture = false;
        this.paneView.getTextureView().animate().cancel();
        this.paneView.getTextureView().setAlpha(0.0f);
        this.paneView.getTextureView().setTranslationY(0.0f);
        ViewParent parent = this.paneView.getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(false);
        }
        try {
            backgrounded = (Boolean) this.activator.invoke(slot);
        } finally {
            // Restores the view when the slot app stayed in front or the call failed.
            if (!backgrounded && Equality.areEqual(slot, this.slotProvider.invoke())) {
                this.paneView.getTextureView().animate().cancel();
                this.paneView.getTextureView().setScaleX(1.0f);
                this.paneView.getTextureView().setScaleY(1.0f);
                this.paneView.getTextureView().setAlpha(1.0f);
            }
            this.transitionGuard.invoke();
        }
        return backgrounded;
    }
}
