package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.os.CancellationSignal;

public abstract class FontFamilyFetcher {
    /** The app runs on API 31 and up, so the android.graphics.fonts builder is always there. */
    public static final TypefaceCreator CREATOR = new Api29TypefaceCreator();

    /**
     * Builds one typeface from the provider's font files, picking the one closest to style; null
     * when none of the files loads.
     */
    public static Typeface fetch(Context context, CancellationSignal cancellationSignal, FontResults.FontFileInfo[] fonts, int style) {
        return CREATOR.createFromFontInfo(context, cancellationSignal, fonts, style);
    }
}
