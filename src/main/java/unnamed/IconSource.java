package unnamed;

import android.graphics.Bitmap;

/** A ready icon bitmap to draw a tool's glyph on, and the size (px) the glyph is scaled against. */
public final class IconSource {
    public final Bitmap bitmap;
    public final float scale;

    public IconSource(Bitmap bitmap, float scale) {
        this.bitmap = bitmap;
        this.scale = scale;
    }

    public final Bitmap getBitmap() {
        return bitmap;
    }

    public final float getScale() {
        return scale;
    }
}
