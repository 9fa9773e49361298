/*
 * Wraps NeXtepWindowController.widePullPreviewStarted as a three-argument function of a travel
 * value and two floats, bound to the construction receiver.
 */
package io.github.caldalin.nextep.systemui

import kotlin.jvm.internal.FunctionReferenceImpl
import io.github.caldalin.nextep.systemui.WidePinPolicy

/** Wide mode pull preview callback. */
@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
class WidePullPreviewStartedFunction(eventCallback: Any?) :
    Function3<WidePinPolicy.PullDragTravel, Float, Float, Boolean>,
    FunctionReferenceImpl(3, eventCallback, NeXtepWindowController::class.java, "widePullPreviewStarted", "widePullPreviewStarted(Lio/github/caldalin/nextep/workspace/WidePinPolicy\$PullDragTravel;FF)Z", 0) {
    /**
     * Forwards travel, x and y in order and returns the controller's Boolean answer unchanged.
     */
    override fun invoke(travel: WidePinPolicy.PullDragTravel, x: Float, y: Float): Boolean {
        return (receiver as NeXtepWindowController).widePullPreviewStarted(travel, x, y)
    }
}
