/*
 * Exposes NeXtepWindowController.wideDraggedDown as a no-argument Boolean check bound to the
 * construction receiver.
 */
package io.github.caldalin.nextep.systemui

import kotlin.jvm.internal.FunctionReferenceImpl

/** Bound reference to the wide-mode dragged-down check. */
@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
class WideDraggedDownFunction(eventCallback: Any?) :
    Function0<Boolean>,
    FunctionReferenceImpl(0, eventCallback, NeXtepWindowController::class.java, "wideDraggedDown", "wideDraggedDown()Z", 0) {
    /**
     * Queries the controller on each call instead of caching the result.
     */
    override fun invoke(): Boolean {
        return (receiver as NeXtepWindowController).wideDraggedDown()
    }
}
