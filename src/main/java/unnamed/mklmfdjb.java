package unnamed;

import java.util.List;

/**
 * Collection operations under the short names the diagnostics code uses: dvusnftzq is
 * ListUtils.joinToString$default, efawepe is getOrNull.
 */
public final class mklmfdjb {
    private mklmfdjb() {
    }

    public static String dvusnftzq(Iterable receiver, CharSequence separator, CharSequence prefix, CharSequence postfix,
            int limit, CharSequence truncated, Function1 transform, int mask, Object marker) {
        return ListUtils.joinToString$default(receiver, separator, prefix, postfix, limit, truncated, transform, mask, marker);
    }

    public static Object efawepe(List list, int index) {
        return ListUtils.getOrNull(list, index);
    }
}
