/*
 * Stores a lifecycle owner on a view as a tag under the ResourceIds.resourceId key.
 */
package unnamed;

import android.view.View;

public abstract class ViewTags {
  public static final void setTag(View view, 
      androidx.lifecycle.LifecycleOwner owner) {
    view.setTag(ResourceIds.resourceId, owner);
  }
}
