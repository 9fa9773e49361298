package unnamed;

import android.content.Context;
import android.util.TypedValue;

/** Resolves a colour theme attribute of a context, with a fallback when the theme lacks it. */
public final class ColorResolver {
    private ColorResolver() {
    }

    public static int resolve(Context ctx, int attr, int fallback) {
        TypedValue value = new TypedValue();
        if (!ctx.getTheme().resolveAttribute(attr, value, true)) {
            return fallback;
        }
        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        if (value.resourceId != 0) {
            try {
                return ctx.getColorStateList(value.resourceId).getDefaultColor();
            } catch (RuntimeException ignored) {
                return fallback;
            }
        }
        return fallback;
    }
}
