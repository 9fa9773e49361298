/*
 * Turns the companion's whenMainArrivedSettle into a function that needs only its last IntArray
 * argument.
 */
package io.github.caldalin.nextep.systemui

import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.jvm.internal.Intrinsics

/**
 * The first five arguments are captured at construction. On each call they are passed in the order
 * bounds, index, controller, onSettled, mode, followed by the values array, which may be null.
 */
@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
class SettleFunction(
  private val bounds: IntArray,
  private val index: Int,
  private val controller: io.github.caldalin.nextep.systemui.NeXtepWindowController,
  private val onSettled: Function0<Function0<Unit>>,
  private val mode: Int,
) : Function1<IntArray?, Unit>, FunctionReferenceImpl(1, Intrinsics.Kotlin::class.java, "settle", "whenMainArrived\$settle([IILio/github/caldalin/nextep/systemui/NeXtepWindowController;Lkotlin/jvm/functions/Function0;I[I)V", 0) {
  override fun invoke(values: IntArray?) {
    return io.github.caldalin.nextep.systemui.NeXtepWindowController.Companion.whenMainArrivedSettle(bounds, index, controller, onSettled, mode, values)
  }
}
