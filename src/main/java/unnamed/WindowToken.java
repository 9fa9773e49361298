/*
 * Wraps a view's WindowId so that two tokens are equal and hash alike exactly when their window
 * ids match, with a null id hashing to 0.
 */
package unnamed;

import android.view.View;
import android.view.WindowId;

public class WindowToken implements GroupOverlayCompat {
    public final WindowId windowId;

    public WindowToken(View window) {
        this.windowId = window.getWindowId();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof WindowToken && Equality.areEqual(windowId, ((WindowToken) obj).windowId);
    }

    @Override
    public int hashCode() {
        return windowId == null ? 0 : windowId.hashCode();
    }
}
