/*
 * Holds five arguments from its constructor. When compute is called, it passes them unchanged to
 * SlotTaskCoordinator.launchTask and returns that result, so the launch can run later than the
 * capture.
 */
package unnamed;

public final class DeferredInvoker implements Actions {
	public final SlotTaskCoordinator first;
	public final int second;
	public final DisplaySlotState.Ready third;
	public final AppInfo.ResolvedTask fourth;
	public final SlotTaskCoordinator.PaneBounds fifth;

	public DeferredInvoker(SlotTaskCoordinator first, int second, DisplaySlotState.Ready third, AppInfo.ResolvedTask fourth, SlotTaskCoordinator.PaneBounds fifth) {
		this.first = first;
		this.second = second;
		this.third = third;
		this.fourth = fourth;
		this.fifth = fifth;
	}

	@Override
	public final Object compute() {
		return SlotTaskCoordinator.launchTask(this.first, this.second, this.third, this.fourth, this.fifth);
	}
}
