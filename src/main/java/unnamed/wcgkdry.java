package unnamed;

/**
 * Base of the function references made in the slot code; a DescriptorBase under this name.
 */
public abstract class wcgkdry extends DescriptorBase {
    public wcgkdry(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    public wcgkdry(int arity, Object receiver, Class owner, String name, String signature, int flags) {
        super(arity, receiver, owner, name, signature, flags);
    }
}
