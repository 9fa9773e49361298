/*
 * Sets a view's tooltip text through a nested holder that calls View.setTooltipText, available
 * from API level 26.
 */
package unnamed;

import android.view.View;

/**
 * 在 View 上设置工具提示文本。
 */
public abstract class TooltipUtils {

    public static void setTooltip(View view, CharSequence text) {
        TooltipApi.applyTooltip(view, text);
    }

    public abstract static

    class TooltipApi {

        public static void applyTooltip(View view, CharSequence text) {
            view.setTooltipText(text);
        }
    }
}
