package unnamed;

/**
 * Text of one status reading: the unavailable text once the reading is known to fail, else the
 * value, else (nothing read yet) the placeholder.
 */
public final class ValueFormatter {
    public static final ValueFormatter INSTANCE = new ValueFormatter();

    public final String format(String value, boolean unavailable, String unavailableText, String placeholder) {
        if (unavailable) {
            return unavailableText;
        }
        return value != null ? value : placeholder;
    }
}
