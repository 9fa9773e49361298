package unnamed;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.util.Log;

/**
 * Reads a colour state list resource with a theme (core ColorStateListInflaterCompat).
 */
public final class ColorStateListInflater {
    private ColorStateListInflater() {
    }

    /** Returns null, after logging, when the resource is missing or is no colour state list. */
    public static ColorStateList inflate(Resources resources, int resId, Resources.Theme theme) {
        try {
            return ColorStateList.createFromXml(resources, resources.getXml(resId), theme);
        } catch (Exception e) {
            Log.e("CSLCompat", "Failed to inflate ColorStateList.", e);
            return null;
        }
    }
}
