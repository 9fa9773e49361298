/*
 * Abstraction over an action-bar-style toolbar. Implementations expose its context, title, icon,
 * logo, display options and navigation mode. They manage the overflow menu, popup menus,
 * action-view collapse and menu callbacks. They save and restore view hierarchy state and start an
 * animation returned as a ViewAnimatorWrapper. Only signatures are declared, so all behavior
 * belongs to implementers.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.Window;

public interface ToolbarWrapper {
    Context getContext();

    void setMenuVisible(boolean shown);

    ViewAnimatorWrapper startAnimation(int visibility, long duration);

    void collapseActionView();

    int getDisplayOptions();

    boolean hasExpandedActionView();

    boolean isOverflowMenuShowing();

    void setDisplayOptions(int displayOptions);

    boolean hasIcon();

    CharSequence getTitle();

    void dismissPopupMenus();

    void setMenuCallbacks(androidx.appcompat.widget.arrfjha presenterCallback);

    int getNavigationMode();

    void saveHierarchyState();

    void setCollapsible(boolean collapsible);

    void restoreHierarchyState();

    boolean hasMenu();

    void showOverflowMenu();

    void setIcon(int icon);

    void setIcon(Drawable icon);

    void setWindowCallback(Window.Callback cb);

    void setWindowTitle(CharSequence title);

    void setNavigationMode(int mode);

    void setMenu(Menu menu, androidx.appcompat.view.menu.rapvygt.sshnoyf menuPresenterCallback);

    boolean canShowOverflowMenu();

    boolean hasTitle();

    void setLogo(int resId);
}
