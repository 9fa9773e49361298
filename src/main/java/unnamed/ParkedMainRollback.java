/*
 * Holds the seven values that SlotTaskCoordinator.parkMainOnRotatedRollback takes and forwards
 * them, in constructor order, each time sshnoyf or rollback is called. sshnoyf returns
 * orenbuszt.sshnoyf because the forwarded call yields nothing.
 */
package unnamed;

public final class ParkedMainRollback extends wcgkdry implements gnqsjd {
    public ParkedMainRollback(AppInfo.ResolvedTask resolvedTask, SlotTaskCoordinator slotTaskCoordinator, xihztx firstFlag, Object target, SlotTaskCoordinator.TaskLayout taskLayout, boolean wasMain, xihztx secondFlag) {
        // No receiver is given to wcgkdry; the coordinator is kept in launchState and passed as a
        // plain argument instead.
        super(0, ouhloubl.sshnoyf.class, "rollback", "parkMainOnRotated$rollback(Lio/github/caldalin/nextep/task/TaskRepository$TaskSnapshot;Lio/github/caldalin/nextep/display/SlotTaskCoordinator;Lkotlin/jvm/internal/Ref$BooleanRef;Ljava/lang/Object;Lio/github/caldalin/nextep/display/SlotTaskCoordinator$TaskLayout;ZLkotlin/jvm/internal/Ref$BooleanRef;)V", 0);

        task = resolvedTask;
        launchState = slotTaskCoordinator;
        this.firstFlag = firstFlag;
        this.target = target;
        layout = taskLayout;
        this.wasMain = wasMain;
        this.secondFlag = secondFlag;
    }

    @Override
       public Object sshnoyf() {
        rollback();
        return orenbuszt.sshnoyf;
    }

    public final void rollback() {
        SlotTaskCoordinator.parkMainOnRotatedRollback(task, launchState, firstFlag, target, layout, wasMain, secondFlag);
    }
  public final AppInfo.ResolvedTask task;
  /**
   * Named launchState, but it holds the SlotTaskCoordinator.
   */
  public final SlotTaskCoordinator launchState;
  /**
   * Only references are kept for firstFlag and secondFlag, so the rollback reads whatever these
   * objects hold when it runs.
   */
  public final xihztx firstFlag;
  public final Object target;
  public final SlotTaskCoordinator.TaskLayout layout;
  public final boolean wasMain;
  public final xihztx secondFlag;
}
