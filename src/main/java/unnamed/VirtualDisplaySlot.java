/*
 * Ties one layout slot's SurfaceView to a VirtualDisplay that renders into the view's surface.
 * Surface callbacks, layout changes and state changes lead into rebind. When no display exists,
 * rebind queues creation on a shared background thread, and the result comes back to the
 * main-thread handler. It is kept only if the epoch counter has not moved on. When a display
 * exists, rebind swaps its surface or resizes it instead. The active, parked, suspended, paused
 * and holding flags decide when output may be attached, and park, pause, hold and suspend detach
 * the real surface, sometimes onto an ImageReader placeholder, without destroying the display.
 * Intents and capture actions wait in pending fields until a display and bound surface exist; a
 * task layer can be mirrored into the view, and PixelCopy samplers judge whether the output shows
 * anything.
 */
package unnamed;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.AttachedSurfaceControl;
import android.view.Display;
import android.view.MotionEvent;
import android.view.PixelCopy;
import android.view.Surface;
import android.view.SurfaceControl;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Binds one layout slot's SurfaceView to a VirtualDisplay: creates, resizes, parks, pauses,
 * holds and releases the display output, and can mirror a task's layer into the slot.
 */
public final class VirtualDisplaySlot implements SurfaceHolder.Callback {
    /**
     * Events the slot reports: onSlotFailed when background creation yields a failure, onReleased
     * from both release and park (the display id may be null when no display existed), and
     * onDisplayBound when a created display is installed or a parked one comes back through
     * activate.
     */
    public interface SlotListener {
        void onSlotFailed(int slotIndex, String reason);

        void onReleased(int slotIndex, Integer displayId, String reason);

        void onDisplayBound(int slotIndex, int displayId);
    }

    public static final Companion companion = new Companion(null);
    /**
     * Shared by every slot, so display creations from all slots run one at a time, off the main
     * thread, in submission order.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor(
            VirtualDisplaySlot::createExecutorThread);

    public final int slotIndex;
    public final DragSlotView textureHost;
    public final Context context;
    public final Handler handler;

    /**
     * Builds the VirtualDisplay in createDisplay; used only on the executor thread there.
     */
    public final DisplayFactory frameRateHelper;
    /**
     * Shows the inset view on the slot's display with a status bar inset taken from the layout;
     * removed again in release.
     */
    public final StatusInsetOverlay displayRouter;
    /**
     * Injects back keys and touch events into the display by id; see sendBack and DispatchTouch.
     */
    public final InputInjector inputBridge;
    /**
     * Routes touches from the view to DispatchTouch once setContentInput(true) hands it to the
     * host view.
     */
    public final ContentInput inputDispatcher;

    public SlotListener listener;
    /**
     * Bounds the current display was created with or last resized to; rebind compares the layout
     * size against it to decide on resize, and release sets it back to null.
     */
    public Bounds geometry;
    /**
     * Frame size of the surface last attached; surfaceChanged forces a rebind when the new size
     * differs from boundWidth by boundHeight.
     */
    public int boundWidth;
    public int boundHeight;
    /**
     * Surface the display currently renders into, or null while detached by park, pause or
     * surfaceDestroyed; requestOutput treats a match with the holder's surface as ready output.
     */
    public Surface boundSurface;
    public VirtualDisplay virtualDisplay;
    /**
     * Incremented by queueCreate, release and setSuspended(true); a creation result is applied
     * only when the value it captured still equals this counter.
     */
    public int epoch;
    /**
     * True while a creation runs on the executor; blocks a second queueCreate and makes park
     * release instead of parking.
     */
    public boolean createQueued;
    public boolean active;
    /**
     * Display kept alive with no output while the workspace is hidden; getDisplayId reports null
     * in this state and parkedExpiryRunnable releases it after 60 seconds.
     */
    public boolean parked;
    public boolean suspended;
    /**
     * Uptime in milliseconds when pause succeeded; resume only logs the elapsed time from it.
     */
    public long pausedAt;
    public int generation = 1;
    /**
     * Task the slot should mirror; pause clears only the layer, so resume and surfaceChanged can
     * rebuild it from this id.
     */
    public Integer mirrorTaskId;
    public SurfaceControl mirrorLayer;
    /**
     * Intent waiting for a display; only the latest is kept, and it is launched from
     * onDisplayCreated or when suspension ends.
     */
    public Intent pendingIntent;
    /**
     * Action waiting for bound output; run by rebind, onDisplayCreated, resume, or by
     * expiryRunnable after 600 ms.
     */
    public Action pendingCapture;
    public final Runnable expiryRunnable = () -> onBindTimeout(this);
    public PowerManager.WakeLock wakeLock;
    public boolean paused;
    /**
     * True while the display renders into the placeholder reader for a window exchange; rebind and
     * rebindOutput leave the surface alone while it is set.
     */
    public boolean holding;
    /**
     * Reader whose surface serves as a stand-by output; at most one exists, since
     * createPlaceholderSurface closes the old one first.
     */
    public ImageReader placeholderReader;
    public WorkspaceLayoutProfile slotLayout;
    public final Runnable parkedExpiryRunnable = () -> expireParked(this);

    /**
     * The host view is built from the passed context, while helpers get the application context
     * when there is one. The handler uses the main looper, so every posted callback and PixelCopy
     * result runs there.
     */
    public VirtualDisplaySlot(Context context, int slotIndex) {
        context.getClass();
        this.slotIndex = slotIndex;
        this.textureHost = new DragSlotView(context, slotIndex);
        Context applicationContext = context.getApplicationContext();
        if (applicationContext != null) {
            context = applicationContext;
        }
        this.context = context;
        this.frameRateHelper = new DisplayFactory(context);
        this.displayRouter = new StatusInsetOverlay(context, slotIndex);
        this.handler = new Handler(Looper.getMainLooper());
        this.inputBridge = new InputInjector(context);
        // Only the touch lambda and slot index are given meaning here; the other arguments are
        // passed as given.
        this.inputDispatcher = new ContentInput(
                slotIndex,
                null,
                null,
                event -> DispatchTouch(this, (MotionEvent) event),
                6,
                null);
        // Registering last means surface events start driving rebind only after all fields are
        // set.
        textureHost.getTextureView().getHolder().addCallback(this);
    }

    /**
     * An equal layout is ignored. Otherwise the inset overlay is updated on the current display
     * (slot 6 gets zero, other slots the layout's status bar total), and a non-forced rebind
     * pushes the new size to the view, holder and display.
     */
    public final void setLayout(WorkspaceLayoutProfile layout) {
        layout.getClass();
        if (Equality.areEqual(this.slotLayout, layout)) return;
        this.slotLayout = layout;
        VirtualDisplay virtualDisplay = this.virtualDisplay;
        displayRouter.showOnDisplay(virtualDisplay != null ? virtualDisplay.getDisplay() : null,
                slotIndex == 6 ? 0 : layout.statusBarTotal());
        SurfaceHolder holder = textureHost.getTextureView().getHolder();
        holder.getClass();
        rebindDefault(this, holder, false, 2, null);
    }

    /**
     * Requires setLayout to have run; with no layout it calls Requirements.fail.
     */
    public final WorkspaceLayoutProfile.Source getDisplayFrame() {
        WorkspaceLayoutProfile slotLayout = this.slotLayout;
        if (slotLayout != null) {
            return slotLayout.sourceFor(slotIndex);
        }
        Requirements.fail("Required value was null.");
        return null;
    }

    public final DragSlotView getTextureHost() {
        return textureHost;
    }

    public final Bounds getGeometry() {
        return geometry;
    }

    public final void setListener(SlotListener listener) {
        listener.getClass();
        this.listener = listener;
    }

    /**
     * Reports null while parked even though the display still exists, which stops sendBack and
     * DispatchTouch from reaching a hidden display.
     */
    public final Integer getDisplayId() {
        Display d;
        if (parked) return null;
        VirtualDisplay vd = virtualDisplay;
        if (vd == null || (d = vd.getDisplay()) == null) return null;
        return d.getDisplayId();
    }

    public final Float getRefreshRate() {
        Display d;
        VirtualDisplay vd = virtualDisplay;
        if (vd == null || (d = vd.getDisplay()) == null) return null;
        return d.getRefreshRate();
    }

