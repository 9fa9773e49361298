package unnamed;

/**
 * Callable wrapper that forwards one launch request to LaunchState.commitAppRequest on the
 * receiver.
 */
public final class AppRequestCommitter extends wcgkdry implements hyarck {
    public AppRequestCommitter(Object receiver) {
        super(1, receiver, LaunchState.class, "commitAppRequest", "commitAppRequest(Lio/github/caldalin/nextep/display/SlotTaskCoordinator$LaunchRequest;)V", 0);
    }

    @Override
       public Object rissvex(Object arg) {
         commit((LaunchState.LaunchRequest) arg);
        return orenbuszt.sshnoyf;
    }

    public final void commit(LaunchState.LaunchRequest request) {
        // Throws NullPointerException on a null request before commit is attempted.
        request.getClass();
        LaunchState.commitAppRequest((LaunchState) receiver, request);
    }
}
