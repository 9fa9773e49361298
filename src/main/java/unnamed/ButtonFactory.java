/*
 * Builds a compact, rounded ActionButton whose sizes are given in dp and turned into pixels with
 * dpToPx, and whose colors come from ThemeColors for the host activity. The background tint uses
 * the hint color in every state. The text uses the text color when enabled and the icon color
 * otherwise.
 */
package unnamed;

import android.content.res.ColorStateList;

public final class ButtonFactory {
    public static final ButtonFactory INSTANCE = new ButtonFactory();

    /**
     * Multiplies by the screen density and truncates toward zero. For example, 14 dp at density
     * 2.625 is 36.75, which becomes 36 px.
     */
    public static final int dpToPx(HostActivity activity, int dp) {
        float density = activity.getResources().getDisplayMetrics().density;
        return (int)((float)dp * density);
    }

    public final ActionButton createStyledButton(HostActivity activity) {
        ActionButton button = new ActionButton(activity);
        // Clears the View-level minimum width so that only the TextView minimum width set on the
        // next line limits how narrow the button can get.
        button.setMinimumWidth(0);
        button.setMinWidth(dpToPx(activity, 64));
        button.setMaxWidth(dpToPx(activity, 144));
        button.setMinHeight(dpToPx(activity, 48));
        button.setMaxLines(2);
        button.setTextSize(14.0F);
        button.setAllCaps(false);
        // 17 is Gravity.CENTER, the horizontal and vertical center flags combined.
        button.setGravity(17);
        button.setInsetTop(dpToPx(activity, 8));
        button.setInsetBottom(dpToPx(activity, 8));
        button.setCornerRadius(dpToPx(activity, 16));
        button.setElevation(0.0F);
        button.setStateListAnimator(null);
        // A ColorStateList takes the first state set that matches, so the enabled entry must come
        // before the empty set, which matches every other state.
        int[][] backgroundStates = new int[][]{{android.R.attr.state_enabled}, new int[0]};
        int[] backgroundColors = new int[]{ThemeColors.INSTANCE.getTextColorHint(activity), ThemeColors.INSTANCE.getTextColorHint(activity)};
        ColorStateList backgroundTint = new ColorStateList(backgroundStates, backgroundColors);
        button.setBackgroundTintList(backgroundTint);
        int[] textColors = new int[]{ThemeColors.INSTANCE.getTextColor(activity), ThemeColors.INSTANCE.getIconColor(activity)};
        int[][] textStates = new int[][]{{android.R.attr.state_enabled}, new int[0]};
        ColorStateList textColorList = new ColorStateList(textStates, textColors);
        button.setTextColor(textColorList);
        // Only the start and end padding change; the top and bottom padding stay as they were.
        button.setPaddingRelative(dpToPx(activity, 14), button.getPaddingTop(), dpToPx(activity, 14), button.getPaddingBottom());
        return button;
    }
}
