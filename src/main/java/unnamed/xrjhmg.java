package unnamed;

/**
 * Regex under the short name the diagnostics code uses: tqncyw(input, replacement) replaces every
 * match, as Regex.replace.
 */
public final class xrjhmg {
    private final Regex regex;

    public xrjhmg(String pattern) {
        this.regex = new Regex(pattern);
    }

    public final String tqncyw(CharSequence input, String replacement) {
        return this.regex.replace(input, replacement);
    }
}
