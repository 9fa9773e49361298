/*
 * Measures any rectangle as one fixed size; two instances are equal when their sizes compare equal
 * with ==, and hashing uses the boxed size.
 */
package unnamed;

import android.graphics.RectF;

import java.util.Arrays;

public final class FeatureTab implements RectMeasurer {

  public final float size;

  public FeatureTab(float size) {
    this.size = size;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof FeatureTab)) {
      return false;
    }
    FeatureTab that = (FeatureTab) o;
    return size == that.size;
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(new Object[] {Float.valueOf(size)});
  }

  @Override
  public float measure(RectF bounds) {
    return size;
  }
}
