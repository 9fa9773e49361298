package unnamed;

import androidx.savedstate.SavedStateRegistry;

/**
 * Reaches the saving side of a saved-state handle kept by StateHandlesViewModel.
 */
public final class ListenerDispatch {
    private ListenerDispatch() {
    }

    /**
     * Returns value as the provider that saves that handle's state; a value that is no such provider fails with
     * ClassCastException.
     */
    public static SavedStateRegistry.SavedStateProvider checkValue(Object value) {
        return (SavedStateRegistry.SavedStateProvider) value;
    }
}
