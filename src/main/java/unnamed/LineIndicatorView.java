/*
 * Draws a fixed-aspect icon: a rounded frame on the left and a column of rounded bars on the
 * right, scaled to fit the view. The bar count comes from
 * ThreadCountLimits.atLeastFour(lineCount). Bars with an index at or past lineCount are stroked at
 * half alpha and then filled through GridIconDrawer. The colour is taken from ThemeColors at
 * construction, and setLineColor changes it and redraws.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * Line indicator icon view.
 */
public final class LineIndicatorView extends View {
	public static final Companion Companion = new Companion(null);
	public final float density;
	public final int lineCount;
	/**
	 * A flag value of 1 is Paint.ANTI_ALIAS_FLAG.
	 */
	public final Paint linePaint = new Paint(1);
	public int lineColor;

	public LineIndicatorView(Context context, int lineCount) {
		super(context);
		this.lineCount = lineCount;

		this.density = this.getResources().getDisplayMetrics().density;

		this.linePaint.setStyle(Paint.Style.STROKE);
		this.linePaint.setStrokeWidth(1.5F * this.density);

		ThemeColors themeColors = ThemeColors.INSTANCE;
		this.linePaint.setColor(themeColors.getIconColor(context));
		this.lineColor = themeColors.getIconColor(context);

		// A value of 2 is IMPORTANT_FOR_ACCESSIBILITY_NO, so accessibility services skip this
		// icon.
		this.setImportantForAccessibility(2);
	}

	public final int getLineColor() {
		return this.lineColor;
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (this.getWidth() > 0 && this.getHeight() > 0) {
			float logicalWidth = 49.0F * this.density;
			float logicalHeight = 40.0F * this.density;
			// The logical icon is 49×40 dp. It shrinks to fit the view minus one stroke width but
			// never grows. At density 2, an 80×100 px view with a 3 px stroke gives min(77/98,
			// 97/80) ≈ 0.786.
			float scale = Math.min(1.0F, Math.min(((float) this.getWidth() - this.linePaint.getStrokeWidth()) / logicalWidth, ((float) this.getHeight() - this.linePaint.getStrokeWidth()) / logicalHeight));
			float icLeft = ((float) this.getWidth() - logicalWidth * scale) / 2.0F;
			float icTop = ((float) this.getHeight() - logicalHeight * scale) / 2.0F;
			float strokeInset = this.linePaint.getStrokeWidth() / 2.0F;
			// Every rectangle is inset by half the stroke so the stroke stays inside its bounds;
			// the frame is 34 dp wide.
			RectF outerRect = new RectF(icLeft + strokeInset, icTop + strokeInset, icLeft + 34.0F * this.density * scale - strokeInset, icTop + logicalHeight * scale - strokeInset);
			canvas.drawRoundRect(outerRect, 4.0F * this.density * scale, 4.0F * this.density * scale, this.linePaint);

			float lineGap = 3.0F * this.density * scale;
			int totalLines = ThreadCountLimits.atLeastFour(this.lineCount);
			// At density 1, scale 1 and 4 bars: (40 − 3·3) / 4 = 7.75 px per bar.
			float lineHeight = (logicalHeight * scale - ((float) (totalLines - 1)) * lineGap) / (float) totalLines;
			// Bars no taller than the stroke would show only stroke, so they are not drawn.
			if (!(lineHeight <= this.linePaint.getStrokeWidth())) {
				float lineLeftX = icLeft + 38.0F * this.density * scale;

                for (int i = 0; i < totalLines; ++i) {
                    float top = icTop + (float) i * (lineHeight + lineGap);
                    RectF lineRect = new RectF(lineLeftX + strokeInset, top + strokeInset, icLeft + logicalWidth * scale - strokeInset, top + lineHeight - strokeInset);
                    boolean isInaccessible = i >= this.lineCount;
                    // The alpha is restored after each bar, so the next bar and the fill below use
                    // the full-alpha paint colour.
                    int originalAlpha = this.linePaint.getAlpha();
                    if (isInaccessible) {
                        this.linePaint.setAlpha(originalAlpha / 2);
                    }

                    canvas.drawRoundRect(lineRect, 2.5F * this.density * scale, 2.5F * this.density * scale, this.linePaint);
                    this.linePaint.setAlpha(originalAlpha);

                    if (isInaccessible) {
                        GridIconDrawer.fillPaint(GridIconDrawer.instance, canvas, lineRect.left, lineRect.top, lineRect.width(), lineRect.height(), this.linePaint.getColor(), 0, 64, null);
                    }
                }
			}
		}
	}

	public final void setLineColor(int value) {
		// An unchanged colour returns early and skips a needless invalidate.
		if (this.lineColor != value) {
			this.lineColor = value;
			this.linePaint.setColor(value);
			this.invalidate();
		}
	}

	public static final class Companion {
		public Companion() {
		}

		public Companion(Token marker) {
			this();
		}
	}
}
