/*
 * Stores how a screen is divided into a top band, a sidebar and a main area once navigation insets
 * and a status inset are removed. The getters derive positions, spans, scales and offsets from
 * these fields on every call. Landscape (width greater than height) swaps the axis along which the
 * top band and the sidebar are measured. Factory.create turns display size, density, insets and
 * layout flags into pixel sizes and builds an instance. Every construction path, including copy,
 * copy$default, withImmersiveMain and withMainHotseatRow, runs the validating main constructor,
 * and equals and hashCode cover all fifteen fields.
 */
package unnamed;

import io.github.caldalin.nextep.workspace.SidebarSide;
import java.util.Objects;

public final class WorkspaceGeometry {
    public final int screenWidth;
    public final int screenHeight;
    /**
     * Size of the top band in px. The constructor bounds it by the horizontal space in landscape
     * and by the usable height in portrait.
     */
    public final int topHeight;
    /**
     * Sidebar thickness in px, measured across the axis that topHeight is not measured along.
     */
    public final int sidebarWidth;
    public final SidebarSide sidebarSide;
    public final WorkspaceNavigationInsets navigationInsets;
    /**
     * Kept between 0 and 3 by the constructor. isRotatedLeft treats only 1 as rotated left.
     */
    public final int displayRotation;
    public final boolean controlAtBottom;
    /**
     * Extra space below the top navigation inset. getTopInset adds the two together.
     */
    public final int statusInset;
    /**
     * When above 0, getDensityScale, getMainCenterY, getHotseatCenterY, getImmersiveInset,
     * getOccupiedHeight and getMaxRows take their canvas-based branches. The constructor applies
     * no range check to it.
     */
    public final int mainCanvasHeight;
    public final int bottomGap;
    public final boolean immersive;
    public final boolean immersiveMain;
    public final int statusBarHeight;
    public final boolean mainHotseatRow;

    public WorkspaceGeometry(
            int screenWidth,
            int screenHeight,
            int topHeight,
            int sidebarWidth,
            SidebarSide sidebarSide,
            WorkspaceNavigationInsets navigationInsets,
            int displayRotation,
            boolean controlAtBottom,
            int statusInset,
            int mainCanvasHeight,
            int bottomGap,
            boolean immersive,
            boolean immersiveMain,
            int statusBarHeight,
            boolean mainHotseatRow) {
        // Both dimensions must be at least 2 px. Factory.create starts with the same rule.
        if (screenWidth <= 1 || screenHeight <= 1) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (displayRotation < 0 || displayRotation >= 4) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // A null navigationInsets fails here with a NullPointerException from getLeft, before any
        // field is assigned.
        if (navigationInsets.getLeft() < 0 || navigationInsets.getTop() < 0 || navigationInsets.getRight() < 0 || navigationInsets.getBottom() < 0) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // Left and right insets together must leave at least 2 px of width. Right is checked
        // against what left leaves: at width 100 with left 90, right may be at most 8.
        if (navigationInsets.getLeft() > screenWidth - 2 || navigationInsets.getRight() > screenWidth - navigationInsets.getLeft() - 2) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // The same rule applies vertically: top and bottom insets together must leave at least 2
        // px.
        if (navigationInsets.getTop() > screenHeight - 2 || navigationInsets.getBottom() > screenHeight - navigationInsets.getTop() - 2) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // Height left after both vertical insets and the status inset. This equals what
        // getAvailableWidth later returns.
        int usableHeight = screenHeight - navigationInsets.getTop() - navigationInsets.getBottom() - statusInset;
        if ((screenWidth - navigationInsets.getLeft() - navigationInsets.getRight()) <= 1 || usableHeight <= 1) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // In landscape the top band lies across the width, so the bound is the horizontal space.
        // In portrait the bound is usableHeight. topHeight must be at least 1 and strictly below
        // the bound.
        int maxTopHeight = screenWidth > screenHeight
                ? screenWidth - navigationInsets.getLeft() - navigationInsets.getRight()
                : usableHeight;
        if (1 > topHeight || topHeight >= maxTopHeight) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // Mirrors getTrailingSpace, so every constructed instance has a trailing space above 1.
        // Sample: portrait usableHeight 2208, topHeight 474 and bottomGap 0 leave 1734.
        int trailingSpace = usableHeight - (screenWidth > screenHeight ? sidebarWidth : bottomGap + topHeight);
        if (bottomGap < 0 || trailingSpace <= 1) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (statusBarHeight < 0) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // statusInset must leave at least 2 px between the vertical insets. A negative value that
        // inflated usableHeight above is rejected here.
        if (statusInset < 0 || statusInset > screenHeight - navigationInsets.getTop() - navigationInsets.getBottom() - 2) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // The sidebar must be at least 1 px and below the length of the other axis: usableHeight
        // in landscape, horizontal inset space in portrait.
        int mainSceneLength = screenWidth > screenHeight ? usableHeight : screenWidth - navigationInsets.getLeft() - navigationInsets.getRight();
        if (1 > sidebarWidth || sidebarWidth >= mainSceneLength) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.topHeight = topHeight;
        this.sidebarWidth = sidebarWidth;
        this.sidebarSide = sidebarSide;
        this.navigationInsets = navigationInsets;
        this.displayRotation = displayRotation;
        this.controlAtBottom = controlAtBottom;
        this.statusInset = statusInset;
        this.mainCanvasHeight = mainCanvasHeight;
        this.bottomGap = bottomGap;
        this.immersive = immersive;
        this.immersiveMain = immersiveMain;
        this.statusBarHeight = statusBarHeight;
        this.mainHotseatRow = mainHotseatRow;
    }

