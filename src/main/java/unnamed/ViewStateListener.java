/*
 * Callbacks for a view being attached, detached or updated.
 */
package unnamed;

import android.view.View;

public interface ViewStateListener {
    void viewAttached(View view);

    void viewDetached(View view);

    void viewUpdated(View view);
}
