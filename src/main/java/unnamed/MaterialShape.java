package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import java.util.Objects;

/**
 * Paints the outline of a shape model, filled and then stroked (material MaterialShapeDrawable). The fill paint is
 * black under the tint (mode SRC_IN), so the tint gives the fill colour and tint 0 leaves only the stroke. When the
 * theme turns the elevation overlay on, a tint in the surface colour is lightened by the elevation.
 */
public class MaterialShape extends Drawable implements StrokeShape {
    public ShapeModel shapeModel;
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Path path = new Path();
    public final RectF rect = new RectF();
    public float strokeWidth;
    public ColorStateList strokeColor;
    public int currentStrokeColor;
    public ColorStateList tintList;
    public PorterDuff.Mode tintMode = PorterDuff.Mode.SRC_IN;
    public PorterDuffColorFilter tintFilter;
    public ColorFilter colorFilter;
    public int alpha = 255;
    public float elevation;
    public boolean overlayEnabled;
    public int overlayColor;
    public int surfaceColor;
    public float density = 1.0f;

    public MaterialShape(ShapeModel shapeModel) {
        this.shapeModel = shapeModel;
        this.strokePaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void setShapeAppearanceModel(ShapeModel shapeModel) {
        this.shapeModel = shapeModel;
        invalidateSelf();
    }

    /**
     * Reads the theme's elevation overlay (material ElevationOverlayProvider): whether it is on, its colour and the
     * surface colour it lies on.
     */
    public void initializeWithContext(Context context) {
        TypedValue enabled = new TypedValue();
        this.overlayEnabled = context.getTheme().resolveAttribute(R.attr.elevationOverlayEnabled, enabled, true) && enabled.data != 0;
        this.overlayColor = ColorResolver.resolve(context, R.attr.elevationOverlayColor, 0);
        this.surfaceColor = ColorResolver.resolve(context, R.attr.colorSurface, 0);
        this.density = context.getResources().getDisplayMetrics().density;
        updateTintFilter();
    }

    public void setStroke(float strokeWidth, int strokeColor) {
        setStroke(strokeWidth, ColorStateList.valueOf(strokeColor));
    }

    public void setStroke(float strokeWidth, ColorStateList strokeColor) {
        this.strokeWidth = strokeWidth;
        this.strokeColor = strokeColor;
        this.strokePaint.setStrokeWidth(strokeWidth);
        onStateChange(getState());
        invalidateSelf();
    }

    public void setElevation(float elevation) {
        if (this.elevation != elevation) {
            this.elevation = elevation;
            updateTintFilter();
            invalidateSelf();
        }
    }

    @Override
    public void setTintList(ColorStateList tint) {
        this.tintList = tint;
        updateTintFilter();
        invalidateSelf();
    }

    @Override
    public void setTintMode(PorterDuff.Mode tintMode) {
        this.tintMode = tintMode;
        updateTintFilter();
        invalidateSelf();
    }

    /**
     * The tint colour of the current state as a filter on the fill; none without a tint. True when it changed.
     */
    public final boolean updateTintFilter() {
        PorterDuffColorFilter previous = this.tintFilter;
        this.tintFilter = this.tintList == null || this.tintMode == null ? null
                : new PorterDuffColorFilter(compositeOverlay(this.tintList.getColorForState(getState(), 0)), this.tintMode);
        return !Objects.equals(previous, this.tintFilter);
    }

    /**
     * The surface colour (alpha aside) with the overlay colour laid over it by the elevation, when the overlay is on:
     * the overlay's share in percent is 4.5 ln(elevation in dp + 1) + 2. Other colours stay.
     */
    public final int compositeOverlay(int color) {
        if (!this.overlayEnabled || this.elevation <= 0.0f || (color | 0xff000000) != (this.surfaceColor | 0xff000000)) {
            return color;
        }
        float share = Math.min((4.5f * (float) Math.log(this.elevation / this.density + 1.0f) + 2.0f) / 100.0f, 1.0f);
        return Color.argb(Color.alpha(color),
                Math.round(Color.red(this.overlayColor) * share + Color.red(color) * (1.0f - share)),
                Math.round(Color.green(this.overlayColor) * share + Color.green(color) * (1.0f - share)),
                Math.round(Color.blue(this.overlayColor) * share + Color.blue(color) * (1.0f - share)));
    }

    /**
     * The outline in the given rectangle (material ShapeAppearancePathProvider): each corner treatment draws its
     * corner at the origin, which is turned by 90 degrees per corner and moved onto its corner; straight edges join
     * the corners.
     */
    public final void calculatePath(RectF bounds, Path path) {
        path.rewind();
        for (int i = 0; i < 4; i++) {
            PathBuilder corner = new PathBuilder();
            this.shapeModel.corners[i].draw(corner, 90.0f, 1.0f, this.shapeModel.cornerSizes[i].measure(bounds));
            Matrix transform = new Matrix();
            transform.setTranslate(i < 2 ? bounds.right : bounds.left, i == 1 || i == 2 ? bounds.bottom : bounds.top);
            transform.preRotate(90.0f * (i + 1));
            float[] start = {corner.getLastX(), corner.getCurrentY()};
            transform.mapPoints(start);
            if (i == 0) {
                path.moveTo(start[0], start[1]);
            } else {
                path.lineTo(start[0], start[1]);
            }
            corner.applyTo(transform, path);
        }
        path.close();
    }

    @Override
    public void draw(Canvas canvas) {
        this.rect.set(getBounds());
        calculatePath(this.rect, this.path);
        this.fillPaint.setColorFilter(this.tintFilter != null ? this.tintFilter : this.colorFilter);
        this.fillPaint.setAlpha(this.alpha);
        canvas.drawPath(this.path, this.fillPaint);
        if (this.strokeWidth > 0.0f && Color.alpha(this.currentStrokeColor) != 0) {
            // The stroke is centred on an outline inset by half its width, so all of it stays inside the bounds.
            this.rect.inset(this.strokeWidth / 2.0f, this.strokeWidth / 2.0f);
            calculatePath(this.rect, this.path);
            this.strokePaint.setColor(this.currentStrokeColor);
            this.strokePaint.setAlpha(Color.alpha(this.currentStrokeColor) * this.alpha / 255);
            this.strokePaint.setColorFilter(this.colorFilter);
            canvas.drawPath(this.path, this.strokePaint);
        }
    }

    @Override
    protected boolean onStateChange(int[] state) {
        int stroke = this.strokeColor == null ? 0 : this.strokeColor.getColorForState(state, this.strokeColor.getDefaultColor());
        boolean changed = stroke != this.currentStrokeColor;
        this.currentStrokeColor = stroke;
        return updateTintFilter() || changed;
    }

    @Override
    public boolean isStateful() {
        return super.isStateful() || (this.tintList != null && this.tintList.isStateful())
                || (this.strokeColor != null && this.strokeColor.isStateful());
    }

    @Override
    public void getOutline(Outline outline) {
        this.rect.set(getBounds());
        calculatePath(this.rect, this.path);
        DrawableUtils.setOutlinePath(outline, this.path);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public int getAlpha() {
        return this.alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        this.colorFilter = colorFilter;
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
