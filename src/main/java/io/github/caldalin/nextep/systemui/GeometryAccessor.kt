/*
 * Supplies the controller's current WorkspaceGeometry on demand as a Function0 bound to the
 * construction receiver.
 */
package io.github.caldalin.nextep.systemui

import kotlin.jvm.internal.FunctionReferenceImpl
import unnamed.WorkspaceGeometry

/** Bound reference to the controller's workspace geometry. */
@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
class GeometryAccessor(eventCallback: Any?) :
    Function0<WorkspaceGeometry>,
    FunctionReferenceImpl(0, eventCallback, NeXtepWindowController::class.java, "geometry", "geometry()Lio/github/caldalin/nextep/workspace/WorkspaceGeometry;", 0) {
    /**
     * Calls geometry() on every invoke and caches nothing, so callers get whatever the controller
     * returns at call time.
     */
    override fun invoke(): WorkspaceGeometry {
        return (receiver as NeXtepWindowController).geometry()
    }
}
