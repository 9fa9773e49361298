/*
 * Forwards popup-window calls unchanged to PopupWindow through nested holder classes. The outer
 * methods only dispatch to those classes, and no method here checks the running API level.
 */
package unnamed;

import android.view.View;
import android.widget.PopupWindow;

/**
 * Static delegators for {@link PopupWindow} helper methods, grouped by API level.
 */
public abstract class PopupWindowCompat {

    public static void showAsDropDown(PopupWindow popup, View anchor, int x, int y, int gravity) {
        // Passes the arguments on in the same order; gravity aligns the popup against the anchor's
        // edge, with the offsets applied on top.
        PopupWindowCompat.ShowAsDropDownApi19.showAsDropDown(popup, anchor, x, y, gravity);
    }

    /**
     * The type is a window-manager layout type and is handed straight to the popup.
     */
    public static void setWindowLayoutType(PopupWindow popup, int type) {
        PopupWindowCompat.LayoutApi23.setWindowLayoutType(popup, type);
    }

    public static void setOverlapAnchor(PopupWindow popup, boolean overlap) {
        PopupWindowCompat.LayoutApi23.setOverlapAnchor(popup, overlap);
    }

    /** Delegator for {@link PopupWindow#showAsDropDown(View, int, int, int)}. */
    public abstract static class ShowAsDropDownApi19 {
        public static void showAsDropDown(PopupWindow popup, View anchor, int x, int y, int gravity) {
            popup.showAsDropDown(anchor, x, y, gravity);
        }
    }

    /**
     * Delegators for {@link PopupWindow} API 23 methods.
     */
    public abstract static class LayoutApi23 {
        /**
         * With overlapAnchor set to true, the popup may cover the anchor view instead of opening
         * below it.
         */
        public static void setOverlapAnchor(PopupWindow popup, boolean overlapAnchor) {
            popup.setOverlapAnchor(overlapAnchor);
        }

        public static int getWindowLayoutType(PopupWindow popup) {
            return popup.getWindowLayoutType();
        }

        public static void setWindowLayoutType(PopupWindow popup, int layoutType) {
            popup.setWindowLayoutType(layoutType);
        }

        public static boolean getOverlapAnchor(PopupWindow popup) {
            return popup.getOverlapAnchor();
        }
    }
}
