package unnamed;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * A task's current frame as a bitmap: its leash captured over the given rect at the given scale; null when the
 * runtime holds no leash for the task or the capture is unavailable.
 */
public final class BitmapLoader {
    public static final BitmapLoader INSTANCE = new BitmapLoader();

    public final Bitmap decode(int taskId, Rect rect, float scale) {
        return TaskSurfaceController.instance.captureBitmap(TaskSurfaceController.instance.getLeash(taskId), rect, scale);
    }
}
