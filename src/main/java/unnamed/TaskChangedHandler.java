package unnamed;

/**
 * Zero-argument callable that calls onTaskChanged on the LaunchState given to the constructor.
 */
public final class TaskChangedHandler extends wcgkdry implements gnqsjd {
    public TaskChangedHandler(Object receiver) {
        super(0, receiver, LaunchState.class, "onTaskChanged", "onTaskChanged()V", 0);
    }

    @Override
       public Object sshnoyf() {
        onTaskChanged();
        return orenbuszt.sshnoyf;
    }

    public final void onTaskChanged() {
        LaunchState.onTaskChanged((LaunchState) receiver);
    }
}
