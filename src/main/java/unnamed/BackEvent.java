package unnamed;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A back-press callback (AndroidX OnBackPressedCallback): only an enabled callback receives the back press, and
 * remove() takes it off every dispatcher it was added to.
 */
public abstract class BackEvent {
    private boolean enabled;
    private final CopyOnWriteArrayList<Runnable> cancellables = new CopyOnWriteArrayList<>();

    public BackEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final void remove() {
        for (Runnable cancellable : cancellables) {
            cancellable.run();
        }
        cancellables.clear();
    }

    public final void addCancellable(Runnable cancellable) {
        cancellables.add(cancellable);
    }

    public abstract void handleOnBackPressed();
}
