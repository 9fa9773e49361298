/*
 * Thin static wrappers around android.view.Gravity. They place a rectangle inside a container,
 * with or without offsets or display bounds, and resolve relative start/end gravity to absolute
 * left/right for a layout direction.
 */
package unnamed;

import android.graphics.Rect;
import android.view.Gravity;

public abstract class GravityHelper {
    public static abstract class GravityImpl {
        public static void apply(int gravity, int w, int h, Rect child, Rect out, int layoutDirection) {
            Gravity.apply(gravity, w, h, child, out, layoutDirection);
        }

        public static void applyWithOffset(int gravity, int xOffset, int yOffset, Rect container, int containerWidth, int containerHeight, Rect out, int layoutDirection) {
            Gravity.apply(gravity, xOffset, yOffset, container, containerWidth, containerHeight, out, layoutDirection);
        }

        public static void applyDisplay(int gravity, Rect display, Rect inoutObj, int layoutDirection) {
            Gravity.applyDisplay(gravity, display, inoutObj, layoutDirection);
        }
    }

    /**
     * PanelSlideAnimator relies on this resolution to decide whether a start-anchored panel counts
     * as left-anchored.
     */
    public static int getAbsoluteGravity(int gravity, int layoutDirection) {
        return Gravity.getAbsoluteGravity(gravity, layoutDirection);
    }

    public static void applyGravity(int gravity, int w, int h, Rect container, Rect outRect, int layoutDirection) {
        GravityImpl.apply(gravity, w, h, container, outRect, layoutDirection);
    }
}