    // Parameters whose bit is set in mask fall back to their defaults.
    public WorkspaceGeometry(
            int screenWidth,
            int screenHeight,
            int topHeight,
            int sidebarWidth,
            SidebarSide sidebarSide,
            WorkspaceNavigationInsets navigationInsets,
            int displayRotation,
            boolean controlAtBottom,
            int statusInset,
            int mainCanvasHeight,
            int bottomGap,
            boolean immersive,
            boolean immersiveMain,
            int statusBarHeight,
            boolean mainHotseatRow,
            int mask,
            Token marker) {
        // Mask bits 1 to 16 are never tested, so the first five arguments always pass through
        // unchanged.
        this(
                screenWidth,
                screenHeight,
                topHeight,
                sidebarWidth,
                sidebarSide,
                (mask & 32) != 0 ? new WorkspaceNavigationInsets(0, 0, 0, 0, 15, null) : navigationInsets,
                (mask & 64) != 0 ? 0 : displayRotation,
                (mask & 128) != 0 ? false : controlAtBottom,
                (mask & 256) != 0 ? 0 : statusInset,
                (mask & 512) != 0 ? 0 : mainCanvasHeight,
                (mask & 1024) != 0 ? 0 : bottomGap,
                (mask & 2048) != 0 ? false : immersive,
                (mask & 4096) != 0 ? false : immersiveMain,
                (mask & 8192) != 0 ? 0 : statusBarHeight,
                (mask & 16384) != 0 ? false : mainHotseatRow);
    }

    public final int getScreenWidth() {
        return screenWidth;
    }

    public final int getScreenHeight() {
        return screenHeight;
    }

    public final int getDisplayRotation() {
        return displayRotation;
    }

    public final SidebarSide getSidebarSide() {
        return sidebarSide;
    }

    public final WorkspaceNavigationInsets getNavigationInsets() {
        return navigationInsets;
    }

    public final boolean getControlAtBottom() {
        return controlAtBottom;
    }

    public final int getStatusInset() {
        return statusInset;
    }

    public final int getMainCanvasHeight() {
        return mainCanvasHeight;
    }

    public final int getBottomGap() {
        return bottomGap;
    }

    public final boolean getImmersive() {
        return immersive;
    }

    public final int getStatusBarHeight() {
        return statusBarHeight;
    }

    /**
     * Always false in portrait, whatever displayRotation holds.
     */
    public final boolean isRotatedLeft() {
        return isLandscape() && displayRotation == 1;
    }

    public final int getSidebarWidth() {
        return sidebarWidth;
    }

