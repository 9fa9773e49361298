package unnamed;

import android.graphics.Rect;
import android.view.SurfaceControl;

/** Bounds written straight onto a task's surface, for tasks whose leash the runtime holds. */
public final class ScreenStates {
    public static final ScreenStates INSTANCE = new ScreenStates();

    /**
     * Moves the leash to the bounds' corner and crops it to their size; an empty Rect puts it
     * back at 0,0 without a crop.
     */
    public final Object applyBounds(Object leash, Rect bounds) {
        try {
            SurfaceControl surface = (SurfaceControl) leash;
            new SurfaceControl.Transaction().setPosition(surface, bounds.left, bounds.top)
                    .setWindowCrop(surface, new Rect(0, 0, bounds.width(), bounds.height())).apply();
            return Outcome.wrap(UnitValue.INSTANCE);
        } catch (Throwable e) {
            return Outcome.wrap(ResultUtils.wrapFailure(e));
        }
    }
}
