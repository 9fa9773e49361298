package unnamed;

import java.util.Iterator;

/**
 * Helpers for frame decisions, pixel-buffer analysis and surface transforms.
 */
public abstract class FrameUtils {
  /**
   * True when the flag is set and the value is present and equal to 0.
   */
  public static final boolean isZeroAndFlagged(boolean flag, Integer value) {
    // The null check must come before the comparison, because comparing with 0 unboxes the value
    // and would throw on null.
    return flag && value != null && value == 0;
  }

  /**
   * Variant of {@link #classifyFrame} where {@code expected} defaults to 1 when bit 0x20 of the mask is set.
   */
  public static FrameDecision classifyFrame$default(Integer status, boolean pending, int count, long limit, long elapsed, int expected, int mask, Object marker) {
    // Bit 0x20 of the mask means no expected count was passed, so 1 is used in its place; the
    // marker is ignored.
    return classifyFrame(status, pending, count, limit, elapsed, (mask & 0x20) != 0 ? 1 : expected);
  }

  /**
   * Copies the given column range of every row into a new array, row after row.
   */
  public static final int[] extractColumns(int rows, int[] pixels, int stride, kotlin.ranges.IntRange columns) {
    // The output holds one row's column count times the row count, e.g. columns 2..4 over 3 rows
    // gives 9 values.
    int[] out = new int[ListUtils.count(columns) * rows];
    int pos = 0;
    for (int row = 0; row < rows; row++) {
      int first = columns.getFirst();
      int last = columns.getLast();
      if (first <= last) {
        int col = first;
        while (true) {
          // The stride is the row length of the source buffer, so the column range must stay
          // inside it or this reads from the next row.
          out[pos++] = pixels[row * stride + col];
          // Comparing before the increment keeps the loop finite even when last equals
          // Integer.MAX_VALUE.
          if (col == last) {
            break;
          }
          col++;
        }
      }
    }
    return out;
  }

