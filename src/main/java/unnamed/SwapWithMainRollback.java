/*
 * Captures the sixteen values that SlotTaskCoordinator.swapWithMainRollback takes and forwards
 * them, in constructor order, whenever sshnoyf or rollback runs. Construction only stores
 * references. Each call forwards the same values again, and sshnoyf returns orenbuszt.sshnoyf
 * because the forwarded call yields nothing.
 */
package unnamed;

public final class SwapWithMainRollback extends wcgkdry implements gnqsjd {
    public SwapWithMainRollback(SlotTaskCoordinator slotTaskCoordinator, AppInfo.ResolvedTask resolvedTask, AppInfo.ResolvedTask otherTask, AppInfo.ResolvedTask slotTask, int slotIndex, Integer displayId, xihztx flag, SlotTaskCoordinator.TaskLayout taskLayout, int index, DisplaySlotState.Ready ready, SlotTaskCoordinator.SlotRecord slotRecord, SlotTaskCoordinator.TaskLayout slotLayout, DisplaySlotState.Occupied occupied, SlotTaskCoordinator.TaskLayout otherLayout, SlotTaskCoordinator.TaskLayout tempLayout, SlotTaskCoordinator.TaskLayout fallbackLayout) {
        // Unlike the receiver-bound wrappers, no receiver goes to wcgkdry; the coordinator is
        // stored in launchState and passed first to the rollback. The leading 0 matches the
        // argument-free sshnoyf.
        super(0, ouhloubl.sshnoyf.class, "rollback", "swapWithMain$rollback$484(Lio/github/caldalin/nextep/display/SlotTaskCoordinator;Lio/github/caldalin/nextep/task/TaskRepository$TaskSnapshot;Lio/github/caldalin/nextep/task/TaskRepository$TaskSnapshot;Lio/github/caldalin/nextep/task/TaskRepository$TaskSnapshot;ILjava/lang/Integer;Lkotlin/jvm/internal/Ref$BooleanRef;Lio/github/caldalin/nextep/display/SlotTaskCoordinator$TaskLayout;ILio/github/caldalin/nextep/display/SlotState$Ready;Lio/github/caldalin/nextep/display/SlotTaskCoordinator$SlotRecord;Lio/github/caldalin/nextep/display/SlotTaskCoordinator$TaskLayout;Lio/github/caldalin/nextep/display/SlotState$Occupied;Lio/github/caldalin/nextep/display/SlotTaskCoordinator$TaskLayout;Lio/github/caldalin/nextep/display/SlotTaskCoordinator$TaskLayout;Lio/github/caldalin/nextep/display/SlotTaskCoordinator$TaskLayout;)V", 0);

        launchState = slotTaskCoordinator;
        // The first task parameter, resolvedTask, is stored as mainTask, and taskLayout below
        // becomes mainLayout.
        mainTask = resolvedTask;
        this.otherTask = otherTask;
        this.slotTask = slotTask;
        this.slotIndex = slotIndex;
        // displayId is a boxed Integer, so unlike the int fields it can hold null; it is passed on
        // unchanged.
        this.displayId = displayId;
        // Only the reference is kept, so the rollback reads whatever this flag object holds when
        // it runs.
        this.flag = flag;
        mainLayout = taskLayout;
        this.index = index;
        this.ready = ready;
        record = slotRecord;
        this.slotLayout = slotLayout;
        this.occupied = occupied;
        this.otherLayout = otherLayout;
        this.tempLayout = tempLayout;
        this.fallbackLayout = fallbackLayout;
    }

    @Override
       public Object sshnoyf() {
        rollback();
        return orenbuszt.sshnoyf;
    }

    public final void rollback() {
        // Argument order must mirror the constructor exactly. Three tasks, two ints and five
        // TaskLayout values share types, so a transposed pair would compile silently and restore
        // the wrong task or layout.
        SlotTaskCoordinator.swapWithMainRollback(launchState, mainTask, otherTask, slotTask, slotIndex, displayId, flag, mainLayout, index, ready, record, slotLayout, occupied, otherLayout, tempLayout, fallbackLayout);
    }
  public final SlotTaskCoordinator launchState;
  public final AppInfo.ResolvedTask mainTask;
  public final AppInfo.ResolvedTask otherTask;
  public final AppInfo.ResolvedTask slotTask;
  public final int slotIndex;
  public final Integer displayId;
  public final xihztx flag;
  public final SlotTaskCoordinator.TaskLayout mainLayout;
  public final int index;
  public final DisplaySlotState.Ready ready;
  public final SlotTaskCoordinator.SlotRecord record;
  public final SlotTaskCoordinator.TaskLayout slotLayout;
  public final DisplaySlotState.Occupied occupied;
  public final SlotTaskCoordinator.TaskLayout otherLayout;
  public final SlotTaskCoordinator.TaskLayout tempLayout;
  public final SlotTaskCoordinator.TaskLayout fallbackLayout;
}
