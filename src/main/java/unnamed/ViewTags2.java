/*
 * Stores the owner as the view's tag under the ResIds.contentId key.
 */
package unnamed;

import android.view.View;

public abstract class ViewTags2 {
  public static final void bindTag(View $this$bindTag, androidx.savedstate.SavedStateRegistryOwner binding) {
    $this$bindTag.setTag(ResIds.contentId, binding);
  }

}
