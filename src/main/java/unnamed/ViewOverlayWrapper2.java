/*
 * Adapts a view's overlay to OverlayOps, forwarding drawable additions and removals to it.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewOverlay;

public class ViewOverlayWrapper2 implements OverlayOps {

    public final ViewOverlay overlay;

    public ViewOverlayWrapper2(View view) {
        // The overlay is read once here, so every later add or remove acts on this stored overlay.
        this.overlay = view.getOverlay();
    }

    @Override
    public void add(Drawable drawable) {
        overlay.add(drawable);
    }

    @Override
    public void remove(Drawable drawable) {
        overlay.remove(drawable);
    }
}
