/*
 * Stand-in for androidx.lifecycle.LifecycleRegistry (androidx.lifecycle:lifecycle-runtime, served only inside an AAR;
 * lifecycle-common, which is on the class path, has the Lifecycle type it implements). The owner moves the state with
 * handleLifecycleEvent; each observer is brought step by step to the current state with the events in between, in the
 * order the observers were added (and in reverse order when moving down). No main-thread enforcement.
 */
package androidx.lifecycle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LifecycleRegistry extends Lifecycle {
    private final LifecycleOwner owner;
    private final Map<LifecycleObserver, ObserverWithState> observers = new LinkedHashMap<>();
    private State state = State.INITIALIZED;

    public LifecycleRegistry(LifecycleOwner provider) {
        this.owner = provider;
    }

    @Override
    public State getCurrentState() {
        return state;
    }

    public void handleLifecycleEvent(Event event) {
        moveToState(event.getTargetState());
    }

    @Override
    public void addObserver(LifecycleObserver observer) {
        if (observers.containsKey(observer)) {
            return;
        }
        ObserverWithState entry = new ObserverWithState(observer, state == State.DESTROYED ? State.DESTROYED : State.INITIALIZED);
        observers.put(observer, entry);
        while (entry.state.compareTo(state) < 0 && observers.get(observer) == entry) {
            entry.dispatchEvent(owner, Event.Companion.upFrom(entry.state));
        }
    }

    @Override
    public void removeObserver(LifecycleObserver observer) {
        observers.remove(observer);
    }

    private void moveToState(State next) {
        if (state == next) {
            return;
        }
        if (state == State.INITIALIZED && next == State.DESTROYED) {
            throw new IllegalStateException("no event down from " + state + " in component " + owner);
        }
        state = next;
        List<ObserverWithState> snapshot = new ArrayList<>(observers.values());
        for (int i = snapshot.size() - 1; i >= 0; i--) {
            ObserverWithState entry = snapshot.get(i);
            while (entry.state.compareTo(state) > 0 && observers.containsValue(entry)) {
                Event event = Event.Companion.downFrom(entry.state);
                if (event == null) {
                    break;
                }
                entry.dispatchEvent(owner, event);
            }
        }
        for (ObserverWithState entry : snapshot) {
            while (entry.state.compareTo(state) < 0 && observers.containsValue(entry)) {
                Event event = Event.Companion.upFrom(entry.state);
                if (event == null) {
                    break;
                }
                entry.dispatchEvent(owner, event);
            }
        }
        if (state == State.DESTROYED) {
            observers.clear();
        }
    }

    private static final class ObserverWithState {
        State state;
        final LifecycleEventObserver lifecycleObserver;

        ObserverWithState(LifecycleObserver observer, State initialState) {
            this.lifecycleObserver = Lifecycling.lifecycleEventObserver(observer);
            this.state = initialState;
        }

        void dispatchEvent(LifecycleOwner owner, Event event) {
            State newState = event.getTargetState();
            lifecycleObserver.onStateChanged(owner, event);
            state = newState;
        }
    }
}
