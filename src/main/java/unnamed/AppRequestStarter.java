package unnamed;

/**
 * Callable wrapper that forwards one launch request to LaunchState.startAppRequest on the receiver
 * passed to the constructor.
 */
public final class AppRequestStarter extends wcgkdry implements hyarck {
    public AppRequestStarter(Object receiver) {
        super(1, receiver, LaunchState.class, "startAppRequest", "startAppRequest(Lio/github/caldalin/nextep/display/SlotTaskCoordinator$LaunchRequest;)V", 0);
    }

    @Override
       public Object rissvex(Object arg) {
         start((LaunchState.LaunchRequest) arg);
        return orenbuszt.sshnoyf;
    }

    public final void start(LaunchState.LaunchRequest request) {
        // Throws NullPointerException on a null request before anything is started.
        request.getClass();
        LaunchState.startAppRequest((LaunchState) receiver, request);
    }
}
