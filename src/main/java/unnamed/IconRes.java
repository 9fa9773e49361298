package unnamed;

/** Ids of the app's drawables, one field a line. */
public final class IconRes {
    public static final int searchIcon = R.drawable.app_search_icon;

    private IconRes() {
    }
}
