package unnamed;

public final class RangeChecker {
   public static final RangeChecker INSTANCE = new RangeChecker();

   /**
    * Only reports true while a swipe is being handled and the width is positive.
    */
   public final boolean isWithinMiddle(float x, int totalWidth, boolean handlingSwipe) {
      boolean within = false;
      // A finite x between 30% and 70% of the width counts as the middle
      if(handlingSwipe && totalWidth > 0 && Math.abs(x) <= Float.MAX_VALUE && (x >= totalWidth * 30 / 100.0F && x <= totalWidth * 70 / 100.0F)) {
         within = true;
      }
      return within;
   }
}
