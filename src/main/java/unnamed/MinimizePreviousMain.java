/*
 * Defers a call to SlotTaskCoordinator.minimizePreviousMain. The constructor stores a display id,
 * a task and the coordinator, and sshnoyf later forwards them in that order. It then returns
 * orenbuszt.sshnoyf, since the call has no result.
 */
package unnamed;

public final class MinimizePreviousMain extends wcgkdry implements gnqsjd {
    public MinimizePreviousMain(int displayId, AppInfo.ResolvedTask resolvedTask, SlotTaskCoordinator slotTaskCoordinator) {
        super(0, ouhloubl.sshnoyf.class, "minimizePreviousMain", "openInMainAfterTransitions_gIAlu_s$lambda$190$minimizePreviousMain(ILio/github/caldalin/nextep/task/TaskRepository$TaskSnapshot;Lio/github/caldalin/nextep/display/SlotTaskCoordinator;)V", 0);

        this.displayId = displayId;
        task = resolvedTask;
        launchState = slotTaskCoordinator;
    }

    @Override
       public Object sshnoyf() {
        minimizePreviousMain();
        return orenbuszt.sshnoyf;
    }

    public final void minimizePreviousMain() {
        SlotTaskCoordinator.minimizePreviousMain(displayId, task, launchState);
    }
  public final int displayId;
  public final AppInfo.ResolvedTask task;
  /**
   * Holds the coordinator itself, whatever the field name suggests.
   */
  public final SlotTaskCoordinator launchState;
}
