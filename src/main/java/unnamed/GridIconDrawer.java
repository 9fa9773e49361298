package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Fills the cells of the small pane-grid icons.
 */
public final class GridIconDrawer {
    public static final GridIconDrawer instance = new GridIconDrawer();
    /** Alpha of a cell fill when the caller gives none: a quarter of full opacity. */
    public static final int DEFAULT_FILL_ALPHA = 64;
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Bit 64 of mask leaves alpha at its default, DEFAULT_FILL_ALPHA.
     */
    public static void fillPaint(GridIconDrawer drawer, Canvas canvas, float left, float top, float width, float height, int color, int alpha, int mask, Object marker) {
        drawer.fill(canvas, left, top, width, height, color, (mask & 64) != 0 ? DEFAULT_FILL_ALPHA : alpha);
    }

    /**
     * Fills the cell with the colour at the given alpha (0..255), whatever the colour's own alpha.
     */
    public final void fill(Canvas canvas, float left, float top, float width, float height, int color, int alpha) {
        if (width <= 0.0F || height <= 0.0F) {
            return;
        }
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)));
        canvas.drawRect(left, top, left + width, top + height, fillPaint);
    }
}
