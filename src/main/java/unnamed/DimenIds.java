package unnamed;

/**
 * Dimension resources of the predictive-back animations: how far a side panel and a bottom panel may shrink or grow.
 */
public abstract class DimenIds {
    public static int shrinkOffsetX = R.dimen.back_side_max_scale_x_shrink;
    public static int growOffsetX = R.dimen.back_side_max_scale_x_grow;
    public static int scaleOffsetY = R.dimen.back_side_max_scale_y;
    public static int targetWidth = R.dimen.back_bottom_max_scale_x;
    public static int targetHeight = R.dimen.back_bottom_max_scale_y;
}
