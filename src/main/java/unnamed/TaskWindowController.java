/*
 * Declares task restoration by windowing mode or from options, with a static helper that fills in
 * the default argument for restoreTask.
 */
package unnamed;

public interface TaskWindowController {
  // Falls back to newTask = false when bit 2 of the mask is set.
  public static Object restoreTaskWithDefaults(TaskWindowController controller, int windowingMode, boolean newTask,
      int mask, Object marker) {
    // Any non-null marker throws UnsupportedOperationException, so only calls with a null marker
    // reach restoreTask.
    if (marker != null) {
      throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: restore-gIAlu-s");
    }
    return controller.restoreTask(windowingMode, (mask & 2) != 0 ? false : newTask);
  }

  public Object restoreFromOptions(int activityType, WorkspaceGeometry options);

  public Object restoreTask(int type, boolean forcePrintableCharacter);
}
