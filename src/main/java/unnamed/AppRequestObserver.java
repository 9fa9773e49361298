package unnamed;

/**
 * Callable wrapper that passes one launch request to observeAppRequest and returns its boolean
 * result.
 */
public final class AppRequestObserver extends wcgkdry implements hyarck {
    public AppRequestObserver(Object receiver) {
        super(1, receiver, LaunchState.class, "observeAppRequest", "observeAppRequest(Lio/github/caldalin/nextep/display/SlotTaskCoordinator$LaunchRequest;)Z", 0);
    }

    @Override
       public Object rissvex(Object arg) {
        return observe((LaunchState.LaunchRequest) arg);
    }

    public final Boolean observe(LaunchState.LaunchRequest request) {
        // A null request throws here.
        request.getClass();
        return LaunchState.observeAppRequest((LaunchState) receiver, request);
    }
}
