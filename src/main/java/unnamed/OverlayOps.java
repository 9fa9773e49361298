/*
 * Declares adding and removing a Drawable on an overlay.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public interface OverlayOps {
    void add(Drawable drawable);

    void remove(Drawable drawable);
}
