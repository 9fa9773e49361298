package unnamed;

import java.util.Map;

/**
 * Owns the store of view models kept across configuration changes (lifecycle ViewModelStoreOwner), keyed by name.
 */
public interface ViewModelOwner {
    Map<String, Object> getViewModelStore();
}
