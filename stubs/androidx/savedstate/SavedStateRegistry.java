/*
 * Stand-in for androidx.savedstate.SavedStateRegistry (androidx.savedstate:savedstate, served only inside an AAR).
 * Members called by the code only: the owner hands in the restored bundle with performRestore, and each component
 * takes its own entry once with consumeRestoredStateForKey.
 */
package androidx.savedstate;

import android.os.Bundle;

public final class SavedStateRegistry {
    private Bundle restoredState;
    private boolean isRestored;

    public void performRestore(Bundle savedState) {
        this.restoredState = savedState;
        this.isRestored = true;
    }

    /**
     * Returns the entry saved under key and forgets it, so a second call returns null.
     */
    public Bundle consumeRestoredStateForKey(String key) {
        if (!isRestored) {
            throw new IllegalStateException("You can consumeRestoredStateForKey only after super.onCreate of corresponding component");
        }
        if (restoredState == null) {
            return null;
        }
        Bundle result = restoredState.getBundle(key);
        restoredState.remove(key);
        if (restoredState.isEmpty()) {
            restoredState = null;
        }
        return result;
    }

    /** A component whose state goes into the saved bundle under its key. */
    public interface SavedStateProvider {
        Bundle saveState();
    }
}
