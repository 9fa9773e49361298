package unnamed;

/**
 * Reference to a named function: its arity and flags on top of the callable's receiver, owner,
 * name and signature. Two references are equal when they name the same function on the same
 * receiver.
 */
public abstract class Descriptor extends CallableReferenceBase {
    public final int arity;
    public final int flags;

    /**
     * Bit 0 of flags marks a top-level function, whose owner is a package rather than a class.
     */
    public Descriptor(int arity, Object receiver, Class owner, String name, String signature, int flags) {
        super(receiver, owner, name, signature, (flags & 1) == 1);
        this.arity = arity;
        this.flags = flags >> 1;
    }

    @Override
    public Marker computeReflected() {
        return this;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof Descriptor)) {
            return false;
        }
        Descriptor that = (Descriptor) other;
        return this.name.equals(that.name) && this.signature.equals(that.signature) && this.flags == that.flags
                && this.arity == that.arity && Util.areEqual(this.receiver, that.receiver)
                && Util.areEqual(this.owner, that.owner);
    }

    @Override
    public int hashCode() {
        return ((this.owner == null ? 0 : this.owner.hashCode() * 31) + this.name.hashCode()) * 31
                + this.signature.hashCode();
    }

    @Override
    public String toString() {
        return "constructor".equals(this.name) ? "constructor (Kotlin reflection is not available)"
                : "function " + this.name + " (Kotlin reflection is not available)";
    }
}
