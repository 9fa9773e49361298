package unnamed;

import android.content.Context;

/**
 * Context wrapping for AppCompat widgets (appcompat TintContextWrapper).
 */
public final class ContextWrapperHelper {
    /**
     * Tinting resources were only wrapped in before API 21; from there on the platform tints
     * drawables itself, and this app needs API 31, so the context is returned as it is.
     */
    public static Context wrap(Context context) {
        return context;
    }
}
