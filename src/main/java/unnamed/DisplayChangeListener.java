/*
 * Keeps the shared gesture state in step with the default display. It holds the same viewport,
 * rotation, density and recognizer holders that install builds, so a rebuild through
 * refreshDisplay is immediately seen by the input handler. When a refresh throws, it resets the
 * recognizers and zeroes the viewport, so no real display size will match (0,0) and the next
 * change rebuilds everything.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.view.Display;

public final class DisplayChangeListener implements DisplayManager.DisplayListener {
    public final Display $display;
    public final Context $context;
    public final Point $viewport;
    public final Counter $rotation;
    public final DensityHolder $density;
    public final BottomCornerGestureMonitor $monitor;
    public final DialogHolder $detector;
    public final Function0 $isInteractive;
    public final DialogHolder $twoFingerTracker;
    public final DialogHolder $statusBarTracker;

    public DisplayChangeListener(Display $display, Context $context, Point $viewport, Counter $rotation, DensityHolder $density, BottomCornerGestureMonitor $monitor, DialogHolder $detector, Function0 $isInteractive, DialogHolder $twoFingerTracker, DialogHolder $statusBarTracker) {
        this.$display = $display;
        this.$context = $context;
        this.$viewport = $viewport;
        this.$rotation = $rotation;
        this.$density = $density;
        this.$monitor = $monitor;
        this.$detector = $detector;
        this.$isInteractive = $isInteractive;
        this.$twoFingerTracker = $twoFingerTracker;
        this.$statusBarTracker = $statusBarTracker;
    }

    @Override
    public void onDisplayAdded(int displayId) {
    }

    @Override
    public void onDisplayChanged(int displayId) {
        // Only the default display is tracked.
        if (displayId == 0) {
            Display display = this.$display;
            Context context = this.$context;
            Point point = this.$viewport;
            Counter counter = this.$rotation;
            DensityHolder densityHolder = this.$density;
            BottomCornerGestureMonitor bottomCornerGestureMonitor = this.$monitor;
            DialogHolder detector = this.$detector;
            Function0 function0 = this.$isInteractive;
            DialogHolder twoFingerTracker = this.$twoFingerTracker;
            DialogHolder statusBarTracker = this.$statusBarTracker;
            Object obj;
            try {
                Result.Companion companion = Result.Companion;
                // Runs on the main handler given at registration, so it never overlaps with input
                // handling.
                BottomCornerGestureMonitor.refreshDisplay(display, context, point, counter, densityHolder, bottomCornerGestureMonitor, detector, function0, twoFingerTracker, statusBarTracker);
                obj = Result.wrap(UnitValue.INSTANCE);
            } catch (Throwable th) {
                Result.Companion companion2 = Result.Companion;
                obj = Result.wrap(ResultUtils.wrapFailure(th));
            }
            Point $viewport = this.$viewport;
            DialogHolder $detector = this.$detector;
            DialogHolder $twoFingerTracker = this.$twoFingerTracker;
            DialogHolder $statusBarTracker = this.$statusBarTracker;
            Throwable failureOrNull = Result.exceptionOrNull(obj);
            if (failureOrNull != null) {
                BottomCornerGestureMonitor.resetAll($detector, $twoFingerTracker, $statusBarTracker);
                // A (0,0) viewport cannot equal any real display size, so the next successful
                // refresh is forced to rebuild.
                $viewport.set(0, 0);
                Logger.instance.warn("bottom_corner_gesture", "Viewport refresh failed open", failureOrNull);
            }
        }
    }

    @Override
    public void onDisplayRemoved(int displayId) {
    }
}
