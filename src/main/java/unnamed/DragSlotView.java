/*
 * Shows one slot as a rounded card: a SurfaceView carrying the task's output, with an empty-state
 * badge, a cover image and paused and pinned badges stacked above it. State pushed in through
 * setState decides which of these layers is visible, whether the surface fades in, and when the
 * cover is hidden by the delayed hideCoverTask. Touches go to the ContentInput bridge when one is
 * attached, otherwise to the listener and then the SidebarSwipeHandler; system drag events pass
 * through handleDragEvent and are reported via SlotListener. The size and top crop given to
 * setContentSize drive onMeasure and onLayout, after which updateCrop pushes a crop and matrix
 * onto the surface layer in a SurfaceControl transaction. captureSnapshot and loadBitmap build
 * drag and preview bitmaps from the cover or from BitmapLoader.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceControl;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import io.github.caldalin.nextep.systemui.WorkbenchAppearance;
import io.github.caldalin.nextep.workspace.SidebarSide;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

public final class DragSlotView extends FrameLayout {
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        public Companion() {
        }

        /**
         * Ignores the marker and delegates to the no-argument constructor.
         */
        public Companion(Token marker) {
            this();
        }
    }

    /**
     * Decelerate curve with factor 1.6, shared by the surface fade-in in animateContentIn and the
     * fade-out in setWaiting. It is assigned last in the constructor, after setState runs; that
     * first call passes Idle, which takes the badge path and never reads this field.
     */
    public final DecelerateInterpolator interpolator;
    /**
     * Passed to most listener callbacks and compared with SlotTaskDrag.getSlotIndex() on drag end
     * to recognize drags that began in this slot.
     */
    public final int slotIndex;
    public SlotListener listener;
    public SlotState state;
    /**
     * While true, long-press drags, swipe items, bridge touch dispatch, drop handling and drop
     * highlights are all refused; setBusy(false) passes the current state back through setState.
     */
    public boolean busy;
    /**
     * Set by setWaiting and cleared by the next setState, which runs in full while this is true
     * even when the new state equals the old one.
     */
    public boolean waitingForOutput;
    /**
     * False only until the first setState, so that call runs even though the incoming Idle state
     * equals the initial one.
     */
    public boolean hasInitialState;
    /**
     * Explicit drag payload; when null, the swipe and long-press paths build one from the Ready
     * state's task and display ids.
     */
    public SlotTaskDrag dragItem;
    /**
     * Bitmap provider tried first by getSnapshotOrCapture; a null provider or a null result falls
     * back to captureSnapshot.
     */
    public Action snapshotBitmap;
    public final SidebarSwipeHandler swipeController;
    /**
     * Set when a long-press drag is handed to the listener; resetDragState clears it, reports
     * onDragCancelled and restores the dimmed surface.
     */
    public boolean touchDragging;
    /**
     * Content size in content pixels; while either dimension is zero, measuring, layout, cropping
     * and bitmap decoding skip their content-sized work.
     */
    public int contentWidth;
    public int contentHeight;
    /**
     * True only for drags from outside this view's local drags that carry a usable clip
     * description; gates the began, entered, exited and result callbacks.
     */
    public boolean dragAccepted;
    /**
     * Top of the visible band in content pixels, recomputed in onLayout from the rounded pixel
     * crop, so it can differ slightly from cropOffset.
     */
    public int cropVisualTop;
    /**
     * Rows cut from the top of the content, clamped by setContentSize to the range 0 to
     * contentHeight minus 1.
     */
    public int cropOffset;
    /**
     * A private copy of the frame; when non-null the surface is cropped to this frame instead of
     * the top band, and snapshots cut this frame out.
     */
    public Rect contentFrame;
    /**
     * Last measured size at least 16 px on each side, reused when a later measure pass comes out
     * smaller.
     */
    public int lastWidth;
    public int lastHeight;
    public ContentInput contentInput;
    public SurfaceControl mirrorLayer;
    public WorkbenchAppearance appearance;
    public SurfaceView textureView;
    public final View emptyBadgeView;
    /**
     * Remembers the badge shape so setAppearance redraws the same shape and clearDropBadge knows a
     * drop badge is still up.
     */
    public boolean circularBadge;
    public final ImageView coverView;
    /**
     * Set by showCoverBitmap; while true, setState schedules no cover hide, until
     * dismissPendingCover clears it.
     */
    public boolean coverPending;
    /**
     * True while the paused cover is up; hideCover returns early for as long as it stays set, so
     * only clearCover lets the cover go.
     */
    public boolean coverShown;
    public final View pausedBadgeView;
    public final View pinnedBadgeView;
    /**
     * Posted with delays by setState, showCover and clearCover, and removed before each new post
     * so only one hide is pending.
     */
    public final Runnable hideCoverTask;
    /**
     * Both callbacks start as no-ops and are forwarded from the swipe controller's peek and
     * side-switch gestures.
     */
    public Callback onIconPeek;
    public Action onSwitchSide;

    public DragSlotView(Context context, int slotIndex) {
        super(context);
        this.slotIndex = slotIndex;
        // The surface view is built first; createTextureView reads contentInput but not
        // appearance, so the order relative to appearance is harmless.
        textureView = createTextureView();
        appearance = WorkbenchAppearance.DARK;
        emptyBadgeView = new View(context);
        emptyBadgeView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        coverView = new ImageView(context);
        coverView.setScaleType(ImageView.ScaleType.FIT_XY);
        coverView.setVisibility(View.GONE);
        coverView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        hideCoverTask = () -> DragSlotView.hideCoverTask$lambda$1(this);
        pausedBadgeView = new View(context);
        pausedBadgeView.setVisibility(View.GONE);
        pausedBadgeView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        pinnedBadgeView = new View(context);
        pinnedBadgeView.setVisibility(View.GONE);
        pinnedBadgeView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        state = SlotState.Idle.INSTANCE;
        // Hands the swipe controller suppliers for the current drag item and for drag and drop
        // permission, plus callbacks for cancel, peek and side switch, all resolved against this
        // view's fields at call time.
        swipeController = new SidebarSwipeHandler(this, () -> swipeController$lambda$2(this),
            (item) -> swipeController$lambda$3(this, (SlotTaskDrag) item),
            (item) -> swipeController$lambda$4(this, (SlotTaskDrag) item),
            () -> swipeController$lambda$5(this),
            (v) -> swipeController$lambda$6(this, (Boolean) v),
            () -> swipeController$lambda$7(this));
        onIconPeek = (v) -> onIconPeek$lambda$8((Boolean) v);
        onSwitchSide = () -> onSwitchSide$lambda$9();
        // Rounded card background; setAppearance and refreshCornerRadius later edit this same
        // GradientDrawable in place.
        GradientDrawable border = new GradientDrawable();
        border.setCornerRadius(cornerRadius());
        border.setColor(appearance.getSlotCard());
        border.setStroke(dp(1), appearance.getOutline());
        setBackground(border);
        // Clipping to the background outline keeps the children inside the rounded corners.
        setClipToOutline(true);
        setClickable(true);
        // Children are added in back-to-front order: surface, empty badge, cover, paused badge,
        // pinned badge; -1 is MATCH_PARENT.
        FrameLayout.LayoutParams textureLp = new FrameLayout.LayoutParams(-1, -1, Gravity.CENTER);
        addView(textureView, textureLp);
        FrameLayout.LayoutParams iconLp = new FrameLayout.LayoutParams(dp(28), dp(28), Gravity.CENTER);
        addView(emptyBadgeView, iconLp);
        FrameLayout.LayoutParams coverLp = new FrameLayout.LayoutParams(-1, -1, Gravity.CENTER);
        addView(coverView, coverLp);
        FrameLayout.LayoutParams suspendedLp = new FrameLayout.LayoutParams(dp(22), dp(22), Gravity.TOP | Gravity.END);
        ((ViewGroup.MarginLayoutParams) suspendedLp).setMargins(dp(6), dp(6), dp(6), dp(6));
        addView(pausedBadgeView, suspendedLp);
        FrameLayout.LayoutParams pinnedLp = new FrameLayout.LayoutParams(dp(22), dp(22), Gravity.TOP | Gravity.START);
        ((ViewGroup.MarginLayoutParams) pinnedLp).setMargins(dp(6), dp(6), dp(6), dp(6));
        addView(pinnedBadgeView, pinnedLp);
        // The first setState always runs because hasInitialState is false, so the Idle empty badge
        // is shown at creation.
        setState(state);
        setOnDragListener((v, e) -> setOnDragListener$lambda$10(this, v, e));
        setOnClickListener((view) -> setOnClickListener$lambda$13(this, view));
        setOnLongClickListener((view) -> setOnLongClickListener$lambda$18(this, view));
        setOnTouchListener((view, event) -> setOnTouchListener$lambda$21(this, view, event));
        interpolator = new DecelerateInterpolator(1.6f);
    }

    public static void hideCoverTask$lambda$1(DragSlotView this$0) {
        this$0.hideCover(true);
    }

    /**
     * Drag item for a swipe: the explicit dragItem or one built from a Ready state, but null while
     * busy, waiting for output or already in a touch drag, so no second drag can start.
     */
    public static SlotTaskDrag swipeController$lambda$2(DragSlotView this$0) {
        SlotTaskDrag dragItem2 = this$0.dragItem;
        if (dragItem2 == null) {
            SlotState slotState = this$0.state;
            dragItem2 = slotState instanceof SlotState.Ready
                ? new SlotTaskDrag(this$0.slotIndex, ((SlotState.Ready) slotState).getTaskId(),
                    ((SlotState.Ready) slotState).getDisplayId())
                : null;
        }
        return dragItem2 != null && !this$0.busy && !this$0.waitingForOutput && !this$0.touchDragging ? dragItem2 : null;
    }

    /**
     * Without a listener neither drag start nor drop is allowed.
     */
    public static boolean swipeController$lambda$3(DragSlotView this$0, SlotTaskDrag item) {
        SlotListener slotListener = this$0.listener;
        return slotListener != null && slotListener.canStartDrag(item);
    }

    public static boolean swipeController$lambda$4(DragSlotView this$0, SlotTaskDrag item) {
        SlotListener slotListener = this$0.listener;
        return slotListener != null && slotListener.canDrop(item);
    }

    public static UnitValue swipeController$lambda$5(DragSlotView this$0) {
        SlotListener slotListener2 = this$0.listener;
        if (slotListener2 != null) slotListener2.onDragCancelled();
        return UnitValue.INSTANCE;
    }

    /**
     * Forwards the peek flag to whatever onIconPeek currently holds, so a later setOnIconPeek
     * takes effect without rebuilding the controller.
     */
    public static UnitValue swipeController$lambda$6(DragSlotView this$0, boolean peeking) {
        this$0.onIconPeek.invoke(peeking);
        return UnitValue.INSTANCE;
    }

    public static UnitValue swipeController$lambda$7(DragSlotView this$0) {
        this$0.onSwitchSide.invoke();
        return UnitValue.INSTANCE;
    }

    public static UnitValue onIconPeek$lambda$8(boolean it) {
        return UnitValue.INSTANCE;
    }

    public static UnitValue onSwitchSide$lambda$9() {
        return UnitValue.INSTANCE;
    }

    public static boolean setOnDragListener$lambda$10(DragSlotView this$0, View v, DragEvent e) {
        return this$0.handleDragEvent(e);
    }

    /**
     * Clicks are ignored while a content input bridge is attached; otherwise all four handled
     * states report the click.
     */
    public static void setOnClickListener$lambda$13(DragSlotView this$0, View it) {
        if (this$0.contentInput != null) {
            return;
        }
        if (this$0.state instanceof SlotState.Idle
            ? true
            : this$0.state instanceof SlotState.Pending
            ? true
            : this$0.state instanceof SlotState.Ready
            ? true
            : this$0.state instanceof SlotState.Dismissed) {
            SlotListener slotListener2 = this$0.listener;
            if (slotListener2 != null) {
                slotListener2.onSlotClicked(this$0.slotIndex);
            }
        }
    }

    /**
     * Long press starts a drag only when there is a payload, the slot is neither busy nor waiting,
     * and the listener both allows and accepts it; the return value tells Android whether the long
     * click was consumed.
     */
    public static boolean setOnLongClickListener$lambda$18(DragSlotView this$0, View it) {
        boolean started = false;
        if (this$0.contentInput == null) {
            SlotState slotState2 = this$0.state;
            SlotState.Ready ready = slotState2 instanceof SlotState.Ready ? (SlotState.Ready) slotState2 : null;
            SlotTaskDrag dragItem2 = this$0.dragItem;
            if ((dragItem2 != null || ready != null) && !this$0.busy && !this$0.waitingForOutput) {
                if (dragItem2 == null) {
                    if (ready == null) {
                        Requirements.fail("Required value was null.");
                        return false;
                    }
                    dragItem2 = new SlotTaskDrag(this$0.slotIndex, ready.getTaskId(), ready.getDisplayId());
                }
                SlotListener slotListener2 = this$0.listener;
                if (slotListener2 != null && slotListener2.canStartDrag(dragItem2)) {
                    // touchDragging is raised before onDragStarted so that, if the listener
                    // refuses, resetDragState still reports onDragCancelled and restores alpha.
                    this$0.touchDragging = true;
                    SlotListener slotListener = this$0.listener;
                    if (slotListener != null && slotListener.onDragStarted(this$0, dragItem2)) {
                        started = true;
                    }
                    if (!started) {
                        this$0.resetDragState();
                        return started;
                    }
                    // Dims the surface to 55% during the drag; resetDragState brings it back to
                    // full only for a Ready, non-busy slot.
                    this$0.textureView.setAlpha(0.55f);
                }
            }
        }
        return started;
    }

    /**
     * With a bridge attached every event is consumed, and forwarded with the surface's bounds in
     * this view's coordinates unless busy or waiting. Without one, a listener that consumes the
     * event also resets the swipe so a half-tracked gesture is dropped.
     */
    public static boolean setOnTouchListener$lambda$21(DragSlotView this$0, View view, MotionEvent event) {
        ContentInput bridge = this$0.contentInput;
        if (bridge != null) {
            if (!this$0.busy && !this$0.waitingForOutput) {
                RectF targetFrame2 = new RectF(this$0.textureView.getLeft(), this$0.textureView.getTop(), this$0.textureView.getRight(), this$0.textureView.getBottom());
                bridge.dispatchTouch(event, targetFrame2, this$0.contentWidth, this$0.contentHeight);
            }
            return true;
        } else {
            SlotListener slotListener2 = this$0.listener;
            if (slotListener2 != null) {
                if (slotListener2.onTouched(view, event)) {
                    this$0.swipeController.reset();
                    return true;
                }
            }
            return this$0.swipeController.handleTouch(event);
        }
    }

    public static final void refreshCrop(DragSlotView slot) {
        slot.updateCrop();
    }

    /**
     * The SurfaceView sits in the media-overlay Z order; surfaceCreated and surfaceChanged re-run
     * updateCrop so the crop and matrix are applied to a new or resized surface.
     */
    public final SurfaceView createTextureView() {
        SurfaceView view = new SurfaceView(getContext());
        view.setZOrderMediaOverlay(true);
        applyCornerRadius$default(this, view, false, 2, null);
        SurfaceHolder holder = view.getHolder();
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                holder.getClass();
                DragSlotView.refreshCrop(DragSlotView.this);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                holder.getClass();
                DragSlotView.refreshCrop(DragSlotView.this);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                holder.getClass();
            }
        });
        return view;
    }

    /**
     * Fill keeps the accent's RGB with alpha 0x23 (about 14%): accent 0xFF3366FF gives 0x233366FF,
     * under a 2 dp stroke in the full accent.
     */
    public final GradientDrawable createDropHighlight() {
        GradientDrawable highlight = new GradientDrawable();
        highlight.setCornerRadius(cornerRadius());
        highlight.setColor((appearance.getAccent() & 0xFFFFFF) | 0x23000000);
        highlight.setStroke(dp(2), appearance.getAccent());
        return highlight;
    }

    public final SurfaceControl getMirrorLayer$app() { return mirrorLayer; }

    /**
     * Setting the mirror immediately applies its crop and corner radius.
     */
    public final void setMirrorLayer$app(SurfaceControl mirrorSurfaceControl) {
        mirrorLayer = mirrorSurfaceControl;
        applyMirrorCornerRadius();
    }

    /**
     * Crops the mirror to the visible band from cropVisualTop to contentHeight and converts the
     * view's corner radius into content pixels: radius 42 px, contentHeight 2400 and a 1200 px
     * surface give 84. The Transaction call is looked up by reflection; any failure is logged and
     * the transaction is not applied.
     */
    public final void applyMirrorCornerRadius() {
        SurfaceControl mirror = mirrorLayer;
        if (!(mirror != null && mirror.isValid())) return;
        if (contentWidth <= 0 || contentHeight <= 0) return;
        int textureH = textureView.getHeight();
        float mirrorRadius = textureH > 0 ? cornerRadius() * (float) contentHeight / (float) textureH : 0f;
        Object result;
        try {
            SurfaceControl.Transaction transaction = new SurfaceControl.Transaction()
                .setCrop(mirror, new Rect(0, cropVisualTop, contentWidth, contentHeight));
            SurfaceControl.Transaction.class.getMethod("setCornerRadius", SurfaceControl.class, float.class)
                .invoke(transaction, mirror, mirrorRadius);
            transaction.apply();
            result = Outcome.wrap(UnitValue.INSTANCE);
        } catch (Throwable e) {
            result = Outcome.wrap(ResultUtils.wrapFailure(e));
        }
        Throwable error = Outcome.exceptionOrNull(result);
        if (error != null) {
            Logger.instance.warn("slot_mirror", "Mirror fit unavailable slot=" + slotIndex, error);
        }
    }

    /**
     * True whenever a content frame is set.
     */
    public final boolean getShowsLandscapeGame$app() { return this.contentFrame != null; }

    /**
     * Runs on the first call, on a real state change, or while waiting for output; the swipe is
     * reset only for a change or a wait. Previous state is kept so Ready can decide its animation
     * and the cover timing can tell a Ready-to-Pending step.
     */
    public final void setState(SlotState slotState) {
        if (!hasInitialState || !Equality.equal(slotState, state) || waitingForOutput) {
            hasInitialState = true;
            if (!Equality.equal(slotState, state) || waitingForOutput) {
                swipeController.reset();
            }
            final boolean wasWaiting = waitingForOutput;
            waitingForOutput = false;
            SlotState previous = state;
            state = slotState;
            if (Equality.equal(slotState, SlotState.Idle.INSTANCE)) {
                showBadge$default(this, false, 1, null);
            } else if (slotState instanceof SlotState.Pending) {
                showBadge$default(this, false, 1, null);
            } else if (slotState instanceof SlotState.Ready) {
                // Example: previous Ready with task 5, new Ready with task 7, cover hidden:
                // switchedApp and animate are true and replacingPreview is true, so the surface
                // fades in from 96% scale. With the cover visible, no animation runs and the
                // surface shows at full alpha under it.
                boolean replacedPreview = coverView.getVisibility() != View.VISIBLE;
                boolean trulyReady = previous instanceof SlotState.Ready;
                boolean switchedApp = trulyReady
                    && ((SlotState.Ready) previous).getTaskId() != ((SlotState.Ready) slotState).getTaskId();
                boolean animate = replacedPreview && (wasWaiting || !trulyReady || switchedApp);
                animateContentIn(animate, trulyReady && !wasWaiting);
            } else {
                // Dismissed shows the plain badge; any other SlotState subtype throws.
                if (!(slotState instanceof SlotState.Dismissed)) {
                    throw new kotlin.NoWhenBranchMatchedException();
                }
                showBadge$default(this, false, 1, null);
            }
            // Cover timing for an unpaused, non-pending cover: Ready hides after 600 ms, Pending
            // coming from Ready fades out now, other Pending waits 2500 ms, and Idle or Dismissed
            // hides at once without fading.
            if (coverView.getVisibility() == View.VISIBLE && !coverShown) {
                if (!coverPending) {
                    removeCallbacks(hideCoverTask);
                    if (slotState instanceof SlotState.Ready) {
                        postDelayed(hideCoverTask, 600L);
                    } else if (slotState instanceof SlotState.Pending) {
                        boolean readyToPending = previous instanceof SlotState.Ready;
                        if (readyToPending) {
                            hideCover(true);
                        } else {
                            postDelayed(hideCoverTask, 2500L);
                        }
                    } else {
                        hideCover(false);
                    }
                }
            }
        }
    }

    public final void setListener(SlotListener slotListener) { listener = slotListener; }

    /**
     * Recolors the card and empty badge in place; the paused and pinned badges are redrawn only
     * while they are in use, and setPinned draws the pin when it is shown again.
     */
    public final void setAppearance$app(WorkbenchAppearance nextAppearance) {
        this.appearance = nextAppearance;
        Drawable drawable = getBackground();
        GradientDrawable border = drawable instanceof GradientDrawable ? (GradientDrawable) drawable : null;
        if (border != null) {
            border.setColor(appearance.getSlotCard());
            border.setStroke(dp(1), appearance.getOutline());
        }
        emptyBadgeView.setBackground(appearance.emptyBadge(getResources().getDisplayMetrics().density, circularBadge));
        if (coverShown) {
            pausedBadgeView.setBackground(appearance.pauseBadge(getResources().getDisplayMetrics().density));
        }
        if (pinnedBadgeView.getVisibility() == View.VISIBLE) {
            pinnedBadgeView.setBackground(appearance.pinBadge(getResources().getDisplayMetrics().density));
        }
    }

    /**
     * The background is touched only when its radius actually changed; the surface and mirror
     * radii are always reapplied.
     */
    public final void refreshCornerRadius() {
        float radius = cornerRadius();
        Drawable drawable = getBackground();
        GradientDrawable border = drawable instanceof GradientDrawable ? (GradientDrawable) drawable : null;
        if (border != null && border.getCornerRadius() != radius) {
            border.setCornerRadius(radius);
            invalidateOutline();
            invalidate();
        }
        applyCornerRadius$default(this, textureView, false, 2, null);
        applyMirrorCornerRadius();
    }

    public final void setBackgroundSwipeSide(SidebarSide side) {
        swipeController.setSide(side);
    }

    public final void setIconPeekEnabled(boolean enabled) {
        swipeController.setInwardEnabled(enabled);
    }

    public final void setBackgroundSwipeEnabled(boolean enabled) {
        swipeController.setBackgroundEnabled(enabled);
    }

    public final Callback getOnIconPeek() { return onIconPeek; }
    public final void setOnIconPeek(Callback callback) { onIconPeek = callback; }

    public final Action getOnSwitchSide() { return onSwitchSide; }
    public final void setOnSwitchSide(Action callback) { onSwitchSide = callback; }

    /**
     * Flag bit 2 replaces bitmapSource with null.
     */
    public static void setDragItem$default(DragSlotView slot, SlotTaskDrag item, Action bitmapSource, int flags, Object ignored) {
        slot.setDragItem(item, (flags & 2) != 0 ? null : bitmapSource);
    }

    /**
     * A repeated identical item and provider is a no-op; otherwise the swipe is reset so a gesture
     * in progress does not carry the old payload.
     */
    public final void setDragItem(SlotTaskDrag item, Action bitmapSource) {
        if (Equality.equal(dragItem, item) && Equality.equal(snapshotBitmap, bitmapSource)) return;
        dragItem = item;
        snapshotBitmap = bitmapSource;
        swipeController.reset();
    }

    /**
     * Becoming busy drops bridge input and resets the swipe; leaving busy passes the current state
     * back through setState, which acts again only under its own conditions, such as
     * waitingForOutput.
     */
    public final void setBusy(boolean value) {
        busy = value;
        if (value) {
            ContentInput bridge = contentInput;
            if (bridge != null) {
                bridge.clear();
            }
        }
        if (value) swipeController.reset();
        if (!value) setState(state);
    }

    public final void setPinned(boolean pinned) {
        if (pinned) {
            pinnedBadgeView.setBackground(appearance.pinBadge(getResources().getDisplayMetrics().density));
        }
        pinnedBadgeView.setVisibility(pinned ? View.VISIBLE : View.GONE);
    }

    /**
     * Fades the surface to 0 and 98% scale over 120 ms while keeping its layer shown, and shows
     * the empty badge unless the slot is Ready; the next setState then runs regardless of
     * equality.
     */
    public final void setWaiting() {
        swipeController.reset();
        waitingForOutput = true;
        setOutputLayerShown(true);
        textureView.animate().cancel();
        textureView.animate().alpha(0.0f).scaleX(0.98f).scaleY(0.98f).setDuration(120L).setInterpolator(interpolator).start();
        emptyBadgeView.animate().cancel();
        setStatusVisible(!(state instanceof SlotState.Ready));
    }

    /**
     * Shows the cover at full opacity and schedules it to hide after 2500 ms.
     */
    public final void showCover(Bitmap cover) {
        cover.getClass();
        removeCallbacks(hideCoverTask);
        coverView.setImageBitmap(cover);
        coverView.animate().cancel();
        coverView.setAlpha(1.0f);
        coverView.setVisibility(View.VISIBLE);
        postDelayed(hideCoverTask, 2500L);
        Logger.instance.info("slot_cover",
            "Shown slot=" + slotIndex + " " + cover.getWidth() + "x" + cover.getHeight());
    }

    /**
     * Same as showCover, but the auto-hide is cancelled and coverPending keeps the cover until
     * dismissPendingCover.
     */
    public final void showCoverBitmap(Bitmap bitmap) {
        bitmap.getClass();
        showCover(bitmap);
        removeCallbacks(hideCoverTask);
        coverPending = true;
    }

    /**
     * Non-positive sizes go to ArgumentErrors.fail and change nothing. An unchanged triple is a
     * no-op; otherwise bridge input is cleared and layout requested. Example: height 2400 with
     * cropTop 3000 stores 2399.
     */
    public final void setContentSize(int width, int height, int cropTop) {
        if (!(width > 0 && height > 0)) {
            ArgumentErrors.fail("Failed requirement.");
            return;
        }
        if (contentWidth == width && contentHeight == height && cropOffset == cropTop) return;
        ContentInput bridge = contentInput;
        if (bridge != null) {
            bridge.clear();
        }
        contentWidth = width;
        contentHeight = height;
        cropOffset = MathUtils.clamp(cropTop, 0, height - 1);
        requestLayout();
    }

    /**
     * Stores a copy so later edits to the caller's Rect do not move the crop, then reapplies it.
     */
    public final void setContentFrame(Rect frame) {
        if (Equality.equal(frame, contentFrame)) return;
        contentFrame = frame != null ? new Rect(frame) : null;
        updateCrop();
    }

    public final void setDropHighlighted(boolean highlighted) {
        setForeground(highlighted ? createDropHighlight() : null);
    }

    /**
     * Intercepts every touch, so children never receive them and all input reaches this view's
     * touch listener.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        ev.getClass();
        return true;
    }

    /**
     * Left empty, so transparent-region requests from the SurfaceView child are not passed up the
     * hierarchy.
     */
    @Override
    public void requestTransparentRegion(View child) {
    }

    /**
     * Replacing the bridge clears the old one's input and resets the swipe; the surface corner
     * radius is reapplied because applyCornerRadius rounds it only while a bridge is attached.
     */
    public final void setContentInput$app(ContentInput bridge) {
        ContentInput previous = contentInput;
        if (previous == bridge) return;
        if (previous != null) {
            previous.clear();
        }
        swipeController.reset();
        contentInput = bridge;
        applyCornerRadius$default(this, textureView, false, 2, null);
    }

    public final SurfaceView getTextureView() { return textureView; }

    /**
     * Clears input, swipe and any touch drag before detaching, so the listener hears
     * onDragCancelled for a drag left open.
     */
    @Override
    public void onDetachedFromWindow() {
        ContentInput bridge = contentInput;
        if (bridge != null) {
            bridge.clear();
        }
        swipeController.reset();
        resetDragState();
        super.onDetachedFromWindow();
    }

    /**
     * Fits the visible band, not the full content, into the view. Example: view 600x400, content
     * 1080x2400, crop 120: band 2280, scale min(0.556, 0.175) = 0.175, surface 189x421. The
     * surface is taller than the view, but its visible band of about 400 px fits.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Measures smaller than 16 px fall back to the last good size, so a transient tiny pass
        // does not collapse the slot.
        boolean validSize = getMeasuredWidth() >= 16 && getMeasuredHeight() >= 16;
        if (validSize) {
            lastWidth = getMeasuredWidth();
            lastHeight = getMeasuredHeight();
        } else if (lastWidth > 0 && lastHeight > 0) {
            setMeasuredDimension(lastWidth, lastHeight);
        }
        if (contentWidth > 0 && contentHeight > 0) {
            int bandHeight = contentHeight - cropOffset;
            float scaledLikeDesktop = Math.min(
                (float) getMeasuredWidth() / (float) contentWidth,
                (float) getMeasuredHeight() / (float) bandHeight);
            int textureWidth = (int) ((float) contentWidth * scaledLikeDesktop);
            int scaledTextureHeight = (int) ((float) contentHeight * scaledLikeDesktop);
            int widthSpec = View.MeasureSpec.makeMeasureSpec(MathUtils.max(textureWidth, 1), View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(MathUtils.max(scaledTextureHeight, 1), View.MeasureSpec.EXACTLY);
            textureView.measure(widthSpec, heightSpec);
            coverView.measure(widthSpec, heightSpec);
        }
    }

    /**
     * Centers the visible band and shifts the surface up by the cropped rows, which the clip
     * bounds hide. Continuing the example: mh 421, cropPx 21, visualH 400, top -21. cropVisualTop
     * becomes 21*2400/421 = 119, not 120, because of integer rounding.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (contentWidth <= 0 || contentHeight <= 0) return;
        final int mw = textureView.getMeasuredWidth();
        int mh = textureView.getMeasuredHeight();
        int cropPx = cropOffset * mh / contentHeight;
        int visualH = mh - cropPx;
        int left = (getWidth() - mw) / 2;
        int top = (getHeight() - visualH) / 2 - cropPx;
        // These layout calls override the placement FrameLayout gave the surface and cover in
        // super.onLayout.
        textureView.layout(left, top, left + mw, top + mh);
        coverView.layout(left, top, left + mw, top + mh);
        textureView.setClipBounds(new Rect(0, cropPx, mw, mh));
        cropVisualTop = cropPx * contentHeight / mh;
        updateCrop();
    }

    /**
     * Sources are tried in order: a copy of the paused cover, the landscape frame cut from a
     * decoded task snapshot, then the decoded task snapshot itself; any exception yields null.
     */
    public final Bitmap captureSnapshot(boolean cropTop, float scale, boolean applyRotation) {
        Object result;
        try {
            Bitmap bitmap = null;
            if (coverShown) {
                Drawable drawable = coverView.getDrawable();
                BitmapDrawable coverDrawable = drawable instanceof BitmapDrawable ? (BitmapDrawable) drawable : null;
                if (coverDrawable != null) {
                    Bitmap coverBitmap = coverDrawable.getBitmap();
                    if (coverBitmap != null) {
                        Bitmap.Config config = coverBitmap.getConfig();
                        Bitmap copy = coverBitmap.copy(config == null ? Bitmap.Config.ARGB_8888 : config, false);
                        // The cover bitmap is copied first so cropping or recycling never touches
                        // the bitmap the cover view still shows.
                        bitmap = cropBitmapTop(cropTop, this, copy);
                    }
                }
            }
            Rect frame = contentFrame;
            Bitmap output;
            if (bitmap == null && frame != null) {
                // Landscape content: cut the visible frame out of the full task snapshot
                SlotState slotState = state;
                SlotState.Ready ready = slotState instanceof SlotState.Ready ? (SlotState.Ready) slotState : null;
                Bitmap decoded;
                if (ready != null && (decoded = BitmapLoader.INSTANCE.decode(ready.getTaskId(),
                        new Rect(0, 0, contentWidth, contentHeight), scale)) != null) {
                    // Example: decoded 540 px wide from 1080 px content gives factor 0.5, so frame
                    // (0,300,1080,900) becomes (0,150,540,450), then clamped to the bitmap.
                    float factor = (float) decoded.getWidth() / contentWidth;
                    Rect rect = new Rect((int) (frame.left * factor), (int) (frame.top * factor),
                        (int) (frame.right * factor), (int) (frame.bottom * factor));
                    rect.intersect(0, 0, decoded.getWidth(), decoded.getHeight());
                    output = Bitmap.createBitmap(decoded, rect.left, rect.top, rect.width(), rect.height());
                    // createBitmap may return its source when the rectangle covers it all, so the
                    // source is recycled only if a new bitmap came back.
                    if (output != decoded) {
                        decoded.recycle();
                    }
                    // Rotation of the cut frame: 90 degrees when no ancestor is rotated, none when
                    // applyRotation is set, else the ancestors' rotation reversed; display
                    // rotation 270 without applyRotation gives -270.
                    int displayRotation = getDisplayRotation();
                    float degrees;
                    if (displayRotation == 0) {
                        degrees = 90.0f;
                    } else if (applyRotation) {
                        degrees = 0.0f;
                    } else {
                        degrees = -(float) displayRotation;
                    }
                    if (degrees != 0.0f) {
                        Bitmap rotated;
                        try {
                            Matrix matrix = new Matrix();
                            matrix.postRotate(degrees);
                            rotated = Bitmap.createBitmap(output, 0, 0, output.getWidth(), output.getHeight(), matrix, true);
                        } finally {
                            output.recycle();
                        }
                        output = rotated;
                    }
                } else {
                    output = null;
                }
            } else {
                if (bitmap == null) {
                    SlotState slotState = state;
                    SlotState.Ready ready = slotState instanceof SlotState.Ready ? (SlotState.Ready) slotState : null;
                    if (ready != null) {
                        Rect rect = contentWidth > 0 && contentHeight > 0 ? new Rect(0, 0, contentWidth, contentHeight) : null;
                        Bitmap decoded = BitmapLoader.INSTANCE.decode(ready.getTaskId(), rect, scale);
                        if (decoded != null) {
                            bitmap = cropBitmapTop(cropTop, this, decoded);
                        }
                    }
                }
                if (bitmap == null) {
                    output = null;
                } else {
                    // This path reads only the immediate parent's rotation, unlike
                    // getDisplayRotation which sums all ancestors.
                    float rotation = 0.0f;
                    if (applyRotation) {
                        ViewParent parent = getParent();
                        if (parent instanceof View) {
                            rotation = ((View) parent).getRotation();
                        }
                    }
                    if (rotation == 0.0f) {
                        output = bitmap;
                    } else {
                        try {
                            Matrix matrix = new Matrix();
                            matrix.postRotate(rotation);
                            output = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        } finally {
                            bitmap.recycle();
                        }
                    }
                }
            }
            result = Outcome.wrap(output);
        } catch (Throwable e) {
            result = Outcome.wrap(ResultUtils.wrapFailure(e));
        }
        return (Bitmap) (Outcome.isFailure(result) ? null : result);
    }

    /**
     * Flag bits fill defaults: 1 sets cropTop true, 2 sets scale 0.5, 4 sets applyRotation true.
     */
    public static Bitmap captureSnapshot$default(DragSlotView slot, boolean cropTop, float scale, boolean applyRotation, int flags, Object ignored) {
        cropTop = (flags & 1) != 0 ? true : cropTop;
        scale = (flags & 2) != 0 ? 0.5f : scale;
        applyRotation = (flags & 4) != 0 ? true : applyRotation;
        return slot.captureSnapshot(cropTop, scale, applyRotation);
    }

    /**
     * Flag 2 means no top crop, scale 0.5, no rotation; the result is resized to the surface's
     * current size, or returned as is before layout.
     */
    public final Bitmap captureScaled() {
        Bitmap snapshot = captureSnapshot$default(this, false, 0.0f, false, 2, null);
        if (snapshot == null) {
            return null;
        }
        int w = textureView.getWidth();
        int h = textureView.getHeight();
        if (!(w > 0 && h > 0)) {
            return snapshot;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(snapshot, w, h, true);
        if (scaled != snapshot) {
            snapshot.recycle();
        }
        scaled.getClass();
        return scaled;
    }

    /**
     * Flag 7 uses every default: cropped top, scale 0.5 and rotation applied.
     */
    public final Bitmap getSnapshotOrCapture() {
        Action provider = snapshotBitmap;
        if (provider != null) {
            Bitmap provided = (Bitmap) provider.invoke();
            if (provided != null) {
                return provided;
            }
        }
        return captureSnapshot$default(this, false, 0.0f, false, 7, null);
    }

    /**
     * Swiping is allowed only for Pending or Ready slots that are not busy.
     */
    public final boolean canStartSwipe() {
        if (busy) {
            return false;
        }
        return state instanceof SlotState.Pending
            ? true
            : state instanceof SlotState.Ready
            ? true
            : false;
    }

    /**
     * Action codes are DragEvent constants: 1 started, 3 drop, 4 ended, 5 entered, 6 exited; any
     * other action, such as location, returns true untouched.
     */
    public final boolean handleDragEvent(DragEvent event) {
        int action = event.getAction();
        if (action == 3) {
            Object localState = event.getLocalState();
            SlotTaskDrag destination = localState instanceof SlotTaskDrag ? (SlotTaskDrag) localState : null;
            // The drop point is recorded on the payload even while busy, before the listener is
            // asked.
            if (destination != null && getWidth() > 0 && getHeight() > 0) {
                Rect rect = new Rect();
                getScreenBounds(rect);
                // In landscape the slot is rotated, so the drop point is mapped with swapped axes
                destination.setDragPoint(getResources().getDisplayMetrics().widthPixels
                    > getResources().getDisplayMetrics().heightPixels
                    ? new PointF(rect.right - event.getY() * rect.width() / getHeight(),
                        rect.top + event.getX() * rect.height() / getWidth())
                    : new PointF(rect.left + event.getX(), rect.top + event.getY()));
            }
            Intent intent = ClipboardLauncherIntents.INSTANCE.clipToLauncherIntent(event.getClipData());
            boolean handled = false;
            // A local payload goes to onItemDropped, a clip that converts to a launcher intent to
            // onIntentDropped, and anything else to onEventDropped; busy slots refuse all drops.
            if (!busy) {
                SlotListener slotListener = listener;
                if (destination != null) {
                    handled = slotListener != null && slotListener.onItemDropped(slotIndex, destination);
                } else {
                    handled = intent != null
                        ? slotListener != null && slotListener.onIntentDropped(slotIndex, intent)
                        : slotListener != null && slotListener.onEventDropped(slotIndex, event);
                }
            }
            Logger.instance.info("slot_drag", "slot=" + slotIndex + " drop handled=" + handled + " component="
                + String.valueOf(intent != null ? intent.getComponent() : null));
            return handled;
        }
        if (action == 4) {
            // Only accepted outside drags get a result; highlight and drop badge are cleared in
            // all cases, and a drag that began in this slot also ends its touch drag state.
            if (dragAccepted) {
                SlotListener slotListener2 = listener;
                if (slotListener2 != null) {
                    slotListener2.onDropResult(event.getResult());
                }
            }
            dragAccepted = false;
            setForeground(null);
            if (!busy) {
                setState(state);
                clearDropBadge();
            }
            Object localState = event.getLocalState();
            SlotTaskDrag item = localState instanceof SlotTaskDrag ? (SlotTaskDrag) localState : null;
            if (item != null && item.getSlotIndex() == slotIndex) {
                resetDragState();
            }
            return true;
        }
        if (action == 5) {
            int entering = slotIndex;
            boolean accepted = dragAccepted;
            if (accepted && !busy) {
                SlotListener slotListener3 = listener;
                if (slotListener3 != null) {
                    slotListener3.onDragEntered(entering);
                }
            }
            // Ready slots get the accent frame, others the circular drop badge, which
            // clearDropBadge later removes.
            if (!busy) {
                if (state instanceof SlotState.Ready) {
                    setForeground(createDropHighlight());
                } else {
                    showBadge(true);
                }
            }
            return true;
        }
        if (action == 6) {
            int exiting = slotIndex;
            if (dragAccepted) {
                SlotListener slotListener4 = listener;
                if (slotListener4 != null) {
                    slotListener4.onDragExited(exiting);
                }
            }
            // Exit always restores the normal look, even while busy.
            setState(state);
            clearDropBadge();
            setForeground(null);
            return true;
        }
        if (action != 1) {
            return true;
        }
        boolean accepted2;
        Object localState2 = event.getLocalState();
        SlotTaskDrag obj = localState2 instanceof SlotTaskDrag ? (SlotTaskDrag) localState2 : null;
        // At drag start a local payload is accepted for Pending or Ready slots, a launcher clip
        // only for slots that are not Ready, and a clip with a usable description only for Ready
        // slots; busy refuses all.
        if (!busy && ((obj != null && isDraggableState(state))
                || (!(state instanceof SlotState.Ready)
                    && ClipboardLauncherIntents.INSTANCE.isLauncherClip(event.getClipDescription()))
                || (state instanceof SlotState.Ready
                    && ClipMimeTypes.INSTANCE.hasUsableDescription(event.getClipDescription())))) {
            accepted2 = true;
        } else {
            accepted2 = false;
        }
        // dragAccepted marks only drags that come from outside this app (no local SlotTaskDrag) and
        // have a usable description. The entered, exited and result callbacks are gated on it.
        dragAccepted = accepted2 && obj == null
            && ClipMimeTypes.INSTANCE.hasUsableDescription(event.getClipDescription());
        if (dragAccepted) {
            SlotListener slotListener = listener;
            if (slotListener != null) {
                slotListener.onDragBegan();
            }
        }
        List mimeTypes = ClipMimeTypes.INSTANCE.getMimeTypes(event.getClipDescription());
        Logger.instance.info("slot_drag", "slot=" + slotIndex + " started accepted=" + accepted2 + " busy=" + busy
            + " state=" + state + " content="
            + dragAccepted + " mime=" + mimeTypes);
        return accepted2;
    }

    /**
     * Only Pending and Ready slots accept a local payload.
     */
    public final boolean isDraggableState(SlotState state) {
        if (state instanceof SlotState.Pending) return true;
        return state instanceof SlotState.Ready;
    }

    /**
     * Decodes at quarter scale and cuts the cropped rows in proportion: cropOffset 120 of 2400 on
     * a 600 px tall bitmap removes 30 rows. Returns null before the content size is known, on
     * decode failure or on any exception.
     */
    public final Bitmap loadBitmap(int taskId) {
        Object result;
        try {
            if (contentWidth <= 0 || contentHeight <= 0) {
                return null;
            }
            Bitmap bitmap = BitmapLoader.INSTANCE.decode(taskId, new Rect(0, 0, contentWidth, contentHeight), 0.25f);
            if (bitmap == null) {
                return null;
            }
            int px = cropOffset * bitmap.getHeight() / contentHeight;
            if (px > 0 && px < bitmap.getHeight()) {
                Bitmap cropped = Bitmap.createBitmap(bitmap, 0, px, bitmap.getWidth(), bitmap.getHeight() - px);
                if (cropped != bitmap) {
                    bitmap.recycle();
                }
                bitmap = cropped;
            }
            result = Outcome.wrap(bitmap);
        } catch (Throwable e) {
            result = Outcome.wrap(ResultUtils.wrapFailure(e));
        }
        return (Bitmap) (Outcome.isFailure(result) ? null : result);
    }

    /**
     * A busy slot shows the content at once even when animate is requested.
     */
    public final void animateContentIn(boolean animate, boolean replacingPreview) {
        emptyBadgeView.animate().cancel();
        setStatusVisible(false);
        setOutputLayerShown(true);
        textureView.animate().cancel();
        if (!animate || busy) {
            textureView.setAlpha(1.0f);
            textureView.setScaleX(1.0f);
            textureView.setScaleY(1.0f);
        } else {
            textureView.setAlpha(0.0f);
            textureView.setScaleX(replacingPreview ? 0.96f : 1.0f);
            textureView.setScaleY(replacingPreview ? 0.96f : 1.0f);
            textureView.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f).setDuration(220L).setInterpolator(interpolator).start();
        }
    }

    /**
     * Resets alpha and scale too, so a cancelled badge animation cannot leave it half faded.
     */
    private final void setStatusVisible(boolean visible) {
        emptyBadgeView.animate().cancel();
        emptyBadgeView.setVisibility(visible ? View.VISIBLE : View.GONE);
        emptyBadgeView.setAlpha(1.0f);
        emptyBadgeView.setScaleX(1.0f);
        emptyBadgeView.setScaleY(1.0f);
    }

    /**
     * Hides the surface by alpha and, for Pending or Idle, hides its layer as well, then shows the
     * badge in the requested shape.
     */
    public final void showBadge(boolean circular) {
        textureView.animate().cancel();
        textureView.setAlpha(0.0f);
        textureView.setScaleX(1.0f);
        textureView.setScaleY(1.0f);
        clearOutputLayer();
        circularBadge = circular;
        emptyBadgeView.setBackground(appearance.emptyBadge(getResources().getDisplayMetrics().density, circular));
        emptyBadgeView.animate().cancel();
        setStatusVisible(true);
    }

    /** setState leaves an unchanged state as it is, so the circular badge a drag put up is set back here. */
    private void clearDropBadge() {
        if (circularBadge && !(state instanceof SlotState.Ready)) {
            showBadge(false);
        }
    }

    /**
     * Flag bit 1 makes the badge non-circular.
     */
    public static void showBadge$default(DragSlotView slot, boolean circular, int flags, Object ignored) {
        circular = (flags & 1) != 0 ? false : circular;
        slot.showBadge(circular);
    }

    /**
     * Ready and Dismissed slots keep the output layer shown.
     */
    public final void clearOutputLayer() {
        if (state instanceof SlotState.Pending ? true : state instanceof SlotState.Idle) {
            setOutputLayerShown(false);
        }
    }

    /**
     * Silently skipped when the surface has no valid layer yet; transaction failures are logged,
     * not thrown.
     */
    private final void setOutputLayerShown(boolean shown) {
        SurfaceControl outputLayer = textureView.getSurfaceControl();
        if (!(outputLayer != null && outputLayer.isValid())) return;
        Object result;
        try {
            new SurfaceControl.Transaction().setVisibility(outputLayer, shown).apply();
            result = Outcome.wrap(UnitValue.INSTANCE);
        } catch (Throwable e) {
            result = Outcome.wrap(ResultUtils.wrapFailure(e));
        }
        Throwable error = Outcome.exceptionOrNull(result);
        if (error != null) {
            Logger.instance.warn("slot_output", "Output layer visibility unavailable slot=" + slotIndex, error);
        }
    }

    /**
     * Alias of resetDragState.
     */
    public final void clearDragState() {
        resetDragState();
    }

    /**
     * Does nothing unless a touch drag is active, so the listener hears onDragCancelled at most
     * once per drag.
     */
    public final void resetDragState() {
        if (touchDragging) {
            touchDragging = false;
            SlotListener slotListener = listener;
            if (slotListener != null) {
                slotListener.onDragCancelled();
            }
            if (!busy && state instanceof SlotState.Ready) {
                textureView.setAlpha(1.0f);
            }
        }
    }

    public final void resetSwipe() {
        swipeController.reset();
    }

    /**
     * Only a cover set by showCoverBitmap is dismissed here.
     */
    public final void dismissPendingCover() {
        if (!coverPending) {
            return;
        }
        coverPending = false;
        hideCover(true);
    }

    /**
     * With a content frame the layer is cropped to it and mapped by computeCropMatrix, falling
     * back to computeTextureMatrix when that returns null; otherwise it is cropped to the top
     * band. Without a valid layer it returns before the mirror step; errors are logged and the
     * mirror is still updated.
     */
    public final void updateCrop() {
        if (contentWidth <= 0 || contentHeight <= 0) return;
        Object result;
        try {
            SurfaceControl control = getBlastSurfaceControl(textureView);
            if (!(control != null && control.isValid())) return;
            Rect visualFrame2 = contentFrame;
            SurfaceControl.Transaction setCrop = new SurfaceControl.Transaction().setCrop(control,
                visualFrame2 != null ? visualFrame2 : new Rect(0, cropVisualTop, contentWidth, contentHeight));
            Matrix matrix;
            if (visualFrame2 == null || (matrix = computeCropMatrix(visualFrame2)) == null) {
                matrix = computeTextureMatrix();
            }
            applyMatrix(setCrop, control, matrix);
            setCrop.apply();
            result = Outcome.wrap(UnitValue.INSTANCE);
        } catch (Throwable e) {
            result = Outcome.wrap(ResultUtils.wrapFailure(e));
        }
        Throwable error = Outcome.exceptionOrNull(result);
        if (error != null) {
            Logger.instance.warn("slot_output", "Output band crop unavailable slot=" + slotIndex, error);
        }
        applyMirrorCornerRadius();
    }

    /**
     * Reads the private SurfaceView field by reflection; lookup errors propagate to updateCrop's
     * catch.
     */
    public final SurfaceControl getBlastSurfaceControl(SurfaceView $this$blastSurfaceControl)
            throws IllegalAccessException, NoSuchFieldException {
        Field field = SurfaceView.class.getDeclaredField("mBlastSurfaceControl");
        field.setAccessible(true);
        Object result = field.get($this$blastSurfaceControl);
        return result instanceof SurfaceControl ? (SurfaceControl) result : null;
    }

    /**
     * Returns false when detached, not shown or not visible; otherwise offsets the global visible
     * rect by the root view's screen position.
     */
    public final boolean getScreenBounds(Rect rect) {
        boolean found = false;
        if (isAttachedToWindow() && isShown()) {
            if (!getGlobalVisibleRect(rect)) {
                return false;
            }
            int[] location = new int[2];
            getRootView().getLocationOnScreen(location);
            found = true;
            rect.offset(location[0], location[1]);
        }
        return found;
    }

    /**
     * With a rotated ancestor the surface's width and height are swapped before fitting the frame.
     */
    public final Matrix computeCropMatrix(Rect visualFrame) {
        boolean zeroRotation = getDisplayRotation() == 0;
        Pair actual = zeroRotation ? BitmapPairFactory.pairOf(textureView.getWidth(), textureView.getHeight())
            : BitmapPairFactory.pairOf(textureView.getHeight(), textureView.getWidth());
        int destination = ((Number) actual.getFirst()).intValue();
        int destination2 = ((Number) actual.getSecond()).intValue();
        return RectFitMatrix.fitMatrix(
            visualFrame,
            contentWidth,
            contentHeight,
            cropVisualTop,
            destination,
            destination2,
            zeroRotation);
    }

    /**
     * Sums rotation over all ancestors and normalizes to 0..359: -90 gives 270, 450 gives 90.
     */
    public final int getDisplayRotation() {
        ViewParent parent = getParent();
        float rotation = 0.0f;
        while (parent instanceof View) {
            View parentView = (View) parent;
            rotation += parentView.getRotation();
            ViewParent next = parentView.getParent();
            parent = next;
        }
        return (Math.round(rotation) % 360 + 360) % 360;
    }

    /**
     * Only acts when reportability is true; the surface is rounded only while a bridge is attached
     * and gets radius 0 otherwise. The method is found by reflection and failures are logged.
     */
    public final void applyCornerRadius(SurfaceView $this$applyCornerRadius, boolean reportability) {
        $this$applyCornerRadius.getClass();
        if (reportability) {
            Object result;
            try {
                result = Outcome.wrap(SurfaceView.class.getMethod("setCornerRadius", float.class)
                    .invoke($this$applyCornerRadius, contentInput != null ? cornerRadius() : 0.0f));
            } catch (Throwable e) {
                result = Outcome.wrap(ResultUtils.wrapFailure(e));
            }
            Throwable error = Outcome.exceptionOrNull(result);
            if (error != null) {
                Logger.instance.warn("wide_corners", "Native output corners unavailable slot=" + slotIndex, error);
            }
        }
    }

    /**
     * Flag bit 2 takes reportability from StatusBarPinner's device check; all three calls in this
     * class pass that flag.
     */
    public static void applyCornerRadius$default(DragSlotView slot, SurfaceView view, boolean reportability, int flags, Object ignored) {
        reportability = (flags & 2) != 0 ? StatusBarPinner.instance.isMiui() : reportability;
        slot.applyCornerRadius(view, reportability);
    }

    /**
     * Calls Transaction.setMatrix by reflection with a scratch nine-float array.
     */
    public final void applyMatrix(SurfaceControl.Transaction $this$applyMatrix, SurfaceControl surfaceControl, Matrix mtx)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        SurfaceControl.Transaction.class.getMethod("setMatrix", SurfaceControl.class, Matrix.class, float[].class)
            .invoke($this$applyMatrix, surfaceControl, mtx, new float[9]);
    }

    /**
     * When reportability is true, cuts cropOffset scaled to the bitmap's height: 120 of 2400 on a
     * 1200 px bitmap removes 60 rows. A zero or full-height offset returns the bitmap unchanged.
     */
    public static final Bitmap cropBitmapTop(boolean reportability, DragSlotView slot, Bitmap bitmap) {
        int pixelOffset;
        if (reportability && slot.contentHeight > 0) {
            pixelOffset = slot.cropOffset * bitmap.getHeight() / slot.contentHeight;
        } else {
            pixelOffset = 0;
        }
        if (!(pixelOffset > 0) || !(pixelOffset < bitmap.getHeight())) return bitmap;
        Bitmap cropped = Bitmap.createBitmap(bitmap, 0, pixelOffset, bitmap.getWidth(), bitmap.getHeight() - pixelOffset);
        cropped.getClass();
        if (cropped != bitmap) {
            bitmap.recycle();
        }
        return cropped;
    }

    public final void requestCropUpdate() {
        updateCrop();
    }

    /**
     * At 90 degrees the content is turned and shifted back into view, then scaled so the result
     * fills the original box. Example 1080x2400: corner (1080,0) rotates to (0,1080), shifts to
     * (2400,1080), then scales by (0.45, 2.22) to (1080,2400). Other rotations keep the identity.
     */
    public final Matrix computeTextureMatrix() {
        float width = (float) contentWidth;
        float height = (float) contentHeight;
        Matrix matrix = new Matrix();
        int rotation = getDisplayRotation();
        switch (rotation) {
            case 90:
                matrix.postRotate(90.0f);
                matrix.postTranslate(height, 0.0f);
                break;
            case 270:
                matrix.postRotate(-90.0f);
                matrix.postTranslate(0.0f, width);
                break;
            default:
                break;
        }
        if (!matrix.isIdentity()) {
            matrix.postScale(width / height, height / width);
        }
        return matrix;
    }

    /**
     * A null bitmap keeps the cover image already shown; coverShown blocks every hideCover until
     * clearCover.
     */
    public final void showPausedCover(Bitmap bitmap) {
        removeCallbacks(hideCoverTask);
        coverShown = true;
        if (bitmap != null) {
            coverView.setImageBitmap(bitmap);
            coverView.animate().cancel();
            coverView.setAlpha(1.0f);
            coverView.setVisibility(View.VISIBLE);
        }
        pausedBadgeView.setBackground(appearance.pauseBadge(getResources().getDisplayMetrics().density));
        pausedBadgeView.setVisibility(View.VISIBLE);
        setStateDescription(LocaleHelper.INSTANCE.getStringSafe(getContext(), StringRes.slotPaused));
    }

    /**
     * No-op when the cover is hidden or paused; animated hides fade over 200 ms before the view is
     * set GONE and its image released.
     */
    public final void hideCover(boolean animated) {
        removeCallbacks(hideCoverTask);
        if (!(coverView.getVisibility() == View.VISIBLE)) return;
        if (coverShown) return;
        String simpleName = kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(state.getClass()).getSimpleName();
        Logger.instance.info("slot_cover", "Clearing slot=" + slotIndex + " fade=" + animated + " state=" + simpleName);
        coverView.animate().cancel();
        Runnable finish = () -> hideCover$lambda$20(this);
        if (animated) {
            coverView.animate().alpha(0.0f).setDuration(200L).withEndAction(finish).start();
        } else {
            finish.run();
        }
    }

    /**
     * Ends the paused cover and lets the image fade 600 ms later through hideCoverTask.
     */
    public final void clearCover() {
        if (coverShown) {
            coverShown = false;
            pausedBadgeView.setVisibility(View.GONE);
            setStateDescription(null);
            removeCallbacks(hideCoverTask);
            if (!(coverView.getVisibility() == View.VISIBLE)) return;
            postDelayed(hideCoverTask, 600L);
        }
    }

    public static void hideCover$lambda$20(DragSlotView this$0) {
        this$0.coverView.setVisibility(View.GONE);
        this$0.coverView.setImageBitmap(null);
    }

    /**
     * Truncates toward zero: 14 dp at density 2.625 is 36.75, so 36 px.
     */
    public final int dp(int v) {
        return (int) ((float) v * getResources().getDisplayMetrics().density);
    }

    public final float cornerRadius() {
        return RoundedCornerHelper.INSTANCE.isSquareCorners()
            ? 0.0f
            : (float) dp(14);
    }

    /**
     * Single-line snapshot of state, waiting flag, visibilities, alphas and surface size for log
     * output.
     */
    public final String describeState() {
        SlotState slotState3 = state;
        boolean waiting = waitingForOutput;
        int badgeVisibility = emptyBadgeView.getVisibility();
        float badgeAlpha = emptyBadgeView.getAlpha();
        int contentVisibility = textureView.getVisibility();
        float contentAlpha = textureView.getAlpha();
        int contentW = textureView.getWidth();
        int contentH = textureView.getHeight();
        int coverVisibility = coverView.getVisibility();
        boolean attached = isAttachedToWindow();
        return "view=" + slotState3 + " waiting=" + waiting + " badge=" + badgeVisibility + '/'
            + badgeAlpha + " content=" + contentVisibility + '/' + contentAlpha + ' '
            + contentW + 'x' + contentH
            + " cover=" + coverVisibility + " attached=" + attached;
    }

    /**
     * Callbacks from this view to its owner. The Boolean methods grant drags and drops or report
     * whether a drop or touch was handled.
     */
    public interface SlotListener {
        boolean canDrop(SlotTaskDrag item);
        boolean canStartDrag(SlotTaskDrag item);
        void onDragBegan();
        boolean onDragStarted(DragSlotView slot, SlotTaskDrag item);
        void onDragCancelled();
        void onDragEntered(int slotIndex);
        void onDragExited(int slotIndex);
        void onDropResult(boolean accepted);
        boolean onEventDropped(int slotIndex, DragEvent event);
        boolean onIntentDropped(int slotIndex, Intent intent);
        boolean onItemDropped(int slotIndex, SlotTaskDrag item);
        void onSlotClicked(int slotIndex);
        boolean onTouched(View v, MotionEvent event);
    }
}
