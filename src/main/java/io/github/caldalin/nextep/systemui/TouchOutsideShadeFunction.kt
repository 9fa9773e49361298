/*
 * Wraps NeXtepWindowController.touchOutsideShade as a function of two floats returning Boolean,
 * bound to the construction receiver.
 */
package io.github.caldalin.nextep.systemui

import kotlin.jvm.internal.FunctionReferenceImpl

/** Bound reference to the outside-shade touch check. */
@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
class TouchOutsideShadeFunction(eventCallback: Any?) :
    Function2<Float, Float, Boolean>,
    FunctionReferenceImpl(2, eventCallback, NeXtepWindowController::class.java, "touchOutsideShade", "touchOutsideShade(FF)Z", 0) {
    /**
     * Passes nx and ny through in the same order and returns the controller's answer.
     */
    override fun invoke(nx: Float, ny: Float): Boolean {
        return (receiver as NeXtepWindowController).touchOutsideShade(nx, ny)
    }
}
