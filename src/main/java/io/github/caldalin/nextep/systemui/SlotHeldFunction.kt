/*
 * Wraps NeXtepWindowController.onSlotHeld as a function of a drag-controller Payload, bound to the
 * construction receiver.
 */
package io.github.caldalin.nextep.systemui

import kotlin.jvm.internal.FunctionReferenceImpl

/** Bound reference to the slot-held callback. */
@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
class SlotHeldFunction(eventCallback: Any?) :
    Function1<WorkspaceInternalDragController.Payload, Unit>,
    FunctionReferenceImpl(1, eventCallback, NeXtepWindowController::class.java, "onSlotHeld", "onSlotHeld(Lio/github/caldalin/nextep/systemui/WorkspaceInternalDragController\$Payload;)V", 0) {
    /**
     * Forwards the non-null payload unchanged. A receiver of another type fails the cast here.
     */
    override fun invoke(payload: WorkspaceInternalDragController.Payload) {
        return (receiver as NeXtepWindowController).onSlotHeld(payload)
    }
}
