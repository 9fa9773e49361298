package unnamed;

/**
 * Zero-argument callable that calls onTaskChanged on the SlotTaskCoordinator given to the constructor.
 */
public final class TaskChangedHandler extends wcgkdry implements gnqsjd {
    public TaskChangedHandler(Object receiver) {
        super(0, receiver, SlotTaskCoordinator.class, "onTaskChanged", "onTaskChanged()V", 0);
    }

    @Override
       public Object sshnoyf() {
        onTaskChanged();
        return orenbuszt.sshnoyf;
    }

    public final void onTaskChanged() {
        SlotTaskCoordinator.onTaskChanged((SlotTaskCoordinator) receiver);
    }
}
