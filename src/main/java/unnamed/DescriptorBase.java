/*
 * Adds nothing to Descriptor except two constructors, and both of them forward access, owner,
 * name, returnName and awkward to Descriptor unchanged.
 */
package unnamed;

public abstract class DescriptorBase extends Descriptor {

    /**
     * Uses CallableReferenceBase.NO_RECEIVER as the locator for descriptors without one.
     */
    public DescriptorBase(int access, Class owner, String name, String returnName, int awkward) {
        this(access, CallableReferenceBase.NO_RECEIVER, owner, name, returnName, awkward);
    }

    public DescriptorBase(int access, Object locator, Class owner, String name, String returnName, int awkward) {
        super(access, locator, owner, name, returnName, awkward);
    }
}