    public final boolean getPaused() {
        return paused;
    }

    /**
     * Creation starts only when the slot is active, not suspended, has no display and no creation
     * in flight, and the surface is valid. The incremented epoch is captured: if epoch goes 4 to 5
     * here and release then makes it 6, the result tagged 5 is released on arrival instead of
     * installed.
     */
    public final void queueCreate(final Surface surface, final Bounds geometry) {
        if (!active || suspended || virtualDisplay != null || createQueued || !surface.isValid())
            return;
        this.geometry = geometry;
        createQueued = true;
        final int gen = ++epoch;
        executor.execute(() -> createDisplay(this, geometry, surface, gen));
    }

    /**
     * Suspending detaches output but keeps the display; bumping epoch and clearing createQueued
     * drops any creation in flight, and the hold flag is reset without touching mirror state.
     * Resuming reattaches the holder's surface unless paused, then rebinds and launches a pending
     * intent.
     */
    public final void setSuspended(boolean suspended) {
        if (suspended) {
            inputDispatcher.clear();
            this.suspended = true;
            ++epoch;
            createQueued = false;
            holding = false;
            Object outcome;
            try {
                VirtualDisplay virtualDisplay = this.virtualDisplay;
                UnitValue unit = null;
                if (virtualDisplay != null) {
                    virtualDisplay.setSurface(null);
                    unit = UnitValue.INSTANCE;
                }
                outcome = Outcome.wrap(unit);
            } catch (Throwable th) {
                outcome = Outcome.wrap(ResultUtils.wrapFailure(th));
            }
            // A failure to detach is only logged; the placeholder and wake lock are still torn
            // down.
            Throwable error = Outcome.exceptionOrNull(outcome);
            if (error != null) {
                Logger.instance.warn("virtual_display", "Unable to suspend output slot=" + slotIndex, error);
            }
            releasePlaceholder();
            setWakeLock(false);
            return;
        }
        // Calling with false on a slot that is not suspended changes nothing.
        if (this.suspended) {
            if (!paused) {
                VirtualDisplay virtualDisplay2 = this.virtualDisplay;
                if (virtualDisplay2 != null) {
                    Surface surface = textureHost.getTextureView().getHolder().getSurface();
                    if (!surface.isValid()) surface = null;
                    // With no valid surface the method returns while suspended stays true, so a
                    // later call with false retries the whole resume.
                    if (surface == null) return;
                    boundSurface = surface;
                    if (!surface.isValid()) {
                        Checks.check("Slot ", slotIndex, " output Surface is invalid");
                        return;
                    }
                    virtualDisplay2.setSurface(surface);
                    setWakeLock(true);
                }
            }
            this.suspended = false;
            SurfaceHolder holder = textureHost.getTextureView().getHolder();
            holder.getClass();
            // Rebind runs after suspended is cleared, because rebind returns early while it is
            // set.
            rebindDefault(this, holder, false, 2, null);
            VirtualDisplay virtualDisplay3 = this.virtualDisplay;
            if (virtualDisplay3 == null) return;
            Display display = virtualDisplay3.getDisplay();
            if (display == null) return;
            int displayId = display.getDisplayId();
            Intent intent = pendingIntent;
            if (intent != null) {
                pendingIntent = null;
                // The launch result is dropped here; launchOnDisplay already logs a failure and
                // shows the waiting state.
                Outcome.wrap(launchOnDisplay(intent, displayId));
            }
        }
    }

    /**
     * Resumes a paused slot first. When suspended or without a display, the intent is copied into
     * pendingIntent, replacing any earlier one, the view shows waiting and success is returned;
     * the launch happens later in onDisplayCreated or setSuspended(false).
     */
    public final Object launchIntent(Intent intent) {
        Integer displayId;
        intent.getClass();
        resume("launch");
        VirtualDisplay vd = virtualDisplay;
        Display display = vd != null ? vd.getDisplay() : null;
        if (display != null) {
            displayId = display.getDisplayId();
        } else {
            displayId = null;
        }
        if (suspended || displayId == null) {
            pendingIntent = new Intent(intent);
            textureHost.setWaiting();
            return Outcome.wrap(UnitValue.INSTANCE);
        } else {
            return launchOnDisplay(intent, displayId);
        }
    }

    /**
     * Clears parked and cancels its expiry, then rebinds. For a slot coming back from park, the
     * display id is captured now and handed to rebindOnDisplay through requestOutput, so the wake
     * lock and onDisplayBound follow once output is bound or the 600 ms timeout fires, and only if
     * the same display is still installed.
     */
    public final void activate() {
        active = true;
        boolean wasParked = this.parked;
        this.parked = false;
        handler.removeCallbacks(parkedExpiryRunnable);
        SurfaceHolder holder = textureHost.getTextureView().getHolder();
        holder.getClass();
        rebindDefault(this, holder, false, 2, null);
        if (!wasParked) return;
        VirtualDisplay virtualDisplay = this.virtualDisplay;
        if (virtualDisplay == null) return;
        Display display = virtualDisplay.getDisplay();
        if (display == null) return;
        int displayId = display.getDisplayId();
        requestOutput(() -> rebindOnDisplay(this, displayId));
    }

    /**
     * Full teardown. Bumping epoch discards any creation in flight, and the display id is read
     * before the display goes so the listener can still report it.
     */
    public final void release(String reason) {
        epoch++;
        createQueued = false;
        handler.removeCallbacks(expiryRunnable);
        pendingCapture = null;
        VirtualDisplay virtualDisplay = this.virtualDisplay;
        Integer displayId = null;
        Display display = virtualDisplay != null ? virtualDisplay.getDisplay() : null;
        if (display != null) {
            displayId = display.getDisplayId();
        }
        paused = false;
        holding = false;
        textureHost.clearCover();
        try {
            VirtualDisplay virtualDisplay2 = this.virtualDisplay;
            UnitValue unit = null;
            if (virtualDisplay2 != null) {
                virtualDisplay2.setSurface(null);
                unit = UnitValue.INSTANCE;
            }
            // A detach failure is swallowed so the rest of the teardown still runs.
            Outcome.wrap(unit);
        } catch (Throwable th) {
            Outcome.wrap(ResultUtils.wrapFailure(th));
        }
        releasePlaceholder();
        setWakeLock(false);
        stopMirror();
        displayRouter.removeInsetView();
        // The display is released only after output, placeholder, wake lock, mirror and inset view
        // are detached from it.
        VirtualDisplay virtualDisplay3 = this.virtualDisplay;
        if (virtualDisplay3 != null) virtualDisplay3.release();
        this.virtualDisplay = null;
        this.geometry = null;
        this.boundSurface = null;
        textureHost.setWaiting();
        Logger.instance.info("virtual_display",
                "Released slot=" + slotIndex + " generation=" + generation + " reason=" + reason);
        SlotListener slotListener = listener;
        if (slotListener != null) {
            slotListener.onReleased(slotIndex, displayId, reason);
        }
    }

    /**
     * Hides the slot but keeps its display for up to 60 seconds. Pause, hold, mirror, pending
     * intent and input are cleared first. With no display yet, or a creation in flight, there is
     * nothing to keep, so the slot is released instead, which also discards the in-flight result.
     */
    public final void park() {
        stopMirror();
        inputDispatcher.clear();
        active = false;
        suspended = false;
        pendingIntent = null;
        paused = false;
        holding = false;
        textureHost.clearCover();
        VirtualDisplay vd = virtualDisplay;
        if (vd == null || createQueued) {
            release("workspace hidden");
            return;
        }
        handler.removeCallbacks(expiryRunnable);
        pendingCapture = null;
        try {
            vd.setSurface(null);
            Outcome.wrap(UnitValue.INSTANCE);
        } catch (Throwable th) {
            Outcome.wrap(ResultUtils.wrapFailure(th));
        }
        releasePlaceholder();
        boundSurface = null;
        setWakeLock(false);
        parked = true;
        textureHost.setWaiting();
        // Calling activate within this window cancels the expiry and reuses the display; otherwise
        // expireParked releases it.
        handler.postDelayed(parkedExpiryRunnable, 60000L);
        Logger.instance.info("virtual_display",
                "Parked slot=" + slotIndex + " displayId=" + vd.getDisplay().getDisplayId());
        SlotListener slotListener = listener;
        if (slotListener != null) {
            // The listener gets the same release event as a real release, though the display id it
            // receives stays valid while parked.
            slotListener.onReleased(slotIndex, vd.getDisplay().getDisplayId(), "workspace hidden");
        }
    }

