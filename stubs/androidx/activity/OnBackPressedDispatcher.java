/*
 * Stand-in for androidx.activity.OnBackPressedDispatcher (androidx.activity:activity), which is served only inside an
 * AAR. Members called by the app only: callbacks added with a LifecycleOwner take part while the owner is at least
 * STARTED and are dropped when it is destroyed; onBackPressed() runs the most recently added enabled callback, else
 * the fallback.
 */
package androidx.activity;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.ListIterator;

import unnamed.BackEvent;

public final class OnBackPressedDispatcher {
    private final Runnable fallbackOnBackPressed;
    private final ArrayList<BackEvent> callbacks = new ArrayList<>();

    public OnBackPressedDispatcher() {
        this(null);
    }

    public OnBackPressedDispatcher(Runnable fallbackOnBackPressed) {
        this.fallbackOnBackPressed = fallbackOnBackPressed;
    }

    public void addCallback(BackEvent onBackPressedCallback) {
        callbacks.add(onBackPressedCallback);
        onBackPressedCallback.addCancellable(() -> callbacks.remove(onBackPressedCallback));
    }

    public void addCallback(LifecycleOwner owner, BackEvent onBackPressedCallback) {
        Lifecycle lifecycle = owner.getLifecycle();
        if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        LifecycleEventObserver observer = (source, event) -> {
            if (event == Lifecycle.Event.ON_START) {
                if (!callbacks.contains(onBackPressedCallback)) {
                    callbacks.add(onBackPressedCallback);
                }
            } else if (event == Lifecycle.Event.ON_STOP) {
                callbacks.remove(onBackPressedCallback);
            } else if (event == Lifecycle.Event.ON_DESTROY) {
                callbacks.remove(onBackPressedCallback);
            }
        };
        lifecycle.addObserver(observer);
        onBackPressedCallback.addCancellable(() -> {
            lifecycle.removeObserver(observer);
            callbacks.remove(onBackPressedCallback);
        });
    }

    public void onBackPressed() {
        ListIterator<BackEvent> it = callbacks.listIterator(callbacks.size());
        while (it.hasPrevious()) {
            BackEvent callback = it.previous();
            if (callback.isEnabled()) {
                callback.handleOnBackPressed();
                return;
            }
        }
        if (fallbackOnBackPressed != null) {
            fallbackOnBackPressed.run();
        }
    }
}
