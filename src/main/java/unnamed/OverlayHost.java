package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * The overlay of a view group, taking drawables and views drawn over it (transition ViewGroupOverlayImpl).
 */
public interface OverlayHost {
    void addView(View view);

    void removeView(View view);

    void addDrawable(Drawable drawable);

    void removeDrawable(Drawable drawable);
}
