/*
 * Immutable value holding four integer insets, one per side, with field-wise equality and hashing,
 * so two instances with the same sides compare equal and hash alike. The six-argument constructor
 * lets a caller zero chosen sides through a bit mask before delegating to the plain one.
 */
package unnamed;

public final class WorkspaceNavigationInsets {
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    public WorkspaceNavigationInsets(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public int getLeft() {
        return this.left;
    }

    public int getTop() {
        return this.top;
    }

    public int getRight() {
        return this.right;
    }

    public int getBottom() {
        return this.bottom;
    }

    @Override
    public String toString() {
        return "WorkspaceNavigationInsets(left=" + this.left + ", top=" + this.top + ", right=" + this.right + ", bottom=" + this.bottom + ")";
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier fold in left, top, right, bottom order; Integer.hashCode returns
        // the value itself, so (1, 2, 3, 4) hashes to 31810.
        return (((((Integer.hashCode(this.left) * 31) + Integer.hashCode(this.top)) * 31) + Integer.hashCode(this.right)) * 31) + Integer.hashCode(this.bottom);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof WorkspaceNavigationInsets)) return false;
        WorkspaceNavigationInsets workspacenavigationinsets = (WorkspaceNavigationInsets) other;
        if (this.left != workspacenavigationinsets.left) return false;
        if (this.top != workspacenavigationinsets.top) return false;
        if (this.right != workspacenavigationinsets.right) return false;
        return this.bottom == workspacenavigationinsets.bottom;
    }

    // Each set bit in the mask replaces the matching argument with 0.
    public WorkspaceNavigationInsets(int left, int top, int right, int bottom, int mask, Token marker) {
        // Bits 1, 2, 4 and 8 map to left, top, right and bottom; mask 5 with all sides 8 gives (0,
        // 8, 0, 8).
        this((mask & 1) != 0 ? 0 : left, (mask & 2) != 0 ? 0 : top, (mask & 4) != 0 ? 0 : right, (mask & 8) != 0 ? 0 : bottom);
    }
}
