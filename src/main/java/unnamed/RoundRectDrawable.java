package unnamed;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A rounded rectangle in a state-dependent colour (cardview RoundRectDrawable). With padding insets on, it is drawn
 * inside its bounds by the shadow padding of its maximum elevation, so the platform shadow fits around it.
 */
public class RoundRectDrawable extends Drawable {
    public float radius;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    public final RectF boundsF = new RectF();
    public final Rect boundsI = new Rect();
    public float maxElevation;
    public boolean insetForPadding = false;
    public boolean insetForRadius = true;
    public ColorStateList background;

    public RoundRectDrawable(ColorStateList backgroundColor, float radius) {
        this.radius = radius;
        setBackground(backgroundColor);
    }

    public final void setBackground(ColorStateList color) {
        this.background = color == null ? ColorStateList.valueOf(0) : color;
        this.paint.setColor(this.background.getColorForState(getState(), this.background.getDefaultColor()));
    }

    /**
     * Sets the corner radius and whether the shape is inset for the shadow padding and for its corners.
     */
    public void setRadiusWithPadding(float radius, boolean insetForPadding, boolean insetForRadius) {
        if (radius == this.radius && insetForPadding == this.insetForPadding && insetForRadius == this.insetForRadius) {
            return;
        }
        this.radius = radius;
        this.insetForPadding = insetForPadding;
        this.insetForRadius = insetForRadius;
        updateBounds(null);
        invalidateSelf();
    }

    public void setMaxElevation(float maxElevation) {
        if (maxElevation == this.maxElevation) {
            return;
        }
        this.maxElevation = maxElevation;
        updateBounds(null);
        invalidateSelf();
    }

    public float getMaxRadius() {
        return this.maxElevation;
    }

    public float getRadius() {
        return this.radius;
    }

    public void setColor(ColorStateList color) {
        setBackground(color);
        invalidateSelf();
    }

    public ColorStateList getColor() {
        return this.background;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRoundRect(this.boundsF, this.radius, this.radius, this.paint);
    }

    public final void updateBounds(Rect bounds) {
        if (bounds == null) {
            bounds = getBounds();
        }
        this.boundsF.set(bounds.left, bounds.top, bounds.right, bounds.bottom);
        this.boundsI.set(bounds);
        if (this.insetForPadding) {
            float vInset = ShadowMath.verticalPadding(this.radius, this.maxElevation, this.insetForRadius);
            float hInset = ShadowMath.horizontalPadding(this.radius, this.maxElevation, this.insetForRadius);
            this.boundsI.inset((int) Math.ceil(hInset), (int) Math.ceil(vInset));
            this.boundsF.set(this.boundsI);
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        updateBounds(bounds);
    }

    @Override
    public void getOutline(Outline outline) {
        outline.setRoundRect(this.boundsI, this.radius);
    }

    @Override
    protected boolean onStateChange(int[] stateSet) {
        int newColor = this.background.getColorForState(stateSet, this.background.getDefaultColor());
        boolean changed = newColor != this.paint.getColor();
        if (changed) {
            this.paint.setColor(newColor);
        }
        return changed;
    }

    @Override
    public boolean isStateful() {
        return this.background.isStateful() || super.isStateful();
    }

    @Override
    public void setAlpha(int alpha) {
        this.paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        this.paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
