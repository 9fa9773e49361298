package unnamed;

/**
 * Told the published workspace flag (nextep_workspace_active_v2) when observing starts and on each change; null
 * when the flag could not be read.
 */
public interface ActiveListener {
    Object onActiveChanged(Boolean active);
}
