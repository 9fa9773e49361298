package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.Window;

/** Gives an activity's window the page background and matching system bars. */
public final class Appearance {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        public final void applyTo(Activity activity) {
            ThemeColors colors = ThemeColors.INSTANCE;
            int background = colors.isDarkTheme(activity) ? 0xff000000 : 0xfff2f2f7;
            Window window = activity.getWindow();
            window.getDecorView().setBackgroundColor(background);
            window.setStatusBarColor(background);
            window.setNavigationBarColor(background);
            if (!colors.isDarkTheme(activity)) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            }
        }
    }
}
