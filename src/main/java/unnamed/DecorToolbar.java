package unnamed;

import android.view.Menu;
import android.view.Window;

import androidx.appcompat.view.menu.MenuPresenter;

/**
 * Contract for a toolbar that owns an action menu. It covers showing, hiding and querying the
 * overflow menu, collapsing action views, dismissing popups, and setting the icon, the window
 * title, the window callback, and the menu with its presenter callback.
 */
public interface DecorToolbar {
    void collapseActionView();

    boolean hasExpandedActionView();

    boolean canShowOverflowMenu();

    boolean isOverflowMenuShowing();

    void dismissPopupMenus();

    void setIcon(int resId);

    boolean hideOverflowMenu();

    void setWindowCallback(Window.Callback callback);

    void setWindowTitle(CharSequence title);

    void setMenu(Menu menu, MenuPresenter.Callback callback);

    boolean showOverflowMenu();
}
