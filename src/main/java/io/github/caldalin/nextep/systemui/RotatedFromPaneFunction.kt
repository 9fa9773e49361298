/*
 * Wraps NeXtepWindowController.bringRotatedFromPane as a no-argument action bound to the receiver
 * given at construction.
 */
package io.github.caldalin.nextep.systemui

import kotlin.jvm.internal.FunctionReferenceImpl

/** Bound reference to bringRotatedFromPane. */
@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
class RotatedFromPaneFunction(eventCallback: Any?) :
    Function0<Unit>,
    FunctionReferenceImpl(0, eventCallback, NeXtepWindowController::class.java, "bringRotatedFromPane", "bringRotatedFromPane()V", 0) {
    /**
     * Each invoke calls the controller method exactly once.
     */
    override fun invoke() {
        return (receiver as NeXtepWindowController).bringRotatedFromPane()
    }
}
