/*
 * Wraps NeXtepWindowController.widePinPageLeft as a function of a page index and ComponentName
 * returning Boolean, bound to the construction receiver.
 */
package io.github.caldalin.nextep.systemui

import android.content.ComponentName
import kotlin.jvm.internal.FunctionReferenceImpl

/** Wide mode pin policy callback. */
@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
class WidePinPageLeftFunction(eventCallback: Any?) :
    Function2<Int, ComponentName, Boolean>,
    FunctionReferenceImpl(2, eventCallback, NeXtepWindowController::class.java, "widePinPageLeft", "widePinPageLeft(ILandroid/content/ComponentName;)Z", 0) {
    /**
     * Both arguments go through in order, and the Boolean result comes straight from the
     * controller.
     */
    override fun invoke(toPage: Int, component: ComponentName): Boolean {
        return (receiver as NeXtepWindowController).widePinPageLeft(toPage, component)
    }
}
