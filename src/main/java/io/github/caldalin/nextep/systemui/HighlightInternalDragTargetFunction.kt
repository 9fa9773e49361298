/*
 * Wraps NeXtepWindowController.highlightInternalDragTarget as a one-argument function bound to the
 * construction receiver.
 */
package io.github.caldalin.nextep.systemui

import kotlin.jvm.internal.FunctionReferenceImpl

/** Workspace drag highlight mapping. */
@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
class HighlightInternalDragTargetFunction(eventCallback: Any?) :
    Function1<WorkspaceInternalDragController.Target?, Unit>,
    FunctionReferenceImpl(1, eventCallback, NeXtepWindowController::class.java, "highlightInternalDragTarget", "highlightInternalDragTarget(Lio/github/caldalin/nextep/systemui/WorkspaceInternalDragController\$Target;)V", 0) {
    /**
     * The target is nullable and is forwarded as is, null included. The receiver must be a
     * NeXtepWindowController or the cast throws.
     */
    override fun invoke(target: WorkspaceInternalDragController.Target?) {
        return (receiver as NeXtepWindowController).highlightInternalDragTarget(target)
    }
}
