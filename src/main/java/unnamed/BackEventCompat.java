/*
 * Holds one back-gesture sample (touch position, progress and swipe edge), either given directly
 * or copied from a platform BackEvent through BackEventReader. All four values are final and set
 * once in the constructor.
 */
package unnamed;

import android.window.BackEvent;

public final class BackEventCompat {
  public static final BackEventCompat.Companion Companion = new BackEventCompat.Companion();

  public final float touchX;

  public final float touchY;

  public final float progress;

  public final int swipeEdge;

  public BackEventCompat(float touchX, float touchY, float progress, int swipeEdge) {
    super();
    this.touchX = touchX;
    this.touchY = touchY;
    this.progress = progress;
    this.swipeEdge = swipeEdge;
  }

  /**
   * Reads each of the four values from the platform event through BackEventReader's shared
   * instance, then hands them to the field constructor.
   */
  public BackEventCompat(BackEvent backEvent) {
    this(BackEventReader.INSTANCE.getTouchX(backEvent), 
        BackEventReader.INSTANCE.getTouchY(backEvent), 
        BackEventReader.INSTANCE.getProgress(backEvent), 
        BackEventReader.INSTANCE.getSwipeEdge(backEvent));
  }

  public final float getProgress() {
    return this.progress;
  }

  public final int getSwipeEdge() {
    return this.swipeEdge;
  }

  @Override
  public java.lang.String toString() {
    return "BackEventCompat{touchX=" + this.touchX + ", touchY=" + this.touchY + ", progress=" + this.progress + ", swipeEdge=" + this.swipeEdge + '}';
  }

  public static final class Companion {
    public Companion() {}
  }
}
