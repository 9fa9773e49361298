/*
 * Pairs an owner with a copy-on-write listener list, so iteration sees a snapshot while others
 * modify it.
 */
package unnamed;

import java.util.concurrent.CopyOnWriteArrayList;

public class ListenerRegistry {
    public final ListenerOwner owner;

    public ListenerRegistry(ListenerOwner owner) {
        this.owner = owner;
    }

    public final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList<>();
}
