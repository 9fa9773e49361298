package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.CancellationSignal;

/**
 * Builds typefaces from a font resource, from font files a provider returned, or from a font
 * family resource. Each returns null when no typeface can be built.
 */
public abstract class TypefaceCreator {
    public abstract Typeface createFromResource(Context context, Resources resources, int id, String path, int style);

    public abstract Typeface createFromFontInfo(Context context, CancellationSignal cancellationSignal, FontResults.FontFileInfo[] fonts, int style);

    public abstract Typeface createFromFontFamilyResult(Context context, FontFamilyResults.FontFamilyResult entry, Resources resources, int style);
}
