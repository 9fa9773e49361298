/*
 * Wraps NeXtepWindowController.widePullPreviewEnded as a Boolean-taking function bound to the
 * receiver given at construction.
 */
package io.github.caldalin.nextep.systemui

import kotlin.jvm.internal.FunctionReferenceImpl

/** Wide mode pull preview callback. */
@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
class WidePullPreviewEndedFunction(eventCallback: Any?) :
    Function1<Boolean, Unit>,
    FunctionReferenceImpl(1, eventCallback, NeXtepWindowController::class.java, "widePullPreviewEnded", "widePullPreviewEnded(Z)V", 0) {
    /**
     * The flag is forwarded unchanged and nothing is returned.
     */
    override fun invoke(z: Boolean) {
        return (receiver as NeXtepWindowController).widePullPreviewEnded(z)
    }
}
