/*
 * Keeps a concurrent set of hook names not yet resolved and formats them into a one-line status
 * message. markHook adds a name on failure and removes it on success, so repeated marks are
 * idempotent.
 */
package unnamed;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

public final class ShellTransitionHookTracker {

    public static final ConcurrentHashMap.KeySetView<String, Boolean> pendingHooks = ConcurrentHashMap.newKeySet();
    public static final ShellTransitionHookTracker INSTANCE = new ShellTransitionHookTracker();

    public final void markHook(String hookName, boolean resolved) {
        if (resolved) {
            pendingHooks.remove(hookName);
        } else {
            pendingHooks.add(hookName);
        }
    }

    public final String describeMissing(Collection<String> collection) {
        String joined;
        Collection copy = CollectionHelpers.toList(collection);
        // Joins the copied names with commas in set iteration order; names a and b give
        // "missing=a,b" or "missing=b,a", and an empty set gives missing=none.
        if (!copy.isEmpty() && (joined = CollectionHelpers.joinToString(copy, ",", null, null, 0, null, null, 62, null)) != null) {
            return "shell_transition_hooks missing=" + joined;
        }
        return "shell_transition_hooks missing=none";
    }

    public final String describeMissingHooks() {
        return describeMissing(pendingHooks);
    }
}
