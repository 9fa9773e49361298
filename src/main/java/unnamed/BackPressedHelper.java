package unnamed;

import androidx.activity.OnBackPressedDispatcher;
import androidx.lifecycle.LifecycleOwner;

/**
 * Adds a back-press callback built from a function (AndroidX OnBackPressedDispatcher.addCallback extension).
 */
public final class BackPressedHelper {
    public static BackEvent addCallback(OnBackPressedDispatcher dispatcher, LifecycleOwner owner, boolean enabled, Function1 onBackPressed) {
        BackEvent callback = new BackEvent(enabled) {
            @Override
            public void handleOnBackPressed() {
                onBackPressed.invoke(this);
            }
        };
        if (owner != null) {
            dispatcher.addCallback(owner, callback);
        } else {
            dispatcher.addCallback(callback);
        }
        return callback;
    }

    /**
     * Mask bit 1 drops the owner and bit 2 makes the callback start enabled.
     */
    public static BackEvent addCallback(OnBackPressedDispatcher dispatcher, LifecycleOwner owner, boolean enabled, Function1 onBackPressed, int mask, Object marker) {
        if ((mask & 1) != 0) {
            owner = null;
        }
        if ((mask & 2) != 0) {
            enabled = true;
        }
        return addCallback(dispatcher, owner, enabled, onBackPressed);
    }
}
