/*
 * Connects a TextureView surface to a virtual display held by a WorkspaceSnapshotSource, using a
 * fixed width, height and rotation. When the texture becomes available, it wraps the texture in a
 * Surface and stores it in the source. It then either points the source's existing virtual display
 * at that Surface, or creates a new display and reports its id to the callback, or null if
 * creation fails. On destruction it detaches and releases the Surface, and each updated frame
 * increments the source's frame counter.
 */
package io.github.caldalin.nextep.systemui;

import android.graphics.SurfaceTexture;
import android.hardware.display.VirtualDisplay;
import android.view.Surface;
import android.view.TextureView;

import unnamed.Bounds;
import unnamed.DisplayCallback;
import unnamed.Result;

public final class RotatedSurfaceListener implements TextureView.SurfaceTextureListener {
    public final int width;
    public final int height;
    public final int rotation;
    public final WorkspaceSnapshotSource source;
    public final DisplayCallback callback;

    public RotatedSurfaceListener(int width, int height, WorkspaceSnapshotSource source, int rotation, DisplayCallback callback) {
        this.width = width;
        this.height = height;
        this.source = source;
        this.rotation = rotation;
        this.callback = callback;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The buffer is forced to the configured size and the view's width and height are ignored,
        // both here and in onSurfaceTextureSizeChanged.
        surface.setDefaultBufferSize(this.width, this.height);
        Surface surface2 = new Surface(surface);
        WorkspaceSnapshotSource.attachSurface(this.source, surface2);
        VirtualDisplay display = WorkspaceSnapshotSource.getVirtualDisplay(this.source);
        // An existing virtual display is reused by swapping its surface, and the callback is not
        // called in that case.
        if (display != null) {
            display.setSurface(surface2);
            return;
        }
        // The result is Result-style: on success it is the VirtualDisplay, which is bound to the
        // source and whose display id is reported; on failure the callback receives null.
        Object createVirtualDisplay = WorkspaceSnapshotSource.getDisplayFactory(this.source).createVirtualDisplay(-1, new Bounds(this.width, this.height, this.rotation), surface2, null, "NeXtep-rotated-main");

        final WorkspaceSnapshotSource source = this.source;
        final DisplayCallback callback = this.callback;
        if (Result.isSuccess(createVirtualDisplay)) {
            VirtualDisplay display2 = (VirtualDisplay) createVirtualDisplay;
            WorkspaceSnapshotSource.bindVirtualDisplay(source, display2);
            callback.accept(Integer.valueOf(display2.getDisplay().getDisplayId()));
        }
        final DisplayCallback callback2 = this.callback;
        if (Result.exceptionOrNull(createVirtualDisplay) != null) {
            callback2.accept((Object) null);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        VirtualDisplay display = WorkspaceSnapshotSource.getVirtualDisplay(this.source);
        if (display != null) {
            // The display is detached before the Surface is released, so it is not left pointing
            // at a released surface.
            display.setSurface((Surface) null);
        }
        Surface surface2 = WorkspaceSnapshotSource.currentSurface(this.source);
        if (surface2 != null) {
            surface2.release();
        }
        WorkspaceSnapshotSource.attachSurface(this.source, (Surface) null);
        // Returning true lets the TextureView release the SurfaceTexture itself; the wrapping
        // Surface was already released above.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        surface.setDefaultBufferSize(this.width, this.height);
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        WorkspaceSnapshotSource source = this.source;
        WorkspaceSnapshotSource.setFrameCount(source, source.getFrameCount() + 1);
    }
}
