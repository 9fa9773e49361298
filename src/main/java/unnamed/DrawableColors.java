package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

/**
 * Static convenience accessors for drawable and color resources.
 */
public abstract class DrawableColors {

    /**
     * Loads a drawable resource by ID through {@link ResourceLoaders}.
     *
     * @param context the context used for resource resolution
     * @param id      the resource ID of the drawable to load
     * @return the loaded {@link Drawable}
     */
    public static Drawable getDrawable(Context context, int id) {
        // Delegates entirely to the current loader; no caching or null handling happens here.
        return DrawableLoader.load(context, id);
    }

    /**
     * Loads a {@link ColorStateList} resource by ID through {@link ColorResources}.
     *
     * @param context the context used for resource resolution
     * @param id      the resource ID of the color state list to load
     * @return the loaded {@link ColorStateList}
     */
    public static ColorStateList getColorStateList(Context context, int id) {
        // Returns whatever ColorResources.resolve yields, with no fallback.
        return context.getColorStateList(id);
    }
}
