/*
 * Exposes ExtraFlags.shouldAutoMinimizeMainOnTopAppSwitch as a no-argument Boolean function bound
 * to the receiver given at construction.
 */
package io.github.caldalin.nextep.systemui

import kotlin.jvm.internal.FunctionReferenceImpl
import unnamed.ExtraFlags

/** Bound reference to the auto-minimize-on-top-app-switch flag. */
@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
class AutoMinimizeFunction(eventCallback: Any?) :
    Function0<Boolean>,
    FunctionReferenceImpl(0, eventCallback, ExtraFlags::class.java, "shouldAutoMinimizeMainOnTopAppSwitch", "shouldAutoMinimizeMainOnTopAppSwitch()Z", 0) {
    /**
     * Reads the flag fresh on each call. The receiver must be an ExtraFlags or the cast throws.
     */
    override fun invoke(): Boolean {
        return (receiver as ExtraFlags).shouldAutoMinimizeMainOnTopAppSwitch()
    }
}
