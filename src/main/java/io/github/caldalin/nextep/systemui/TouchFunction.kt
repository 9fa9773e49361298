/*
 * Wraps WorkspaceInternalDragController.touch as a two-argument function of view and motion event,
 * bound to the construction receiver.
 */
package io.github.caldalin.nextep.systemui

import android.view.MotionEvent
import android.view.View
import kotlin.jvm.internal.FunctionReferenceImpl

/** Bound reference to the drag controller's touch handler. */
@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
class TouchFunction(eventCallback: Any?) :
    Function2<View, MotionEvent, Boolean>,
    FunctionReferenceImpl(2, eventCallback, WorkspaceInternalDragController::class.java, "touch", "touch(Landroid/view/View;Landroid/view/MotionEvent;)Z", 0) {
    /**
     * Returns touch's Boolean result unchanged. The receiver here must be the drag controller, not
     * NeXtepWindowController.
     */
    override fun invoke(view: View, event: MotionEvent): Boolean {
        return (receiver as WorkspaceInternalDragController).touch(view, event)
    }
}
