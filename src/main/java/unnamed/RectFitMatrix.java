/*
 * Builds a Matrix that moves an icon's bounds to the origin, optionally turns them a quarter turn,
 * then scales and centers them in a slot targetSize wide and barHeight tall, below a top offset.
 * Each axis gets its own scale factor, so the two direction values can change the aspect ratio.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Rect;

public abstract class RectFitMatrix {
    // Scales the (optionally rotated) rect to fit the area below the top offset and centers it there.
    public static final Matrix fitMatrix(Rect iconBounds, int iconTargetSize, int barHeight, int iconContentTopOffset, int iconDirectionDenominator, int iconDirectionNumerator, boolean transposed) {
        float targetWidth = iconTargetSize;
        float availableHeight = barHeight - iconContentTopOffset;
        // The max against 1 keeps a zero or negative direction value out of both ratios. Each
        // ratio turns its axis into a normalized unit, so the min below compares the axes on a
        // common footing.
        float xRatio = MathUtils.max(iconDirectionDenominator, 1) / targetWidth;
        float yRatio = MathUtils.max(iconDirectionNumerator, 1) / (float) barHeight;
        float contentWidth = transposed ? iconBounds.height() : iconBounds.width();
        float contentHeight = transposed ? iconBounds.width() : iconBounds.height();
        // Example: bounds 100x50, target 48, bar 40, offset 8, both directions 1. xRatio is 1/48
        // and yRatio is 1/40, giving scale = min(0.01, 0.016) = 0.01. The per-axis scales are 0.48
        // and 0.4, so the content becomes 48x20.
        float scale = Math.min((targetWidth * xRatio) / contentWidth, (availableHeight * yRatio) / contentHeight);
        Matrix matrix = new Matrix();
        // Translating by the negative top-left corner comes first, so the rotation pivots about
        // the content's own corner. The translate by height after rotating brings the rotated
        // content back into positive x.
        matrix.setTranslate(-iconBounds.left, -iconBounds.top);
        if (transposed) {
            matrix.postRotate(90.0f);
            matrix.postTranslate(iconBounds.height(), 0.0f);
        }
        matrix.postScale(scale / xRatio, scale / yRatio);
        // Centering uses the scaled size. With the example above, x = (48 - 48) / 2 = 0 and y = 8
        // + (32 - 20) / 2 = 14.
        matrix.postTranslate((targetWidth - (contentWidth * (scale / xRatio))) / 2.0f, iconContentTopOffset + ((availableHeight - (contentHeight * (scale / yRatio))) / 2.0f));
        return matrix;
    }
}
