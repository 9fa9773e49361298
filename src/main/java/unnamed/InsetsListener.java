package unnamed;

import android.view.View;

/**
 * Callback that receives the window insets of a view and returns the insets to use.
 */
public interface InsetsListener {

    /**
     * @param v The view the insets are associated with.
     * @param insets The insets for the view.
     * @return The insets to use.
     */
    WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets);

}
