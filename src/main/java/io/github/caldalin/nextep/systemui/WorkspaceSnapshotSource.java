package io.github.caldalin.nextep.systemui;

import android.graphics.Bitmap;
import android.hardware.display.VirtualDisplay;
import android.view.Surface;
import android.view.TextureView;

import unnamed.DisplayCallback;
import unnamed.DisplayFactory;

/**
 * The rotated main display shown in a TextureView: the view's surface feeds the virtual display
 * "NeXtep-rotated-main" (RotatedSurfaceListener), and snapshot() takes the picture the view shows now.
 */
public final class WorkspaceSnapshotSource {
    public final DisplayFactory displayFactory;
    public final TextureView view;
    public Surface surface;
    public VirtualDisplay virtualDisplay;
    public int frameCount;

    public WorkspaceSnapshotSource(DisplayFactory displayFactory, TextureView view, int width, int height, int rotation,
            DisplayCallback callback) {
        this.displayFactory = displayFactory;
        this.view = view;
        view.setSurfaceTextureListener(new RotatedSurfaceListener(width, height, this, rotation, callback));
    }

    public final Bitmap snapshot() {
        return view.getBitmap();
    }

    public final int getFrameCount() {
        return frameCount;
    }

    public static void setFrameCount(WorkspaceSnapshotSource source, int count) {
        source.frameCount = count;
    }

    public static void attachSurface(WorkspaceSnapshotSource source, Surface surface) {
        source.surface = surface;
    }

    public static Surface currentSurface(WorkspaceSnapshotSource source) {
        return source.surface;
    }

    public static VirtualDisplay getVirtualDisplay(WorkspaceSnapshotSource source) {
        return source.virtualDisplay;
    }

    public static void bindVirtualDisplay(WorkspaceSnapshotSource source, VirtualDisplay display) {
        source.virtualDisplay = display;
    }

    public static DisplayFactory getDisplayFactory(WorkspaceSnapshotSource source) {
        return source.displayFactory;
    }
}
