package unnamed;

import java.util.Arrays;
import java.util.List;

/** The font families the top bar text can use; anything else is "default". */
public final class FontNormalizer {
    public static final FontNormalizer INSTANCE = new FontNormalizer();
    public static final List<String> FONTS = Arrays.asList("default", "sans-serif", "serif", "monospace", "sans-serif-condensed");

    public final String normalize(String font) {
        return font != null && FONTS.contains(font) ? font : "default";
    }
}
