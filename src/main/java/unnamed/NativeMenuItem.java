package unnamed;

import android.view.MenuItem;

/**
 * A menu item of the support menu implementation (core SupportMenuItem), which MenuWrapper wraps once per item.
 */
public interface NativeMenuItem extends MenuItem {
}
