/*
 * Builds Typeface objects with the android.graphics.fonts Font and FontFamily builders from three
 * sources: one font resource, font files opened through the ContentResolver, or a list of resource
 * entries. The two multi-font paths collect every font that loads into one FontFamily. Those paths
 * then use findBestFont, which ranks fonts with styleDistance, to choose the style closest to the
 * requested bold and italic bits, and pass that style to CustomFallbackBuilder. Each path catches
 * failures and returns null, so callers must handle a null Typeface.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.fonts.Font;
import android.graphics.fonts.FontFamily;
import android.graphics.fonts.FontStyle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

public class Api29TypefaceCreator extends TypefaceCreator {
    /**
     * Adds the weight gap in whole hundreds to a penalty of 2 when the slants differ. For example,
     * 400 upright against 700 italic gives 300/100 + 2 = 5. Integer division means 450 against 400
     * counts as 0.
     */
    public static int styleDistance(FontStyle fontStyle, FontStyle fontStyle2) {
        return Math.abs(fontStyle.getWeight() - fontStyle2.getWeight()) / 100 + (fontStyle.getSlant() == fontStyle2.getSlant() ? 0 : 2);
    }

    @Override // unnamed.TypefaceCreator
    public Typeface createFromResource(Context context, Resources resources, int i, String str, int i2) {
        try {
            // The typeface takes the style of this single font, and any exception during building
            // becomes a null result.
            Font build = new Font.Builder(resources, i).build();
            FontFamily build2 = new FontFamily.Builder(build).build();
            return new Typeface.CustomFallbackBuilder(build2).setStyle(build.getStyle()).build();
        } catch (Exception unused) {
            return null;
        }
    }

    @Override // unnamed.TypefaceCreator
    public Typeface createFromFontInfo(Context context, CancellationSignal cancellationSignal, FontResults.FontFileInfo[] fontFileInfoArr, int i) {
        ContentResolver contentResolver = context.getContentResolver();
        try {
            int length = fontFileInfoArr.length;
            FontFamily.Builder builder2 = null;
            for (int i2 = 0; i2 < length; i2++) {
                FontResults.FontFileInfo fontFileInfo = fontFileInfoArr[i2];
                try {
                    // A null descriptor is skipped, and an IOException from opening or building
                    // drops only that file. The first font that loads starts the family builder,
                    // and later fonts are added to it.
                    ParcelFileDescriptor openFileDescriptor = contentResolver.openFileDescriptor(fontFileInfo.getUri(), "r", cancellationSignal);
                    if (openFileDescriptor != null) {
                        try {
                            Font build = new Font.Builder(openFileDescriptor).setWeight(fontFileInfo.getWeight()).setSlant(fontFileInfo.isItalic() ? 1 : 0).setTtcIndex(fontFileInfo.getTtcIndex()).build();
                            if (builder2 == null) {
                                builder2 = new FontFamily.Builder(build);
                            } else {
                                builder2.addFont(build);
                            }
                        } catch (Throwable th) {
                            // If building fails, the descriptor is closed and any close failure is
                            // attached as suppressed before rethrowing. An IOException is then
                            // caught below and skips the file, while other errors reach the outer
                            // catch and return null.
                            try {
                                openFileDescriptor.close();
                            } catch (Throwable th3) {
                                th.addSuppressed(th3);
                            }
                            throw th;
                        }
                        openFileDescriptor.close();
                    }
                } catch (IOException unused) {
                }
            }
            // A null builder means no file produced a font, so there is nothing to build and null
            // is returned.
            if (builder2 != null) {
                FontFamily build2 = builder2.build();
                return new Typeface.CustomFallbackBuilder(build2).setStyle(findBestFont(build2, i).getStyle()).build();
            }
            return null;
        } catch (Exception unused3) {
            return null;
        }
    }

    public final Font findBestFont(FontFamily fontFamily, int i) {
        // Bit 1 of the style selects weight 700 instead of 400, and bit 2 selects slant 1
        // (italic). For example, 3 asks for bold italic.
        FontStyle fontStyle = new FontStyle((i & 1) != 0 ? 700 : 400, (i & 2) != 0 ? 1 : 0);
        Font font = fontFamily.getFont(0);
        int styleDistance = styleDistance(fontStyle, font.getStyle());
        // The comparison is strict less-than, so on a tie the earlier font is kept and index 0
        // wins.
        for (int i2 = 1; i2 < fontFamily.getSize(); i2++) {
            Font font2 = fontFamily.getFont(i2);
            int styleDistance2 = styleDistance(fontStyle, font2.getStyle());
            if (styleDistance2 < styleDistance) {
                font = font2;
                styleDistance = styleDistance2;
            }
        }
        return font;
    }

    @Override // unnamed.TypefaceCreator
    public Typeface createFromFontFamilyResult(Context context, FontFamilyResults.FontFamilyResult fontFamilyResult, Resources resources, int i) {
        FontFamily.Builder builder2 = null;
        try {
            // Entries that throw IOException are skipped, and the family is built from whichever
            // entries loaded.
            for (FontFamilyResults.FontFileEntry fontFileEntry : fontFamilyResult.getEntries()) {
                try {
                    Font build = new Font.Builder(resources, fontFileEntry.getResourceId()).setWeight(fontFileEntry.getWeight()).setSlant(fontFileEntry.isItalic() ? 1 : 0).setTtcIndex(fontFileEntry.getTtcIndex()).setFontVariationSettings(fontFileEntry.getVariationSettings()).build();
                    if (builder2 == null) {
                        builder2 = new FontFamily.Builder(build);
                    } else {
                        builder2.addFont(build);
                    }
                } catch (IOException unused) {
                }
            }
            if (builder2 != null) {
                FontFamily build2 = builder2.build();
                return new Typeface.CustomFallbackBuilder(build2).setStyle(findBestFont(build2, i).getStyle()).build();
            }
            return null;
        } catch (Exception unused2) {
            return null;
        }
    }
}
