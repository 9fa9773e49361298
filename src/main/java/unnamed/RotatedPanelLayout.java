/*
 * Hosts one child and shows it rotated by panelRotationDegrees about its top-left corner, shifted
 * back inside this layout. The setter stores the angle and requests layout; onMeasure swaps axes
 * and onLayout rotates and translates.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public final class RotatedPanelLayout extends ViewGroup {
  public float panelRotationDegrees;

  public RotatedPanelLayout(Context context, View panelView) {
    super(context);
    addView(panelView);
  }

  private final boolean getLandscape() {
    return !(panelRotationDegrees == 0f);
  }

  /**
   * A positive angle turns the child clockwise to the left of the pivot, so it moves right by this
   * width. A negative angle turns it above the pivot, so it moves down by this height.
   */
  @Override
public void onLayout(boolean changed, int l, int t, int r, int b) {
         View view = getChildAt(0);
         view.setPivotX(0f);
         view.setPivotY(0f);
         view.setRotation(panelRotationDegrees);
         view.setTranslationX(panelRotationDegrees > 0f ? (float) getWidth() : 0f);
         view.setTranslationY(panelRotationDegrees < 0f ? (float) getHeight() : 0f);
         view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
       }

  /**
   * Any nonzero angle gives the child this layout's height as its exact width and this layout's
   * width as its exact height. At 90 degrees in a 1080x2400 layout the child is measured
   * 2400x1080.
   */
  @Override
     public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
         int width = View.MeasureSpec.getSize(widthMeasureSpec);
         int height = View.MeasureSpec.getSize(heightMeasureSpec);
         View child = getChildAt(0);
         int mSize = getLandscape()
        ? View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
        : View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
         int mSize2 = getLandscape()
        ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
        : View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
         child.measure(mSize, mSize2);
         setMeasuredDimension(width, height);
       }

public final float getPanelRotationDegrees() { return this.panelRotationDegrees; }

/**
 * An unchanged angle returns early, so no layout pass is requested.
 */
public final void setPanelRotationDegrees(float value) {
         if (this.panelRotationDegrees == value) {
           return;
         }
         this.panelRotationDegrees = value;
         requestLayout();
       }
}
