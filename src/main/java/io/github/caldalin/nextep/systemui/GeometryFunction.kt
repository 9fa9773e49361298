/*
 * Gives a no-argument function that returns the bound controller's WorkspaceGeometry, with the
 * receiver fixed at construction.
 */
package io.github.caldalin.nextep.systemui

import kotlin.jvm.internal.FunctionReferenceImpl
import unnamed.WorkspaceGeometry

/** Bound reference to the controller's workspace geometry. */
@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
class GeometryFunction(eventCallback: Any?) :
    Function0<WorkspaceGeometry>,
    FunctionReferenceImpl(0, eventCallback, NeXtepWindowController::class.java, "geometry", "geometry()Lio/github/caldalin/nextep/workspace/WorkspaceGeometry;", 0) {
    /**
     * Nothing is cached: each invoke calls geometry() again, and a receiver of another type fails
     * the cast here.
     */
    override fun invoke(): WorkspaceGeometry {
        return (receiver as NeXtepWindowController).geometry()
    }
}
