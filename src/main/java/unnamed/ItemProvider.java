/*
 * Builds an object from a Context and exposes a list of entries.
 */
package unnamed;

import android.content.Context;

import java.util.List;

public interface ItemProvider {
    Object create(Context context);

    List getEntries();
}
