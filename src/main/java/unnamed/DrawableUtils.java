/*
 * Static Drawable helpers: tinting through DrawableCompat, layering a centered overlay on a base,
 * and adding the checked state to a state array. combineDrawables fills any size passed as -1 from
 * the overlay's intrinsic size, then the base's. It then scales the overlay down to fit inside the
 * base.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.Outline;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import java.util.Arrays;

public abstract class DrawableUtils {

   /**
    * With a tint, the drawable is wrapped and mutated before the tint is set, so the tint stays
    * off other drawables sharing its state; the mode is set only when non-null. Without a tint,
    * the input is returned as is, mutated only when forceMutate is set.
    */
   public static Drawable tintDrawableInternal(Drawable drawable, ColorStateList tint, PorterDuff.Mode mode,
                                               boolean forceMutate) {
      if (drawable == null) {
         return null;
      } else if (tint != null) {
         drawable = DrawableCompat.wrap(drawable).mutate();
         DrawableCompat.setTintList(drawable, tint);
         if (mode != null) {
            DrawableCompat.setTintMode(drawable, mode);
         }

         return drawable;
      } else {
         if (forceMutate) {
            drawable.mutate();
         }

         return drawable;
      }
   }

   public static Drawable tintDrawable(Drawable drawable, ColorStateList tint, PorterDuff.Mode mode) {
      return tintDrawableInternal(drawable, tint, mode, false);
   }

   /**
    * -1 is the intrinsic size a drawable reports when it has none; the base's width is then
    * returned, which may itself be -1.
    */
   public static int pickIntrinsicWidth(Drawable base, Drawable overlay) {
      int width = overlay.getIntrinsicWidth();
      if (width != -1) {
         return width;
      } else {
         width = base.getIntrinsicWidth();
         return width;
      }
   }

   public static int pickIntrinsicHeight(Drawable base, Drawable overlay) {
      int height = overlay.getIntrinsicHeight();
      if (height != -1) {
         return height;
      } else {
         height = base.getIntrinsicHeight();
         return height;
      }
   }

   // Layers the overlay centered on top of the base, shrinking it to fit while keeping its aspect ratio
   public static Drawable combineDrawables(Drawable base, Drawable overlay,
                                           int width, int height) {
      if (base == null) {
         return overlay;
      } else if (overlay == null) {
         return base;
      } else {
         if (width == -1) {
            width = pickIntrinsicWidth(base, overlay);
         }

         if (height == -1) {
            height = pickIntrinsicHeight(base, overlay);
         }

         // The overlay is shrunk only when it is larger than the base; the ratio comparison picks
         // the side that limits it. E.g. base 100x50: an overlay of 200x200 has ratio 1 < 2, so it
         // becomes 50x50; one of 300x100 has ratio 3 ≥ 2, so it becomes 100x33.
         if (width > base.getIntrinsicWidth() || height > base.getIntrinsicHeight()) {
            float ratio = (float)width / (float)height;
            if (ratio >= (float)base.getIntrinsicWidth() / (float)base.getIntrinsicHeight()) {
               width = base.getIntrinsicWidth();
               height = (int)((float)width / ratio);
            } else {
               height = base.getIntrinsicHeight();
               width = (int)(ratio * (float)height);
            }
         }

         LayerDrawable layers = new LayerDrawable(new Drawable[]{base, overlay});
         // Layer 1 is the overlay; gravity 17 is Gravity.CENTER.
         layers.setLayerSize(1, width, height);
         layers.setLayerGravity(1, 17);
         return layers;
      }
   }

   public static Drawable combineDrawables(Drawable base, Drawable overlay) {
      return combineDrawables(base, overlay, -1, -1);
   }

   // Adds android.R.attr.state_checked (16842912), reusing an empty slot if there is one
   public static int[] withCheckedState(int[] states) {
      int[] result;
      for(int i = 0; i < states.length; ++i) {
         int state = states[i];
         // Already present: the same array comes back, not a copy.
         if (state == 16842912) {
            return states;
         }

         // A 0 entry is an empty slot and is filled in a clone, leaving the caller's array
         // unchanged; e.g. {5, 0} becomes {5, 16842912}.
         if (state == 0) {
            result = (int[])states.clone();
            result[i] = 16842912;
            return result;
         }
      }

      // With no empty slot, the state is appended to a copy one element longer.
      result = Arrays.copyOf(states, states.length + 1);
      result[result.length - 1] = 16842912;
      return result;
   }

   public static void setOutlinePath(Outline outline, Path path) {
      outline.setPath(path);
   }
}
