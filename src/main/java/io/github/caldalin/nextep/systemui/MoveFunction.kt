/*
 * Packages a call to the controller companion's bringRotatedFromPaneMove as a one-argument
 * function that takes only the callback.
 */
package io.github.caldalin.nextep.systemui

import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.jvm.internal.Intrinsics
import unnamed.SlotTaskCoordinator

/**
 * Has no bound receiver. Coordinator and controller are captured as fields at construction and
 * passed ahead of the callback on each call.
 */
@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
class MoveFunction(
  private val coordinator: SlotTaskCoordinator,
  private val controller: io.github.caldalin.nextep.systemui.NeXtepWindowController,
) : Function1<Function0<Unit>, Unit>, FunctionReferenceImpl(1, Intrinsics.Kotlin::class.java, "move", "bringRotatedFromPane\$move(Lio/github/caldalin/nextep/display/SlotTaskCoordinator;Lio/github/caldalin/nextep/systemui/NeXtepWindowController;Lkotlin/jvm/functions/Function0;)V", 0) {
  override fun invoke(callback: Function0<Unit>) {
    return io.github.caldalin.nextep.systemui.NeXtepWindowController.Companion.bringRotatedFromPaneMove(coordinator, controller, callback)
  }
}
