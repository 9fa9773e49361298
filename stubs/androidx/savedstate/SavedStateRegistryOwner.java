/*
 * Stand-in for androidx.savedstate.SavedStateRegistryOwner (androidx.savedstate:savedstate, served only inside an
 * AAR): a lifecycle owner with a saved-state registry.
 */
package androidx.savedstate;

import androidx.lifecycle.LifecycleOwner;

public interface SavedStateRegistryOwner extends LifecycleOwner {
    SavedStateRegistry getSavedStateRegistry();
}
