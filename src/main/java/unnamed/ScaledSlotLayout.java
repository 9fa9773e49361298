/*
 * Places one child view per preview pane, scaling the whole preview grid uniformly to fit the
 * offered width and a height cap, centring it horizontally and mirroring it for right-to-left.
 * onMeasure sets scale and offsetX and sizes each child, and onLayout reads those fields, so it
 * relies on measure running first. Children whose pane lookup gives null are skipped in both
 * passes.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public final class ScaledSlotLayout extends ViewGroup {
    // Falls back to a maximum height of 460 dp when bit 8 of the mask marks it as omitted.
    public ScaledSlotLayout(Context context, WorkspaceLayoutProfile.Preview preview, boolean rightToLeft, int maxHeightDp, int mask, Token marker) {
        // For example, mask 9 gives 460 whatever maxHeightDp is, while mask 1 keeps maxHeightDp.
        this(context, preview, rightToLeft, (mask & 8) != 0 ? 460 : maxHeightDp);
    }

    public ScaledSlotLayout(Context context, WorkspaceLayoutProfile.Preview grid, boolean rightToLeft, int maxHeightDp) {
        super(context);
        this.grid = grid;
        this.rightToLeft = rightToLeft;
        this.maxHeightDp = maxHeightDp;
        this.scale = 1.0f;
        // This is 3 dp in pixels, truncated: at density 2.75 it becomes 8.
        this.padding = (int) (3 * getResources().getDisplayMetrics().density);
    }

    @Override
       public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int count = getChildCount();

        for (int index = 0; index < count; ++index) {
            WorkspaceLayoutProfile.PreviewPane pane = (WorkspaceLayoutProfile.PreviewPane) mklmfdjb.efawepe(this.grid.getPanes(), index);
            if (pane != null) {
                // Mirrors the pane: in a grid 1200 wide, a pane at left 0 with width 400 starts at
                // 800 in right-to-left mode.
                int paneLeft = this.rightToLeft ? this.grid.getWidth() - pane.getLeft() - pane.getWidth() : pane.getLeft();
                View child = this.getChildAt(index);
                // Continuing with scale 0.9, offsetX 0 and padding 8, the left edge lands at 720 +
                // 8 = 728. onMeasure shrank the child by two paddings, so it ends up inset by one
                // padding on each side.
                int left2 = this.offsetX + (int) ((float) paneLeft * this.scale) + this.padding;
                int top2 = (int) ((float) pane.getTop() * this.scale) + this.padding;
                child.layout(left2, top2, child.getMeasuredWidth() + left2, child.getMeasuredHeight() + top2);
            }
        }
    }

    @Override
       public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int availableWidth = MeasureSpec.getSize(widthMeasureSpec);
        int maxHeightPx = (int) ((float) this.maxHeightDp * this.getResources().getDisplayMetrics().density);
        // The tighter axis wins: width 1080 over a grid width of 1200 gives 0.9, and 920 px (460
        // dp at density 2) over a grid height of 800 gives 1.15, so scale is 0.9.
        this.scale = Math.min((float) availableWidth / (float) this.grid.getWidth(), (float) maxHeightPx / (float) this.grid.getHeight());
        int rootWidth = (int) ((float) this.grid.getWidth() * this.scale);
        int rootHeight = (int) ((float) this.grid.getHeight() * this.scale);
        this.offsetX = (availableWidth - rootWidth) / 2;
        int count = this.getChildCount();

        for (int index = 0; index < count; ++index) {
            WorkspaceLayoutProfile.PreviewPane pane = (WorkspaceLayoutProfile.PreviewPane) mklmfdjb.efawepe(this.grid.getPanes(), index);
            if (pane != null) {
                View child = this.getChildAt(index);
                int w = mcyfemvaw.glxgxfl((int) ((float) pane.getWidth() * this.scale) - this.padding * 2, 0);
                int h = mcyfemvaw.glxgxfl((int) ((float) pane.getHeight() * this.scale) - this.padding * 2, 0);
                child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            }
        }

        // Uses the full offered width but only the scaled grid height.
        this.setMeasuredDimension(availableWidth, rootHeight);
    }

    public final WorkspaceLayoutProfile.Preview grid;
    public final boolean rightToLeft;
    public final int maxHeightDp;
    public float scale;
    public final int padding;
    public int offsetX;
}
