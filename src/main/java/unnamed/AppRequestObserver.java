/*
 * Binds a SlotTaskCoordinator receiver so that rissvex casts its single argument to a
 * LaunchRequest and returns the Boolean that observeAppRequest gives for it.
 */
package unnamed;

public final class AppRequestObserver extends wcgkdry implements hyarck {
    public AppRequestObserver(Object receiver) {
        super(1, receiver, SlotTaskCoordinator.class, "observeAppRequest", "observeAppRequest(Lio/github/caldalin/nextep/display/SlotTaskCoordinator$LaunchRequest;)Z", 0);
    }

    @Override
       public Object rissvex(Object arg) {
        return observe((SlotTaskCoordinator.LaunchRequest) arg);
    }

    public final Boolean observe(SlotTaskCoordinator.LaunchRequest request) {
        // A null request fails here with NullPointerException, so observeAppRequest never sees
        // null.
        request.getClass();
        return SlotTaskCoordinator.observeAppRequest((SlotTaskCoordinator) receiver, request);
    }
}
