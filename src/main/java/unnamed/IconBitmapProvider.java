package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.util.WeakHashMap;

/**
 * The picture of a tapped launcher icon, sent with the launch (extra ICON_BITMAP) so the pane can animate from
 * it. One bitmap is kept per icon view until it is released; release only drops the reference, because the
 * bitmap may still be on its way in an Intent.
 */
public final class IconBitmapProvider {
    public static final WeakHashMap<View, Bitmap> bitmaps = new WeakHashMap<>();

    /** Draws the view at its current size; null for a view without size. */
    public static Bitmap captureBitmap(View view) {
        int width = view.getWidth();
        int height = view.getHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        synchronized (bitmaps) {
            Bitmap kept = bitmaps.get(view);
            if (kept != null && !kept.isRecycled() && kept.getWidth() == width && kept.getHeight() == height) {
                return kept;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        synchronized (bitmaps) {
            bitmaps.put(view, bitmap);
        }
        return bitmap;
    }

    public static void releaseBitmap(View view) {
        synchronized (bitmaps) {
            bitmaps.remove(view);
        }
    }
}