    /**
     * Shows the cover bitmap, then detaches output so the display stops rendering into the view.
     * Refuses when already paused, inactive, suspended, parked, without a display or with a
     * capture pending. If detaching fails the cover is removed again and false is returned.
     */
    public final boolean pause(Bitmap cover) {
        VirtualDisplay vd = virtualDisplay;
        if (paused || !active || suspended || parked || vd == null || pendingCapture != null) {
            return false;
        }
        textureHost.showPausedCover(cover);
        Object outcome;
        try {
            vd.setSurface(null);
            outcome = Outcome.wrap(UnitValue.INSTANCE);
        } catch (Throwable th) {
            outcome = Outcome.wrap(ResultUtils.wrapFailure(th));
        }
        Throwable error = Outcome.exceptionOrNull(outcome);
        if (error != null) {
            textureHost.clearCover();
            Logger.instance.warn("slot_pause", "Pause failed slot=" + slotIndex, error);
            return false;
        }
        releasePlaceholder();
        boundSurface = null;
        setWakeLock(false);
        // Only the mirror layer is removed; mirrorTaskId stays so resume can rebuild it.
        clearMirror();
        paused = true;
        setFrameRateVote(false);
        pausedAt = SystemClock.uptimeMillis();
        Logger.instance.info("slot_pause",
                "Paused slot=" + slotIndex + " displayId=" + vd.getDisplay().getDisplayId() + " displayState="
                + vd.getDisplay().getState() + " cover="
                + (cover != null ? cover.getWidth() + "x" + cover.getHeight() : null));
        return true;
    }

    /**
     * Does nothing unless paused. The holder's surface is reattached only when a display exists,
     * the slot is active, not suspended and the surface is valid; otherwise paused is still
     * cleared and the cover removed, so a later rebind attaches output.
     */
    public final void resume(String reason) {
        reason.getClass();
        if (!paused) {
            return;
        }
        paused = false;
        setFrameRateVote(true);
        VirtualDisplay virtualDisplay = this.virtualDisplay;
        Surface surface = textureHost.getTextureView().getHolder().getSurface();
        if (!surface.isValid()) {
            surface = null;
        }
        if (virtualDisplay != null && active && !suspended && surface != null) {
            Object outcome;
            try {
                virtualDisplay.setSurface(surface);
                outcome = Outcome.wrap(UnitValue.INSTANCE);
            } catch (Throwable th) {
                outcome = Outcome.wrap(ResultUtils.wrapFailure(th));
            }
            if (Outcome.isSuccess(outcome)) {
                boundSurface = surface;
                boundWidth = textureHost.getTextureView().getHolder().getSurfaceFrame().width();
                boundHeight = textureHost.getTextureView().getHolder().getSurfaceFrame().height();
                setWakeLock(true);
            }
            Throwable error = Outcome.exceptionOrNull(outcome);
            if (error != null) {
                Logger.instance.warn("slot_pause", "Output reconnect failed slot=" + slotIndex, error);
            }
        }
        // The cover goes even if reattaching failed, so the view shows whatever the holder surface
        // holds.
        textureHost.clearCover();
        if (mirrorTaskId != null) {
            applyMirror();
        }
        long pausedMs = SystemClock.uptimeMillis() - pausedAt;
        Integer displayState = null;
        if (virtualDisplay != null) {
            Display display = virtualDisplay.getDisplay();
            if (display != null) {
                displayState = display.getState();
            }
        }
        Logger.instance.info("slot_pause", "Resumed slot=" + slotIndex + " reason=" + reason + " pausedMs="
                + pausedMs + " displayState=" + displayState);
        // The pending capture runs only when output is bound; otherwise it keeps waiting for
        // rebind or its timeout.
        if (boundSurface != null) {
            runPendingCapture();
        }
    }

    /**
     * The task id is stored even when applyMirror fails, so later surface changes and resume retry
     * the mirror.
     */
    public final boolean mirrorTask(int taskId) {
        mirrorTaskId = taskId;
        return applyMirror();
    }

    public final void stopMirror() {
        mirrorTaskId = null;
        clearMirror();
    }

