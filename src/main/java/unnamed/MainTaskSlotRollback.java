/*
 * Captures the ten values that SlotTaskCoordinator.parkMainTaskInSlotRollback takes and replays
 * them in constructor order whenever sshnoyf or rollback is called. Construction only stores
 * references and starts nothing. Each later call forwards the same values again, and sshnoyf
 * returns orenbuszt.sshnoyf because the forwarded call yields no value.
 */
package unnamed;

public final class MainTaskSlotRollback extends wcgkdry implements gnqsjd {
    public MainTaskSlotRollback(AppInfo.ResolvedTask resolvedTask, SlotTaskCoordinator.SlotRecord slotRecord, xihztx flag, SlotTaskCoordinator slotTaskCoordinator, boolean wasMain, xihztx secondFlag, int slotIndex, DisplaySlotState.Ready ready, Object target, SlotTaskCoordinator.TaskLayout taskLayout) {
        // No receiver object is passed to wcgkdry here; the coordinator is kept as a field and
        // handed over as an ordinary argument. The leading 0 matches the argument-free sshnoyf.
        super(0, ouhloubl.sshnoyf.class, "rollback", "parkMainTaskInSlot$rollback$447(Lio/github/caldalin/nextep/task/TaskRepository$TaskSnapshot;Lio/github/caldalin/nextep/display/SlotTaskCoordinator$SlotRecord;Lkotlin/jvm/internal/Ref$BooleanRef;Lio/github/caldalin/nextep/display/SlotTaskCoordinator;ZLkotlin/jvm/internal/Ref$BooleanRef;ILio/github/caldalin/nextep/display/SlotState$Ready;Ljava/lang/Object;Lio/github/caldalin/nextep/display/SlotTaskCoordinator$TaskLayout;)V", 0);

        mainTask = resolvedTask;
        record = slotRecord;
        this.flag = flag;
        launchState = slotTaskCoordinator;
        this.wasMain = wasMain;
        this.secondFlag = secondFlag;
        this.slotIndex = slotIndex;
        this.ready = ready;
        this.target = target;
        layout = taskLayout;
    }

    @Override
       public Object sshnoyf() {
        rollback();
        return orenbuszt.sshnoyf;
    }

    public final void rollback() {
        SlotTaskCoordinator.parkMainTaskInSlotRollback(mainTask, record, flag, launchState, wasMain, secondFlag, slotIndex, ready, target, layout);
    }
  public final AppInfo.ResolvedTask mainTask;
  public final SlotTaskCoordinator.SlotRecord record;
  /**
   * Only the reference is stored, so the rollback sees whatever this object holds at the moment it
   * runs, not at construction.
   */
  public final xihztx flag;
  /**
   * Despite its name, this holds the SlotTaskCoordinator that the rollback acts on.
   */
  public final SlotTaskCoordinator launchState;
  public final boolean wasMain;
  public final xihztx secondFlag;
  public final int slotIndex;
  public final DisplaySlotState.Ready ready;
  public final Object target;
  public final SlotTaskCoordinator.TaskLayout layout;
}
