/*
 * Wraps a WorkbenchToolsController receiver as a one-argument function. invoke casts its argument
 * to String, passes the receiver and the string to WorkbenchToolsController.exportStatic, and
 * returns the unit value.
 */
package io.github.caldalin.nextep.systemui;

import unnamed.DescriptorBase;
import unnamed.Function1;
import unnamed.UnitValue;

public final class WriteDiagnosticsRef extends DescriptorBase implements Function1 {

    public final void writeDiagnostics2(String object) {
        WorkbenchToolsController.exportStatic((WorkbenchToolsController) receiver, object);
    }

    @Override
    public Object invoke(Object object) {
        writeDiagnostics2((String) object);
        // Whatever exportStatic produces is discarded, and callers always get UnitValue.INSTANCE.
        return UnitValue.INSTANCE;
    }

    public WriteDiagnosticsRef(Object obj) {
        super(1, obj, WorkbenchToolsController.class, "writeDiagnostics", "writeDiagnostics(Ljava/lang/String;)Z", 8);
    }
}
