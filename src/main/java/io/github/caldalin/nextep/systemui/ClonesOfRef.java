/*
 * Wraps a LaunchTargets receiver as a one-argument function: invoke casts its argument to String
 * and returns LaunchTargets.clonesOf of it.
 */
package io.github.caldalin.nextep.systemui;

import java.util.List;

import unnamed.DescriptorBase;
import unnamed.Function1;
import unnamed.LaunchTargets;

public final class ClonesOfRef extends DescriptorBase implements Function1 {

    @Override
    public Object invoke(Object object) {
        return clonesOf((String) object);
    }

    public final List clonesOf(String string) {
        // Dereferences the argument so a null fails here with NullPointerException.
        string.getClass();
        return ((LaunchTargets) receiver).clonesOf(string);
    }

    public ClonesOfRef(Object obj) {
        super(1, obj, LaunchTargets.class, "clonesOf", "clonesOf(Ljava/lang/String;)Ljava/util/List;", 0);
    }
}
