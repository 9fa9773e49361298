/*
 * Captures the thirteen values that SlotTaskCoordinator.swapSlotsRollback takes and replays them,
 * in constructor order, each time sshnoyf or rollback is called. The constructor only stores
 * references and starts nothing. sshnoyf returns orenbuszt.sshnoyf because the forwarded call
 * yields no value.
 */
package unnamed;

public final class SwapSlotsRollback extends wcgkdry implements gnqsjd {
    public SwapSlotsRollback(AppInfo.ResolvedTask resolvedTask, AppInfo.ResolvedTask secondTask, SlotTaskCoordinator slotTaskCoordinator, int firstSlot, int secondSlot, xihztx flag, DisplaySlotState.Occupied occupied, SlotTaskCoordinator.TaskLayout taskLayout, DisplaySlotState slotState, SlotTaskCoordinator.TaskLayout secondLayout, Bounds geometry, int index, Bounds secondBounds) {
        // No receiver is passed to wcgkdry; the coordinator travels as the launchState field
        // instead, and the leading 0 matches the argument-free sshnoyf.
        super(0, ouhloubl.sshnoyf.class, "rollback", "swapSlots$rollback$420(Lio/github/caldalin/nextep/task/TaskRepository$TaskSnapshot;Lio/github/caldalin/nextep/task/TaskRepository$TaskSnapshot;Lio/github/caldalin/nextep/display/SlotTaskCoordinator;IILkotlin/jvm/internal/Ref$BooleanRef;Lio/github/caldalin/nextep/display/SlotState$Occupied;Lio/github/caldalin/nextep/display/SlotTaskCoordinator$TaskLayout;Lio/github/caldalin/nextep/display/SlotState;Lio/github/caldalin/nextep/display/SlotTaskCoordinator$TaskLayout;Lio/github/caldalin/nextep/display/SlotGeometry;ILio/github/caldalin/nextep/display/SlotGeometry;)V", 0);

        firstTask = resolvedTask;
        this.secondTask = secondTask;
        // launchState holds the SlotTaskCoordinator, not a separate state object.
        launchState = slotTaskCoordinator;
        this.firstSlot = firstSlot;
        this.secondSlot = secondSlot;
        this.flag = flag;
        this.occupied = occupied;
        // Some fields are renamed from their parameters: taskLayout becomes firstLayout and
        // geometry becomes firstBounds, which pairs them with secondLayout and secondBounds.
        firstLayout = taskLayout;
        this.slotState = slotState;
        this.secondLayout = secondLayout;
        firstBounds = geometry;
        this.index = index;
        this.secondBounds = secondBounds;
    }

    @Override
       public Object sshnoyf() {
        rollback();
        return orenbuszt.sshnoyf;
    }

    public final void rollback() {
        // Arguments leave in exactly the order the constructor received them. Keeping both orders
        // aligned matters because neighbours share types (two tasks, two slot ints, two layouts,
        // two Bounds), so a swapped pair would still compile but undo the wrong slot.
        SlotTaskCoordinator.swapSlotsRollback(firstTask, secondTask, launchState, firstSlot, secondSlot, flag, occupied, firstLayout, slotState, secondLayout, firstBounds, index, secondBounds);
    }
  public final AppInfo.ResolvedTask firstTask;
  public final AppInfo.ResolvedTask secondTask;
  public final SlotTaskCoordinator launchState;
  public final int firstSlot;
  public final int secondSlot;
  public final xihztx flag;
  public final DisplaySlotState.Occupied occupied;
  public final SlotTaskCoordinator.TaskLayout firstLayout;
  public final DisplaySlotState slotState;
  public final SlotTaskCoordinator.TaskLayout secondLayout;
  public final Bounds firstBounds;
  public final int index;
  public final Bounds secondBounds;
}
