/*
 * Binds a SlotTaskCoordinator receiver so that rissvex can take one untyped argument, cast it to a
 * LaunchRequest and pass it to the static commitAppRequest. Because commitAppRequest yields
 * nothing, rissvex returns orenbuszt.sshnoyf.
 */
package unnamed;

/**
 * Callable wrapper that forwards one launch request to SlotTaskCoordinator.commitAppRequest on the
 * receiver.
 */
public final class AppRequestCommitter extends wcgkdry implements hyarck {
    public AppRequestCommitter(Object receiver) {
        super(1, receiver, SlotTaskCoordinator.class, "commitAppRequest", "commitAppRequest(Lio/github/caldalin/nextep/display/SlotTaskCoordinator$LaunchRequest;)V", 0);
    }

    @Override
       public Object rissvex(Object arg) {
         commit((SlotTaskCoordinator.LaunchRequest) arg);
        return orenbuszt.sshnoyf;
    }

    public final void commit(SlotTaskCoordinator.LaunchRequest request) {
        // A null request throws NullPointerException here, before the coordinator is reached.
        request.getClass();
        SlotTaskCoordinator.commitAppRequest((SlotTaskCoordinator) receiver, request);
    }
}
