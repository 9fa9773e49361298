/*
 * Computes spacing and icon sizes in pixels from a content width, a content height and the display
 * density.
 */
package unnamed;

public final class LayoutMath {
   public static final LayoutMath INSTANCE = new LayoutMath();

   /**
    * Example: width 1000 at density 2 gives max(8, 60) = 60.
    */
   public final float computeMinSpacing(int contentWidth, float density) {
      return Math.max(density * 4.0F, contentWidth * 0.06F);
   }

   public final float computeMaxSize(int initialWidth, int initialHeight, float density) {
      return computeMaxSize(initialWidth, initialHeight, density, 2, 2);
   }

   /** The same for a grid of columns by rows: each row leaves room for the label under its icons. */
   public final float computeMaxSize(int initialWidth, int initialHeight, float density, int columns, int rows) {
      // Example with width and height 1000, density 2 and a 2 by 2 grid: spacing is 120, the width
      // term is 880 / 2 * 0.78 = 343.2 and the height term is (440 - 27 - 12) * 0.9 = 360.9. The
      // cap of 48 * density = 96 is smallest and wins. Results below 1 are raised to 1.
      float spacing = computeMinSpacing(initialWidth, density) * 2.0F;
      return kotlin.ranges.RangesKt.coerceAtLeast(Math.min(density * 48.0F,
            Math.min((initialWidth - spacing) / columns * 0.78F,
                  ((initialHeight - spacing) / rows - computeIconSpacing(density) - computeSmallPadding(density)) * 0.9F)), 1.0F);
   }

   public final float computeIconSpacing(float density) {
      return density * 10.0F * 1.35F;
   }

   public final float computeSmallPadding(float density) {
      return density * 6.0F;
   }
}
