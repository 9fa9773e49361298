/*
 * Static facade that routes view transition operations to one shared bridge: visibility, alpha,
 * transforms, bounds and the animation matrix. It also exposes two animatable Property objects.
 * TRANSLATION_ALPHA reads and writes alpha through that bridge, and CLIP_BOUNDS reads and writes
 * the clip rectangle through ViewClipping.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.Property;
import android.view.View;

public abstract class ViewUtils {
   /**
    * Created once in the static initializer. Every helper below delegates to it, so behaviour
    * changes belong in that bridge.
    */
   public static final ViewBridge impl;
   public static final Property TRANSLATION_ALPHA;
   public static final Property CLIP_BOUNDS;

   /**
    * Each call builds a new wrapper rather than reusing one; getOverlay does the same.
    */
   public static GroupOverlayCompat getGroupOverlay(View view) {
      return new WindowToken(view);
   }

   public static void setTransitionVisibility(View view, int visibility) {
      impl.setVisibility(view, visibility);
   }

   public static void saveNonTransitionAlpha(View view) {
      impl.saveNonTransitionAlpha(view);
   }

   public static void transformMatrixToLocal(View view, Matrix matrix) {
      impl.toLocalMatrix(view, matrix);
   }

   public static float getAlpha(View view) {
      return impl.getAlpha(view);
   }

   public static void setAlpha(View view, float value) {
      impl.setAlpha(view, value);
   }

   public static void resetTransform(View view) {
      impl.resetTransform(view);
   }

   public static void setBounds(View view, int left, int top, int right, int bottom) {
      impl.setBounds(view, left, top, right, bottom);
   }

   public static void setAnimationMatrix(View view, Matrix matrix) {
      impl.setAnimationMatrix(view, matrix);
   }

   public static OverlayOps getOverlay(View view) {
      return new ViewOverlayWrapper2(view);
   }

   static {
      impl = new DefaultViewBridge();
      // get and set cast their arguments, so a non-View target or a non-Float value throws. A null
      // Float fails when unboxed for setAlpha.
      TRANSLATION_ALPHA = new Property(Float.class, "translationAlpha") {
         public void setValue(View object, Float value) {
            ViewUtils.setAlpha(object, value);
         }

         @Override
         public Object get(Object object) {
            return getValue((View) object);
         }

         @Override
         public void set(Object object, Object value) {
            setValue((View) object, (Float) value);
         }

         public Float getValue(View object) {
            return ViewUtils.getAlpha(object);
         }
      };
      // The Rect is passed straight to ViewClipping in both directions, with no copy made here.
      CLIP_BOUNDS = new Property(Rect.class, "clipBounds") {
         public void setValue(View object, Rect value) {
            ViewClipping.setClipBounds(object, value);
         }

         @Override
         public Object get(Object object) {
            return getValue((View) object);
         }

         @Override
         public void set(Object object, Object value) {
            setValue((View) object, (Rect) value);
         }

         public Rect getValue(View object) {
            return ViewClipping.getClipBounds(object);
         }
      };
   }
}
