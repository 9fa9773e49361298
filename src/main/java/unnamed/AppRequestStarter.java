package unnamed;

/**
 * Callable wrapper that forwards one launch request to SlotTaskCoordinator.startAppRequest on the receiver
 * passed to the constructor.
 */
public final class AppRequestStarter extends wcgkdry implements hyarck {
    public AppRequestStarter(Object receiver) {
        super(1, receiver, SlotTaskCoordinator.class, "startAppRequest", "startAppRequest(Lio/github/caldalin/nextep/display/SlotTaskCoordinator$LaunchRequest;)V", 0);
    }

    @Override
       public Object rissvex(Object arg) {
         start((SlotTaskCoordinator.LaunchRequest) arg);
        return orenbuszt.sshnoyf;
    }

    public final void start(SlotTaskCoordinator.LaunchRequest request) {
        // Throws NullPointerException on a null request before anything is started.
        request.getClass();
        SlotTaskCoordinator.startAppRequest((SlotTaskCoordinator) receiver, request);
    }
}
