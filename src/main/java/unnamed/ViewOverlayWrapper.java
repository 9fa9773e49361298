/*
 * Adapts a view group's ViewGroupOverlay to OverlayHost, forwarding each add and remove of views
 * and drawables directly to the overlay captured at construction.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;

/**
 * Wraps the {@code ViewGroupOverlay} of a view group.
 */
public class ViewOverlayWrapper implements OverlayHost {
    public final ViewGroupOverlay overlay;

    public ViewOverlayWrapper(ViewGroup host) {
        // The overlay is fetched once here and reused by every later call.
        overlay = host.getOverlay();
    }

    @Override
    public void removeView(View view) {
        overlay.remove(view);
    }

    @Override
    public void addDrawable(Drawable d) {
        overlay.add(d);
    }

    @Override
    public void removeDrawable(Drawable d) {
        overlay.remove(d);
    }

    @Override
    public void addView(View view) {
        overlay.add(view);
    }
}
