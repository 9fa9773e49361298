package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.view.ContextThemeWrapper;

/** Contexts and dialog builders in the app's day/night theme. */
public final class ThemeContexts {
    public static final ThemeContexts INSTANCE = new ThemeContexts();
    public static final ThemeContexts Companion = INSTANCE;

    public final Context themed(Context context, boolean dialog) {
        boolean dark = ThemeColors.INSTANCE.isDarkTheme(context);
        int theme = dialog
                ? (dark ? android.R.style.Theme_DeviceDefault_Dialog_Alert : android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
                : android.R.style.Theme_DeviceDefault_DayNight;
        return new ContextThemeWrapper(context, theme);
    }

    public static Context themed$default(ThemeContexts contexts, Context context, boolean dialog, int mask, Object marker) {
        if ((mask & 2) != 0) {
            dialog = false;
        }
        return contexts.themed(context, dialog);
    }

    public final AlertDialog.Builder dialogBuilder(Context context) {
        return new AlertDialog.Builder(themed(context, false));
    }
}
