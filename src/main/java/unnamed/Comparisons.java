package unnamed;

import kotlin.comparisons.ComparisonsKt;

public final class Comparisons extends Util {
    /**
     * Null sorts first; otherwise the strings' natural order.
     */
    public static int compareStrings(String a, String b) {
        return ComparisonsKt.compareValues(a, b);
    }
}
