/*
 * Wraps NeXtepWindowController.onIconPeek as a Boolean-taking function bound to the construction
 * receiver.
 */
package io.github.caldalin.nextep.systemui

import kotlin.jvm.internal.FunctionReferenceImpl

/** Bound reference to the icon peek callback. */
@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
class IconPeekAdapter(eventCallback: Any?) :
    Function1<Boolean, Unit>,
    FunctionReferenceImpl(1, eventCallback, NeXtepWindowController::class.java, "onIconPeek", "onIconPeek(Z)V", 0) {
    /**
     * Forwards the flag unchanged to onIconPeek on the bound controller.
     */
    override fun invoke(z: Boolean) {
        return (receiver as NeXtepWindowController).onIconPeek(z)
    }
}
