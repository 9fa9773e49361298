package unnamed;

/** Theme attribute of the accent colour. */
public final class AccentAttrs {
    public static final int accent = android.R.attr.colorAccent;

    private AccentAttrs() {
    }
}
