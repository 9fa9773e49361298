/*
 * Exposes WorkspaceSnapshotSource.snapshot as a no-argument Bitmap supplier bound to the receiver
 * given at construction.
 */
package io.github.caldalin.nextep.systemui

import android.graphics.Bitmap
import kotlin.jvm.internal.FunctionReferenceImpl

/** Bound reference to the snapshot source's snapshot(). */
@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
class SnapshotFunction(eventCallback: Any?) :
    Function0<Bitmap>,
    FunctionReferenceImpl(0, eventCallback, WorkspaceSnapshotSource::class.java, "snapshot", "snapshot()Landroid/graphics/Bitmap;", 0) {
    /**
     * Calls snapshot() on every invoke, and this wrapper caches no bitmap.
     */
    override fun invoke(): Bitmap {
        return (receiver as WorkspaceSnapshotSource).snapshot()
    }
}
