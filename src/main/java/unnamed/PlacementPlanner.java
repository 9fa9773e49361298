package unnamed;

import android.graphics.Rect;
import android.view.SurfaceControl;

import java.util.Collections;

/**
 * Presents a Display 0 task in the main pane through its leash: the leash the runtime holds
 * (TaskSurfaceController) is fitted into the pane, or into the launch hint's bounds, and given
 * back unscaled when the task is restored.
 */
public final class PlacementPlanner implements TaskWindowController {

    /** Fits the task's leash into override, or into the main pane when override is null. */
    public final Object placeWindow(int taskId, WorkspaceGeometry geometry, Rect override) {
        try {
            TaskSurfaceController surfaces = TaskSurfaceController.instance;
            SurfaceControl leash = surfaces.getLeash(taskId);
            if (leash == null) {
                throw new IllegalStateException("Task " + taskId + " has no leash held by the runtime");
            }
            int width = geometry.getScreenWidth();
            int height = geometry.getScreenHeight();
            TaskSurfaceController.LeashTransform transform = override == null
                    ? TaskSurfaceController.fitTransform(geometry, width, height)
                    : new TaskSurfaceController.LeashTransform(override.left, override.top,
                            width > 0 ? override.width() / (float) width : 1.0F, new Rect(0, 0, width, height));
            surfaces.own(taskId, leash, transform);
            SurfaceControl.Transaction transaction = new SurfaceControl.Transaction();
            surfaces.write(Collections.singleton(taskId), transaction, false);
            transaction.apply();
            return Outcome.wrap(UnitValue.INSTANCE);
        } catch (Throwable e) {
            return Outcome.wrap(ResultUtils.wrapFailure(e));
        }
    }

    /** The presented task again, fitted into the pane as the geometry now stands. */
    @Override
    public Object restoreFromOptions(int taskId, WorkspaceGeometry geometry) {
        return placeWindow(taskId, geometry, null);
    }

    /**
     * Gives the task's leash back at full size. With afterTransition the reset waits until the
     * Shell is idle (the running transition has finished); without a bound Shell it lands at once.
     */
    @Override
    public Object restoreTask(int taskId, boolean afterTransition) {
        try {
            SurfaceControl leash = TaskSurfaceController.instance.getLeash(taskId);
            TaskSurfaceController.instance.release(taskId, false);
            if (leash == null || !leash.isValid()) return Outcome.wrap(UnitValue.INSTANCE);
            Action reset = () -> {
                new SurfaceControl.Transaction().setPosition(leash, 0.0F, 0.0F).setScale(leash, 1.0F, 1.0F)
                        .setWindowCrop(leash, new Rect()).apply();
                return UnitValue.INSTANCE;
            };
            if (!afterTransition || !ShellTransitionHooks.INSTANCE.enqueueIdle(reset)) {
                reset.invoke();
            }
            return Outcome.wrap(UnitValue.INSTANCE);
        } catch (Throwable e) {
            return Outcome.wrap(ResultUtils.wrapFailure(e));
        }
    }
}