    public final WorkspaceGeometry copy(
            int screenWidth,
            int screenHeight,
            int topHeight,
            int sidebarWidth,
            SidebarSide sidebarSide,
            WorkspaceNavigationInsets navigationInsets,
            int displayRotation,
            boolean controlAtBottom,
            int statusInset,
            int mainCanvasHeight,
            int bottomGap,
            boolean immersive,
            boolean immersiveMain,
            int statusBarHeight,
            boolean mainHotseatRow) {
        // Goes through the main constructor, so an invalid combination throws
        // IllegalArgumentException instead of producing a copy.
        return new WorkspaceGeometry(
                screenWidth,
                screenHeight,
                topHeight,
                sidebarWidth,
                sidebarSide,
                navigationInsets,
                displayRotation,
                controlAtBottom,
                statusInset,
                mainCanvasHeight,
                bottomGap,
                immersive,
                immersiveMain,
                statusBarHeight,
                mainHotseatRow);
    }

    // Values whose bit is set in mask are taken from receiver.
    public static /* synthetic */ WorkspaceGeometry copy$default(WorkspaceGeometry receiver, int screenWidth, int screenHeight, int topHeight, int sidebarWidth, SidebarSide sidebarSide, WorkspaceNavigationInsets navigationInsets, int displayRotation, boolean controlAtBottom, int statusInset, int mainCanvasHeight, int bottomGap, boolean immersive, boolean immersiveMain, int statusBarHeight, boolean mainHotseatRow, int mask, Object marker) {
        // The bit with value 1 << n selects the n-th field in declaration order, from screenWidth
        // at 1 to mainHotseatRow at 16384.
        return receiver.copy((mask & 1) != 0 ? receiver.screenWidth : screenWidth, (mask & 2) != 0 ? receiver.screenHeight : screenHeight, (mask & 4) != 0 ? receiver.topHeight : topHeight, (mask & 8) != 0 ? receiver.sidebarWidth : sidebarWidth, (mask & 16) != 0 ? receiver.sidebarSide : sidebarSide, (mask & 32) != 0 ? receiver.navigationInsets : navigationInsets, (mask & 64) != 0 ? receiver.displayRotation : displayRotation, (mask & 128) != 0 ? receiver.controlAtBottom : controlAtBottom, (mask & 256) != 0 ? receiver.statusInset : statusInset, (mask & 512) != 0 ? receiver.mainCanvasHeight : mainCanvasHeight, (mask & 1024) != 0 ? receiver.bottomGap : bottomGap, (mask & 2048) != 0 ? receiver.immersive : immersive, (mask & 4096) != 0 ? receiver.immersiveMain : immersiveMain, (mask & 8192) != 0 ? receiver.statusBarHeight : statusBarHeight, (mask & 16384) != 0 ? receiver.mainHotseatRow : mainHotseatRow);
    }

    @Override
    public String toString() {
        return "WorkspaceGeometry(screenWidth=" + screenWidth + ", screenHeight=" + screenHeight + ", topHeight=" + topHeight + ", sidebarWidth=" + sidebarWidth + ", sidebarSide=" + sidebarSide + ", navigationInsets=" + navigationInsets + ", displayRotation=" + displayRotation + ", controlAtBottom=" + controlAtBottom + ", statusInset=" + statusInset + ", mainCanvasHeight=" + mainCanvasHeight + ", bottomGap=" + bottomGap + ", immersive=" + immersive + ", immersiveMain=" + immersiveMain + ", statusBarHeight=" + statusBarHeight + ", mainHotseatRow=" + mainHotseatRow + ")";
    }

