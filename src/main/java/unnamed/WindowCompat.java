package unnamed;

import android.view.Window;

/**
 * Window helpers (core WindowCompat).
 */
public final class WindowCompat {
    /**
     * With false the content is laid out behind the system bars and the IME, and the app applies the insets itself.
     */
    public static void setDecorFitsSystemWindows(Window window, boolean decorFitsSystemWindows) {
        window.setDecorFitsSystemWindows(decorFitsSystemWindows);
    }
}
