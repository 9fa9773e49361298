/*
 * Builds Android shell command strings: one reads a global setting, and one broadcasts a boolean
 * request to the System UI package.
 */
package unnamed;

public final class WorkspaceCommands {
  public static final WorkspaceCommands instance = new WorkspaceCommands();
  public static final String readCommand = "settings get global nextep_workspace_active_v2";

  /**
   * The boolean is appended as true or false after --ez, the am flag for a boolean extra.
   */
  public final String buildSetWorkspaceCommand(boolean requestedActive) {
    return "am broadcast -p com.android.systemui -a " + "io.github.sampledev.panes.action.SET_WORKSPACE --ez "
        + "io.github.sampledev.panes.extra.REQUESTED_ACTIVE " + requestedActive;
  }

  public final String getReadCommand() {
    return readCommand;
  }

}
