/*
 * Pixel and score helpers: choose a median-scored index from filtered candidates, average the
 * alpha over a rectangle, find the box around visible pixels, and map a float through two bounded
 * curves.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

public abstract class BitmapUtils {
  private static final float ESTIMATION_RESOLUTION = 0.85840726f;

  /**
   * Keeps indices whose flag is true and whose score is at least 0.75, orders them by ascending
   * score, then takes position size / 2. With kept scores 0.8, 0.9 and 0.95 it returns the index
   * holding 0.9; with four kept it takes the upper of the two middle ones.
   */
  public static final Integer pickMedianCandidate(List<Float> scores, List<Boolean> validFlags) {
    Iterable lastIndices = CollectionUtils2.getLastIndices(scores);
    Collection<Integer> nonNull = new ArrayList<Integer>();
    for (Object candidate : lastIndices) {
      int idx = ((Number) candidate).intValue();
      if (((Boolean) validFlags.get(idx)).booleanValue() && ((Number) scores.get(idx)).floatValue() >= 0.75f) {
        nonNull.add((Integer) candidate);
      }
    }
    Comparator comparator = new Comparator<Integer>() {
      @Override
      public final int compare(Integer idxA, Integer idxB) {
        return Float.compare((Float) scores.get(idxA.intValue()), (Float) scores.get(idxB.intValue()));
      }
    };
    List<Integer> sorted = ListUtils.sortedWith(nonNull, comparator);
    // Middle element of the sorted candidates, or null when there is none
    return (Integer) ListUtils.getOrNull(sorted, sorted.size() / 2);
  }

  /**
   * Sums each pixel's top byte (alpha, 0..255) in a long and divides by pixel count times 255,
   * giving 0..1; alphas 255 and 0 give 0.5. An empty rect returns 0 so the division never sees
   * zero.
   */
  public static final float averageAlpha(Bitmap $this$averageAlpha, Rect r) {
    int i3 = r.width() * r.height();
    int[] pixels = new int[i3];
    $this$averageAlpha.getPixels(pixels, 0, r.width(), r.left, r.top, r.width(), r.height());
    long sum = 0;
    if (i3 == 0) {
      return 0.0f;
    }
    for (int element : pixels) {
      sum += (long) (element >>> 24);
    }
    return ((float) sum) / (i3 * 255.0f);
  }

  /**
   * Scans pixels row by row and widens the box around every pixel whose alpha is at least 32.
   * Returns null when none qualify, otherwise a Rect with exclusive right and bottom, so a lone
   * pixel at (3, 2) gives Rect(3, 2, 4, 3).
   */
  public static final Rect findContentBounds(Bitmap $this$findContentBounds) {
    int width = $this$findContentBounds.getWidth();
    int area = width * $this$findContentBounds.getHeight();
    int[] pixels = new int[area];
    $this$findContentBounds.getPixels(pixels, 0, width, 0, 0, width, $this$findContentBounds.getHeight());
    int left = width;
    int bottom = -1;
    int i = 0;
    int right = -1;
    int top = $this$findContentBounds.getHeight();
    while (i < area) {
      int pixel = pixels[i];
      if (pixel >>> 24 >= 32) {
        int x = i % width;
        int y = i / width;
        if (x < left) {
          left = x;
        }
        if (x > right) {
          right = x;
        }
        if (y < top) {
          top = y;
        }
        if (y > bottom) {
          bottom = y;
        }
      }
      i++;
    }
    return right < 0 ? null : new Rect(left, top, right + 1, bottom + 1);
  }


  /**
   * Input 1 gives 0; input 0 gives 1 / 0.8584, cut to 0.25 by the clamp, then square-rooted to
   * 0.5.
   */
  public static final float toLinearCurve(float input) {
    return (float) Math.sqrt(MathUtils.clamp((1.0f - input) / ESTIMATION_RESOLUTION, 0.0f, 0.25f));
  }

  /**
   * Non-positive input returns 43 before any division. Otherwise it returns 43 * sqrt(0.92 / b),
   * capped at 47: b = 0.92 gives 43, and b = 0.46 gives about 60.8, which is capped to 47.
   */
  public static final float estimateTemperature(float averageBrightness) {
    if (averageBrightness <= 0.0f) {
      return 43.0f;
    }
    float estimate = ((float) Math.sqrt(0.92f / averageBrightness)) * 43.0f;
    return MathUtils.min(estimate, 47.0f);
  }
}
