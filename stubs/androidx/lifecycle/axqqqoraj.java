/*
 * Stand-in for the lifecycle saved-state-handle support kept under its obfuscated name axqqqoraj (androidx.lifecycle,
 * lifecycle-viewmodel-savedstate, served only inside an AAR). Members called by the code only: the view model that
 * holds an owner's saved-state handles, created once per owner's store.
 */
package androidx.lifecycle;

import unnamed.StateHandlesViewModel;
import unnamed.ViewModelOwner;

public final class axqqqoraj {
    public static final String VIEWMODEL_KEY = "androidx.lifecycle.internal.SavedStateHandlesVM";

    public static StateHandlesViewModel ejtuak(ViewModelOwner owner) {
        return (StateHandlesViewModel) owner.getViewModelStore().computeIfAbsent(VIEWMODEL_KEY, key -> new StateHandlesViewModel());
    }
}
