/*
 * Zero-argument callable bound to a VirtualDisplaySlot: sshnoyf casts the stored receiver and
 * returns its outputShowsContent result as a Boolean.
 */
package unnamed;

public final class OutputContentChecker extends wcgkdry implements gnqsjd {
    public OutputContentChecker(Object receiver) {
        super(0, receiver, VirtualDisplaySlot.class, "outputShowsContent", "outputShowsContent()Z", 0);
    }

    @Override
       public final Boolean sshnoyf() {
        return ((VirtualDisplaySlot) receiver).outputShowsContent();
    }
}
