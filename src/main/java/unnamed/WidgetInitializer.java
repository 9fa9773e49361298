package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.Log;
import android.view.View;

/**
 * Start-up check of AppCompat widgets (appcompat ThemeUtils.checkAppCompatTheme).
 */
public final class WidgetInitializer {
    public static final String TAG = "ThemeUtils";

    /**
     * Logs an error when the context's theme is not an AppCompat theme, which every AppCompat
     * theme marks with windowActionBar. The view is built either way.
     */
    public static void initialize(View view, Context context) {
        TypedArray a = context.obtainStyledAttributes(R.styleable.AppCompatTheme);
        try {
            if (!a.hasValue(R.styleable.AppCompatTheme_windowActionBar)) {
                Log.e(TAG, "View " + view.getClass() + " is an AppCompat widget that can only be used with a "
                        + "Theme.AppCompat theme (or descendant).");
            }
        } finally {
            a.recycle();
        }
    }
}
