package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** Loads a drawable resource of the app (ContextCompat.getDrawable). */
public final class DrawableLoader {
    private DrawableLoader() {
    }

    public static Drawable load(Context ctx, int id) {
        return ctx.getDrawable(id);
    }
}
