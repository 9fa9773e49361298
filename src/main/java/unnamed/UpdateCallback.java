package unnamed;

import android.view.View;

/**
 * Told on every frame of a view's property animation (core ViewPropertyAnimatorUpdateListener).
 */
public interface UpdateCallback {
    void onUpdate(View view);
}
