/*
 * Applies, animates and undoes a scale-and-translate transform on window root views, and maps
 * touches through it. Roots reach attachRoot directly, from an Activity or from
 * WindowManagerGlobal enumeration, and attachRoot snapshots their original state; while active,
 * scheduleRefresh repeatedly calls applyLauncherLayout, which derives a target from
 * WorkspaceGeometry, clips the root and animates toward the target. One decor root is moved
 * through its view scale and translation properties, with pendingTransform as its record, while
 * roots passing the detector's package check are moved through an animation matrix recorded per
 * view in appliedTransforms. The static maps and the generation counter are shared state, and
 * attachRoot and setActive require the main thread; reset or deactivation restores every snapshot.
 * The rest logs touches, window roots, view trees and sampled pixels for diagnosis.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.PixelCopy;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;

import io.github.caldalin.nextep.workspace.SidebarSide;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import kotlin.text.StringsKt;

public final class HookSettings {
    /**
     * Single shared instance; static callbacks such as refreshIfCurrent, animateFrame and
     * attachRootDeferred route through it.
     */
    public static final HookSettings instance = new HookSettings();
    /**
     * Raw on/off flag; isActive also requires magnification to be off, so most paths test isActive
     * rather than this field.
     */
    public static volatile boolean active;
    /**
     * Last transform written to the decor root through view properties; applyTransform sets it on
     * every non-matrix frame, so it follows the drawn state during animations and is the start of
     * the next animation and the basis of touch mapping.
     */
    public static volatile TouchTransforms.Transform pendingTransform;
    /**
     * The single root moved through view properties; held weakly so a destroyed window can be
     * collected, and replaced only when attachRoot meets a different root that fails the package
     * check.
     */
    public static WeakReference decorViewRef = new WeakReference(null);
    /**
     * Snapshot of the decor root taken when it was adopted; reset restores it.
     */
    public static PaneState savedTransform;
    /**
     * Incremented by scheduleRefresh and setActive; a queued refresh runs only if the value it
     * captured still matches, so older retry chains become no-ops.
     */
    public static int generation;

    /**
     * Raw screen position of the last down or up event, read by touchRect.
     */
    public static float touchRawX;

    public static float touchRawY;
    /**
     * Uptime of that event, compared with SystemClock.uptimeMillis by touchRect and
     * wasRecentlyTouched.
     */
    public static long lastTouchTime;
    /**
     * Pre-transform snapshot per package-check root, taken once on first attach; weak keys let
     * detached views drop out without explicit removal.
     */
    public static final WeakHashMap originalTransforms = new WeakHashMap();
    /**
     * Matrix-path transform last applied per root, used for hit testing and as the start of the
     * next animation for that root.
     */
    public static final WeakHashMap appliedTransforms = new WeakHashMap();

    /**
     * At most one animator per view; TransformAnimatorListener compares with this entry to decide
     * whether an ending animator still owns the view.
     */
    public static final WeakHashMap animators = new WeakHashMap();

    /**
     * Target of the animator running per view, so applyLauncherLayout can avoid restarting an
     * animation already heading to the same transform.
     */
    public static final WeakHashMap targetTransforms = new WeakHashMap();

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Delays in milliseconds at which scheduleRefresh posts a refresh: six posts per call, each
     * dropped if a newer generation exists by then.
     */
    public static final long[] retryDelays = new long[]{0, 120, 300, 600, 1200, 2000};

    /**
     * Default-argument bridge: when bit 0 of i is set, animate is forced to false; attachRoot
     * passes mask 1, so its resets are always immediate. obj is ignored.
     */
    public static /* synthetic */ void resetDefault(HookSettings hookSettings, boolean z, int i, Object obj) {
        if ((i & 1) != 0) {
            z = false;
        }
        hookSettings.reset(z);
    }


    /**
     * Order of undo: stop every animator first, so restores come after any final frame, then
     * restore the decor root, then each tracked package-check root, then drop the bookkeeping.
     * decorViewRef and savedTransform are kept, so a later activation reuses the same root.
     */
    public final void reset(final boolean animate) {
        Iterator iterator = CollectionHelpers.toList(animators.values()).iterator();
        while (iterator.hasNext()) {
            ((ValueAnimator) iterator.next()).cancel();
        }
        animators.clear();
        targetTransforms.clear();
        View decorView = (View) decorViewRef.get();
        PaneState originalTransform = savedTransform;
        // An animated reset starts from the last drawn property transform; without one there is
        // nothing to animate from and the snapshot is restored at once.
        final TouchTransforms.Transform effectiveTransform = pendingTransform;
        if (decorView != null && originalTransform != null) {
            if (animate && effectiveTransform != null) {
                // Animates scale and translation back to the snapshot over 180 ms on the property
                // path; pivot, matrix and clip are restored only by restoreAndClear once the
                // animation finishes.
                animateTransform(decorView, effectiveTransform, new TouchTransforms.Transform(
                        originalTransform.getScaleX(),
                        originalTransform.getScaleY(),
                        originalTransform.getTranslationX(),
                        originalTransform.getTranslationY()), 180, false, () -> restoreAndClear(decorView, originalTransform));
            } else {
                restoreTransform(decorView, originalTransform);
            }
        }
        // Cleared now, though frames of an animated reset set it again through applyTransform
        // until restoreAndClear clears it at the end.
        pendingTransform = null;
        // Restores each package-check root to its snapshot, which also removes its animation
        // matrix and clip when the snapshot held none.
        for (Map.Entry entry : (Set<Map.Entry>) MapUtils.toMap(originalTransforms).entrySet()) {
            instance.restoreTransform((View) entry.getKey(), (PaneState) entry.getValue());
        }
        originalTransforms.clear();
        appliedTransforms.clear();
    }



    /**
     * Each call starts a new generation, invalidating retries queued earlier; with delays from 0
     * to 2000 ms the layout is reapplied six times over about two seconds.
     */
    public final void scheduleRefresh() {
        int currentGeneration = ++generation;
        for (long delay : retryDelays) {
            mainHandler.postDelayed(() -> refreshIfCurrent(currentGeneration), delay);
        }
    }

    public static void refreshIfCurrent(int expectedGeneration) {
        // Drops the run if deactivated or magnified, or if a newer scheduleRefresh or setActive
        // has advanced the generation since the post.
        if (!instance.isActive() || expectedGeneration != generation) return;

        View decorView = (View) decorViewRef.get();
        if (decorView != null) {
            instance.applyLauncherLayout(decorView);
        }

        for (View tracked : (List<View>) CollectionHelpers.toList(originalTransforms.keySet())) {
            // Only package-check roots still attached to a parent are laid out again.
            if (tracked.getParent() != null) {
                instance.applyLauncherLayout(tracked);
            }
        }
    }



    /**
     * Magnification overrides the flag: transforms, touch mapping and refreshes all stop while it
     * is enabled, without changing active.
     */
    public final boolean isActive() {
        return active && !NextepProperties.instance.isMagnificationEnabled();
    }


    /**
     * Copies the animation matrix and clip rect into new objects, so later changes to the view's
     * own instances cannot alter the snapshot.
     */
    public final PaneState captureTransform(View view) {
        int[] screenLocation = new int[2];
        view.getLocationOnScreen(screenLocation);
        return new PaneState(
                view.getPivotX(),
                view.getPivotY(),
                view.getScaleX(),
                view.getScaleY(),
                view.getTranslationX(),
                view.getTranslationY(),
                view.getAnimationMatrix() != null ? new Matrix(view.getAnimationMatrix()) : null,
                view.getClipBounds() != null ? new Rect(view.getClipBounds()) : null,
                screenLocation[0],
                screenLocation[1]
        );
    }

    /**
     * Writes back every captured property; a null matrix or clip in the snapshot clears the view's
     * current one.
     */
    public final void restoreTransform(View view, PaneState originalTransform) {
        view.setPivotX(originalTransform.getPivotX());
        view.setPivotY(originalTransform.getPivotY());
        view.setScaleX(originalTransform.getScaleX());
        view.setScaleY(originalTransform.getScaleY());
        view.setTranslationX(originalTransform.getTranslationX());
        view.setTranslationY(originalTransform.getTranslationY());
        view.setAnimationMatrix(originalTransform.getAnimationMatrix());
        view.setClipBounds(originalTransform.getClipBounds());
    }

    /**
     * Two ways to draw the same map (x, y) to (sx*x + tx, sy*y + ty): as an animation matrix
     * recorded per view in appliedTransforms, or as view properties with pivot 0, kept in
     * pendingTransform. Example: sx 0.5 and tx 100 send x 400 to 300.
     */
    public final void applyTransform(View view, TouchTransforms.Transform transform, boolean animationMatrix) {
        if (animationMatrix) {
            Matrix matrix = new Matrix();
            matrix.setValues(new float[]{
                    transform.getScaleX(), 0, transform.getTranslationX(),
                    0, transform.getScaleY(), transform.getTranslationY(),
                    0, 0, 1
            });
            view.setAnimationMatrix(matrix);
            appliedTransforms.put(view, transform);
        } else {
            // Pivot at the top-left makes property scaling match the matrix form instead of
            // scaling about the view's centre.
            view.setPivotX(0f);
            view.setPivotY(0f);
            view.setScaleX(transform.getScaleX());
            view.setScaleY(transform.getScaleY());
            view.setTranslationX(transform.getTranslationX());
            view.setTranslationY(transform.getTranslationY());
        }
        // Only the property path updates pendingTransform, so a matrix animation on another root
        // never changes the decor root's record.
        if (!animationMatrix) {
            pendingTransform = transform;
        }
    }

    /**
     * Interpolates from start to end over fraction 0 to 1 with a decelerating curve; registering
     * the animator in animators lets later calls cancel it and lets the listener tell whether it
     * was replaced before applying end and running onEnd.
     */
    public final void animateTransform(View view, TouchTransforms.Transform start, TouchTransforms.Transform end, long duration, boolean animationMatrix, Function0 onEnd) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator(1.6f));
        animator.addUpdateListener(value -> animateFrame(view, start, end, animationMatrix, value));
        animator.addListener(new TransformAnimatorListener(view, end, animationMatrix, onEnd));

        // Overwrites any previous entry without cancelling it; applyLauncherLayout removes and
        // cancels the older animator first, and reset has already cleared the map.
        animators.put(view, animator);

        animator.start();
    }


    /**
     * Null while inactive or magnified, even if a transform is still drawn.
     */
    public final TouchTransforms.Transform getActiveTransform() {
        if (isActive()) return pendingTransform;
        return null;
    }

    /**
     * Matrix-path lookup: takes the transform recorded for the event's root view and returns it
     * only when applyTransformToEvent returns true; otherwise null.
     */
    public final TouchTransforms.Transform hitTestRoot(View root, MotionEvent event) {
        TouchTransforms.Transform transform = null;
        if (isActive()) {
            WeakHashMap weakHashMap = appliedTransforms;
            View rootView = root.getRootView();
            // Falls back to the view itself when getRootView yields null.
            if (rootView == null) {
                rootView = root;
            }
            transform = (TouchTransforms.Transform) weakHashMap.get(rootView);
        }
        return transform != null && TouchTransforms.INSTANCE.applyTransformToEvent(event, transform) ? transform : null;
    }


    /**
     * Handles only events whose root is the decor root: builds the root's local-to-global matrix,
     * records the touch and returns what transformEventWithMatrix returns; null otherwise.
     */
    public final Matrix mapTouchMatrix(View root, MotionEvent event) {
        if (isActive() && root.getRootView() == decorViewRef.get()) {
            String msg;
            Matrix matrix = new Matrix();
            root.transformMatrixToGlobal(matrix);
            // Coordinates are read before mapping, so the down log shows both the original and the
            // mapped values.
            String before = event.getX() + "," + event.getY();
            String rawBefore = event.getRawX() + "," + event.getRawY();
            recordTouch(event);
            Matrix mapped = TouchTransforms.INSTANCE.transformEventWithMatrix(event, matrix);
            if (mapped == null) return null;
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                msg = "down raw=" + rawBefore + " before=" + before + " mapped=" + event.getX() + "," + event.getY();
                Logger.instance.info("launcher_proxy_touch", msg);
            }
            return mapped;
        }
        return null;
    }


    /**
     * Property-path counterpart of hitTestRoot: records the touch even when inactive, logs downs
     * while active, and returns pendingTransform only if applyTransformToEvent returns true.
     */
    public final TouchTransforms.Transform handleTouch(MotionEvent event) {
        recordTouch(event);
        TouchTransforms.Transform transform = isActive() ? pendingTransform : null;
        if (event != null && isActive() && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            logTouchDown(event, transform);
        }
        return transform != null && TouchTransforms.INSTANCE.applyTransformToEvent(event, transform) ? transform : null;
    }

    /**
     * Applies the transform without the active check or touch recording.
     */
    public final void forwardTouch(MotionEvent event, TouchTransforms.Transform touchTransform) {
        TouchTransforms.INSTANCE.transformEvent(event, touchTransform);
    }

    public final void attachActivity(Activity activity) {
        Window window = activity.getWindow();
        // Activities without a window or decor view are ignored.
        if (window != null) {
            View decorView = window.getDecorView();
            if (decorView != null) {
                attachRoot(decorView);
            }
        }
    }

    /**
     * Order matters: the isAssistantApp check and the panel filter run before the size check, so
     * unwanted roots are untracked at once, while wanted roots with zero size are retried through
     * a post.
     */
    public final void attachRoot(View view) {
        checkMainThread();
        ColorOsDetector contextCheck = ColorOsDetector.INSTANCE;
        Context context = view.getContext();
        // Contexts failing isAssistantApp are ignored entirely.
        if (!contextCheck.isAssistantApp(context)) {
            return;
        }
        View rootView = view.getRootView();
        if (rootView != null) {
            view = rootView;
        }
        Context context_2;
        Context context2 = view.getContext();
        // A package-check root that is not a panel window is restored from its snapshot and
        // removed from every map; its animator is removed before cancel, so the listener does not
        // reapply its end transform.
        if (contextCheck.isColorOsPackage(context2) && !isPanelWindow(view)) {
            PaneState remove = (PaneState) originalTransforms.remove(view);
            if (remove != null) {
                restoreTransform(view, remove);
            }
            appliedTransforms.remove(view);
            ValueAnimator remove2 = (ValueAnimator) animators.remove(view);
            if (remove2 != null) {
                remove2.cancel();
            }
            targetTransforms.remove(view);
            return;
        }
        // A view still without size when the post runs posts again.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            View deferredView = view;
            view.post(() -> attachRootDeferred(deferredView));
            return;
        }

        context_2 = view.getContext();
        if (contextCheck.isColorOsPackage(context_2)) {
            // Snapshot only on first sight, so a reattach after the root was transformed does not
            // record the transformed state as original.
            if (originalTransforms.get(view) == null) {
                originalTransforms.put(view, captureTransform(view));
            }
        } else if (decorViewRef.get() != view) {
            resetDefault(this, false, 1, null);
            decorViewRef = new WeakReference(view);
            savedTransform = captureTransform(view);
        }

        // Attaching while active starts a refresh cycle at once; while inactive the root is only
        // tracked.
        if (isActive()) {
            scheduleRefresh();
        }

    }

    /**
     * Builds a one-line diagnostic; windowXY prints null for views without WindowManager layout
     * params.
     */
    public final String describeView(View view) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        WindowManager.LayoutParams params = layoutParams instanceof WindowManager.LayoutParams ? (WindowManager.LayoutParams) layoutParams : null;
        int width = view.getWidth();
        int height = view.getHeight();
        int[] screen = new int[2];
        view.getLocationOnScreen(screen);
        int screenX = screen[0];
        int screenY = screen[1];
        Integer windowX = params != null ? params.x : null;
        Integer windowY = params != null ? params.y : null;
        boolean isShown = view.isShown();
        float alpha = view.getAlpha();
        float scaleX = view.getScaleX();
        float scaleY = view.getScaleY();
        float translationX = view.getTranslationX();
        float translationY = view.getTranslationY();
        float pivotX = view.getPivotX();
        float pivotY = view.getPivotY();
        Matrix animationMatrix = view.getAnimationMatrix();
        String string = animationMatrix != null ? animationMatrix.toShortString() : null;
        Rect clipBounds = view.getClipBounds();
        return "size=" + width + "x" + height + " xy=" + screenX + "," + screenY + " windowXY=" + windowX + "," + windowY + " shown=" + isShown + " alpha=" + alpha + " scale=" + scaleX + "," + scaleY + " translation=" + translationX + "," + translationY + " pivot=" + pivotX + "," + pivotY + " animationMatrix=" + string + " clip=" + clipBounds;
    }


    /**
     * Unlike isActive, ignores magnification.
     */
    public final boolean isEnabled() {
        return active;
    }

    /**
     * Flips the raw flag, so toggling while magnified still switches the stored state.
     */
    public final boolean toggleActive() {
        return setActive(!active);
    }

    /**
     * True only when active, a decor root exists and the bridge reports the workspace active for
     * its context; magnification is not considered.
     */
    public final boolean isWorkspaceActive() {
        if (active) {
            View decorView = (View) decorViewRef.get();
            if (decorView != null) {
                WorkspaceDesktopBridge hostCheckInstance = WorkspaceDesktopBridge.INSTANCE;
                Context context = decorView.getContext();
                if (hostCheckInstance.isWorkspaceActive(context)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Stores the flag first, so a later attachRoot sees it even when no root exists yet. Turning
     * off also resets DialogLayoutHooks and clears LayoutApplier. The generation bump voids
     * refreshes queued before the change. Always returns true.
     */
    public final boolean setActive(final boolean enabled) {
        View rootView;
        checkMainThread();
        active = enabled;
        if (!enabled) {
            DialogLayoutHooks.INSTANCE.reset();
            LayoutApplier.INSTANCE.apply(null);
        }
        generation++;
        rootView = (View) decorViewRef.get();
        if (rootView == null) {
            // Falls back to any tracked package-check root when no decor root was adopted.
            rootView = (View) CollectionHelpers.firstOrNull(originalTransforms.keySet());
        }
        // With no root the change is only logged; the next attachRoot schedules a refresh if the
        // state is active by then.
        if (rootView == null) {
            String msg = "active=" + active + " pending=true; waiting for workspace surface DecorView attach";
            Logger.instance.info("launcher_transform", msg);
            return true;
        }
        // Deactivation, and activation while magnified, animate the decor root back to its
        // snapshot.
        if (isActive()) {
            scheduleRefresh();
        } else {
            reset(true);
        }
        String baseMsg = "active=" + active + " decor=";
        Logger.instance.info("launcher_transform", baseMsg + rootView.getClass().getName());
        // The dump runs at 3 s, after the last retry at 2 s.
        if (active && TouchDiagnostics.touchDiagnosticsEnabled) {
            mainHandler.postDelayed(HookSettings::dumpState, 3000);
        }
        return true;
    }


    /**
     * mapped shows the matrix transform recorded for the view or, for the decor root,
     * pendingTransform; other roots print null.
     */
    public static CharSequence describeRoot(HookSettings hookSettings, View view) {
        TouchTransforms.Transform touchTransform;
        touchTransform = (TouchTransforms.Transform) appliedTransforms.get(view);
        if (touchTransform == null) {
            touchTransform = decorViewRef.get() != view ? null : pendingTransform;
        }
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        WindowManager.LayoutParams params = layoutParams instanceof WindowManager.LayoutParams ? (WindowManager.LayoutParams) layoutParams : null;
        String name = view.getClass().getName();
        Display display = view.getDisplay();
        Integer displayId = display != null ? display.getDisplayId() : null;
        Integer type = params != null ? params.type : null;
        boolean isPanel = hookSettings.isPanelWindow(view);
        boolean tracked = originalTransforms.containsKey(view);
        return "root class=" + name + " display=" + displayId + " type=" + type + " panel=" + isPanel + " tracked=" + tracked + " mapped=" + touchTransform + " " + hookSettings.describeView(view);
    }


    public final String describeWindowRoots() {
        Object outcome;
        try {
            Outcome.Companion companion = Outcome.Companion;
            // Read the process-wide list of window root views through the hidden WindowManagerGlobal.
            Class<?> cls = Class.forName("android.view.WindowManagerGlobal");

            Method getInstance = cls.getDeclaredMethod("getInstance");

            getInstance.setAccessible(true);
            Object instance_field = getInstance.invoke(null);

            Field views = cls.getDeclaredField("mViews");
            views.setAccessible(true);

            Object viewsValue = views.get(instance_field);
            // A value that is not a Collection yields an empty list; non-View entries are skipped
            // and at most 16 roots are described.
            Collection collection = viewsValue instanceof Collection ? (Collection) viewsValue : null;
            Iterable views_2 = collection != null ? collection : CollectionUtils2.emptyList();
            boolean active = HookSettings.active;

            Collection collection_2 = new ArrayList();
            for (Object obj : views_2) {
                if (obj instanceof View) {
                    collection_2.add(obj);
                }
            }
            outcome = Outcome.wrap("root transforms active=" + active + "\n"
                    + CollectionHelpers.joinToString(CollectionHelpers.take(collection_2, 16), "\n", null, null, 0, null,
                    view -> describeRoot(this, (View) view), 30, null));
        } catch (Throwable th) {
            Outcome.Companion companion = Outcome.Companion;
            outcome = Outcome.wrap(ResultUtils.wrapFailure(th));
        }
        // Any reflection failure becomes "root transforms unavailable=" plus the exception's
        // simple class name; on success the outcome holds the report string, which the cast
        // returns.
        Throwable failure = Outcome.exceptionOrNull(outcome);
        return (String) (failure != null ? "root transforms unavailable=".concat(failure.getClass().getSimpleName()) : outcome);
    }

    /**
     * Skips when the raw flag is off or there is no decor root; logs window roots, focus and the
     * view tree, then starts a pixel capture that logs separately.
     */
    public final void dumpTransformState() {
        if (!active) return;

        View decorView = (View) decorViewRef.get();
        if (decorView == null) return;

        StringBuilder sb = new StringBuilder(describeWindowRoots());
        String str_2 = "\nwindowVisibility=" + decorView.getWindowVisibility() + " focus=" + decorView.hasWindowFocus();
        sb.append(str_2);
        dumpViewTree(sb, decorView, 0);
        Logger.instance.info("launcher_desktop_state", sb.toString());
        capturePixels(decorView);
    }

    /**
     * Reaches the window surface through the hidden getViewRootImpl and mSurface; a null
     * ViewRootImpl returns silently, and any failure, including a zero bitmap size for windows
     * under 4 px wide or high, is logged as a warning.
     */
    public final void capturePixels(View decorView) {
        Object obj;

        try {
            Outcome.Companion companion = Outcome.Companion;
            Object viewRootImpl = View.class.getMethod("getViewRootImpl").invoke(decorView);
            if (viewRootImpl == null) {
                return;
            }
            Surface surface = (Surface) viewRootImpl.getClass().getField("mSurface").get(viewRootImpl);

            // Copy the window surface at a quarter of its size.
            Bitmap bitmap = Bitmap.createBitmap(decorView.getWidth() / 4, decorView.getHeight() / 4, Bitmap.Config.ARGB_8888);

            // The callback runs on the main handler and hands the bitmap to logPixels, which
            // recycles it.
            PixelCopy.request(surface, bitmap, result -> logPixels(bitmap, result), mainHandler);

            obj = Outcome.wrap(UnitValue.INSTANCE);
        } catch (Throwable th) {
            Outcome.Companion constructorImpl = Outcome.Companion;
            obj = Outcome.wrap(ResultUtils.wrapFailure(th));
        }
        Throwable th_val = Outcome.exceptionOrNull(obj);
        if (th_val != null) {
            Logger.instance.warn("launcher_desktop_state", "Window pixels unavailable", th_val);
        }

    }

    /**
     * Samples one bitmap row every 19 columns starting at column 9, one character per sample.
     */
    public static CharSequence rowString(Bitmap bitmap, int row) {
        return CollectionHelpers.joinToString(MathUtils.step(MathUtils.range(9, bitmap.getWidth()), 19), "", null, null, 0,
                null, column -> pixelChar(bitmap, row, (Integer) column), 30, null);
    }

    /**
     * Pixels with alpha up to 32 print a dot, others a digit from luminance: 0.5 gives 4.995,
     * truncated to 4; full white gives 9.99, hence 9 and never 10.
     */
    public static CharSequence pixelChar(Bitmap bitmap, int y, int x) {
        int pixel = bitmap.getPixel(x, y);
        boolean alpha = 32 >= Color.alpha(pixel);
        CharSequence charSequence = ".";
        if (alpha) {
            return charSequence;
        }
        return "" + ((int) (Color.luminance(pixel) * 9.99f));
    }


    /**
     * Only down and up events are stored, so moves do not extend the recency window; getEventTime
     * uses the same uptime clock as touchRect.
     */
    public final void recordTouch(MotionEvent event) {
        if (event == null) return;

        if (event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_UP) {
            touchRawX = event.getRawX();
            touchRawY = event.getRawY();
            lastTouchTime = event.getEventTime();
        }
    }
    /**
     * Calls Requirements.fail off the main thread; the static maps and animators have no
     * synchronization.
     */
    public final void checkMainThread() {
        if (!Equality.equal(Looper.myLooper(), Looper.getMainLooper())) {
            Requirements.fail("Launcher transforms must run on the main thread");
        }
    }

    /**
     * Square of side about scale*60 px centred on the last down or up, or null if that was more
     * than 600 ms ago. Example: scale 1, touch (100.4, 200.6): half 30, rect (70, 171, 130, 231).
     */
    public final Rect touchRect(float scale) {
        if (SystemClock.uptimeMillis() - lastTouchTime > 600) {
            return null;
        }
        int half = Math.round((scale * 60) / 2f);
        return new Rect(Math.round(touchRawX) - half, Math.round(touchRawY) - half, Math.round(touchRawX) + half, Math.round(touchRawY) + half);
    }

    /**
     * Longer window than touchRect's: 1000 ms.
     */
    public final boolean wasRecentlyTouched() {
        return SystemClock.uptimeMillis() - lastTouchTime <= 1000;
    }

    /**
     * Scales the root's width and its shorter side by the active property-path scale, or 1 with
     * none, anchored at its screen position. Example: 1080x2400 at (0, 0) with scale 0.5 gives (0,
     * 0, 540, 540).
     */
    public final Rect getRootBounds(View root) {
        Float scale = null;
        if (isActive()) {
            TouchTransforms.Transform transform = pendingTransform;
            if (transform != null) {
                scale = transform.getScaleX();
            }
        }
        float value = 1.0f;
        if (scale != null) {
            value = scale.floatValue();
        }
        int[] location = new int[2];
        root.getLocationOnScreen(location);
        int dim = Math.min(root.getWidth(), root.getHeight());
        return new Rect(location[0], location[1], Math.round(root.getWidth() * value) + location[0], location[1] + Math.round(dim * value));
    }


    /**
     * Runs only for a context passing the package check: enumerates existing window roots and
     * passes each to attachRoot, so roots created before this call are tracked; failures are
     * logged.
     */
    public final void discoverExistingRoots(Context context) {
        ColorOsDetector contextCheck = ColorOsDetector.INSTANCE;
        if (!contextCheck.isColorOsPackage(context)) {
            return;
        }

        Object box_impl;
        try {
            Outcome.Companion companion = Outcome.Companion;
            Class<?> cls = Class.forName("android.view.WindowManagerGlobal");

            Method getInstance = cls.getDeclaredMethod("getInstance");
            getInstance.setAccessible(true);
            Object obj_val = getInstance.invoke(null);

            Field views = cls.getDeclaredField("mViews");
            views.setAccessible(true);

            Object viewsValue = views.get(obj_val);
            Collection collection_val = viewsValue instanceof Collection ? (Collection) viewsValue : null;
            Iterable collection_2 = collection_val == null ? CollectionUtils2.emptyList() : collection_val;

            ArrayList result = new ArrayList();
            for (Object obj : collection_2) {
                if (obj instanceof View) {
                    result.add(obj);
                }
            }
            Logger.instance.info("assistant_root", "Discovered existing roots=" + result.size());
            for (Object decorView : result) {
                attachRoot((View) decorView);
            }
            box_impl = Outcome.wrap(UnitValue.INSTANCE);
        } catch (Throwable th) {
            Outcome.Companion companion = Outcome.Companion;
            Object wrapFailure = ResultUtils.wrapFailure(th);
            box_impl = Outcome.wrap(wrapFailure);
        }
        Throwable failure = Outcome.exceptionOrNull(box_impl);
        if (failure != null) {
            Logger.instance.warn("assistant_root", "Unable to enumerate existing roots", failure);
        }


    }


    /**
     * Recursive indented dump: stops adding once the builder exceeds 6000 characters, so one entry
     * may push past it, and does not descend below depth 9 or into views that are not visible.
     */
    public static final void dumpViewTree(StringBuilder output, View view, int depth) {
        if (output.length() > 6000) return;
        output.append("\n");
        output.append(StringsKt.repeat(" ", depth));
        // Short class name: the text after the last dot.
        output.append(StringHelpers.substringAfterLast$default(view.getClass().getName(), '.', null, 2, null));
        output.append(" vis=" + view.getVisibility() + " a=" + view.getAlpha() + " " + view.getWidth() + "x" + view.getHeight());
        output.append(" xy=" + view.getX() + "," + view.getY() + " s=" + view.getScaleX());
        if (depth >= 9 || view.getVisibility() != View.VISIBLE) {
            return;
        }

        ViewGroup group = view instanceof ViewGroup ? (ViewGroup) view : null;
        if (group == null) {
           return;
        }

        Iterable range = MathUtils.range(0, group.getChildCount());
        List children = new ArrayList(CollectionSizes.sizeOrDefault(range, 10));

        Iterator iterator = range.iterator();
        while (iterator.hasNext()) {
            // Relies on the range iterator being an IntIterator so indices come out as primitive
            // ints.
            children.add(group.getChildAt(((kotlin.collections.IntIterator) iterator).nextInt()));
        }

        // Past depth 7 only the first six children are listed.
        Iterable visible = depth >= 7 ? CollectionHelpers.take(children, 6) : children;

        for (Object child : visible) {
            dumpViewTree(output, (View) child, depth + 1);
        }

    }

    /**
     * Only roots on display 0 with WindowManager params can be panels: any system window type
     * qualifies, a TYPE_APPLICATION window only when its title equals the app's package name, and
     * every other type does not.
     */
    public final boolean isPanelWindow(View view) {
        Display display = view.getDisplay();
        if (display != null && display.getDisplayId() == 0) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            WindowManager.LayoutParams params = layoutParams instanceof WindowManager.LayoutParams ? (WindowManager.LayoutParams) layoutParams : null;
            if (params == null) {
                return false;
            }
            int windowType = params.type;
            if (windowType >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW) {
                return true;
            }
            if (windowType != WindowManager.LayoutParams.TYPE_APPLICATION) {
                return false;
            }
            CharSequence title = params.getTitle();
            return Equality.equal(title != null ? title.toString() : null, view.getContext().getPackageName());
        }
        return false;
    }

    /**
     * Computes the target transform for a root and moves it there; package-check roots that are
     * not panel windows are skipped.
     */
    public final void applyLauncherLayout(View root) {
        TouchTransforms.Transform target;
        ColorOsDetector contextCheck = ColorOsDetector.INSTANCE;
        Context context = root.getContext();
        if (contextCheck.isColorOsPackage(context) && !isPanelWindow(root)) {
            return;
        }
        DisplayMetrics displayMetrics = root.getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        WorkspaceDesktopBridge hostCheckInstance = WorkspaceDesktopBridge.INSTANCE;
        Context context_2 = root.getContext();
        // Geometry comes from the bridge or, when that returns null, from defaults built from
        // display size, sidebar side, density and rotation, which is 0 without a display.
        WorkspaceGeometry snapshot = hostCheckInstance.readGeometry(context_2);
        if (snapshot == null) {
            WorkspaceGeometry.Factory companion = WorkspaceGeometry.FACTORY;
            Context context_3 = root.getContext();
            SidebarSide sidebarSide = hostCheckInstance.readSidebarSide(context_3);
            float density = displayMetrics.density;
            Display display = root.getDisplay();
            snapshot = WorkspaceGeometry.Factory.createWithDefaults$default(companion, width, height, sidebarSide, density, null,
                    display != null ? display.getRotation() : 0, false, 0, false, 0, false, 2000, null);
        }

        Context context_4 = root.getContext();
        // Only roots failing the package check publish the geometry to LayoutApplier.
        if (!contextCheck.isColorOsPackage(context_4)) {
            LayoutApplier.INSTANCE.apply(snapshot);
        }
        Context context_5 = root.getContext();
        boolean isColorOs = contextCheck.isColorOsPackage(context_5);
        PaneState original = (PaneState) originalTransforms.get(root);
        Rect bounds;
        // Tracked package-check roots crop to the view minus navigation insets, then keep only a
        // bottom strip whose height follows the trailing-space to content-span ratio when it fits;
        // with contentSpan 0 the float division gives infinity or NaN and the crop is skipped.
        if (isColorOs && original != null) {
            WorkspaceNavigationInsets navigationInsets = snapshot.getNavigationInsets();
            bounds = new Rect(navigationInsets.getLeft(), navigationInsets.getTop(), root.getWidth() - navigationInsets.getRight(), root.getHeight() - navigationInsets.getBottom());
            int expected = (int) ((float) snapshot.getTrailingSpace() * bounds.width() / snapshot.getContentSpan());
            if (1 <= expected && expected < bounds.height()) {
                bounds.top = bounds.bottom - expected;
            }
        } else {
            bounds = new Rect(snapshot.getNavigationLeft(), snapshot.getTopInset(), snapshot.getContentEnd(), snapshot.getContentBottom());
        }

        // Nothing happens for an empty or inverted rectangle.
        if (bounds.width() > 0 && bounds.height() > 0) {
            root.setClipBounds(bounds);
            // Scale fits the cropped bounds into contentSpan by trailingSpace, and translation
            // moves their top-left to (mainStart, totalOffset). Example: root 1000x2000, no
            // insets, trailingSpace 300, contentSpan 600: expected 500, bounds (0, 1500, 1000,
            // 2000), scale 0.6, translation (mainStart, totalOffset - 900).
            if (isColorOs && original != null) {
                float scale = Math.min(
                        (float) snapshot.getContentSpan() / bounds.width(),
                        (float) snapshot.getTrailingSpace() / bounds.height());
                target = new TouchTransforms.Transform(
                        scale,
                        scale,
                        snapshot.getMainStart() - bounds.left * scale,
                        snapshot.getTotalOffset() - bounds.top * scale);
            } else {
                target = new TouchTransforms.Transform(
                        snapshot.getMainScale(),
                        snapshot.getMainScale(),
                        snapshot.getCenterOffset(),
                        snapshot.getBaseOffset()
                );
            }

            // Start from what is drawn now: the per-view matrix record, or pendingTransform for
            // the property path.
            TouchTransforms.Transform current;
            if (isColorOs) {
                current = (TouchTransforms.Transform) appliedTransforms.get(root);
            } else {
                current = pendingTransform;
            }
            ValueAnimator animation = (ValueAnimator) animators.get(root);
            // A running animation already heading to an equal target is left alone, so repeated
            // refreshes do not restart it; otherwise the old animator is removed before cancel, so
            // its listener does not apply its stale end.
            if (animation == null || !animation.isRunning() || !Equality.equal(targetTransforms.get(root), target)) {
                ValueAnimator currentAnimation = (ValueAnimator) animators.remove(root);
                if (currentAnimation != null) {
                    currentAnimation.cancel();
                }
                targetTransforms.put(root, target);
                // With nothing drawn yet the start is identity; an equal start is applied
                // directly, otherwise the first move lasts 240 ms and later ones 260 ms, and
                // clearTarget runs when it finishes.
                TouchTransforms.Transform start = current == null ? new TouchTransforms.Transform(1.0f, 1.0f, 0.0f, 0.0f) : current;
                if (Equality.equal(start, target)) {
                    applyTransform(root, target, isColorOs);
                } else {
                    animateTransform(root, start, target, (long) (current == null ? 240 : 260), isColorOs, () -> clearTarget(root));
                }
            }
        }
    }



    /**
     * Static entry used by TransformAnimatorListener to apply an end transform.
     */
    public static void applyTransformTo(HookSettings hookSettings, View view, TouchTransforms.Transform touchTransform, boolean z) {
        hookSettings.applyTransform(view, touchTransform, z);
    }

    public static final WeakHashMap getAnimatorMap() {
        return animators;
    }

    /**
     * Posted by attachRoot to retry once the view may have been laid out.
     */
    public static void attachRootDeferred(View view) {
        instance.attachRoot(view);
    }
    /**
     * Linear interpolation: lerp(1, 0.5, 0.25) = 0.875.
     */
    public static final float lerp(float f, float f2, float f3) {
        return f + (f2 - f) * f3;
    }

    /**
     * A PixelCopy result of 0 is success; any other code logs only the result with no rows. Rows
     * are sampled every 19 starting at 9, and the bitmap is recycled only after sampling.
     */
    public static void logPixels(Bitmap bitmap, int result) {
        String rows = result != 0 ? ""
                : CollectionHelpers.joinToString(MathUtils.step(MathUtils.range(9, bitmap.getHeight()), 19), "\n", null,
                null, 0, null, row -> rowString(bitmap, (Integer) row), 30, null);

        bitmap.recycle();

        Logger.instance.info("launcher_desktop_state", "pixels result=" + result + "\n" + rows);
    }

    /**
     * Logs a down with mapped as the inverse transform, (raw - translation) / scale: raw x 600
     * with tx 100 and sx 0.5 gives 1000; drawn shows the decor root's actual properties and
     * animating whether its animator runs.
     */
    public final void logTouchDown(MotionEvent event, TouchTransforms.Transform touchTransform) {
        String dragExpected;
        String appliedSummary;
        String str;
        View decorView = (View) decorViewRef.get();
        if (decorView != null) {
            str = decorView.getScaleX() + "," + decorView.getTranslationX() + "," + decorView.getTranslationY() + " pivot=" + decorView.getPivotX() + "," + decorView.getPivotY() + " m=" + (decorView.getAnimationMatrix() != null);
        } else {
            str = null;
        }

        if (touchTransform != null) {
            dragExpected = (event.getRawX() - touchTransform.getTranslationX()) / touchTransform.getScaleX() + "," + (event.getRawY() - touchTransform.getTranslationY()) / touchTransform.getScaleY();
        } else {
            dragExpected = null;
        }

        if (touchTransform != null) {
            appliedSummary = touchTransform.getScaleX() + "," + touchTransform.getTranslationX() + "," + touchTransform.getTranslationY();
        }
        else {
            appliedSummary = null;
        }

        Boolean b = null;
        if (decorView != null) {
            ValueAnimator dragProgress = (ValueAnimator) animators.get(decorView);
            if (dragProgress != null) {
                b = dragProgress.isRunning();
            }
        }
        Logger logger = Logger.instance;
        String str_5 = "down raw=" + event.getRawX() + "," + event.getRawY() + " local=" + event.getX() + "," + event.getY() + " mapped=" + dragExpected + " applied=" + appliedSummary + " drawn=" + str + " animating=" + b;
        logger.info("launcher_touch", str_5);
    }

    /**
     * End of an animated reset: restores the full snapshot and only then clears pendingTransform,
     * which the frames kept setting.
     */
    public static UnitValue restoreAndClear(View view, PaneState originalTransform) {
        instance.restoreTransform(view, originalTransform);
        pendingTransform = null;
        return UnitValue.INSTANCE;
    }


    public static void dumpState() {
        instance.dumpTransformState();
    }

    /**
     * Per-frame update: interpolates each component by the animator's fraction and applies it on
     * the chosen path, so property-path frames also update pendingTransform.
     */
    public static void animateFrame(View v, TouchTransforms.Transform start, TouchTransforms.Transform end, boolean z, ValueAnimator value) {
        Object animatedValue = value.getAnimatedValue();
        float fraction = (Float) animatedValue;
        instance.applyTransform(
                v,
                new TouchTransforms.Transform(
                        lerp(start.getScaleX(), end.getScaleX(), fraction),
                        lerp(start.getScaleY(), end.getScaleY(), fraction),
                        lerp(start.getTranslationX(), end.getTranslationX(), fraction),
                        lerp(start.getTranslationY(), end.getTranslationY(), fraction)
                ),
                z
        );
    }

    /**
     * Drops the finished target, so the map holds targets of animations in progress only.
     */
    public static UnitValue clearTarget(View view) {
        targetTransforms.remove(view);
        return UnitValue.INSTANCE;
    }



    /**
     * Immutable snapshot of a view's transform-related state, as taken by captureTransform.
     */
    public static final class PaneState {
        public final float pivotX;
        public final float pivotY;
        public final float scaleX;
        public final float scaleY;
        public final float translationX;
        public final float translationY;
        public final Matrix animationMatrix;
        public final Rect clipBounds;
        public final int screenX;
        public final int screenY;

        public final float getPivotX() {
            return this.pivotX;
        }
        public final float getPivotY() {
            return this.pivotY;
        }
        public final float getScaleX() {
            return this.scaleX;
        }
        public final float getScaleY() {
            return this.scaleY;
        }
        public final float getTranslationX() {
            return this.translationX;
        }
        public final float getTranslationY() {
            return this.translationY;
        }
        public final Matrix getAnimationMatrix() {
            return this.animationMatrix;
        }
        public final Rect getClipBounds() {
            return this.clipBounds;
        }

        public PaneState(float pivotX, float pivotY, float scaleX, float scaleY, float translationX, float translationY, Matrix matrix, Rect rect, int i, int i2) {
            this.pivotX = pivotX;
            this.pivotY = pivotY;
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.translationX = translationX;
            this.translationY = translationY;
            this.animationMatrix = matrix;
            this.clipBounds = rect;
            this.screenX = i;
            this.screenY = i2;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof PaneState)) {
                return false;
            }
            PaneState originalTransform = (PaneState) obj;
            // Float.compare treats NaN as equal to itself and 0.0 as different from -0.0, matching
            // Float.hashCode.
            if (Float.compare(this.pivotX, originalTransform.pivotX) != 0 || Float.compare(this.pivotY, originalTransform.pivotY) != 0 || Float.compare(this.scaleX, originalTransform.scaleX) != 0 || Float.compare(this.scaleY, originalTransform.scaleY) != 0 || Float.compare(this.translationX, originalTransform.translationX) != 0 || Float.compare(this.translationY, originalTransform.translationY) != 0 || !Equality.equal(this.animationMatrix, originalTransform.animationMatrix) || !Equality.equal(this.clipBounds, originalTransform.clipBounds) || this.screenX != originalTransform.screenX || this.screenY != originalTransform.screenY) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            int float2 = ((((((((((Float.hashCode(this.pivotX) * 31) + Float.hashCode(this.pivotY)) * 31) + Float.hashCode(this.scaleX)) * 31) + Float.hashCode(this.scaleY)) * 31) + Float.hashCode(this.translationX)) * 31) + Float.hashCode(this.translationY)) * 31;
            Matrix matrix = this.animationMatrix;
            int i = 0;
            int hashCode2 = (float2 + (matrix == null ? 0 : matrix.hashCode())) * 31;
            Rect rect = this.clipBounds;
            if (rect != null) {
                i = rect.hashCode();
            }
            return ((((hashCode2 + i) * 31) + Integer.hashCode(this.screenX)) * 31) + Integer.hashCode(this.screenY);
        }

        @Override
        public String toString() {
            return "OriginalTransform(pivotX=" + this.pivotX + ", pivotY=" + this.pivotY + ", scaleX=" + this.scaleX + ", scaleY=" + this.scaleY + ", translationX=" + this.translationX + ", translationY=" + this.translationY + ", animationMatrix=" + this.animationMatrix + ", clipBounds=" + this.clipBounds + ", screenX=" + this.screenX + ", screenY=" + this.screenY + ")";
        }
    }
}
