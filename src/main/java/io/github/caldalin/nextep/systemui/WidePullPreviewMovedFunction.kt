/*
 * Wraps NeXtepWindowController.widePullPreviewMoved as a function of WidePinPolicy.PullDragTravel
 * bound to the construction receiver.
 */
package io.github.caldalin.nextep.systemui

import kotlin.jvm.internal.FunctionReferenceImpl
import io.github.caldalin.nextep.systemui.WidePinPolicy

/** Wide mode pull preview callback. */
@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
class WidePullPreviewMovedFunction(eventCallback: Any?) :
    Function1<WidePinPolicy.PullDragTravel, Unit>,
    FunctionReferenceImpl(1, eventCallback, NeXtepWindowController::class.java, "widePullPreviewMoved", "widePullPreviewMoved(Lio/github/caldalin/nextep/workspace/WidePinPolicy\$PullDragTravel;)V", 0) {
    /**
     * Forwards each travel update to the controller as is. The receiver must be a
     * NeXtepWindowController or the cast throws on this call.
     */
    override fun invoke(travel: WidePinPolicy.PullDragTravel) {
        return (receiver as NeXtepWindowController).widePullPreviewMoved(travel)
    }
}
