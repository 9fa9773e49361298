/*
 * Wraps NeXtepWindowController.openTopApp as a function of Intent bound to the construction
 * receiver.
 */
package io.github.caldalin.nextep.systemui

import android.content.Intent
import kotlin.jvm.internal.FunctionReferenceImpl

/** Open top app callback. */
@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
class OpenTopAppFunction(eventCallback: Any?) :
    Function1<Intent, Unit>,
    FunctionReferenceImpl(1, eventCallback, NeXtepWindowController::class.java, "openTopApp", "openTopApp(Landroid/content/Intent;)V", 0) {
    /**
     * Hands the Intent unchanged to openTopApp on the bound controller.
     */
    override fun invoke(intent: Intent) {
        return (receiver as NeXtepWindowController).openTopApp(intent)
    }
}
