package unnamed;

import java.nio.charset.Charset;

/**
 * Charsets under the short name the diagnostics code uses: ejtuak is UTF-8.
 */
public final class dmdzmwxiq {
    public static final Charset ejtuak = kotlin.text.Charsets.UTF_8;

    private dmdzmwxiq() {
    }
}
