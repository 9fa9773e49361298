/*
 * Wraps NeXtepWindowController.onDockSlotClicked as a one-argument function bound to the
 * construction receiver.
 */
package io.github.caldalin.nextep.systemui

import kotlin.jvm.internal.FunctionReferenceImpl

/** Bound reference to the dock slot click callback. */
@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
class DockSlotClickedFunction(eventCallback: Any?) :
    Function1<Int, Unit>,
    FunctionReferenceImpl(1, eventCallback, NeXtepWindowController::class.java, "onDockSlotClicked", "onDockSlotClicked(I)V", 0) {
    /**
     * Passes the slot index straight through, and the receiver cast is checked on each call.
     */
    override fun invoke(slot: Int) {
        return (receiver as NeXtepWindowController).onDockSlotClicked(slot)
    }
}
