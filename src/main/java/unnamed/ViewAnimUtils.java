/*
 * Two view helpers. One hides a view by cancelling its running animation, setting alpha to 0 and
 * posting a callback that restores full alpha after 900 ms. The other draws a TextView's top
 * compound drawable into a new square bitmap, or returns null. The two public entry points above
 * them only delegate.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

public abstract class ViewAnimUtils {
    public static final void hideBriefly(View view) {
        fadeOutThenRestore(view);
    }

    public static final Bitmap snapshotCompoundIcon(View view) {
        return captureCompoundIcon(view);
    }

    public static final void fadeOutThenRestore(View view) {
        // The running animation is cancelled first so it cannot overwrite the zero alpha.
        view.animate().cancel();
        view.setAlpha(0.0F);
        // A second call within 900 ms posts another callback, and the earlier one still restores
        // alpha on its own schedule.
        view.postDelayed(() -> restoreAlpha(view), 900L);
    }

    // Draws the top compound drawable of a TextView into a square bitmap of at most 256 pixels.
    public static final Bitmap captureCompoundIcon(View view) {
        Object result;
        try {
            lsssqri.sshnoyf companion = lsssqri.glxgxfl;
            TextView textView;
            // Views other than a TextView have no compound drawables, so they produce null.
            if (view instanceof TextView) {
                textView = (TextView) view;
            } else {
                textView = null;
            }
            if (textView == null) {
                return null;
            }
            Drawable[] compoundDrawables = textView.getCompoundDrawables();
            if (compoundDrawables == null) {
                return null;
            }
            // getCompoundDrawables orders the drawables left, top, right, bottom, so index 1 is
            // the top one.
            Drawable drawable = compoundDrawables[1];
            if (drawable == null) {
                return null;
            }
            Integer boundsWidth = drawable.getBounds().width();
            if (boundsWidth.intValue() <= 0) {
                boundsWidth = null;
            }
            // Uses the drawable's bounds width when positive, otherwise the view's width, capped
            // at 256. For example, bounds 48 give a 48×48 bitmap, while bounds 0 on a
            // 400-pixel-wide view give 256×256.
            int size = Math.min(boundsWidth != null ? boundsWidth.intValue() : ((TextView) view).getWidth(), 256);
            if (size <= 0) {
                return null;
            }
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            bitmap.getClass();
            // The bounds are saved and restored so drawing into the bitmap does not change how the
            // drawable appears on screen.
            Rect prevBounds = new Rect(drawable.getBounds());
            drawable.setBounds(0, 0, size, size);
            drawable.draw(new Canvas(bitmap));
            drawable.setBounds(prevBounds);
            result = lsssqri.ejtuak(bitmap);
        } catch (Throwable e) {
            lsssqri.sshnoyf companion = lsssqri.glxgxfl;
            // Exceptions, such as a failed bitmap allocation, are wrapped instead of thrown, so
            // the caller sees null.
            result = lsssqri.ejtuak(zplfhyjm.sshnoyf(e));
        }
        return (Bitmap) (!lsssqri.fkgafb(result) ? result : null);
    }

    public static void restoreAlpha(View view) {
        view.setAlpha(1.0F);
    }
}
