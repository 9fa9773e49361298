package unnamed;

/** Ids of the app's string arrays, one field a line. */
public final class ArrayRes {
    public static final int benefitLines = R.array.benefitLines;
    public static final int featureLabels = R.array.featureLabels;
    public static final int contentModeLabels = R.array.contentModeLabels;
    public static final int fontLabels = R.array.fontLabels;
    public static final int landscapeVideoLabels = R.array.landscapeVideoLabels;
    public static final int gestureLabels = R.array.gestureLabels;

    private ArrayRes() {
    }
}
