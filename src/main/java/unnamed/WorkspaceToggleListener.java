package unnamed;

/** Told when the workspace turns on or off (the published geometry appears or goes away). */
public interface WorkspaceToggleListener {
    void onWorkspaceToggled();
}
