/*
 * Binds a SlotTaskCoordinator so that rissvex casts its argument to a raw List of requests and
 * returns the Boolean from prepareAppRequests.
 */
package unnamed;

import java.util.List;

public final class AppRequestPreparer extends wcgkdry implements hyarck {
    public AppRequestPreparer(Object receiver) {
        super(1, receiver, SlotTaskCoordinator.class, "prepareAppRequests", "prepareAppRequests(Ljava/util/List;)Z", 0);
    }

    @Override
       public Object rissvex(Object arg) {
        return prepare((List) arg);
    }

    public final Boolean prepare(List requests) {
        // A null list fails fast here.
        requests.getClass();
        return SlotTaskCoordinator.prepareAppRequests((SlotTaskCoordinator) receiver, requests);
    }
}
