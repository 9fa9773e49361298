package unnamed;

import android.graphics.Canvas;

/**
 * A ripple for platforms without RippleDrawable (material RippleDrawableCompat): the shape in its tint, the ripple
 * colour, drawn only while the enabled view is pressed, focused or hovered.
 */
public class FallbackRipple extends MaterialShape {
    public boolean shouldDrawRipple;

    public FallbackRipple(ShapeModel shapeModel) {
        super(shapeModel);
    }

    @Override
    protected boolean onStateChange(int[] state) {
        boolean changed = super.onStateChange(state);
        boolean enabled = false;
        boolean interacted = false;
        for (int s : state) {
            if (s == android.R.attr.state_enabled) {
                enabled = true;
            } else if (s == android.R.attr.state_pressed || s == android.R.attr.state_focused || s == android.R.attr.state_hovered) {
                interacted = true;
            }
        }
        boolean draw = enabled && interacted;
        changed |= draw != this.shouldDrawRipple;
        this.shouldDrawRipple = draw;
        return changed;
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        if (this.shouldDrawRipple) {
            super.draw(canvas);
        }
    }
}
