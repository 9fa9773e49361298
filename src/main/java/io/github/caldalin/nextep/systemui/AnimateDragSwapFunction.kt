/*
 * Wraps NeXtepWindowController.animateDragSwap as a Function3 bound to the receiver given at
 * construction.
 */
package io.github.caldalin.nextep.systemui

import kotlin.jvm.internal.FunctionReferenceImpl
import unnamed.SlotTaskDrag

/** Forwarding callbacks to host */
@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
class AnimateDragSwapFunction(eventCallback: Any?) :
    Function3<SlotTaskDrag, Int?, Function1<Any?, Unit>, Unit>,
    FunctionReferenceImpl(3, eventCallback, NeXtepWindowController::class.java, "animateDragSwap", "animateDragSwap(Lio/github/caldalin/nextep/display/SlotTaskDrag;Ljava/lang/Integer;Lkotlin/jvm/functions/Function1;)V", 0) {
    /**
     * The receiver is cast on each call, so a receiver that is not a controller fails here rather
     * than at construction. All three arguments are forwarded unchanged.
     */
    override fun invoke(slot: SlotTaskDrag, source: Int?, onComplete: Function1<Any?, Unit>) {
        return (receiver as NeXtepWindowController).animateDragSwap(slot, source, onComplete)
    }
}
