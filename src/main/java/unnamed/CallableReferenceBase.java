/*
 * Stores the data a callable reference carries: bound receiver, owning class, name, signature and
 * whether the owner is top-level. The reflected form is built lazily through the subclass's
 * computeReflected and then cached.
 */
package unnamed;

import java.io.Serializable;

public abstract class CallableReferenceBase implements Marker, Serializable {
    /**
     * Shared sentinel for a reference with no bound receiver; it is a separate object from a null
     * receiver.
     */
    public static final Object NO_RECEIVER = NoReceiver.getInstance();
    public final boolean isTopLevel;
    public final String name;
    public final Class owner;
    public final Object receiver;
    /**
     * Transient, so the cached reflected form is not serialized and is rebuilt on first use after
     * deserialization.
     */
    public transient Marker reflected;
    public final String signature;

    public static class NoReceiver implements Serializable {
        public static final NoReceiver INSTANCE = new NoReceiver();

        public static NoReceiver getInstance() {
            return INSTANCE;
        }
    }

    public CallableReferenceBase(Object obj, Class cls, String str, String str2, boolean z) {
        this.receiver = obj;
        this.owner = cls;
        this.name = str;
        this.signature = str2;
        this.isTopLevel = z;
    }

    public Marker getReflected() {
        Marker marker = this.reflected;
        if (marker == null) {
            Marker computed = computeReflected();
            this.reflected = computed;
            return computed;
        }
        return marker;
    }

    public String getSignature() {
        return this.signature;
    }

    public abstract Marker computeReflected();

    public kotlin.reflect.KDeclarationContainer getOwner() {
        Class cls = this.owner;
        if (cls == null) {
            return null;
        }
        // A top-level owner maps to a Kotlin package container and any other owner to a Kotlin
        // class; a null owner yields null.
        return this.isTopLevel ? kotlin.jvm.internal.Reflection.getOrCreateKotlinPackage(cls) : kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(cls);
    }

    public Object getBoundReceiver() {
        return this.receiver;
    }

    public String getName() {
        return this.name;
    }
}
