package io.github.caldalin.nextep.systemui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/** A line glyph (add, check, close, pin, pause, code, compare, scan) drawn in one colour. */
public final class BadgeDrawable extends Drawable {
    public enum BadgeGlyph {
        ADD, CHECK, CLOSE, PIN, PAUSE, CODE, COMPARE, SCAN
    }

    private final BadgeGlyph glyph;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BadgeDrawable(BadgeGlyph glyph, int color) {
        this.glyph = glyph;
        this.paint.setColor(color);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float size = Math.min(bounds.width(), bounds.height());
        if (size <= 0) {
            return;
        }
        // The glyph is drawn on a 24-unit grid centred in the bounds.
        float unit = size / 24.0f;
        canvas.save();
        canvas.translate(bounds.exactCenterX() - size / 2.0f, bounds.exactCenterY() - size / 2.0f);
        canvas.scale(unit, unit);
        this.paint.setStrokeWidth(2.0f);
        this.paint.setStyle(Paint.Style.STROKE);
        Path path = new Path();
        switch (this.glyph) {
            case ADD:
                path.moveTo(12, 5); path.lineTo(12, 19);
                path.moveTo(5, 12); path.lineTo(19, 12);
                break;
            case CHECK:
                path.moveTo(5, 12.5f); path.lineTo(10, 17.5f); path.lineTo(19, 7);
                break;
            case CLOSE:
                path.moveTo(6, 6); path.lineTo(18, 18);
                path.moveTo(18, 6); path.lineTo(6, 18);
                break;
            case PIN:
                path.moveTo(9, 4); path.lineTo(15, 4); path.lineTo(14, 10); path.lineTo(17, 14); path.lineTo(7, 14); path.lineTo(10, 10); path.close();
                path.moveTo(12, 14); path.lineTo(12, 20);
                break;
            case PAUSE:
                path.moveTo(9, 6); path.lineTo(9, 18);
                path.moveTo(15, 6); path.lineTo(15, 18);
                break;
            case CODE:
                path.moveTo(9, 7); path.lineTo(4, 12); path.lineTo(9, 17);
                path.moveTo(15, 7); path.lineTo(20, 12); path.lineTo(15, 17);
                break;
            case COMPARE:
                path.addRoundRect(new RectF(4, 5, 11, 19), 1.5f, 1.5f, Path.Direction.CW);
                path.addRoundRect(new RectF(13, 5, 20, 19), 1.5f, 1.5f, Path.Direction.CW);
                break;
            case SCAN:
                path.moveTo(4, 9); path.lineTo(4, 4); path.lineTo(9, 4);
                path.moveTo(15, 4); path.lineTo(20, 4); path.lineTo(20, 9);
                path.moveTo(20, 15); path.lineTo(20, 20); path.lineTo(15, 20);
                path.moveTo(9, 20); path.lineTo(4, 20); path.lineTo(4, 15);
                path.moveTo(7, 12); path.lineTo(17, 12);
                break;
        }
        canvas.drawPath(path, this.paint);
        canvas.restore();
    }

    @Override
    public int getIntrinsicWidth() {
        return 48;
    }

    @Override
    public int getIntrinsicHeight() {
        return 48;
    }

    @Override
    public void setAlpha(int alpha) {
        this.paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        this.paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
