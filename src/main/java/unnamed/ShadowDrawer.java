/*
 * Draws soft shadow edges and corners with gradients built from one shadow color at three alpha
 * levels. setColors derives the start, middle and end colors. drawEdge paints a linear gradient
 * strip, and drawCorner paints a radial-gradient arc; both draw under a caller-supplied matrix
 * inside save/restore. The static color and position arrays are shared by all instances and are
 * overwritten at the start of every draw call.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

public class ShadowDrawer {
    public static final int[] threeStopColors = new int[3];
    public static final float[] threeStopPositions = new float[]{0f, .5f, 1f};
    public static final int[] fourStopColors = new int[4];
    public static final float[] fourStopPositions = new float[]{0f, 0f, .5f, 1f};
    public final Paint cornerPaint;
    public final Paint edgePaint;
    public int endColor;
    public final Paint clearPaint;
    public final Paint fillPaint;
    public int midColor;
    public final Path path = new Path();
    public int startColor;

    public ShadowDrawer() {
        // -16777216 is 0xFF000000, opaque black as an ARGB int.
        this(-16777216);
    }

    public ShadowDrawer(int shadowColor) {
        clearPaint = new Paint();
        fillPaint = new Paint();
        setColors(shadowColor);
        clearPaint.setColor(0);
        // Flag 4 is DITHER_FLAG; edgePaint copies this paint, fill style included.
        Paint paint = new Paint(4);
        this.cornerPaint = paint;
        paint.setStyle(Paint.Style.FILL);
        this.edgePaint = new Paint(paint);
    }

    public Paint getFillPaint() {
        return this.fillPaint;
    }

    public void drawEdge(Canvas canvas, Matrix matrix, RectF rectF, int i) {
        // Together with the offset, this moves only the top up by i and leaves the bottom where it
        // was; for example, top 10, bottom 20, i 4 gives top 6, bottom 20. The caller's rect is
        // changed.
        rectF.bottom += i;
        rectF.offset(0.0f, -i);
        int[] iArr = threeStopColors;
        iArr[0] = this.endColor;
        iArr[1] = this.midColor;
        iArr[2] = this.startColor;
        // Vertical gradient from the end color at the top to the start color at the bottom.
        this.edgePaint.setShader(new LinearGradient(rectF.left, rectF.top, rectF.left, rectF.bottom, iArr, threeStopPositions, Shader.TileMode.CLAMP));
        canvas.save();
        canvas.concat(matrix);
        canvas.drawRect(rectF, this.edgePaint);
        canvas.restore();
    }

    public void setColors(int i) {
        // The start, middle and end colors keep the hue of i with alpha arguments 68, 20 and 0;
        // fillPaint takes the start color.
        this.startColor = ColorAlpha.withAlpha(i, 68);
        this.midColor = ColorAlpha.withAlpha(i, 20);
        this.endColor = ColorAlpha.withAlpha(i, 0);
        this.fillPaint.setColor(this.startColor);
    }

    public void drawCorner(Canvas canvas, Matrix matrix, RectF rectF, int i, float f, float f2) {
        // A negative sweep reverses the color order and skips both the wedge path and the outward
        // inset.
        boolean z = f2 < 0.0f;
        Path path = this.path;
        int[] iArr = fourStopColors;
        if (z) {
            iArr[0] = 0;
            iArr[1] = this.endColor;
            iArr[2] = this.midColor;
            iArr[3] = this.startColor;
        } else {
            path.rewind();
            path.moveTo(rectF.centerX(), rectF.centerY());
            path.arcTo(rectF, f, f2);
            path.close();
            float f3 = -i;
            // Grows the caller's rect outward by i on every side.
            rectF.inset(f3, f3);
            iArr[0] = 0;
            iArr[1] = this.startColor;
            iArr[2] = this.midColor;
            iArr[3] = this.endColor;
        }
        float width = rectF.width() / 2.0f;
        // Returns early on zero width, which would otherwise divide by zero below.
        if (width <= 0.0f) {
            return;
        }
        // Places the start color at the original radius; for a 20-wide rect with i 4, the width
        // becomes 28 and the radius 14, giving stops 0, 0.714, 0.857 and 1, and 0.714 × 14 = 10.
        float f4 = 1.0f - (i / width);
        float[] fArr = fourStopPositions;
        fArr[1] = f4;
        fArr[2] = (((1.0f - f4) / 2.0f) + f4);
        this.cornerPaint.setShader(new RadialGradient(rectF.centerX(), rectF.centerY(), width, iArr, fArr, Shader.TileMode.CLAMP));
        canvas.save();
        canvas.concat(matrix);
        // Scaling by height over width turns the circular gradient into an ellipse for non-square
        // rects.
        canvas.scale(1.0f, rectF.height() / rectF.width());
        if (!z) {
            // Excludes the original wedge, so the shadow is drawn only outside it.
            canvas.clipPath(path, Region.Op.DIFFERENCE);
            canvas.drawPath(path, this.clearPaint);
        }
        canvas.drawArc(rectF, f, f2, true, this.cornerPaint);
        canvas.restore();
    }
}
