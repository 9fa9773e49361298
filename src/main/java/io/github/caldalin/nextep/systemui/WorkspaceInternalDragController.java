package io.github.caldalin.nextep.systemui;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

import unnamed.SlotTaskDrag;

/**
 * Drags an app from one workbench slot onto another inside the overlay. A slot view (tagged with its slot index)
 * that is held for the long-press time is picked up (onHeld); while it moves, the slot or pane under the finger is
 * highlighted; released over another one, the two swap (swap, with the target's slot index, null for the main pane).
 * A short tap stays a click.
 */
public final class WorkspaceInternalDragController {
    public final Function2<Float, Float, Target> targetAt;
    public final Function1<Payload, Unit> onHeld;
    public final Function1<Target, Unit> highlight;
    public final Function3<SlotTaskDrag, Integer, ? super Function1<Object, Unit>, ?> swap;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public Payload payload;
    public Target target;
    public Runnable pendingHold;
    public float downX;
    public float downY;
    public boolean moved;

    public WorkspaceInternalDragController(Function2<Float, Float, Target> targetAt, Function1<Payload, Unit> onHeld,
            Function1<Target, Unit> highlight, Function3<SlotTaskDrag, Integer, ? super Function1<Object, Unit>, ?> swap) {
        this.targetAt = targetAt;
        this.onHeld = onHeld;
        this.highlight = highlight;
        this.swap = swap;
    }

    public final boolean touch(View view, MotionEvent event) {
        Object tag = view.getTag();
        if (!(tag instanceof Integer)) return false;
        int slot = (Integer) tag;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                cancel();
                downX = event.getRawX();
                downY = event.getRawY();
                moved = false;
                Runnable hold = () -> pickUp(view, slot);
                pendingHold = hold;
                handler.postDelayed(hold, ViewConfiguration.getLongPressTimeout());
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                Payload current = payload;
                if (current == null) {
                    float slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
                    if (Math.abs(event.getRawX() - downX) > slop || Math.abs(event.getRawY() - downY) > slop) {
                        moved = true;
                        cancelHold();
                    }
                    return true;
                }
                current.drag.setDragPoint(new PointF(event.getRawX(), event.getRawY()));
                Target over = targetAt.invoke(event.getRawX(), event.getRawY());
                if (over != null && over.isSlot(current.drag.getSlotIndex())) over = null;
                if (!sameTarget(over, target)) {
                    target = over;
                    highlight.invoke(over);
                }
                return true;
            }
            case MotionEvent.ACTION_UP: {
                Payload current = payload;
                if (current == null) {
                    boolean click = !moved && pendingHold != null;
                    cancel();
                    if (click) view.performClick();
                    return true;
                }
                Target over = targetAt.invoke(event.getRawX(), event.getRawY());
                cancel();
                if (over != null && !over.isSlot(current.drag.getSlotIndex())) {
                    swap.invoke(current.drag, over.slotIndex, (Function1<Object, Unit>) done -> Unit.INSTANCE);
                }
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                cancel();
                return true;
            default:
                return payload != null;
        }
    }

    public final void pickUp(View view, int slot) {
        pendingHold = null;
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        SlotTaskDrag drag = new SlotTaskDrag(slot, -1, -1);
        drag.setDragPoint(new PointF(downX, downY));
        Payload picked = new Payload(drag, new RectF(location[0], location[1], location[0] + view.getWidth(),
                location[1] + view.getHeight()));
        payload = picked;
        view.performHapticFeedback(0);
        onHeld.invoke(picked);
    }

    public final void cancelHold() {
        Runnable hold = pendingHold;
        pendingHold = null;
        if (hold != null) handler.removeCallbacks(hold);
    }

    /** Drops the drag; a highlight that is showing is cleared. */
    public final void cancel() {
        cancelHold();
        payload = null;
        if (target != null) {
            target = null;
            highlight.invoke(null);
        }
    }

    public static boolean sameTarget(Target a, Target b) {
        if (a == null || b == null) return a == b;
        return a.slotIndex == null ? b.slotIndex == null : a.slotIndex.equals(b.slotIndex);
    }

    /** The slot being dragged and the bounds (screen) of the view it was picked up from. */
    public static final class Payload {
        public final SlotTaskDrag drag;
        public final RectF bounds;

        public Payload(SlotTaskDrag drag, RectF bounds) {
            this.drag = drag;
            this.bounds = bounds;
        }
    }

    /** What a drag can be dropped on: a slot (its index) or the main pane (null), with its screen bounds. */
    public static final class Target {
        public final Integer slotIndex;
        public final RectF bounds;

        public Target(Integer slotIndex, RectF bounds) {
            this.slotIndex = slotIndex;
            this.bounds = bounds;
        }

        public final boolean isSlot(int slot) {
            return slotIndex != null && slotIndex == slot;
        }
    }
}
