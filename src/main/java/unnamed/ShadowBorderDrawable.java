/*
 * Fills the area between the drawable's bounds and a rounded rectangle, then strokes that
 * rectangle's outline. The rounded rectangle is inset sideways by a shadow margin. onBoundsChange
 * builds the even-odd clip path and the stroke rectangle, and draw needs both, so bounds must be
 * set before drawing. The fill is painted tile by tile, using rectangles from RectTiler, each
 * under its own clip.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import java.util.List;

public final class ShadowBorderDrawable extends Drawable {
    public final int fillColor;
    public final int strokeColor;
    public final float cornerRadius;
    public final float strokeWidth;
    public final Drawable innerDrawable;
    public final float shadowSpread;
    public final Paint paint;
    public final Path clipPath;
    public final RectF bounds;
    /**
     * Overall alpha from 0 to 255, applied on top of each colour's own alpha. It starts fully
     * opaque.
     */
    public int alpha;
    /**
     * Horizontal inset in pixels of the rounded rectangle inside the bounds.
     */
    public final float shadowInset;

    public ShadowBorderDrawable(int fillColor, int strokeColor, float cornerRadius, float strokeWidth, Drawable innerDrawable, float shadowSpread) {
        this.fillColor = fillColor;
        this.strokeColor = strokeColor;
        this.cornerRadius = cornerRadius;
        this.strokeWidth = strokeWidth;
        this.innerDrawable = innerDrawable;
        this.shadowSpread = shadowSpread;
        // Flag 1 is Paint.ANTI_ALIAS_FLAG, which smooths curved edges.
        this.paint = new Paint(1);
        Path clip = new Path();
        // With even-odd fill, the full rectangle and the rounded rectangle added later cancel
        // where they overlap, leaving only the band between them inside the path.
        clip.setFillType(Path.FillType.EVEN_ODD);
        this.clipPath = clip;
        this.bounds = new RectF();
        this.alpha = 255;
        // The spread is rounded up plus one pixel: a spread of 2.3 gives 4, and zero or a negative
        // spread gives 0.
        this.shadowInset = shadowSpread > 0.0f ? ((float) Math.ceil(shadowSpread)) + 1.0f : 0.0f;
    }

    @Override // android.graphics.drawable.Drawable
    public void draw(Canvas canvas) {
        // Padding handed to both tilers is the corner radius rounded up plus one, so a radius of
        // 8.5 gives 10.
        int padding = ((int) (float) Math.ceil(this.cornerRadius)) + 1;
        // Concatenates the tiles from outerRects with those from innerRects, which also receive
        // the shadow inset truncated to an int.
        List<Rect> rects = ListUtils.plus(RectTiler.outerRects(getBounds().left, getBounds().top, getBounds().right, getBounds().bottom, padding), RectTiler.innerRects(getBounds().left, getBounds().top, getBounds().right, getBounds().bottom, (int) this.shadowInset, padding));
        for (Rect rect : rects) {
            // Each tile is saved and restored so its clip does not build on the previous tile's
            // clip.
            int saveCount = canvas.save();
            canvas.clipRect(rect);
            Drawable drawable = this.innerDrawable;
            // Without an inner drawable, the even-odd path is filled with fillColor and its alpha
            // is scaled by the overall alpha. For example, a colour alpha of 128 with an overall
            // alpha of 128 gives 128*128/255 = 64.
            if (drawable == null) {
                this.paint.setStyle(Paint.Style.FILL);
                this.paint.setColor(this.fillColor);
                this.paint.setAlpha((Color.alpha(this.fillColor) * this.alpha) / 255);
                canvas.drawPath(this.clipPath, this.paint);
            } else {
                // An inner drawable spans the full bounds but is clipped to the even-odd path, so
                // it shows only in the band outside the rounded rectangle.
                canvas.clipPath(this.clipPath);
                drawable.setBounds(getBounds());
                drawable.setAlpha(this.alpha);
                drawable.draw(canvas);
            }
            canvas.restoreToCount(saveCount);
        }
        // The outline is drawn once after all tiles, with no tile clip. It uses the same paint, so
        // style and width are reset here.
        this.paint.setColor(this.strokeColor);
        this.paint.setAlpha((Color.alpha(this.strokeColor) * this.alpha) / 255);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(this.strokeWidth);
        canvas.drawRoundRect(this.bounds, this.cornerRadius, this.cornerRadius, this.paint);
    }

    @Override // android.graphics.drawable.Drawable
    public int getOpacity() {
        // -3 is PixelFormat.TRANSLUCENT.
        return -3;
    }

    @Override // android.graphics.drawable.Drawable
    public void onBoundsChange(Rect bounds) {
        // The clip path is rebuilt from scratch on every bounds change. First comes the full
        // rectangle, then the rounded rectangle inset only horizontally.
        this.bounds.set(bounds);
        this.clipPath.reset();
        this.clipPath.setFillType(Path.FillType.EVEN_ODD);
        this.clipPath.addRect(this.bounds, Path.Direction.CW);
        this.bounds.inset(this.shadowInset, 0.0f);
        this.clipPath.addRoundRect(this.bounds, this.cornerRadius, this.cornerRadius, Path.Direction.CW);
        // The stroke rectangle is shrunk by half the stroke width, so a stroke centred on it stays
        // inside the rounded rectangle.
        this.bounds.inset(this.strokeWidth / 2.0f, this.strokeWidth / 2.0f);
    }

    @Override // android.graphics.drawable.Drawable
    public void setAlpha(int alpha) {
        // Only stored here; draw applies it to each colour and to the inner drawable.
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override // android.graphics.drawable.Drawable
    public void setColorFilter(ColorFilter colorFilter) {
        this.paint.setColorFilter(colorFilter);
        invalidateSelf();
    }
}