    /**
     * True only when this task is the requested one and its mirror layer still exists and is
     * valid.
     */
    public final boolean isMirroring(int taskId) {
        Integer num = mirrorTaskId;
        if (num != null && num.intValue() == taskId) {
            SurfaceControl mirrorLayer = this.mirrorLayer;
            if (mirrorLayer != null && mirrorLayer.isValid()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Moves display output onto a placeholder ImageReader so the view's surface is free during a
     * window exchange while the display keeps rendering. Refuses under the same conditions as
     * pause and when already holding. If attaching fails the placeholder is closed and false
     * returned.
     */
    public final boolean holdOutput() {
        VirtualDisplay virtualDisplay = this.virtualDisplay;
        if (virtualDisplay == null) {
            return false;
        }
        if (holding || paused || !active || suspended || parked || pendingCapture != null) {
            return false;
        }
        Surface surface = createPlaceholderSurface();
        if (surface == null) return false;
        Object outcome;
        try {
            virtualDisplay.setSurface(surface);
            outcome = Outcome.wrap(UnitValue.INSTANCE);
        } catch (Throwable th) {
            outcome = Outcome.wrap(ResultUtils.wrapFailure(th));
        }
        Throwable error = Outcome.exceptionOrNull(outcome);
        if (error != null) {
            releasePlaceholder();
            Logger.instance.warn("slot_output", "Output hold failed slot=" + slotIndex, error);
            return false;
        }
        holding = true;
        // The frame rate vote is dropped while output is held; releaseOutputHold restores it
        // unless paused.
        setFrameRateVote(false);
        Logger.instance.info("slot_output", "Held slot=" + slotIndex
                + " output for a window exchange displayId=" + virtualDisplay.getDisplay().getDisplayId());
        return true;
    }

    /**
     * Does nothing unless holding. The placeholder is closed before the holder surface is
     * reattached. Reattaching is skipped while paused, leaving it to resume, and the wake lock is
     * left as it is.
     */
    public final void releaseOutputHold(String reason) {
        reason.getClass();
        if (!holding) return;
        holding = false;
        releasePlaceholder();
        setFrameRateVote(!paused);
        VirtualDisplay virtualDisplay = this.virtualDisplay;
        Surface surface = textureHost.getTextureView().getHolder().getSurface();
        if (!surface.isValid()) {
            surface = null;
        }
        if (virtualDisplay != null && active && !suspended && !paused && surface != null) {
            Object outcome;
            try {
                virtualDisplay.setSurface(surface);
                outcome = Outcome.wrap(UnitValue.INSTANCE);
            } catch (Throwable th) {
                outcome = Outcome.wrap(ResultUtils.wrapFailure(th));
            }
            if (Outcome.isSuccess(outcome)) {
                boundSurface = surface;
                boundWidth = textureHost.getTextureView().getHolder().getSurfaceFrame().width();
                boundHeight = textureHost.getTextureView().getHolder().getSurfaceFrame().height();
            }
            Throwable error = Outcome.exceptionOrNull(outcome);
            if (error != null) {
                Logger.instance.warn("slot_output", "Output hold release failed slot=" + slotIndex, error);
            }
        }
        Logger.instance.info("slot_output", "Released slot=" + slotIndex + " output hold reason=" + reason);
    }

    /**
     * Any existing lock is released and dropped first, so calling with true replaces the lock and
     * calling with false only releases. A new lock needs a display; it comes from a newWakeLock
     * overload with an extra int for the display id, found by reflection, with the flag value
     * passed as given.
     */
    public final void setWakeLock(boolean held) {
        PowerManager.WakeLock wakeLock = this.wakeLock;
        if (wakeLock != null) {
            Object outcome;
            try {
                if (wakeLock.isHeld()) wakeLock.release();
                outcome = Outcome.wrap(UnitValue.INSTANCE);
            } catch (Throwable th) {
                outcome = Outcome.wrap(ResultUtils.wrapFailure(th));
            }
            Outcome.wrap(outcome);
        }
        this.wakeLock = null;
        if (!held) return;
        VirtualDisplay virtualDisplay = this.virtualDisplay;
        Display display = virtualDisplay != null ? virtualDisplay.getDisplay() : null;
        if (display == null) return;
        int displayId = display.getDisplayId();
        Object outcome;
        try {
            Object systemService = context.getSystemService(PowerManager.class);
            if (systemService == null) {
                throw new IllegalStateException("Required value was null.");
            }
            PowerManager powerManager = (PowerManager) systemService;
            Object created = powerManager.getClass()
                    .getMethod("newWakeLock", int.class, String.class, int.class)
                    .invoke(powerManager, 268435466, "NeXtep:slot" + slotIndex, displayId);
            created.getClass();
            PowerManager.WakeLock lock = (PowerManager.WakeLock) created;
            // Without reference counting a single release frees the lock, matching the single
            // acquire here.
            lock.setReferenceCounted(false);
            lock.acquire();
            outcome = Outcome.wrap(lock);
        } catch (Throwable th) {
            outcome = Outcome.wrap(ResultUtils.wrapFailure(th));
        }
        Throwable error = Outcome.exceptionOrNull(outcome);
        if (error != null) {
            Logger.instance.warn("virtual_display",
                    "Display wake lock failed slot=" + slotIndex + " displayId=" + displayId, error);
        }
        // On any failure the field stays null, so a later call simply tries again.
        this.wakeLock = (PowerManager.WakeLock) (!Outcome.isFailure(outcome) ? outcome : null);
    }

    /**
     * The timeout is cancelled and the field cleared before invoking, so a capture that calls
     * requestOutput can queue a new action without it being wiped.
     */
    public final void runPendingCapture() {
        handler.removeCallbacks(expiryRunnable);
        Action capture = pendingCapture;
        if (capture == null) return;
        pendingCapture = null;
        capture.invoke();
    }

    /**
     * Resumes the slot first, then replaces any earlier pending capture, which is dropped without
     * running. The action runs at once when the display's bound surface is the holder's valid
     * surface; otherwise it waits for rebind, onDisplayCreated or resume, and after 600 ms
     * expiryRunnable runs it regardless.
     */
    public final void requestOutput(Action capture) {
        capture.getClass();
        resume("output requested");
        handler.removeCallbacks(expiryRunnable);
        pendingCapture = null;
        Surface surface = textureHost.getTextureView().getHolder().getSurface();
        if (virtualDisplay != null && boundSurface == surface && surface.isValid()) {
            capture.invoke();
            return;
        }
        pendingCapture = capture;
        handler.postDelayed(expiryRunnable, 600L);
    }

    public final boolean getSuspended() {
        return suspended;
    }

    /**
     * Passing null to the host view detaches the dispatcher, so touches are no longer injected.
     */
    public final void setContentInput(boolean enabled) {
        textureHost.setContentInput$app(enabled ? inputDispatcher : null);
    }

    /**
     * Needs an active, unsuspended slot whose display id is known and positive; a parked slot
     * reports null and is refused. An injection error is logged and turns into false.
     */
    public final boolean sendBack() {
        Integer displayId = getDisplayId();
        if (!active || suspended || displayId == null || displayId.intValue() <= 0) return false;
        Object outcome;
        try {
            outcome = Outcome.wrap(inputBridge.injectKeyDownAndUp(displayId));
        } catch (Throwable th) {
            outcome = Outcome.wrap(ResultUtils.wrapFailure(th));
        }
        Throwable error = Outcome.exceptionOrNull(outcome);
        if (error != null) {
            Logger.instance.warn("wide_back", "Back key unavailable", error);
        }
        return (Boolean) (Outcome.isFailure(outcome) ? Boolean.FALSE : outcome);
    }

    /**
     * Only samples live output: a display must exist and the slot must be active, unsuspended and
     * not paused; the summary string is passed to handleEmptied.
     */
    public final void checkContent() {
        if (virtualDisplay != null && active && !suspended && !paused) {
            sampleContrast(value -> handleEmptied(this, (String) value));
        }
    }

    /**
     * Collects slot flags, wake lock state, the mirror as "taskId:layerValid", host state, runtime
     * id and visible windows into one diagnostic string; the displayId argument goes to the probe
     * unchanged.
     */
    public final String describe(Integer displayId) {
        FrameProbe frameProbe = FrameProbe.instance;
        Context context = this.context;
        int index = slotIndex;
        VirtualDisplay virtualDisplay = this.virtualDisplay;
        String mirror = null;
        Display display = virtualDisplay != null ? virtualDisplay.getDisplay() : null;
        SurfaceView textureView = textureHost.getTextureView();
        boolean active = this.active;
        boolean parked = this.parked;
        boolean suspended = this.suspended;
        boolean paused = this.paused;
        PowerManager.WakeLock wakeLock = this.wakeLock;
        Boolean awake = wakeLock != null ? Boolean.valueOf(wakeLock.isHeld()) : null;
        Integer taskId = mirrorTaskId;
        if (taskId != null) {
            int taskIdValue = taskId.intValue();
            SurfaceControl mirrorLayer = this.mirrorLayer;
            mirror = taskIdValue + ":" + (mirrorLayer != null && mirrorLayer.isValid());
        }
        String hostState = textureHost.describeState();
        String runtime = Logger.instance.processInstanceId();
        String windows = StatusBarPinner.instance.dumpVisibleWindows();
        return frameProbe.describeSlotSafe(context, index, display, displayId, textureView,
                "active=" + active + " parked=" + parked + " suspended=" + suspended + " paused=" + paused
                + " awake=" + awake + " mirror=" + mirror + " " + hostState + " runtime=" + runtime
                + " windows=[" + windows + "]");
    }

    /**
     * Logs frame probe data for a task: display id and refresh rate, the refresh rate of display
     * 0, and mirror state, then samples the task's leash at scale 0.1 against frames from the
     * slot's window. With no root surface or no leash it only logs and returns without invoking
     * done; any other error is logged.
     */
    public final void checkReady(int taskId, String label, Action done) {
        label.getClass();
        VirtualDisplay virtualDisplay = this.virtualDisplay;
        Display display = virtualDisplay != null ? virtualDisplay.getDisplay() : null;
        DisplayManager displayManager = context.getSystemService(DisplayManager.class);
        Display screen = displayManager != null ? displayManager.getDisplay(0) : null;
        Integer displayId = display != null ? Integer.valueOf(display.getDisplayId()) : null;
        Float refreshRate = display != null ? Float.valueOf(display.getRefreshRate()) : null;
        Float screenRefreshRate = screen != null ? Float.valueOf(screen.getRefreshRate()) : null;
        boolean mirroring = isMirroring(taskId);
        String str = label + " task=" + taskId + " display=" + displayId + " hz=" + refreshRate
                + " screenHz=" + screenRefreshRate + " mirror=" + mirroring;
        Object outcome;
        try {
            Action frameSource = createFrameSource(0.1F);
            if (frameSource == null) {
                Logger.instance.info("frame_probe", str.concat(" pane=no window"));
                return;
            }
            SurfaceControl leash = TaskSurfaceController.instance.getLeash(taskId);
            if (leash == null) {
                Logger.instance.info("frame_probe", str.concat(" app=no leash"));
                return;
            }
            Bounds bounds = geometry;
            // The capture region is the display geometry from the origin, or null when no geometry
            // is known yet.
            Rect rect = bounds != null ? new Rect(0, 0, bounds.width(), bounds.height()) : null;
            FrameProbe.startSamplingDefault(FrameProbe.instance, str, () -> captureLeashFrame(leash, rect),
                    frameSource, 0, 0L, done, 24, null);
            outcome = Outcome.wrap(UnitValue.INSTANCE);
        } catch (Throwable th) {
            outcome = Outcome.wrap(ResultUtils.wrapFailure(th));
        }
        Throwable error = Outcome.exceptionOrNull(outcome);
        if (error != null) {
            Logger.instance.warn("frame_probe", str.concat(" failed"), error);
        }
    }

    /**
     * Always applies the layout size to the view and holder first, even when inactive, so the view
     * is sized before a surface exists. Then, for an active, unsuspended slot: without a display a
     * valid surface starts creation; with one the surface is swapped when needed and the display
     * resized when its bounds differ.
     */
    public final void rebind(SurfaceHolder holder, boolean force) {
        WorkspaceLayoutProfile slotLayout = this.slotLayout;
        if (slotLayout == null) return;
        Bounds bounds = slotLayout.sizeFor(slotIndex);
        textureHost.setContentSize(bounds.width(), bounds.height(), slotLayout.insetFor(slotIndex));
        holder.setFixedSize(bounds.width(), bounds.height());
        if (!active || suspended) return;
        Surface surface = holder.getSurface();
        if (!surface.isValid()) {
            surface = null;
        }
        VirtualDisplay virtualDisplay = this.virtualDisplay;
        if (virtualDisplay == null) {
            if (surface != null) {
                queueCreate(surface, bounds);
            }
            return;
        }
        // The swap happens when not paused or holding and either forced or a different surface;
        // for example surfaceChanged with an unchanged size passes false, and the same surface
        // leaves the display untouched.
        if (surface != null && !paused && !holding && (force || boundSurface != surface)) {
            virtualDisplay.setSurface(surface);
            releasePlaceholder();
            boundSurface = surface;
            boundWidth = holder.getSurfaceFrame().width();
            boundHeight = holder.getSurfaceFrame().height();
            setWakeLock(true);
            // Newly bound output lets a waiting capture run without its timeout.
            runPendingCapture();
        }
        // Geometry is updated before resizing; on failure release resets it to null anyway.
        if (!Equality.areEqual(bounds, geometry)) {
            geometry = bounds;
            Object outcome;
            try {
                virtualDisplay.resize(bounds.width(), bounds.height(), bounds.densityDpi());
                outcome = Outcome.wrap(UnitValue.INSTANCE);
            } catch (Throwable th) {
                outcome = Outcome.wrap(ResultUtils.wrapFailure(th));
            }
            if (Outcome.isSuccess(outcome)) {
                Logger.instance.info("virtual_display",
                        "Resized slot=" + slotIndex + " generation=" + generation + " geometry=" + bounds);
            }
            Throwable error = Outcome.exceptionOrNull(outcome);
            if (error != null) {
                Logger.instance.error("virtual_display",
                        "Resize/rebind failed slot=" + slotIndex + " generation=" + generation, error);
                // Release clears virtualDisplay and bumps epoch, so the following queueCreate
                // passes its gate and creates a fresh display at the new size.
                release("resize/rebind failed");
                if (surface != null) {
                    queueCreate(surface, bounds);
                }
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder p0) {
        p0.getClass();
        Logger.instance.info("virtual_display",
                "Surface created slot=" + slotIndex + " display=" + getDisplayId());
        rebind(p0, true);
        setFrameRateVote(!paused);
    }

    @Override
    public void surfaceChanged(SurfaceHolder p0, int p1, int p2, int p3) {
        p0.getClass();
        Logger instance = Logger.instance;
        int i = slotIndex;
        Integer displayId = getDisplayId();
        int i2 = boundWidth;
        int i3 = boundHeight;
        instance.info("virtual_display", "Surface changed slot=" + i + " display=" + displayId + " size=" + p2
                + "x" + p3 + " bound=" + i2 + "x" + i3);
        rebind(p0, p2 != boundWidth || p3 != boundHeight);
        if (mirrorTaskId == null) return;
        handler.post(() -> reapplyMirror(this));
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder p0) {
        Surface surface;
        p0.getClass();
        Logger.instance.info("virtual_display",
                "Surface destroyed slot=" + slotIndex + " display=" + getDisplayId());
        // The mirror layer is parented under the view's surface control, so it is dropped here and
        // rebuilt from mirrorTaskId later.
        clearMirror();
        VirtualDisplay virtualDisplay = this.virtualDisplay;
        if (virtualDisplay != null && active && !suspended && !paused) {
            if (!holding) {
                surface = createPlaceholderSurface();
            } else {
                ImageReader imageReader = placeholderReader;
                surface = imageReader != null ? imageReader.getSurface() : null;
            }
        } else {
            surface = null;
        }
        Object outcome;
        try {
            UnitValue unit = null;
            if (virtualDisplay != null) {
                virtualDisplay.setSurface(surface);
                unit = UnitValue.INSTANCE;
            }
            outcome = Outcome.wrap(unit);
        } catch (Throwable th) {
            outcome = Outcome.wrap(ResultUtils.wrapFailure(th));
        }
        Throwable error = Outcome.exceptionOrNull(outcome);
        if (error != null) {
            Logger.instance.warn("virtual_display", "Placeholder output failed slot=" + slotIndex, error);
            try {
                UnitValue unit2 = null;
                if (virtualDisplay != null) {
                    virtualDisplay.setSurface(null);
                    unit2 = UnitValue.INSTANCE;
                }
                Outcome.wrap(unit2);
            } catch (Throwable th2) {
                Outcome.wrap(ResultUtils.wrapFailure(th2));
            }
            releasePlaceholder();
        }
        boundSurface = null;
    }

    /**
     * The field and host reference are cleared before the layer is reparented and released, so a
     * failing transaction leaves no reference behind; errors are swallowed.
     */
    public final void clearMirror() {
        SurfaceControl surfaceControl = mirrorLayer;
        if (surfaceControl == null) return;
        mirrorLayer = null;
        textureHost.setMirrorLayer$app(null);
        try {
            new SurfaceControl.Transaction().reparent(surfaceControl, null).apply();
            surfaceControl.release();
            Outcome.wrap(UnitValue.INSTANCE);
        } catch (Throwable th) {
            Outcome.wrap(ResultUtils.wrapFailure(th));
        }
    }

    /**
     * Close errors are ignored and the field is always cleared, so a fresh reader can be made
     * afterwards.
     */
    public final void releasePlaceholder() {
        ImageReader reader = placeholderReader;
        if (reader != null) {
            Object outcome;
            try {
                reader.close();
                outcome = Outcome.wrap(UnitValue.INSTANCE);
            } catch (Throwable th) {
                outcome = Outcome.wrap(ResultUtils.wrapFailure(th));
            }
            Outcome.wrap(outcome);
        }
        placeholderReader = null;
    }

    /** Re-attaches the output through a placeholder so the display produces a fresh frame. */
    public final void rebindOutput() {
        // Attaching a placeholder and then the real surface makes the display set up its output
        // again; the placeholder is closed right after. If no placeholder can be made, the first
        // call detaches the display briefly instead. Skipped while paused, holding, suspended,
        // inactive or without a valid surface.
        VirtualDisplay virtualDisplay = this.virtualDisplay;
        if (virtualDisplay == null || !active || suspended || paused || holding) return;
        SurfaceHolder holder = textureHost.getTextureView().getHolder();
        Surface surface = holder.getSurface();
        if (!surface.isValid()) {
            surface = null;
        }
        if (surface == null) return;
        Object outcome;
        try {
            virtualDisplay.setSurface(createPlaceholderSurface());
            virtualDisplay.setSurface(surface);
            releasePlaceholder();
            outcome = Outcome.wrap(UnitValue.INSTANCE);
        } catch (Throwable th) {
            outcome = Outcome.wrap(ResultUtils.wrapFailure(th));
        }
        Throwable error = Outcome.exceptionOrNull(outcome);
        if (error != null) {
            Logger.instance.warn("virtual_display", "Output rebind failed slot=" + slotIndex, error);
        }
        if (Outcome.isSuccess(outcome)) {
            boundSurface = surface;
            boundWidth = holder.getSurfaceFrame().width();
            boundHeight = holder.getSurfaceFrame().height();
            Logger.instance.info("virtual_display",
                    "Rebound output slot=" + slotIndex + " size=" + boundWidth + "x" + boundHeight);
        }
    }

    /**
     * Reports false at once when there is no live output. Otherwise a 16x9 copy of the view is
     * requested, and the result code is judged in onFrameSampled on the main handler; if the
     * request throws, the bitmap is recycled and false reported.
     */
    public final void sampleFrame(SampleCallback callback) {
        callback.getClass();
        SurfaceView t = textureHost.getTextureView();
        if (virtualDisplay == null || !active || suspended || paused || !t.getHolder().getSurface().isValid()) {
            callback.complete(Boolean.FALSE);
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);
        bitmap.getClass();
        Object outcome;
        try {
            PixelCopy.request(t, bitmap, value -> onFrameSampled(bitmap, this, callback, value), handler);
            outcome = Outcome.wrap(UnitValue.INSTANCE);
        } catch (Throwable th) {
            outcome = Outcome.wrap(ResultUtils.wrapFailure(th));
        }
        if (Outcome.exceptionOrNull(outcome) != null) {
            bitmap.recycle();
            callback.complete(Boolean.FALSE);
        }
    }

    /**
     * Reports null while a valid mirror layer exists or the surface is invalid. The copy starts
     * below the layout inset, clamped to the frame; an inset of 80 in a 720-high frame copies rows
     * 80 to 720 into a 9x16 bitmap.
     */
    public final void sampleColors(SampleCallback callback) {
        callback.getClass();
        SurfaceView t = textureHost.getTextureView();
        SurfaceControl mirrorLayer = this.mirrorLayer;
        if (mirrorLayer != null && mirrorLayer.isValid() || !t.getHolder().getSurface().isValid()) {
            callback.complete(null);
            return;
        }
        Rect surfaceFrame = t.getHolder().getSurfaceFrame();
        WorkspaceLayoutProfile slotLayout = this.slotLayout;
        int top = slotLayout != null
                ? kotlin.ranges.RangesKt.coerceIn(slotLayout.insetFor(slotIndex), 0, surfaceFrame.height() - 1) : 0;
        Bitmap bitmap = Bitmap.createBitmap(9, 16, Bitmap.Config.ARGB_8888);
        bitmap.getClass();
        Object outcome;
        try {
            PixelCopy.request(t, new Rect(0, top, surfaceFrame.width(), surfaceFrame.height()), bitmap,
                    value -> onColorsSampled(bitmap, callback, value), handler);
            outcome = Outcome.wrap(UnitValue.INSTANCE);
        } catch (Throwable th) {
            outcome = Outcome.wrap(ResultUtils.wrapFailure(th));
        }
        if (Outcome.exceptionOrNull(outcome) != null) {
            bitmap.recycle();
            callback.complete(null);
        }
    }

    /**
     * Reports "no surface" or "copy failed" when no copy can start; otherwise summarizeContrast
     * builds the string on the main handler.
     */
    public final void sampleContrast(SampleCallback callback) {
        SurfaceView t = textureHost.getTextureView();
        if (!t.getHolder().getSurface().isValid()) {
            callback.complete("no surface");
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(9, 16, Bitmap.Config.ARGB_8888);
        bitmap.getClass();
        Object outcome;
        try {
            PixelCopy.request(t, bitmap, value -> summarizeContrast(bitmap, callback, value), handler);
            outcome = Outcome.wrap(UnitValue.INSTANCE);
        } catch (Throwable th) {
            outcome = Outcome.wrap(ResultUtils.wrapFailure(th));
        }
        if (Outcome.exceptionOrNull(outcome) != null) {
            bitmap.recycle();
            callback.complete("copy failed");
        }
    }

    /**
     * Captures the window layer synchronously at scale 0.25 and summarizes it; returns "no
     * window", "none" when nothing comes back, or "capture failed" with the error.
     */
    public final String sampleFrameDescription() {
        Object outcome;
        try {
            Action frameSource = createFrameSource(0.25F);
            if (frameSource == null) {
                return "no window";
            }
            Bitmap bitmap = (Bitmap) frameSource.invoke();
            String summary;
            if (bitmap == null || (summary = FrameProbe.instance.summarizeBitmap(bitmap)) == null) {
                summary = "none";
            }
            outcome = Outcome.wrap(summary);
        } catch (Throwable th) {
            outcome = Outcome.wrap(ResultUtils.wrapFailure(th));
        }
        Throwable error = Outcome.exceptionOrNull(outcome);
        return (String) (error != null ? "capture failed " + error : outcome);
    }

    /**
     * Gets the window's SurfaceControl from the root surface control by reflection and fixes the
     * view's rectangle within the window surface: a view at (100, 50) sized 640x360 gives
     * Rect(100, 50, 740, 410). Returns null when the view has no root surface control.
     */
    public final Action createFrameSource(float scale) throws IllegalAccessException, NoSuchMethodException,
            InvocationTargetException {
        View textureView = textureHost.getTextureView();
        AttachedSurfaceControl rootSurfaceControl = textureView.getRootSurfaceControl();
        if (rootSurfaceControl == null) {
            return null;
        }
        Object objInvoke = rootSurfaceControl.getClass().getMethod("getSurfaceControl").invoke(rootSurfaceControl);
        objInvoke.getClass();
        SurfaceControl surfaceControl = (SurfaceControl) objInvoke;
        int[] location = new int[2];
        textureView.getLocationInSurface(location);
        int left = location[0];
        Rect rect = new Rect(left, location[1], textureView.getWidth() + left, location[1] + textureView.getHeight());
        return () -> captureLayerScaled(surfaceControl, rect, scale);
    }

    /**
     * Counts as blank when there is no valid surface control, no geometry or no captured bitmap;
     * otherwise blank means the probe finds no content in a 0.1-scale capture of the geometry
     * area.
     */
    public final boolean isBlank() {
        SurfaceControl surfaceControl = textureHost.getTextureView().getSurfaceControl();
        if (surfaceControl != null) {
            if (!surfaceControl.isValid()) {
                surfaceControl = null;
            }
            if (surfaceControl != null) {
                Bounds geometry = this.geometry;
                if (geometry == null) {
                    return true;
                }
                Bitmap bitmap = TaskSurfaceController.instance.captureBitmap(surfaceControl,
                        new Rect(0, 0, geometry.width(), geometry.height()), 0.1F);
                if (bitmap == null) {
                    return true;
                }
                return !FrameProbe.instance.hasContent(bitmap);
            }
        }
        return true;
    }

    public final boolean outputShowsContent() {
        return !isBlank();
    }

    /**
     * Closes any earlier reader first, so only one placeholder exists. Its size is the display
     * geometry, or the layout size when no geometry is known; with neither it returns null. The
     * reader allows two images, its format value is passed as given, and onPlaceholderImage drains
     * it.
     */
    public final Surface createPlaceholderSurface() {
        Object outcome;
        try {
            releasePlaceholder();
            Bounds bounds = geometry;
            if (bounds == null) {
                WorkspaceLayoutProfile slotLayout = this.slotLayout;
                bounds = slotLayout != null ? slotLayout.sizeFor(slotIndex) : null;
                if (bounds == null) return null;
            }
            ImageReader reader = ImageReader.newInstance(bounds.width(), bounds.height(), 1, 2);
            reader.setOnImageAvailableListener(imageReader -> onPlaceholderImage(this, imageReader), handler);
            placeholderReader = reader;
            outcome = Outcome.wrap(reader.getSurface());
        } catch (Throwable th) {
            outcome = Outcome.wrap(ResultUtils.wrapFailure(th));
        }
        Throwable error = Outcome.exceptionOrNull(outcome);
        if (error != null) {
            Logger.instance.warn("virtual_display", "Placeholder unavailable slot=" + slotIndex, error);
        }
        // Failures are logged and turned into null, so callers see only a surface or null.
        return (Surface) (!Outcome.isFailure(outcome) ? outcome : null);
    }

    /**
     * Sets the slot's frame rate from DisplayFactory on the view's surface control when visible
     * and clears it otherwise; without a valid surface control it does nothing, and failures are
     * only logged.
     */
    public final void setFrameRateVote(boolean visible) {
        SurfaceControl surfaceControl = textureHost.getTextureView().getSurfaceControl();
        if (surfaceControl == null) return;
        if (!surfaceControl.isValid()) {
            surfaceControl = null;
        }
        if (surfaceControl == null) return;
        Object outcome;
        try {
            SurfaceControl.Transaction transaction = new SurfaceControl.Transaction();
            if (visible) {
                transaction.setFrameRate(surfaceControl, DisplayFactory.companion.frameRateFor(slotIndex), 1, 1);
            } else {
                transaction.clearFrameRate(surfaceControl);
            }
            transaction.apply();
            outcome = Outcome.wrap(UnitValue.INSTANCE);
        } catch (Throwable th) {
            outcome = Outcome.wrap(ResultUtils.wrapFailure(th));
        }
        Throwable error = Outcome.exceptionOrNull(outcome);
        if (error == null) return;
        Logger.instance.warn("virtual_display", "Output frame rate vote failed slot=" + slotIndex, error);
    }

    /**
     * Always removes the previous mirror first, so repeated calls never stack layers. Returns
     * false when no task is set, while paused, or when the view's surface control or the task's
     * leash is missing or invalid. The mirror comes from the static mirrorSurface by reflection
     * and sits at layer 1000 at the origin of the view's surface.
     */
    public final boolean applyMirror() {
        Integer num = mirrorTaskId;
        if (num == null) return false;
        int taskId = num.intValue();
        clearMirror();
        if (paused) return false;
        SurfaceControl surfaceControl = textureHost.getTextureView().getSurfaceControl();
        if (surfaceControl == null) return false;
        if (!surfaceControl.isValid()) {
            surfaceControl = null;
        }
        if (surfaceControl == null) return false;
        SurfaceControl leash = TaskSurfaceController.instance.getLeash(taskId);
        if (leash == null) return false;
        if (!leash.isValid()) leash = null;
        if (leash == null) return false;
        Object outcome;
        try {
            Class[] parameterTypes = {SurfaceControl.class};
            Object objInvoke = SurfaceControl.class.getMethod("mirrorSurface", parameterTypes).invoke(null, leash);
            objInvoke.getClass();
            SurfaceControl mirror = (SurfaceControl) objInvoke;
            new SurfaceControl.Transaction().reparent(mirror, surfaceControl).setLayer(mirror, 1000)
                    .setPosition(mirror, 0.0F, 0.0F).setVisibility(mirror, true).apply();
            this.mirrorLayer = mirror;
            textureHost.setMirrorLayer$app(mirror);
            Logger.instance.info("slot_mirror", "Mirrored slot=" + slotIndex + " taskId=" + taskId);
            outcome = Outcome.wrap(Boolean.TRUE);
        } catch (Throwable th) {
            outcome = Outcome.wrap(ResultUtils.wrapFailure(th));
        }
        Throwable error = Outcome.exceptionOrNull(outcome);
        if (error != null) {
            Logger.instance.warn("slot_mirror", "Mirror failed slot=" + slotIndex + " taskId=" + taskId, error);
        }
        return (Boolean) (Outcome.isFailure(outcome) ? Boolean.FALSE : outcome);
    }

    /**
     * Launches a copy of the intent with FLAG_ACTIVITY_NEW_TASK on the given display. A failed
     * start is thrown by throwOnFailure and caught here; the view then shows waiting and the error
     * is logged. The outcome is returned so callers can inspect it.
     */
    public final Object launchOnDisplay(Intent intent, int displayId) {
        Object outcome;
        try {
            ActivityOptions activityOptions = ActivityOptions.makeBasic();
            activityOptions.setLaunchDisplayId(displayId);
            ActivityLauncher activityLauncher = ActivityLauncher.instance;
            Context context = this.context;
            Intent launchIntent = new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launchIntent.getClass();
            ResultUtils.throwOnFailure(activityLauncher.startActivitySafely(context, launchIntent, activityOptions.toBundle()));
            Logger.instance.info("virtual_display", "Launched slot=" + slotIndex + " displayId=" + displayId
                    + " action=" + intent.getAction());
            outcome = Outcome.wrap(UnitValue.INSTANCE);
        } catch (Throwable th) {
            outcome = Outcome.wrap(ResultUtils.wrapFailure(th));
        }
        Throwable error = Outcome.exceptionOrNull(outcome);
        if (error != null) {
            textureHost.setWaiting();
            Logger.instance.error("virtual_display",
                    "Launch failed slot=" + slotIndex + " displayId=" + displayId, error);
        }
        return outcome;
    }

    /**
     * Injects a touch only for an active, unsuspended slot with a positive display id, which
     * excludes parked slots. Returns the injector's answer, or false when injection throws.
     */
    public static boolean DispatchTouch(VirtualDisplaySlot slot, MotionEvent event) {
        event.getClass();
        Integer displayId = slot.getDisplayId();
        if (slot.active && !slot.suspended && displayId != null && displayId.intValue() > 0) {
            Object outcome;
            try {
                outcome = Outcome.wrap(slot.inputBridge.injectEvent(event, displayId));
            } catch (Throwable th) {
                outcome = Outcome.wrap(ResultUtils.wrapFailure(th));
            }
            Throwable error = Outcome.exceptionOrNull(outcome);
            if (error != null) {
                Logger.instance.warn("wide_input", "Player input unavailable", error);
            }
            return (Boolean) (Outcome.isFailure(outcome) ? Boolean.FALSE : outcome);
        }
        return false;
    }

    /**
     * Only strings starting with "content", which summarizeContrast gives when luma spread exceeds
     * 24, clear the output layer; "flat" and failure strings are just logged.
     */
    public static UnitValue handleEmptied(VirtualDisplaySlot virtualDisplaySlot, String str) {
        str.getClass();
        if (!StringHelpers.startsWith$default(str, "content", false, 2, null)) {
            Logger.instance.info("slot_output", "Emptied slot=" + virtualDisplaySlot.slotIndex + " before=" + str
                    + " alpha=" + virtualDisplaySlot.textureHost.getTextureView().getAlpha());
            return UnitValue.INSTANCE;
        }
        virtualDisplaySlot.textureHost.clearOutputLayer();
        Logger.instance.info("slot_output", "Emptied slot=" + virtualDisplaySlot.slotIndex + " before=" + str
                + " hid layer alpha=" + virtualDisplaySlot.textureHost.getTextureView().getAlpha());
        return UnitValue.INSTANCE;
    }

    /**
     * Runs through requestOutput after activate. The display id is checked again, so if the
     * display was replaced or released in between, neither the wake lock nor the listener is
     * touched.
     */
    public static UnitValue rebindOnDisplay(VirtualDisplaySlot slot, int displayId) {
        Display d;
        if (!slot.active) return UnitValue.INSTANCE;
        VirtualDisplay vd = slot.virtualDisplay;
        if (vd == null || (d = vd.getDisplay()) == null || d.getDisplayId() != displayId) return UnitValue.INSTANCE;
        slot.setWakeLock(true);
        SlotListener l = slot.listener;
        if (l != null) l.onDisplayBound(slot.slotIndex, displayId);
        return UnitValue.INSTANCE;
    }

    /**
     * Checked again when the delay ends because activate may have run; parked is cleared before
     * release runs.
     */
    public static void expireParked(VirtualDisplaySlot slot) {
        if (slot.active || !slot.parked) return;
        slot.parked = false;
        slot.release("parked display expired");
    }

    /**
     * Posted from surfaceChanged, so the task may have been cleared by the time it runs.
     */
    public static void reapplyMirror(VirtualDisplaySlot slot) {
        if (slot.mirrorTaskId == null) return;
        slot.applyMirror();
    }

    /**
     * Runs on the executor; the outcome, with the epoch value captured at queue time, is handed
     * back to the main handler.
     */
    public static void createDisplay(VirtualDisplaySlot slot, Bounds bounds, Surface surface, int gen) {
        Object outcome = DisplayFactory.createDefault(slot.frameRateHelper, slot.slotIndex, bounds, surface,
                null, null, 24, null);
        slot.handler.post(() -> onDisplayCreated(gen, slot, outcome, surface, bounds));
    }

    /**
     * A result is released without being installed when the epoch moved on, when the slot became
     * inactive or suspended, or when a display already exists. An invalid surface also releases it
     * and forces a rebind, which queues a new creation if the holder now has a valid surface.
     */
    public static void onDisplayCreated(int gen, VirtualDisplaySlot slot, Object outcome, Surface surface,
            Bounds bounds) {
        if (gen != slot.epoch) {
            VirtualDisplay vd = (VirtualDisplay) (Outcome.isFailure(outcome) ? null : outcome);
            if (vd != null) vd.release();
            return;
        }
        // Cleared only for the current epoch, because a newer queueCreate owns the flag when the
        // epoch differs.
        slot.createQueued = false;
        if (!slot.active || slot.suspended || slot.virtualDisplay != null) {
            VirtualDisplay vd = (VirtualDisplay) (Outcome.isFailure(outcome) ? null : outcome);
            if (vd != null) vd.release();
            return;
        }
        if (!surface.isValid()) {
            VirtualDisplay vd = (VirtualDisplay) (Outcome.isFailure(outcome) ? null : outcome);
            if (vd != null) vd.release();
            SurfaceHolder holder = slot.textureHost.getTextureView().getHolder();
            holder.getClass();
            slot.rebind(holder, true);
            return;
        }
        if (Outcome.isSuccess(outcome)) {
            VirtualDisplay vd = (VirtualDisplay) outcome;
            slot.boundSurface = surface;
            slot.boundWidth = slot.textureHost.getTextureView().getHolder().getSurfaceFrame().width();
            slot.boundHeight = slot.textureHost.getTextureView().getHolder().getSurfaceFrame().height();
            // The display is stored before setWakeLock, which reads virtualDisplay for the display
            // id.
            slot.virtualDisplay = vd;
            slot.setWakeLock(true);
            int statusBarInset = 0;
            if (slot.slotIndex != 6) {
                WorkspaceLayoutProfile layout = slot.slotLayout;
                if (layout != null) {
                    statusBarInset = layout.statusBarTotal();
                }
            }
            slot.displayRouter.showOnDisplay(vd.getDisplay(), statusBarInset);
            SlotListener l = slot.listener;
            if (l != null) l.onDisplayBound(slot.slotIndex, vd.getDisplay().getDisplayId());
            Logger.instance.info("virtual_display", "Created slot=" + slot.slotIndex + " generation="
                    + slot.generation + " displayId=" + vd.getDisplay().getDisplayId() + " geometry=" + bounds);
            // The capture and pending intent run only after the display is stored and the listener
            // has heard of it.
            slot.runPendingCapture();
            Intent intent = slot.pendingIntent;
            if (intent != null) {
                slot.pendingIntent = null;
                slot.launchOnDisplay(intent, vd.getDisplay().getDisplayId());
            }
        }
        // Any failure shows the waiting state and reports the error message, or "display
        // unavailable" when it has none.
        Throwable throwable = Outcome.exceptionOrNull(outcome);
        if (throwable != null) {
            slot.textureHost.setWaiting();
            SlotListener l = slot.listener;
            if (l == null) return;
            String message = throwable.getMessage();
            l.onSlotFailed(slot.slotIndex, message == null ? "display unavailable" : message);
        }
    }

    /** Drains the placeholder reader so the display keeps producing frames into it. */
    public static void onPlaceholderImage(VirtualDisplaySlot slot, ImageReader reader) {
        // acquireLatestImage gives null when nothing is new; closing each image frees it, as the
        // reader holds at most two.
        try {
            Image image = reader.acquireLatestImage();
            UnitValue unit = null;
            if (image != null) {
                image.close();
                unit = UnitValue.INSTANCE;
            }
            Outcome.wrap(unit);
        } catch (Throwable th) {
            Outcome.wrap(ResultUtils.wrapFailure(th));
        }
    }

    /**
     * After 600 ms the capture runs even without bound output; the warning records the slot and
     * its display.
     */
    public static void onBindTimeout(VirtualDisplaySlot slot) {
        Logger.warn$default(Logger.instance, "virtual_display",
                "Output not bound in time slot=" + slot.slotIndex + " display=" + slot.getDisplayId(), null, 4, null);
        slot.runPendingCapture();
    }

    public static Thread createExecutorThread(Runnable runnable) {
        return new Thread(runnable, "NeXtep-VirtualDisplay");
    }

    /**
     * The copied pixels are never read; only the result code counts. Code 3 logs the display state
     * and wake lock, rebinds output and reports true 40 ms later; any other code reports false, so
     * true means a rebind was tried.
     */
    public static void onFrameSampled(Bitmap bitmap, VirtualDisplaySlot slot, SampleCallback callback, int result) {
        bitmap.recycle();
        if (result != 3) {
            callback.complete(Boolean.FALSE);
            return;
        }
        Logger instance = Logger.instance;
        int i = slot.slotIndex;
        VirtualDisplay virtualDisplay = slot.virtualDisplay;
        Display display;
        Integer displayState;
        if (virtualDisplay != null && (display = virtualDisplay.getDisplay()) != null) {
            displayState = display.getState();
        } else {
            displayState = null;
        }
        PowerManager.WakeLock wakeLock = slot.wakeLock;
        Boolean awake = wakeLock != null ? Boolean.valueOf(wakeLock.isHeld()) : null;
        instance.info("slot_output", "No frame slot=" + i + " displayState=" + displayState + " awake=" + awake);
        slot.rebindOutput();
        slot.handler.postDelayed(() -> completeTrue(callback), 40L);
    }

    public static void completeTrue(SampleCallback callback) {
        callback.complete(Boolean.TRUE);
    }

    /**
     * Result 0 turns each pixel into luma as (3·red + 6·green + blue) / 10, so pure red gives 76
     * and white 255, 144 values for a 9x16 bitmap. Result 3 yields an empty array and any other
     * code null.
     */
    public static void onColorsSampled(Bitmap bitmap, SampleCallback callback, int result) {
        int[] samples;
        if (result != 0) {
            samples = result != 3 ? null : new int[0];
        } else {
            int count = bitmap.getWidth() * bitmap.getHeight();
            int[] pixels = new int[count];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            Collection<Integer> luma = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                int pixel = pixels[i];
                luma.add((Color.red(pixel) * 3 + Color.green(pixel) * 6 + Color.blue(pixel)) / 10);
            }
            samples = ListUtils.toIntArray(luma);
        }
        bitmap.recycle();
        callback.complete(samples);
    }

    /**
     * A non-zero result gives "result=N". Otherwise the luma spread decides the label: min 20 and
     * max 60 give spread 40, above 24, so "content mean=… spread=40"; a spread of 24 or less gives
     * "flat".
     */
    public static void summarizeContrast(Bitmap bitmap, SampleCallback callback, int result) {
        String str;
        if (result != 0) {
            str = "result=" + result;
        } else {
            int count = bitmap.getWidth() * bitmap.getHeight();
            int[] pixels = new int[count];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            Collection<Integer> luma = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                int pixel = pixels[i];
                luma.add((Color.red(pixel) * 3 + Color.green(pixel) * 6 + Color.blue(pixel)) / 10);
            }
            // The bitmap always has 144 pixels, so max and min run on a non-empty list.
            int spread = ((Number) ListUtils.max(luma)).intValue() - ((Number) ListUtils.min(luma)).intValue();
            String label = spread > 24 ? "content" : "flat";
            int mean = (int) ListUtils.average(luma);
            str = new StringBuilder(label).append(" mean=").append(mean).append(" spread=").append(spread).toString();
        }
        bitmap.recycle();
        callback.complete(str);
    }

    public static Bitmap captureLayerScaled(SurfaceControl control, Rect rect, float scale) {
        return TaskSurfaceController.instance.captureBitmap(control, rect, scale);
    }

    public static Bitmap captureLeashFrame(SurfaceControl control, Rect rect) {
        return TaskSurfaceController.instance.captureBitmap(control, rect, 0.1F);
    }

    /** Calls rebind with force taken as false when bit 2 of the mask is set. */
    public static void rebindDefault(VirtualDisplaySlot slot, SurfaceHolder holder, boolean force, int mask,
            Object marker) {
        // Each call in this class passes mask 2, so rebind always receives force false from here.
        slot.rebind(holder, (mask & 2) != 0 ? false : force);
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(Token token) {
            this();
        }
    }
}
