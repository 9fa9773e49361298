package unnamed;

/**
 * Labels of the pane-count tiles; a count outside the allowed ones is labelled as 4, as
 * ThreadCountLimits coerces it.
 */
public final class TileNames {
    public static final TileNames INSTANCE = new TileNames();

    public final int labelRes(int count) {
        switch (ThreadCountLimits.coerceAllowed(count)) {
            case 3:
                return R.string.tile_panes_3;
            case 5:
                return R.string.tile_panes_5;
            case 6:
                return R.string.tile_panes_6;
            default:
                return R.string.tile_panes_4;
        }
    }
}
