/*
 * Wraps NativeMenuItem instances in MenuItemWrapper and keeps one wrapper per item in a map
 * created on first use. Callers can drop cached wrappers by group id, by item id, or all at once.
 * Sub menus pass through unwrapped, and subMenuCache is only ever cleared here.
 */
package unnamed;

import android.content.Context;
import android.view.MenuItem;
import android.view.SubMenu;

public abstract class MenuWrapper {

    public final Context context;
    public android.util.ArrayMap subMenuCache;
    public android.util.ArrayMap itemCache;

    public MenuWrapper(Context context) {
        this.context = context;
    }

    public final MenuItem wrapMenuItem(MenuItem menuItem) {
        if (menuItem instanceof NativeMenuItem) {
            NativeMenuItem supportMenuItem = (NativeMenuItem) menuItem;
            android.util.ArrayMap itemCache = this.itemCache;
            if (itemCache == null) {
                itemCache = new android.util.ArrayMap();
                this.itemCache = itemCache;
            }
            // A cache hit returns the same wrapper for the same NativeMenuItem, so repeated calls
            // give identical objects; any other MenuItem is returned unchanged.
            MenuItem item = (MenuItem) itemCache.get(supportMenuItem);
            if (item == null) {
                item = new MenuItemWrapper(context, supportMenuItem);
                this.itemCache.put(supportMenuItem, item);
            }
            return item;
        }
        return menuItem;
    }

    public final void clearCache() {
        android.util.ArrayMap itemCache = this.itemCache;
        if (itemCache != null) {
            itemCache.clear();
        }
        android.util.ArrayMap subMenuCache = this.subMenuCache;
        if (subMenuCache != null) {
            subMenuCache.clear();
        }
    }

    public final void removeGroup(int n) {
        android.util.ArrayMap itemCache = this.itemCache;
        if (itemCache == null) {
            return;
        }

        int n2 = 0;
        while (n2 < itemCache.size()) {
            // The cast holds because wrapMenuItem only puts NativeMenuItem keys.
            if (((NativeMenuItem) itemCache.keyAt(n2)).getGroupId() == n) {
                itemCache.removeAt(n2);
                // removeAt shifts later entries down, so stepping back rechecks this index;
                // removing index 2 moves the old index 3 into slot 2.
                --n2;
            }
            ++n2;
        }
    }

    public final SubMenu wrapSubMenu(SubMenu subMenu) {
        return subMenu;
    }

    public final void removeItem(int n) {
        android.util.ArrayMap itemCache = this.itemCache;
        if (itemCache == null) {
            return;
        }

        // Only the first entry with a matching item id is removed, then the loop stops.
        for (int n2 = 0; n2 < itemCache.size(); ++n2) {
            if (((NativeMenuItem) itemCache.keyAt(n2)).getItemId() != n) continue;
            itemCache.removeAt(n2);
            return;
        }
    }

}
