/*
 * A non-clickable view that paints one optional Drawable stretched over its whole area.
 * setDrawable stores the drawable and requests a redraw, and onDraw reapplies the bounds on each
 * pass.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

public final class DrawableView extends View {
   public Drawable drawable;

   public DrawableView(Context context) {
      super(context);
      this.setClickable(false);
      this.setImportantForAccessibility(2);
   }

   @Override
   public void onDraw(Canvas canvas) {
      canvas.getClass();
      Drawable drawable = this.drawable;
      if (drawable != null) {
         // Bounds are set on every draw, so the drawable follows any change in the view's size.
         drawable.setBounds(0, 0, this.getWidth(), this.getHeight());
         drawable.draw(canvas);
      }
   }

   public final void setDrawable(Drawable drawable) {
      this.drawable = drawable;
      this.invalidate();
   }
}