  /**
   * True when the left and right quarters of the image are mostly dark while the middle part is not.
   */
  public static final boolean hasDarkSideBars(int[] pixels, int width, int height) {
    // A width below 8 would leave quarters too thin to judge, and the length check keeps every row
    // index in bounds.
    if (width >= 8 && height > 0 && pixels.length >= width * height) {
      // For width 10 the quarter is 2: left columns 0-1, right columns 8-9 and middle columns 2-7.
      int quarter = width / 4;
      if (isMostlyDark(extractColumns(height, pixels, width, kotlin.ranges.RangesKt.until(0, quarter)))) {
        int rightStart = width - quarter;
        if (isMostlyDark(extractColumns(height, pixels, width, kotlin.ranges.RangesKt.until(rightStart, width)))
            && !isMostlyDark(extractColumns(height, pixels, width, kotlin.ranges.RangesKt.until(quarter, rightStart)))) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Gives up when the last replay happened within the given window, otherwise replays;
   * does nothing unless both flags are set.
   */
  public static final RetryAction decideRetry(boolean enabled, boolean hasSnapshot, long lastReplay, long now, long window) {
    if (enabled && hasSnapshot) {
      // A last replay of 0 means no replay yet, so the window is not applied.
      if (lastReplay != 0L && now - lastReplay <= window) {
        return RetryAction.GIVE_UP;
      }
      return RetryAction.REPLAY;
    }
    return RetryAction.NONE;
  }

  /**
   * True when every given value is missing or equals the identity (scale 1, translation 0).
   */
  public static final boolean isIdentityTransform(Float scaleX, Float scaleY, Float translateX, Float translateY) {
    // A missing component counts as identity, so all-null input returns true.
    return (scaleX == null || Equality.sameFloat(scaleX, 1.0F)) && (scaleY == null || Equality.sameFloat(scaleY, 1.0F))
        && (translateX == null || Equality.sameFloat(translateX, 0.0F)) && (translateY == null || Equality.sameFloat(translateY, 0.0F));
  }

  /**
   * True when both arrays have the same non-zero length and differ by at most 6 per element on average.
   */
  public static final boolean isSimilar(int[] first, int[] second) {
    // Empty arrays never count as similar, and this also keeps the average rule from passing
    // trivially on no data.
    if (first.length == second.length && first.length != 0) {
      Iterator iterator = kotlin.collections.ArraysKt.getIndices(first).iterator();
      int total = 0;
      while (iterator.hasNext()) {
        int index = ((kotlin.collections.IntIterator) iterator).nextInt();
        total += Math.abs(first[index] - second[index]);
      }
      // This averages without division: length 4 allows a total difference of at most 24.
      if (total <= first.length * 6) {
        return true;
      }
    }
    return false;
  }

  /**
   * True when the throwable or one of its causes reports a missing class, field or method.
   */
  public static final boolean isReflectionFailure(Throwable e) {
    while (e != null) {
      if (e instanceof ClassNotFoundException || e instanceof NoSuchFieldException
          || e instanceof NoSuchMethodException) {
        return true;
      }
      if (e instanceof IllegalStateException) {
        String message = e.getMessage();
        if (message == null) {
          message = "";
        }
        // Some lookups report a missing member as an IllegalStateException with one of these
        // message texts rather than as a reflection exception.
        if (StringHelpers.startsWith$default(message, "No field ", false, 2, null)
            || StringHelpers.startsWith$default(message, "No method", false, 2, null)
            || StringHelpers.startsWith$default(message, "No compatible ", false, 2, null)) {
          return true;
        }
      }
      Throwable cause = e.getCause();
      // A throwable that is its own cause would loop forever, so the walk stops there; longer
      // cause cycles are not detected.
      if (cause == e) {
        e = null;
        continue;
      }
      e = cause;
    }
    return false;
  }

  /**
   * Returns the value once the count reached the expected positive total, otherwise the fallback.
   */
  public static final Object pickIfComplete(int count, int expected, Object value, Object fallback) {
    // A zero or negative expected total never completes, even when the count matches it.
    if (expected > 0 && count == expected && value != null) {
      return value;
    }
    return fallback;
  }

  /**
   * With status 0 the frame fits when nothing is pending and the count matches, else it is dropped;
   * without it the frame is dropped once the elapsed time passes the limit, else it waits.
   */
  public static final FrameDecision classifyFrame(Integer status, boolean pending, int count, long limit, long elapsed, int expected) {
    // Only status 0 checks the pending flag and count; any other status, including null, only
    // checks the elapsed time.
    if (status != null && status == 0) {
      if (!pending && count == expected) {
        return FrameDecision.FIT;
      }
      return FrameDecision.DROP;
    }
    // Elapsed equal to the limit still waits; only a strictly larger value drops.
    if (elapsed > limit) {
      return FrameDecision.DROP;
    }
    return FrameDecision.WAIT;
  }

  public static final boolean isSetAndNotBlocked(boolean set, boolean blocked) {
    return set && !blocked;
  }

  /**
   * True when the flag is set, the value is missing, or the value is non-zero without a diff.
   */
  public static final boolean shouldDrop(boolean flag, Integer value, boolean diffExists) {
    // The null check comes first so the later comparison never unboxes null.
    return flag || value == null || (value != 0 && !diffExists);
  }

  /**
   * Converts the lower half of an ARGB buffer to grayscale luminance values.
   */
  public static final int[] toGrayscaleLowerHalf(int[] pixels, int width, int height) {
    // For height 5, halfH is 2 and rows 2 to 4 are kept, so an odd height keeps the middle row.
    int halfH = height / 2;
    int targetW = width;
    int targetH = height - halfH;

    int[] out = new int[(targetW * targetH)];

    for (int i = 0; i < out.length; i++) {
      int ox = i % targetW;
      int oy = i / targetW;
      // Source coordinates (vertical offset by halfH)
      int sx = ox;
      int sy = oy + halfH;
      int srcIdx = sy * width + sx;
      int c = pixels[srcIdx];
      int r = c >> 16 & 0xFF;
      int g = c >> 8 & 0xFF;
      int b = c & 0xFF;
      // These are the Rec. 601 luma weights; the result is truncated to an int from 0 to 255.
      double lum = r * 0.299 + g * 0.587 + b * 0.114;
      out[i] = (int)lum;
    }

    return out;
  }

  /**
   * True when the method name is one of the surface finishing steps.
   */
  public static final boolean isSurfaceFinishMethod(String name) {
    return Equality.sameObject(name, "resetSurfaceTransform") || Equality.sameObject(name, "buildFinishTransaction");
  }

  /**
   * True when at least 90% of the non-empty buffer has a luminance below 24.
   */
  public static final boolean isMostlyDark(int[] pixels) {
    if (pixels.length != 0) {
      int dark = 0;
      for (int pixel : pixels) {
        // Same luma weights as the grayscale conversion, with 24 as the darkness cutoff.
        if ((pixel >> 16 & 0xFF) * 0.299 + (pixel >> 8 & 0xFF) * 0.587 + (pixel & 0xFF) * 0.114 < 24.0) {
          dark++;
        }
      }
      // At least 90% without division: 100 pixels need 90 dark ones.
      if (dark * 10 >= pixels.length * 9) {
        return true;
      }
    }
    return false;
  }

  /**
   * True when few pixels are translucent and the lower half has a luminance variance of at least 9.
   */
  public static final boolean hasVisibleContent(int[] pixels, int width, int height) {
    if (width > 0 && height > 1) {
      int area = width * height;
      if (pixels.length >= area) {
        int translucent = 0;
        for (int pixel : pixels) {
          // The unsigned shift gives the alpha byte 0-255; alpha below 128 counts as translucent.
          if (pixel >>> 24 < 128) {
            translucent++;
          }
        }
        // More than 2% of the area being translucent rejects the frame, e.g. over 200 pixels for
        // 100 by 100.
        if (translucent * 50 > area) {
          return false;
        }
        double sum = 0.0;
        int n = 0;
        double sumSquares = 0.0;
        // Only the lower half is measured; height > 1 ensures at least one row, so n is never 0.
        for (int y = height / 2; y < height; y++) {
          for (int x = 0; x < width; x++) {
            int pixel = pixels[y * width + x];
            double lum = (pixel >> 16 & 0xFF) * 0.299 + (pixel >> 8 & 0xFF) * 0.587 + (pixel & 0xFF) * 0.114;
            sum += lum;
            sumSquares += lum * lum;
            n++;
          }
        }
        double count = n;
        double mean = sum / count;
        // Variance is the mean of squares minus the squared mean; 9 is a standard deviation of 3
        // luma steps.
        if (sumSquares / count - mean * mean >= 9.0) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Returns the transform shifted by the given number of scaled steps.
   */
  public static final TouchTransforms.Transform offsetBy(TouchTransforms.Transform transform, int dx, int dy) {
    // The offset is counted in scaled units: scale 2, translation 10 and dx 3 give 16.
    return new TouchTransforms.Transform(transform.getScaleX(), transform.getScaleY(), transform.getTranslationX() + transform.getScaleX() * dx,
        transform.getTranslationY() + transform.getScaleY() * dy);
  }

  /**
   * Returns the inverse of a scale-and-translate transform.
   */
  public static final TouchTransforms.Transform inverted(TouchTransforms.Transform transform) {
    // This inverts x' = s*x + t as x = x'/s - t/s, e.g. scale 2 and translation 10 give scale 0.5
    // and translation -5; a zero scale yields infinite values.
    return new TouchTransforms.Transform(1.0F / transform.getScaleX(), 1.0F / transform.getScaleY(),
        -transform.getTranslationX() / transform.getScaleX(), -transform.getTranslationY() / transform.getScaleY());
  }
}
