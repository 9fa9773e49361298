/*
 * Saves the state of every tagged entry in a lazily created StateHandlesViewModel under a single
 * registry key, on top of whatever was restored earlier. performRestore must run first to consume
 * the earlier bundle; saveState merges it with fresh entries.
 */
package unnamed;

import android.os.Bundle;

import androidx.savedstate.SavedStateRegistry;

import java.util.Iterator;
import java.util.Map;

public final class SavedStateHandlesSaver implements SavedStateRegistry.SavedStateProvider {
    public boolean isRestored;
    public Bundle restoredState;
    public final SavedStateRegistry savedStateRegistry;
    public final LazyValue viewModelLazy;

    public SavedStateHandlesSaver(SavedStateRegistry savedStateRegistry, ViewModelOwner owner) {
        this.savedStateRegistry = savedStateRegistry;
        this.viewModelLazy = FlowFactory.createFlow(new ViewModelInitializer(owner));
    }

    public final StateHandlesViewModel getViewModel() {
        return (StateHandlesViewModel) this.viewModelLazy.getValue();
    }

    public final void performRestore() {
        // Runs only once per save cycle; saveState clears isRestored, so the next call consumes
        // the registry key again.
        if (!this.isRestored) {
            this.restoredState = this.savedStateRegistry.consumeRestoredStateForKey("androidx.lifecycle.internal.SavedStateHandlesProvider");
            this.isRestored = true;
            // Forces the lazy view model to be created during restore.
            getViewModel();
        }
    }

    @Override
    public Bundle saveState() {
        Bundle bundle = new Bundle();
        Bundle bundle2 = this.restoredState;
        if (bundle2 != null) {
            // Restored entries are copied first, so any key that is not saved again below still
            // survives; a fresh entry with the same key replaces the old one.
            bundle.putAll(bundle2);
        }
        Iterator iterator = getViewModel().getTags().entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String str = (String) entry.getKey();
            Bundle savedState = ListenerDispatch.checkValue(entry.getValue()).saveState();
            // Compared by reference: only the shared Bundle.EMPTY instance is skipped, and a
            // separately built empty bundle is still stored.
            if (savedState != Bundle.EMPTY) {
                bundle.putBundle(str, savedState);
            }
        }
        this.isRestored = false;
        return bundle;
    }
}