    @Override
    public int hashCode() {
        // Folds the fields in the same order equals compares them, so equal instances produce
        // equal hashes.
        int result = Integer.hashCode(screenWidth);
        result = 31 * result + Integer.hashCode(screenHeight);
        result = 31 * result + Integer.hashCode(topHeight);
        result = 31 * result + Integer.hashCode(sidebarWidth);
        result = 31 * result + sidebarSide.hashCode();
        result = 31 * result + navigationInsets.hashCode();
        result = 31 * result + Integer.hashCode(displayRotation);
        result = 31 * result + Boolean.hashCode(controlAtBottom);
        result = 31 * result + Integer.hashCode(statusInset);
        result = 31 * result + Integer.hashCode(mainCanvasHeight);
        result = 31 * result + Integer.hashCode(bottomGap);
        result = 31 * result + Boolean.hashCode(immersive);
        result = 31 * result + Boolean.hashCode(immersiveMain);
        result = 31 * result + Integer.hashCode(statusBarHeight);
        result = 31 * result + Boolean.hashCode(mainHotseatRow);
        return result;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof WorkspaceGeometry)) return false;
        WorkspaceGeometry that = (WorkspaceGeometry) other;
        if (screenWidth != that.screenWidth) return false;
        if (screenHeight != that.screenHeight) return false;
        if (topHeight != that.topHeight) return false;
        if (sidebarWidth != that.sidebarWidth) return false;
        if (sidebarSide != that.sidebarSide) return false;
        if (!Objects.equals(navigationInsets, that.navigationInsets)) return false;
        if (displayRotation != that.displayRotation) return false;
        if (controlAtBottom != that.controlAtBottom) return false;
        if (statusInset != that.statusInset) return false;
        if (mainCanvasHeight != that.mainCanvasHeight) return false;
        if (bottomGap != that.bottomGap) return false;
        if (immersive != that.immersive) return false;
        if (immersiveMain != that.immersiveMain) return false;
        if (statusBarHeight != that.statusBarHeight) return false;
        if (mainHotseatRow != that.mainHotseatRow) return false;
        return true;
    }

    /**
     * Factory declares no fields, so this single instance can serve every caller.
     */
    public static final Factory FACTORY = new Factory(null);

    public final boolean isLandscape() {
        return screenWidth > screenHeight;
    }

    public final boolean isSidebarOnStart() {
        // getTotalOffset and getSidebarEdgeGap branch on this result in landscape.
        return SidebarUtils.INSTANCE.matchesSide(sidebarSide, isLandscape(), isRotatedLeft());
    }

    public final int getNavigationLeft() {
        return navigationInsets.getLeft();
    }

    public final int getContentEnd() {
        return screenWidth - navigationInsets.getRight();
    }

    public final int getContentBottom() {
        return screenHeight - navigationInsets.getBottom();
    }

    public final int getTopHeight() {
        return topHeight;
    }

    /**
     * Sample: top inset 0 plus statusInset 72 gives 72.
     */
    public final int getTopInset() {
        return navigationInsets.getTop() + statusInset;
    }

    /**
     * Despite its name, this is the width between the left and right navigation insets, e.g. 1080
     * with no side insets.
     */
    public final int getContentHeight() {
        return getContentEnd() - getNavigationLeft();
    }

    public final int getContentSpan() {
        // Content width minus the band that crosses it: topHeight in landscape, sidebarWidth in
        // portrait. Sample: 1080 - 231 = 849.
        return getContentHeight() - (isLandscape() ? topHeight : sidebarWidth);
    }

    public final int getMainStart() {
        // The main area starts after the left inset. It is shifted by topHeight in flipped
        // landscape, or by sidebarWidth in portrait with the sidebar on the left.
        int navigationLeft = getNavigationLeft();
        boolean landscape = isLandscape();
        int offset = 0;
        if (landscape) {
            if (isFlipped()) {
                offset = topHeight;
            }
        } else if (sidebarSide == SidebarSide.LEFT) {
            offset = sidebarWidth;
        }
        return navigationLeft + offset;
    }

    public final int getMainEnd() {
        return getMainStart() + getContentSpan();
    }

    public final float getDensityScale() {
        // With a canvas height this is the span-to-width ratio; otherwise it falls back to
        // getMainScale.
        return mainCanvasHeight > 0 ? getContentSpan() / (float) getContentHeight() : getMainScale();
    }

    public final int getTopLength() {
        return isLandscape() ? topHeight : getContentHeight();
    }

    public final int getControlGap() {
        // Non-zero only with immersiveMain, no canvas height and a positive
        // getTopGapWithoutControl. In that case the result is statusInset.
        return immersiveMain && getTopGapWithoutControl() > 0 && mainCanvasHeight == 0 ? getTopGapWithoutControl() : 0;
    }

    public final int getTopGapWithoutControl() {
        // statusInset counts here only in portrait, with the control at the top and immersive off.
        return isLandscape() || controlAtBottom || immersive ? 0 : statusInset;
    }

    public final int getMainGap() {
        return getTopInset() - getControlGap();
    }

    public final int getOccupiedHeight() {
        if (mainCanvasHeight <= 0) return 0;
        // Canvas height plus the top inset plus the bottom navigation inset.
        return mainCanvasHeight + getTopInset() + (screenHeight - getContentBottom());
    }

    public final int getMaxRows() {
        if (mainCanvasHeight <= 0) return 0;
        // Screen height left after getOccupiedHeight, passed to MathUtils.max with 0 as the lower
        // bound.
        return MathUtils.max(screenHeight - getOccupiedHeight(), 0);
    }

    public final float getSlack() {
        // Half the width difference between the two scales. The result is 0 whenever
        // hasFractionalScale is false, because getContentScale then returns getDensityScale.
        return getContentHeight() * (getDensityScale() - getContentScale()) / 2.0f;
    }

    public final boolean isFlipped() {
        // True in landscape when exactly one of isRotatedLeft and controlAtBottom holds. Rotated
        // left with the control at the bottom is therefore not flipped.
        return isLandscape() && isRotatedLeft() != controlAtBottom;
    }

    public final int getAvailableWidth() {
        // Vertical extent between the top inset (status inset included) and the bottom inset.
        // Sample: 2280 - 72 = 2208.
        return getContentBottom() - getTopInset();
    }

    public final int getTrailingSpace() {
        // Same quantity the constructor checks, so it is always above 1.
        return getAvailableWidth() - (isLandscape() ? sidebarWidth : topHeight + bottomGap);
    }

    public final int getSidebarOrigin() {
        return isLandscape() ? sidebarWidth : getTrailingSpace();
    }

    public final int getSidebarSpan() {
        return isLandscape() ? getContentSpan() : sidebarWidth;
    }

    public final int getSidebarEdgeGap() {
        // Portrait reuses getTotalOffset. Landscape uses the top inset when the sidebar is on the
        // start, otherwise the content bottom minus sidebarWidth.
        if (!isLandscape()) {
            return getTotalOffset();
        }
        return isSidebarOnStart() ? getTopInset() : getContentBottom() - sidebarWidth;
    }

    public final float getSidebarCenter() {
        // Without a fractional scale the minimum row offset is used. Otherwise the total offset is
        // reduced by the immersive inset scaled by getContentScale.
        return !hasFractionalScale() ? getMinOffset() : getTotalOffset() - getImmersiveInset() * getContentScale();
    }

    public final boolean hasFractionalScale() {
        // True when the immersive inset is below the top inset, or when mainHotseatRow with no
        // canvas stretches the effective height to the full screen past a bottom inset.
        return getOverflow() != 0 || getEffectiveHeight() != getContentBottom();
    }

    public final float getContentCenterOffset() {
        if (!hasFractionalScale()) {
            return getHotseatCenterY();
        }
        return getOffsetFor(getContentScale());
    }

    public final int getAlignedEnd() {
        // Aligns to the bottom edge minus topHeight only in portrait with the control at the
        // bottom.
        return isLandscape() || !controlAtBottom ? getTopInset() : getContentBottom() - topHeight;
    }

    public final int getNavigationEdge() {
        // In unflipped landscape the band sits at the right content edge; otherwise it begins at
        // the left inset.
        return isLandscape() && !isFlipped() ? getContentEnd() - topHeight : getNavigationLeft();
    }

    public final int getAnchorOffset() {
        // Portrait anchors at the left inset when the sidebar is on the left, otherwise at the
        // main area's end.
        if (isLandscape()) {
            return getMainStart();
        }
        return sidebarSide == SidebarSide.LEFT ? getNavigationLeft() : getMainEnd();
    }

    public final int getAnchorSize() {
        return isLandscape() ? getAvailableWidth() : topHeight;
    }

    public final int getVisibleEnd() {
        // Sample portrait: 546 + 1734 = 2280, the content bottom.
        return getTotalOffset() + getTrailingSpace();
    }

    public final int getTotalOffset() {
        // Top inset plus topHeight in portrait with the control at the top, or plus sidebarWidth
        // in landscape with the sidebar on the start. Sample: 72 + 474 = 546.
        int topInset = getTopInset();
        boolean landscape = isLandscape();
        int end = 0;
        if (!landscape) {
            if (!controlAtBottom) end = topHeight;
        } else if (isSidebarOnStart()) {
            end = sidebarWidth;
        }
        return topInset + end;
    }

    public final float getBaseOffset() {
        // Subtracts the top inset as it appears after scaling by getMainScale.
        return getTotalOffset() - getTopInset() * getMainScale();
    }

    public final float getCenterOffset() {
        return getOffsetFor(getMainScale());
    }

    public final float getRotationAngle() {
        // -90 for landscape rotated left, 90 for any other landscape.
        if (!isLandscape()) return 0.0f;
        return isRotatedLeft() ? -90.0f : 90.0f;
    }

    public final float getMainCenterY() {
        // With a canvas, the top inset is scaled by getDensityScale instead of getMainScale.
        return mainCanvasHeight > 0 ? getTotalOffset() - getTopInset() * getDensityScale() : getBaseOffset();
    }

    public final float getHotseatCenterY() {
        // With a canvas, the left inset scaled by getDensityScale is removed from the main start.
        // Otherwise the centred offset is used.
        return mainCanvasHeight > 0 ? getMainStart() - getNavigationLeft() * getDensityScale() : getCenterOffset();
    }

    public final int getImmersiveInset() {
        // A canvas keeps the full top inset, and immersiveMain drops it to 0. Otherwise a status
        // bar height caps it at top inset plus statusBarHeight, removing any gap Factory.create
        // folded into statusInset. Example: statusInset 120 and statusBarHeight 72 with top inset
        // 0 give 72, so getOverflow returns 48.
        if (mainCanvasHeight > 0) {
            return getTopInset();
        }
        if (immersiveMain) {
            return 0;
        }
        return statusBarHeight > 0 ? Math.min(getTopInset(), navigationInsets.getTop() + statusBarHeight) : getTopInset();
    }

    public final int getOverflow() {
        return getTopInset() - getImmersiveInset();
    }

    public final int getEffectiveHeight() {
        // The full screen height counts only with mainHotseatRow and no canvas.
        return mainHotseatRow && mainCanvasHeight == 0 ? screenHeight : getContentBottom();
    }

    public final int getInnerBottom() {
        return getContentBottom() - getControlGap();
    }

    public final float getContentScale() {
        // The fractional case also caps the scale by trailingSpace / (effectiveHeight -
        // immersiveInset), e.g. 1734 / (2280 - 72) ≈ 0.785.
        if (!hasFractionalScale()) {
            return getDensityScale();
        }
        return Math.min(getDensityScale(), getTrailingSpace() / (float) (getEffectiveHeight() - getImmersiveInset()));
    }

    public final float getMainScale() {
        // Takes the smaller of the horizontal and vertical ratios so scaled content fits both
        // ways. Sample: min(849/1080 ≈ 0.786, 1734/2208 ≈ 0.785) ≈ 0.785. Both denominators exceed
        // 1 for any constructed instance.
        return Math.min(getContentSpan() / (float) getContentHeight(), getTrailingSpace() / (float) getAvailableWidth());
    }

    public final float getOffsetFor(float scale) {
        // Immersive centres content of width contentHeight*scale across the whole content width
        // from the left inset. Otherwise it centres within the main span from getMainStart. The
        // last term removes the scaled left inset. Sample with mainStart 0: (849 - 848.2) / 2 ≈
        // 0.4.
        float lead = immersive ? getNavigationLeft() : getMainStart();
        float remaining = immersive ? getContentHeight() * (1.0f - scale) : getContentSpan() - getContentHeight() * scale;
        return lead + remaining / 2.0f - getNavigationLeft() * scale;
    }

    public final float getMinOffset() {
        // Moves up by getMaxRows scaled by getDensityScale, which is nothing without a canvas.
        return getMainCenterY() - getMaxRows() * getDensityScale();
    }

    public final int getHotseatSpan() {
        return isLandscape() ? getContentSpan() : getTrailingSpace();
    }

    public final int getStatusHeightPx() {
        // Sample: 1080 * 0.7853 rounds to 848.
        return kotlin.math.MathKt.roundToInt(getContentHeight() * getDensityScale());
    }

    public final int getStatusBottomPx() {
        return kotlin.math.MathKt.roundToInt(getHotseatCenterY() + getNavigationLeft() * getDensityScale());
    }

    public final WorkspaceGeometry withImmersiveMain(boolean immersiveMain) {
        // Returns this when the flag already matches. Mask 28671 sets every field bit except 4096,
        // so only immersiveMain comes from the argument and the zero placeholders are ignored.
        return this.immersiveMain == immersiveMain ? this : copy$default(this, 0, 0, 0, 0, null, null, 0, false, 0, 0, 0, false, immersiveMain, 0, false, 28671, null);
    }

    public final WorkspaceGeometry withMainHotseatRow(boolean mainHotseatRow) {
        // Mask 16383 sets bits 1 through 8192, leaving only mainHotseatRow (16384) to come from
        // the argument.
        return this.mainHotseatRow == mainHotseatRow ? this : copy$default(this, 0, 0, 0, 0, null, null, 0, false, 0, 0, 0, false, false, 0, mainHotseatRow, 16383, null);
    }

    public final SidebarSide getResolvedSidebarSide() {
        return SidebarUtils.INSTANCE.requireSide(sidebarSide);
    }

    public static final class Factory {
        public Factory() {
        }

        /**
         * The marker is ignored; this behaves exactly like the no-argument constructor.
         */
        public Factory(Token marker) {
            this();
        }

        public final int clampColumn(int totalExtent, int sceneSpan, int targetSide) {
            // Multiplies in long so the product cannot overflow int, then truncates the quotient.
            // Sample: 1080 * 474 / 2208 = 231. A sceneSpan of 0 throws ArithmeticException. The
            // result is bounded by 1 and totalExtent - 1.
            long product = (long) totalExtent * (long) targetSide;
            long divided = product / sceneSpan;
            int value = (int) divided;
            return MathUtils.clamp(value, 1, totalExtent - 1);
        }

        // Parameters whose bit is set in mask fall back to their defaults.
        public static /* synthetic */ WorkspaceGeometry createWithDefaults$default(
                Factory receiver,
                int screenWidth,
                int screenHeight,
                SidebarSide defaultSide,
                float density,
                WorkspaceNavigationInsets insets,
                int displayRotation,
                boolean controlAtBottom,
                int statusBarHeight,
                boolean compactSearchRow,
                int columnCount,
                boolean allowImmersiveMain,
                int mask,
                Object marker) {
            // Mask bits 1, 2 and 8 are never tested, so width, height and density always pass
            // through. The defaults are side RIGHT, columnCount 4, zero rotation and status
            // height, and false flags.
            return receiver.create(
                    screenWidth,
                    screenHeight,
                    (mask & 4) != 0 ? SidebarSide.RIGHT : defaultSide,
                    density,
                    (mask & 16) != 0 ? new WorkspaceNavigationInsets(0, 0, 0, 0, 15, null) : insets,
                    (mask & 32) != 0 ? 0 : displayRotation,
                    (mask & 64) != 0 ? false : controlAtBottom,
                    (mask & 128) != 0 ? 0 : statusBarHeight,
                    (mask & 256) != 0 ? false : compactSearchRow,
                    (mask & 512) != 0 ? 4 : columnCount,
                    (mask & 1024) != 0 ? false : allowImmersiveMain);
        }

        public final WorkspaceGeometry create(
                int screenWidth,
                int screenHeight,
                SidebarSide defaultSide,
                float density,
                WorkspaceNavigationInsets navigationInsets,
                int displayRotation,
                boolean controlAtBottom,
                int statusBarHeightPx,
                boolean compactSearchRow,
                int columnCount,
                boolean allowImmersiveMain) {
            if (screenWidth <= 1 || screenHeight <= 1) {
                throw new IllegalArgumentException("Display dimensions must be usable");
            }
            // The abs comparison is false for NaN and both infinities, so those are rejected along
            // with zero and negative densities.
            if (!(Math.abs(density) <= Float.MAX_VALUE) || density <= 0.0f) {
                throw new IllegalArgumentException("Display density must be positive and finite");
            }

            // Sample used below: 1080x2400, density 3, bottom inset 120 and the other insets 0,
            // status bar 72, control at the top, non-compact, columnCount 4, immersive not
            // allowed.
            boolean landscape = screenWidth > screenHeight;
            // Immersive mode needs strict portrait as well as the caller's permission; square
            // screens never get it.
            boolean immersive = allowImmersiveMain && screenHeight > screenWidth;
            // Left and top are clamped first, then right and bottom against what those leave. At
            // least 2 px remain each way, matching the constructor's inset checks.
            int l = MathUtils.clamp(navigationInsets.getLeft(), 0, screenWidth - 2);
            int t = MathUtils.clamp(navigationInsets.getTop(), 0, screenHeight - 2);
            int r = MathUtils.clamp(navigationInsets.getRight(), 0, screenWidth - l - 2);
            int b = MathUtils.clamp(navigationInsets.getBottom(), 0, screenHeight - t - 2);
            WorkspaceNavigationInsets appliedInsets = new WorkspaceNavigationInsets(l, t, r, b);

            int verticalSpace = screenHeight - appliedInsets.getTop() - appliedInsets.getBottom();
            int horizontalSpace = screenWidth - appliedInsets.getLeft() - appliedInsets.getRight();
            int startGap = 0;
            // The 16 dp gap applies only with the control at the bottom or immersive mode, a
            // positive status bar and a non-compact search row.
            boolean shouldReserveGap = (controlAtBottom || immersive) && statusBarHeightPx > 0 && !compactSearchRow;
            if (shouldReserveGap) {
                startGap = kotlin.math.MathKt.roundToInt(16.0f * density);
            }
            int statusInset = 0;
            // Landscape and square screens keep statusInset at 0. Sample: clamp(72 + 0, 0, 2278) =
            // 72.
            if (screenHeight > screenWidth) {
                statusInset = MathUtils.clamp(
                        statusBarHeightPx + startGap,
                        0,
                        verticalSpace - 2);
            }

            // The primary axis is the one the top band is measured along. Sample: primary 2208,
            // cross 1080.
            int primarySpace = landscape ? horizontalSpace : verticalSpace - statusInset;
            int crossSpace = landscape ? verticalSpace - statusInset : horizontalSpace;

            int margin;
            int gutter;
            if (compactSearchRow) {
                margin = 0;
                gutter = 0;
            } else {
                // 8 dp and 4 dp, truncated and at least 1. Sample: 24 and 12.
                margin = MathUtils.max((int) (8.0f * density), 1);
                gutter = MathUtils.max((int) (4.0f * density), 1);
            }
            int columns = ThreadCountLimits.atLeastFour(columnCount);
            double primary = primarySpace;
            // Sample with 4 columns: (2208 + 4*24*2208/1080 - 3*12) / 5 ≈ 473.65, which rounds to
            // 474. It is then bounded to half of primarySpace (1104).
            int requestedSpacing = kotlin.math.MathKt.roundToInt(
                    (primary + columns * margin * primary / crossSpace - (columns - 1) * gutter) / (columns + 1));
            requestedSpacing = MathUtils.clamp(requestedSpacing, 1, MathUtils.max(primarySpace / 2, 1));

            int searchRowHeight = 0;
            // Portrait with a status inset only: 158 dp with the control at the bottom, 118 dp
            // compact, 134 dp otherwise. Sample: 134 * 3 = 402.
            if (!landscape && statusInset != 0) {
                int base = controlAtBottom ? 40 : (compactSearchRow ? 0 : 16);
                base += 118;
                searchRowHeight = (int) (base * density);
            }

            int topBarHeight;
            // Immersive fixes the band at 72 dp, or 92 dp with the control at the bottom.
            if (immersive) {
                int extras = 0;
                if (controlAtBottom) {
                    extras = 20;
                }
                topBarHeight = kotlin.math.MathKt.roundToInt((72 + extras) * density);
            } else {
                // Sample: min(max(474, 402), 1104) = 474.
                topBarHeight = MathUtils.min(
                        Math.max(requestedSpacing, searchRowHeight),
                        MathUtils.max(primarySpace / 2, 1));
            }

            int sidebarSpace;
            if (immersive) {
                sidebarSpace = compactSearchRow ? 1 : margin + 1;
            } else {
                // Scales topBarHeight from the primary axis onto the cross axis. Sample: 231.
                sidebarSpace = clampColumn(crossSpace, primarySpace, topBarHeight);
            }

            // Canvas height and bottom gap start at 0, and immersiveMain and mainHotseatRow at
            // false. statusBarHeight is clamped to statusInset, so it can never exceed it, and is
            // 0 outside portrait. Sample: 72.
            return new WorkspaceGeometry(
                    screenWidth,
                    screenHeight,
                    topBarHeight,
                    sidebarSpace,
                    defaultSide,
                    appliedInsets,
                    displayRotation,
                    controlAtBottom,
                    statusInset,
                    0,
                    0,
                    immersive,
                    false,
                    screenHeight > screenWidth ? MathUtils.clamp(statusBarHeightPx, 0, statusInset) : 0,
                    false);
        }
    }
}
