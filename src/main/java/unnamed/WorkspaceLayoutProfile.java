/*
 * Computes a fixed layout for a workspace with a main area beside a sidebar column of stacked
 * slots, and converts that layout to and from a comma-separated config string. The constructor
 * checks seven inputs and then derives the side geometries, the workspace size, a full-size source
 * rectangle and the slot list, so every later method reads only final fields. The pin methods size
 * an optional area whose aspect is held between 16/9 and 3.0 and capped to the work span. The with
 * methods return this when nothing changes and otherwise build a new profile through the factory
 * or copy$default. The nested Factory creates profiles from screen metrics, restores them from
 * config strings by rebuilding and comparing the text, and builds preview pane lists.
 */
package unnamed;

import io.github.caldalin.nextep.workspace.SidebarSide;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import kotlin.math.MathKt;

/**
 * equals, hashCode and toString use only the seven constructor inputs, because every other field
 * is computed from them in the constructor.
 */
public final class WorkspaceLayoutProfile implements LayoutProfile {
   public final WorkspaceGeometry geometry;
   public final int densityDpi;
   public final int gapPixels;
   public final int slotCount;
   /**
    * Null when no pin area is used; otherwise the constructor has checked that it lies in the
    * inclusive range 16/9 to 3.0.
    */
   public final Double pinAspect;
   public final int statusBar;
   public final int statusBarGap;
   /**
    * Built once by buildSlots with atLeastFour(slotCount) entries rather than slotCount entries,
    * so readers fetch entries with getOrNull instead of assuming an index exists.
    */
   public final List<Slot> slots;

   /**
    * Stored so that sideGeometry returns an existing object instead of copying the geometry on
    * each call.
    */
   public final WorkspaceGeometry leftGeometry;
   public final WorkspaceGeometry rightGeometry;
   /**
    * Workspace bounds at densityDpi; sizeFor falls back to it, and buildSlots scales slots to its
    * aspect when shrinking.
    */
   public final Bounds workspaceSize;
   /**
    * Spans from the origin to the workspace size, so right and bottom equal the workspace width
    * and height.
    */
   public final Source source;

   /**
    * Shared factory instance; the Token argument is ignored by its constructor.
    */
   public static final Factory FACTORY = new Factory(null);

   public final WorkspaceGeometry getGeometry() {
      return this.geometry;
   }

   /**
    * The checks run in order, and the first one that fails throws IllegalArgumentException; the
    * derived fields are assigned only after every check passes.
    */
   public WorkspaceLayoutProfile(WorkspaceGeometry geometry, int densityDpi, int gapPixels, int slotCount, Double pinAspect, int statusBar, int statusBarGap) {
      this.geometry = geometry;
      this.densityDpi = densityDpi;
      this.gapPixels = gapPixels;
      this.slotCount = slotCount;
      this.pinAspect = pinAspect;
      this.statusBar = statusBar;
      this.statusBarGap = statusBarGap;
      // A non-positive density or a negative gap gives the generic message; an unsupported slot
      // count puts the count in the message.
      if (this.densityDpi <= 0 || this.gapPixels < 0) {
         throw new IllegalArgumentException("Failed requirement.");
      } else if (this.statusBarGap < 0) {
         throw new IllegalArgumentException("Failed requirement.");
      } else if (!ThreadCountLimits.getAllowedCounts().contains(this.slotCount)) {
         throw new IllegalArgumentException("Unsupported slot count " + this.slotCount);
      } else {
         // A profile with a gap needs a sidebar wider than that gap, because slot width is
         // sidebarWidth minus gapPixels; gapless profiles skip this check.
         if (this.geometry.getSidebarWidth() <= this.gapPixels && !this.isGapless()) {
            throw new IllegalArgumentException("Failed requirement.");
         } else if (this.pinAspect != null && !kotlin.ranges.RangesKt.rangeTo(1.7777777777777777, 3.0).contains(this.pinAspect)) {
            throw new IllegalArgumentException("Failed requirement.");
         } else {
            // Mask 32751 has every bit set except 16, so only the fifth argument, the sidebar
            // side, replaces the original value; both copies match geometry in all other respects.
            this.leftGeometry = WorkspaceGeometry.copy$default(this.geometry, 0, 0, 0, 0, SidebarSide.LEFT, (WorkspaceNavigationInsets)null, 0, false, 0, 0, 0, false, false, 0, false, 32751, null);
            this.rightGeometry = WorkspaceGeometry.copy$default(this.geometry, 0, 0, 0, 0, SidebarSide.RIGHT, (WorkspaceNavigationInsets)null, 0, false, 0, 0, 0, false, false, 0, false, 32751, null);
            // The status inset is added to the available width here, and buildSlots subtracts the
            // same inset from the workspace height when it shrinks slots.
            this.workspaceSize = Bounds.Companion.of(this.geometry.getContentHeight(), this.geometry.getAvailableWidth() + this.geometry.getStatusInset(), this.densityDpi);
            this.source = new Source(0, 0, this.workspaceSize.width(), this.workspaceSize.height());
            // This runs last because buildSlots reads workspaceSize, gapPixels and the geometry;
            // slots shrink to the workspace aspect only when there is a gap.
            this.slots = this.buildSlots(ThreadCountLimits.atLeastFour(this.slotCount), !this.isGapless());
         }
      }
   }

   // Bits of mask mark the trailing arguments that take their default value.
   public WorkspaceLayoutProfile(WorkspaceGeometry geometry, int densityDpi, int gapPixels, int slotCount, Double pinAspect, int statusBar, int statusBarGap, int mask, Token marker) {
      // Geometry, density and gap are always passed through. A defaulted statusBarGap is sixteen
      // density units: 480 dpi gives 7680 / 160 = 48, and 160 dpi gives 16.
      this(geometry, densityDpi, gapPixels, (mask & 8) != 0 ? 4 : slotCount, (mask & 16) != 0 ? null : pinAspect, (mask & 32) != 0 ? 0 : statusBar,
              (mask & 64) != 0 ? (int)(densityDpi * 16 / 160.0F) : statusBarGap);
   }

   public final int getDensityDpi() {
      return this.densityDpi;
   }

   public final int getSlotCount() {
      return this.slotCount;
   }

   public final Double getPinAspect() {
      return this.pinAspect;
   }

   /**
    * A zero gap turns off the sidebar width check, makes slotGap return 0 and disables slot
    * shrinking.
    */
   public final boolean isGapless() {
      return this.gapPixels == 0;
   }

   /**
    * Available width in landscape and content height otherwise; pinSizeFor caps the pin width at
    * this span, and canFitPin compares against it.
    */
   public final int workSpan() {
      return this.geometry.isLandscape() ? this.geometry.getAvailableWidth() : this.geometry.getContentHeight();
   }

   /**
    * Direction 6 is the only value with no inset; every other value gets the status inset.
    */
   public final int insetFor(int direction) {
      return direction == 6 ? 0 : this.sideInset();
   }

   /**
    * For direction 6 with a pin aspect, this returns the fitted pin bounds; without a pin, or for
    * any other direction, it returns the workspace size.
    */
   public final Bounds sizeFor(int direction) {
      if (direction == 6) {
         Bounds fitted = this.fittedPinSize();
         return fitted != null ? fitted : this.workspaceSize;
      }
      return this.workspaceSize;
   }

   /**
    * This is anchored at the origin with sizeFor's width and height, so it equals source unless
    * direction 6 has a pin aspect.
    */
   public final Source sourceFor(int direction) {
      Bounds size = this.sizeFor(direction);
      return new Source(0, 0, size.width(), size.height());
   }

   /**
    * The factory rebuild recomputes gapPixels from density, or uses 0 when gapless, and carries
    * over statusBar, statusBarGap and slotCount. The pin aspect is applied again because create
    * always passes none.
    */
   public final WorkspaceLayoutProfile withImmersive(boolean immersive) {
      if (immersive == this.geometry.getImmersive()) {
         return this;
      }
      return FACTORY.create(this.geometry.getScreenWidth(), this.geometry.getScreenHeight(), this.densityDpi, this.geometry.getNavigationInsets(),
              this.geometry.getDisplayRotation(), this.geometry.getControlAtBottom(), this.statusBar, this.statusBarGap, this.isGapless(), this.slotCount,
              immersive).withPinAspect(this.pinAspect);
   }

   /**
    * This is the same rebuild as withImmersive, but it changes controlAtBottom and keeps the
    * current immersive flag; a matching flag returns this.
    */
   public final WorkspaceLayoutProfile withControlAtBottom(boolean controlAtBottom) {
      if (controlAtBottom == this.geometry.getControlAtBottom()) {
         return this;
      }
      return FACTORY.create(this.geometry.getScreenWidth(), this.geometry.getScreenHeight(), this.densityDpi, this.geometry.getNavigationInsets(),
              this.geometry.getDisplayRotation(), controlAtBottom, this.statusBar, this.statusBarGap, this.isGapless(), this.slotCount,
              this.geometry.getImmersive()).withPinAspect(this.pinAspect);
   }

   /**
    * Equal aspects, including two nulls, return this. A new value is clamped instead of rejected,
    * so 3.5 becomes 3.0 and 1.5 becomes 16/9, and the constructor range check cannot fail here.
    */
   public final WorkspaceLayoutProfile withPinAspect(Double aspect) {
      if (Intrinsics.areEqual(aspect, this.pinAspect)) {
         return this;
      }
      // mask 111 keeps every field except the pin aspect
      return copy$default(this, null, 0, 0, 0,
              aspect != null ? Double.valueOf(MathUtils.coerceIn(aspect.doubleValue(), 1.7777777777777777, 3.0)) : null, 0, 0,
              111, null);
   }

   // Splits the hotseat span into count stacked slots; when shrink is set each slot keeps the workspace aspect.
   public final List<Slot> buildSlots(int count, boolean shrink) {
      // gap first holds the slot gap; usable then keeps that value while gap is reused as the
      // number of gaps between slots, count - 1.
      int gap = this.slotGap();
      int usable = gap;
      gap = count - 1;
      // Slot space is the hotseat span minus the gaps, raised to at least count so that base is at
      // least 1 whenever count is positive.
      int available = MathUtils.coerceAtLeast(this.geometry.getHotseatSpan() - gap * usable, count);
      // Worked example: span 1000, count 4, slot gap 10 gives available 970, base 242 and extra 2.
      int base = available / count;
      int extra = available % count;
      ArrayList<Slot> result = new ArrayList<>(count);

      for(int i = 0; i < count; ++i) {
         // The first extra slots get one more pixel so that the sizes add up to available; in the
         // example they are 243, 243, 242, 242.
         int size = base + (i < extra ? 1 : 0);
         int width = this.geometry.getSidebarWidth() - this.gapPixels;
         int top = base + this.slotGap();
         // Each earlier slot adds base plus one gap, and min(i, extra) adds the extra pixels of
         // the earlier larger slots. In the example the tops are 0, 253, 506, 758, and the last
         // slot ends at 1000.
         int pointer = top * i + Math.min(i, extra);
         Slot slot;
         if (!shrink) {
            slot = new Slot(width, size, pointer);
         } else {
            // The smaller of the width and height ratios scales the workspace, minus the side
            // inset, so it fits inside the slot box without overflowing in either direction; each
            // side is kept at least 1.
            int heightLimit = this.workspaceSize.height() - this.sideInset();
            double widthScale = (double)width / (double)this.workspaceSize.width();
            double heightScale = (double)size / (double)heightLimit;
            double include = Math.min(widthScale, heightScale);
            // For a 200 by 243 slot, workspace width 1000 and height limit 2000, the ratios are
            // 0.2 and 0.1215, so the slot becomes 121 wide and 243 high.
            int shrunkHeight = MathUtils.coerceAtLeast((int)((double)heightLimit * include), 1);
            int shrunkWidth = MathUtils.coerceAtLeast((int)((double)this.workspaceSize.width() * include), 1);
            // This centres the shrunk slot vertically inside its band; slotRect handles horizontal
            // centring.
            int shrunkTop = pointer + (size - shrunkHeight) / 2;
            slot = new Slot(shrunkWidth, shrunkHeight, shrunkTop);
         }

         result.add(slot);
      }

      return result;
   }

   /**
    * This is the geometry's status inset. insetFor, buildSlots and extraInset all use it.
    */
   public final int sideInset() {
      return this.geometry.getStatusInset();
   }

   /**
    * This applies only when slotCount is below 4 and returns the entry at index slotCount.
    * Otherwise, or when the list has no such index, it returns null.
    */
   public final Slot currentSlot() {
      return this.slotCount < 4 ? (Slot)CollectionsKt.getOrNull(this.slots, this.slotCount) : null;
   }

   /**
    * Width is the short screen edge times the aspect, clamped to 1 through the long edge; height
    * is the short edge; the third value scales densityDpi by width over the long edge. For 1080 by
    * 2400, aspect 2.0 and 480 dpi this gives 2160, 1080 and round(480 * 2160 / 2400) = 432.
    */
   public final Bounds fittedPinSize() {
      if (this.pinAspect != null) {
         double aspect = this.pinAspect;
         int shortEdge = Math.min(this.geometry.getScreenWidth(), this.geometry.getScreenHeight());
         int longEdge = Math.max(this.geometry.getScreenWidth(), this.geometry.getScreenHeight());
         int widthDp = MathUtils.coerceIn(MathKt.roundToInt((double)shortEdge * aspect), 1, longEdge);
         int heightDp = shortEdge;
         int flexDp = MathUtils.coerceAtLeast(MathKt.roundToInt((double)(this.densityDpi * widthDp) / (double)longEdge), 1);
         return new Bounds(widthDp, heightDp, flexDp);
      } else {
         return null;
      }
   }

   /**
    * Unlike pinSizeFor, width follows from the pin span and the aspect with no cap at workSpan.
    * Span 600 at 2.0 gives 1200 by 600; without a pin aspect the result is null.
    */
   public final Bounds pinnedSize() {
      Double pin = this.pinAspect;
      Bounds size;
      if (pin != null) {
         double aspect = pin.doubleValue();
         int heightDp = MathUtils.coerceAtLeast(this.pinSpan(), 1);
         int widthDp = MathUtils.coerceAtLeast(MathKt.roundToInt((double)heightDp * aspect), 1);
         size = new Bounds(widthDp, heightDp, this.densityDpi);
      } else {
         size = null;
      }

      return size;
   }

   /**
    * Zero without a pin aspect; otherwise the top height plus extraInset.
    */
   public final int pinSpan() {
      return this.pinAspect == null ? 0 : this.geometry.getTopHeight() + this.extraInset();
   }

   /**
    * The status inset is added only in portrait and only when the controls are not at the bottom.
    */
   public final int extraInset() {
      return this.geometry.isLandscape() || this.geometry.getControlAtBottom() ? 0 : this.geometry.getStatusInset();
   }

   public final Bounds currentPinSize() {
      return this.pinSizeFor(this.pinSpan());
   }

   /**
    * 48 when the pin would fill the whole work span, and 16 otherwise.
    */
   public final int padding() {
      return this.canFitPin() ? 48 : 16;
   }

   /**
    * Because pinSizeFor caps the width at workSpan, this is true exactly when the uncapped width
    * reaches workSpan. It is false when there is no pin aspect.
    */
   public final boolean canFitPin() {
      Bounds pinSize = this.currentPinSize();
      return pinSize != null && pinSize.width() >= this.workSpan();
   }

   /**
    * A zero status bar also drops the gap: a bar of 0 with a gap of 48 totals 0, while 60 with 48
    * totals 108.
    */
   public final int statusBarTotal() {
      return this.statusBar == 0 ? 0 : this.statusBar + this.statusBarGap;
   }

   /**
    * Four density units, truncated: 480 dpi gives 12, and any density below 40 dpi is raised to 1.
    */
   public final int slotGap() {
      return this.isGapless() ? 0 : MathUtils.coerceAtLeast((int)((float)(this.densityDpi * 4) / 160.0F), 1);
   }

   /**
    * Null for an index with no slot. The slot's own width, height and top are kept, and only its
    * left edge is computed against the target.
    */
   public final PaneRect slotRect(WorkspaceGeometry target, int index) {
      Slot slot = (Slot)CollectionsKt.getOrNull(this.slots, index);
      if (slot == null) {
         return null;
      }
      // The slot is centred in the target sidebar width left after the gap, with the remainder
      // clamped at 0. Sidebar 300, gap 24 and slot 121 give (300 - 24 - 121) / 2 = 77, so left is
      // 77 + 12 = 89.
      int center = MathUtils.coerceAtLeast(target.getSidebarWidth() - this.gapPixels - slot.getWidth(), 0) / 2;
      return new PaneRect(center + this.gapPixels / 2, slot.getTop(), slot.getWidth(), slot.getHeight());
   }

   /**
    * Null in landscape or for a missing index. Otherwise slotRect is shifted right by the target's
    * anchor offset and down by its sidebar edge gap.
    */
   public final PaneRect slotRectIn(WorkspaceGeometry target, int index) {
      if (target.isLandscape()) {
         return null;
      }
      PaneRect local = this.slotRect(target, index);
      if (local == null) {
         return null;
      }
      return new PaneRect(target.getAnchorOffset() + local.getLeft(), target.getSidebarEdgeGap() + local.getTop(), local.getWidth(), local.getHeight());
   }

   /**
    * Any value other than LEFT, null included, returns rightGeometry.
    */
   public final WorkspaceGeometry sideGeometry(SidebarSide side) {
      return side == SidebarSide.LEFT ? this.leftGeometry : this.rightGeometry;
   }

   /**
    * Null without a pin aspect. Height starts as the span, at least 1, and width follows from the
    * aspect.
    */
   public final Bounds pinSizeFor(int span) {
      Bounds size;
      if (this.pinAspect != null) {
         double aspect = this.pinAspect;
         int height = MathUtils.coerceAtLeast(span, 1);
         int width = MathUtils.coerceAtLeast(MathKt.roundToInt((double)height * aspect), 1);
         // When the pin is too wide, width drops to workSpan and height is recomputed to keep the
         // ratio: span 600 at 2.0 gives 1200 wide, which becomes 1000 by 500 when workSpan is
         // 1000.
         if (width > this.workSpan()) {
            width = MathUtils.coerceAtLeast(this.workSpan(), 1);
            height = MathUtils.coerceAtLeast(MathKt.roundToInt((double)width / aspect), 1);
         }

         size = new Bounds(width, height, this.densityDpi);
      } else {
         size = null;
      }

      return size;
   }

   /**
    * The string form of LayoutProfile is the config string, which Factory.fromConfigString reads
    * back.
    */
   @Override
   public final String serialize() {
      return toConfigString();
   }

   // Comma-separated: "18"/"19" tag, geometry, sizes, slot triples, rotation, slot count and, for "19", the pin aspect.
   public final String toConfigString() {
      SpreadBuilder spread = new SpreadBuilder(23);
      // Tag 19 announces one trailing pin value, and readers use it to locate the slot count from
      // the end.
      spread.add(this.pinAspect == null ? "18" : "19");
      // Positions after the tag are: 1-2 screen size, 3 top height, 4 sidebar width, 5 density, 6
      // gap, 7-10 insets, 11-13 content span, trailing space and main scale, 14-15 workspace size,
      // 16-19 source.
      spread.add(this.geometry.getScreenWidth());
      spread.add(this.geometry.getScreenHeight());
      spread.add(this.geometry.getTopHeight());
      spread.add(this.geometry.getSidebarWidth());
      spread.add(this.densityDpi);
      spread.add(this.gapPixels);
      spread.add(this.geometry.getNavigationInsets().getLeft());
      spread.add(this.geometry.getNavigationInsets().getTop());
      spread.add(this.geometry.getNavigationInsets().getRight());
      spread.add(this.geometry.getNavigationInsets().getBottom());
      spread.add(this.geometry.getContentSpan());
      spread.add(this.geometry.getTrailingSpace());
      spread.add(this.geometry.getMainScale());
      spread.add(this.workspaceSize.width());
      spread.add(this.workspaceSize.height());
      spread.add(this.source.getLeft());
      spread.add(this.source.getTop());
      spread.add(this.source.getRight());
      spread.add(this.source.getBottom());
      // Slot triples start at position 20 as width, height and top for each slot; both parsers
      // read them at these offsets.
      Collection destination = new ArrayList();
      Iterator iterator = this.slots.iterator();

      while(iterator.hasNext()) {
         Slot it = (Slot)iterator.next();
         ListUtils.addAll(destination, CollectionUtils2.listOf(new Integer[]{it.getWidth(), it.getHeight(), it.getTop()}));
      }

      spread.spread(destination.toArray(new Integer[0]));
      // With n triples, rotation sits at 3n + 20 and the slot count at 3n + 21, giving 3n + 22
      // entries before any pin values.
      spread.add(this.geometry.getDisplayRotation());
      spread.add(this.slotCount);
      List values = CollectionUtils2.listOf(spread.toArray(new Object[spread.size()]));
      Double pin = this.pinAspect;
      List pinValues;
      // Pin values come from AspectTable; if it returns null, the string ends at the slot count
      // even under tag 19.
      if (pin == null || (pinValues = AspectTable.listOf(pin.doubleValue())) == null) {
         pinValues = CollectionUtils2.emptyList();
      }
      // Only the comma separator is passed; mask 62 leaves the other joinToString arguments at
      // their defaults.
      return CollectionsKt.joinToString$default(CollectionsKt.plus(values, pinValues), ",", null, null, 0, null, null, 62, null);
   }

   /**
    * This goes through the primary constructor, so every copy is checked again and all derived
    * fields are recomputed.
    */
   public final WorkspaceLayoutProfile copy(WorkspaceGeometry geometry, int densityDpi, int gapPixels, int slotCount, Double pinAspect, int statusBar, int statusBarGap) {
      return new WorkspaceLayoutProfile(geometry, densityDpi, gapPixels, slotCount, pinAspect, statusBar, statusBarGap);
   }

   // Bits of mask mark the arguments that keep the profile's current value.
   public static WorkspaceLayoutProfile copy$default(WorkspaceLayoutProfile profile, WorkspaceGeometry geometry, int densityDpi, int gapPixels, int slotCount, Double pinAspect, int statusBar, int statusBarGap, int mask, Object marker) {
      if ((mask & 1) != 0) {
         geometry = profile.geometry;
      }

      if ((mask & 2) != 0) {
         densityDpi = profile.densityDpi;
      }

      if ((mask & 4) != 0) {
         gapPixels = profile.gapPixels;
      }

      if ((mask & 8) != 0) {
         slotCount = profile.slotCount;
      }

      if ((mask & 16) != 0) {
         pinAspect = profile.pinAspect;
      }

      if ((mask & 32) != 0) {
         statusBar = profile.statusBar;
      }

      if ((mask & 64) != 0) {
         statusBarGap = profile.statusBarGap;
      }

      return profile.copy(geometry, densityDpi, gapPixels, slotCount, pinAspect, statusBar, statusBarGap);
   }

   public String toString() {
      return "WorkspaceLayoutProfile(geometry=" + this.geometry + ", densityDpi=" + this.densityDpi + ", gapPixels=" + this.gapPixels + ", slotCount=" + this.slotCount + ", pinAspect=" + this.pinAspect + ", statusBar=" + this.statusBar + ", statusBarGap=" + this.statusBarGap + ")";
   }

   /**
    * This combines the same seven fields that equals compares, using result * 31 plus each field's
    * hash; a null pin aspect counts as 0.
    */
   public int hashCode() {
      int result = this.geometry.hashCode();
      result = result * 31 + Integer.hashCode(this.densityDpi);
      result = result * 31 + Integer.hashCode(this.gapPixels);
      result = result * 31 + Integer.hashCode(this.slotCount);
      Double pin = this.pinAspect;
      result = result * 31 + (pin == null ? 0 : pin.hashCode());
      result = result * 31 + Integer.hashCode(this.statusBar);
      result = result * 31 + Integer.hashCode(this.statusBarGap);
      return result;
   }

   /**
    * Only the constructor inputs are compared; equal inputs also produce equal slots, sizes and
    * side geometries, since those are computed from them.
    */
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof WorkspaceLayoutProfile)) {
         return false;
      } else {
         WorkspaceLayoutProfile profile = (WorkspaceLayoutProfile)other;
         if (!Intrinsics.areEqual(this.geometry, profile.geometry)) {
            return false;
         } else if (this.densityDpi != profile.densityDpi) {
            return false;
         } else if (this.gapPixels != profile.gapPixels) {
            return false;
         } else if (this.slotCount != profile.slotCount) {
            return false;
         } else if (!Intrinsics.areEqual((Object)this.pinAspect, profile.pinAspect)) {
            return false;
         } else if (this.statusBar != profile.statusBar) {
            return false;
         } else {
            return this.statusBarGap == profile.statusBarGap;
         }
      }
   }

   /**
    * This factory holds no state, and neither constructor does any work of its own.
    */
   public static final class Factory {
      public Factory() {
      }

      public Factory(Token marker) {
         this();
      }

      public final WorkspaceLayoutProfile create(int screenWidthDp, int screenHeightDp, int densityDpi, WorkspaceNavigationInsets navigationInsets, int displayRotation, boolean controlAtBottom, int statusBar, int statusBarGap, boolean gapless, int slotCount, boolean immersive) {
         float density = densityDpi / 160.0F;
         // Density becomes a float scale of dpi / 160, so 480 dpi gives 3.0; mask 4 leaves the
         // geometry's third argument at its default.
         WorkspaceGeometry geometry = WorkspaceGeometry.Factory.createWithDefaults$default(WorkspaceGeometry.FACTORY, screenWidthDp, screenHeightDp, null, density, navigationInsets, displayRotation, controlAtBottom, statusBar, gapless, slotCount, immersive, 4, null);
         // The gap is 0 when gapless and otherwise eight density units, at least 1: 480 dpi gives
         // 24. Mask 16 sets no pin aspect, so callers add one with withPinAspect.
         return new WorkspaceLayoutProfile(geometry, densityDpi, gapless ? 0 : MathUtils.coerceAtLeast((int)((float)(densityDpi * 8) / 160.0F), 1), slotCount, null, statusBar, statusBarGap, 16, null);
      }

      // Bits of mask mark the trailing arguments that take their default value.
      public static WorkspaceLayoutProfile create$default(Factory factory, int screenWidthDp, int screenHeightDp, int densityDpi, WorkspaceNavigationInsets navigationInsets, int displayRotation, boolean controlAtBottom, int statusBar, int statusBarGap, boolean gapless, int slotCount, boolean immersive, int mask, Object marker) {
         // Only arguments from displayRotation onward can default; screen size, density and insets
         // are always used as given. At 480 dpi a defaulted statusBarGap is 48, and a defaulted
         // slotCount is 4.
         if ((mask & 16) != 0) {
            displayRotation = 0;
         }

         if ((mask & 32) != 0) {
            controlAtBottom = false;
         }

         if ((mask & 64) != 0) {
            statusBar = 0;
         }

         if ((mask & 128) != 0) {
            statusBarGap = (int)(densityDpi * 16 / 160.0F);
         }

         if ((mask & 256) != 0) {
            gapless = false;
         }

         if ((mask & 512) != 0) {
            slotCount = 4;
         }

         if ((mask & 1024) != 0) {
            immersive = false;
         }

         return factory.create(screenWidthDp, screenHeightDp, densityDpi, navigationInsets, displayRotation, controlAtBottom, statusBar, statusBarGap, gapless, slotCount, immersive);
      }

      // Returns null unless the text is a valid config for expectedSlotCount that rebuilds to the same string.
      public final WorkspaceLayoutProfile fromConfigString(String text, int statusBar, Integer statusBarGap, int expectedSlotCount) {
         Object outcome;
         // Any exception, whether from parseInt, a missing index or the constructor's checks, is
         // caught and ends as null, just like a failed check.
         try {
            WorkspaceLayoutProfile restored;
            parse: {
               if (text != null) {
                  List values = StringHelpers.split$default(text, new char[]{','}, false, 0, 6, null);
                  if (values != null) {
                     // Tag 19 means one trailing pin value, so pinned moves the slot count
                     // position back by one.
                     int pinned = Intrinsics.areEqual(CollectionsKt.first(values), "19") ? 1 : 0;
                     if (pinned != 0 || Intrinsics.areEqual(CollectionsKt.first(values), "18")) {
                        String countText = (String)CollectionsKt.getOrNull(values, values.size() - 1 - pinned);
                        if (countText != null) {
                           Integer count = kotlin.text.StringsKt.toIntOrNull(countText);
                           if (count != null) {
                              int slotCount = count;
                              // The count must be in the allowed set and equal expectedSlotCount;
                              // otherwise the result is null.
                              if (ThreadCountLimits.getAllowedCounts().contains(count) && slotCount == expectedSlotCount) {
                                 int rotationIndex = ThreadCountLimits.atLeastFour(slotCount) * 3;
                                 // n slot triples give 3n + 22 entries, or 3n + 23 with a pin; any
                                 // other length is rejected before any field is parsed.
                                 if (values.size() == rotationIndex + 22 + pinned) {
                                    // True when the stored height exceeds the stored width. It
                                    // then feeds statusBar into two geometry arguments, and
                                    // otherwise both are 0.
                                    boolean landscape = Integer.parseInt((String)values.get(2)) > Integer.parseInt((String)values.get(1));
                                    // rotationIndex moves from 3n to 3n + 20, the position just
                                    // after the last slot triple.
                                    rotationIndex += 20;
                                    // Only screen size, top height, sidebar width, insets and
                                    // rotation are read back. The sidebar side is fixed to RIGHT,
                                    // and mask 24192 marks the geometry arguments that take
                                    // defaults.
                                    WorkspaceGeometry geometry = new WorkspaceGeometry(Integer.parseInt((String)values.get(1)), Integer.parseInt((String)values.get(2)),
                                            Integer.parseInt((String)values.get(3)), Integer.parseInt((String)values.get(4)), SidebarSide.RIGHT,
                                            new WorkspaceNavigationInsets(Integer.parseInt((String)values.get(7)), Integer.parseInt((String)values.get(8)),
                                                    Integer.parseInt((String)values.get(9)), Integer.parseInt((String)values.get(10))),
                                            Integer.parseInt((String)values.get(rotationIndex)), false, landscape ? statusBar : 0, 0, 0, false, false,
                                            landscape ? statusBar : 0, false, 24192, null);
                                    // Density, gap and pin come from the string. statusBarGap
                                    // falls back to sixteen density units, so 480 dpi gives 48
                                    // when none is passed.
                                    restored = new WorkspaceLayoutProfile(geometry, Integer.parseInt((String)values.get(5)), Integer.parseInt((String)values.get(6)), slotCount,
                                            pinned != 0 ? Double.valueOf(Double.parseDouble((String)CollectionsKt.last(values))) : null, statusBar,
                                            statusBarGap != null ? statusBarGap.intValue() : (int)(Integer.parseInt((String)values.get(5)) * 16 / 160.0F));
                                    // Stored fields that are not read back, such as content span,
                                    // source and the slot triples, are checked by rebuilding the
                                    // string; any mismatch leaves restored null.
                                    if (Intrinsics.areEqual(restored.toConfigString(), text)) {
                                       break parse;
                                    }
                                 }
                              }
                           }
                        }
                     }
                  }
               }

               restored = null;
            }
            outcome = Outcome.wrap(restored);
         } catch (Throwable e) {
            outcome = Outcome.wrap(ResultUtils.wrapFailure(e));
         }

         // A caught failure and a null result both return null.
         return (WorkspaceLayoutProfile)(!Outcome.isFailure(outcome) ? outcome : null);
      }

      /**
       * This is the long edge over the short edge, clamped to the pin range. 1080 by 2400 gives
       * about 2.22, a square screen is raised to 16/9, and 1080 by 3600 is lowered to 3.0.
       */
      public final double clampedAspect(WorkspaceGeometry geometry) {
         double longEdge = (double)Math.max(geometry.getScreenWidth(), geometry.getScreenHeight());
         double shortEdge = (double)Math.min(geometry.getScreenWidth(), geometry.getScreenHeight());
         return MathUtils.coerceIn(longEdge / shortEdge, 1.7777777777777777, 3.0);
      }

      // Builds the panel preview from a landscape config; null when the config or any slot is out of bounds.
      public final Preview parsePreview(String config, int expectedSlotCount) {
         Object outcome;
         // This uses the same tag, count and length checks as fromConfigString, plus a check that
         // the stored height exceeds the stored width. Nothing is rebuilt or compared, and any
         // exception returns null.
         try {
            Preview preview;
            parse: {
               invalid: {
                  if (config != null) {
                     List values = StringHelpers.split$default(config, new char[]{','}, false, 0, 6, null);
                     if (values != null) {
                        int pinned = Intrinsics.areEqual(CollectionsKt.first(values), "19") ? 1 : 0;
                        if (pinned != 0 || Intrinsics.areEqual(CollectionsKt.first(values), "18")) {
                           String countText = (String)CollectionsKt.getOrNull(values, values.size() - 1 - pinned);
                           if (countText != null) {
                              Integer count = kotlin.text.StringsKt.toIntOrNull(countText);
                              if (count != null) {
                                 int slotCount = count;
                                 if (ThreadCountLimits.getAllowedCounts().contains(count) && slotCount == expectedSlotCount
                                         && values.size() == ThreadCountLimits.atLeastFour(slotCount) * 3 + 22 + pinned
                                         && Integer.parseInt((String)values.get(2)) > Integer.parseInt((String)values.get(1))) {
                                    // Positions 11 and 12 are used as the main pane's width and
                                    // height, and position 4 as the column width; all three must
                                    // be positive.
                                    int mainWidth = Integer.parseInt((String)values.get(11));
                                    int mainHeight = Integer.parseInt((String)values.get(12));
                                    int sidebarWidth = Integer.parseInt((String)values.get(4));
                                    if (mainWidth > 0 && mainHeight > 0 && sidebarWidth > 0) {
                                       List panes = CollectionUtils2.toMutableList(new PreviewPane[]{new PreviewPane(0, 0, mainWidth, mainHeight, true, false, 32, null)});
                                       int paneCount = ThreadCountLimits.atLeastFour(slotCount);

                                       for(int i = 0; i < paneCount; ++i) {
                                          // The triple for slot i starts at 20 + 3i, holding
                                          // width, height and top.
                                          int base = i * 3;
                                          int width = Integer.parseInt((String)values.get(base + 20));
                                          int height = Integer.parseInt((String)values.get(base + 21));
                                          int top = Integer.parseInt((String)values.get(base + 22));
                                          // Each slot must be non-empty, no wider than the column
                                          // and lie vertically within the main pane. One bad slot
                                          // rejects the whole preview through break invalid.
                                          if (width <= 0 || height <= 0 || width > sidebarWidth || top < 0 || top + height > mainHeight) {
                                             break invalid;
                                          }

                                          // Each pane is centred in the column to the right of the
                                          // main pane: with main width 1000, column 200 and slot
                                          // width 121, left is 1000 + 39 = 1039. Panes at or
                                          // beyond slotCount get the panel flag.
                                          panes.add(new PreviewPane(mainWidth + (sidebarWidth - width) / 2, top, width, height, false, i >= slotCount));
                                       }

                                       // The preview is as wide as the main pane plus the column,
                                       // and as tall as the main pane.
                                       preview = new Preview(mainWidth + sidebarWidth, mainHeight, panes);
                                       break parse;
                                    }
                                 }
                              }
                           }
                        }
                     }
                  }
               }

               preview = null;
            }
            outcome = Outcome.wrap(preview);
         } catch (Throwable e) {
            outcome = Outcome.wrap(ResultUtils.wrapFailure(e));
         }

         return (Preview)(!Outcome.isFailure(outcome) ? outcome : null);
      }

      // Sample preview: a 1008x2148 main pane beside a 172px column of evenly stacked panes.
      public final Preview defaultPreview(int slotCount) {
         // The pane count is raised to at least 1, so the division below cannot be by zero. With 4
         // panes, 2148 - 3 * 20 = 2088 gives 522 each.
         int paneCount = MathUtils.coerceAtLeast(ThreadCountLimits.atLeastFour(slotCount), 1);
         List panes = CollectionUtils2.toMutableList(new PreviewPane[]{new PreviewPane(0, 0, 1008, 2148, true, false, 32, null)});
         int available = 2148 - (paneCount - 1) * 20;
         int base = available / paneCount;
         int extra = available % paneCount;

         for(int i = 0; i < paneCount; ++i) {
            // This uses the same spreading as buildSlots with a 20 pixel gap. For 4 panes the tops
            // are 0, 542, 1084 and 1626, and the last pane ends at 2148.
            int top = (base + 20) * i + Math.min(i, extra);
            // Left 1028 leaves a 20 pixel gap after the 1008-wide main pane, and 1028 + 172 gives
            // the preview width of 1200. Panes at or beyond slotCount get the panel flag.
            panes.add(new PreviewPane(1028, top, 172, base + (i < extra ? 1 : 0), false, i >= slotCount));
         }

         return new Preview(1200, 2148, panes);
      }
   }

   /**
    * Rectangle returned by slotRect and slotRectIn; right and bottom are derived as left + width
    * and top + height.
    */
   public static final class PaneRect {
      public final int left;
      public final int top;
      public final int width;
      public final int height;

      public PaneRect(int left, int top, int width, int height) {
         this.left = left;
         this.top = top;
         this.width = width;
         this.height = height;
      }

      public final int getLeft() {
         return this.left;
      }

      public final int getTop() {
         return this.top;
      }

      public final int getWidth() {
         return this.width;
      }

      public final int getHeight() {
         return this.height;
      }

      public final int getRight() {
         return this.left + this.width;
      }

      public final int getBottom() {
         return this.top + this.height;
      }

      public String toString() {
         return "PaneRect(left=" + this.left + ", top=" + this.top + ", width=" + this.width + ", height=" + this.height + ")";
      }

      public int hashCode() {
         int result = Integer.hashCode(this.left);
         result = result * 31 + Integer.hashCode(this.top);
         result = result * 31 + Integer.hashCode(this.width);
         result = result * 31 + Integer.hashCode(this.height);
         return result;
      }

      public boolean equals(Object other) {
         if (this == other) {
            return true;
         } else if (!(other instanceof PaneRect)) {
            return false;
         } else {
            PaneRect that = (PaneRect)other;
            if (this.left != that.left) {
               return false;
            } else if (this.top != that.top) {
               return false;
            } else if (this.width != that.width) {
               return false;
            } else {
               return this.height == that.height;
            }
         }
      }
   }

   /**
    * A single stacked slot along the hotseat span. No left edge is stored; slotRect computes one
    * against a target sidebar.
    */
   public static final class Slot {
      public final int width;
      public final int height;
      public final int top;

      public Slot(int width, int height, int top) {
         this.width = width;
         this.height = height;
         this.top = top;
      }

      public final int getWidth() {
         return this.width;
      }

      public final int getHeight() {
         return this.height;
      }

      public final int getTop() {
         return this.top;
      }

      public String toString() {
         return "Slot(width=" + this.width + ", height=" + this.height + ", top=" + this.top + ")";
      }

      public int hashCode() {
         int result = Integer.hashCode(this.width);
         result = result * 31 + Integer.hashCode(this.height);
         result = result * 31 + Integer.hashCode(this.top);
         return result;
      }

      public boolean equals(Object other) {
         if (this == other) {
            return true;
         } else if (!(other instanceof Slot)) {
            return false;
         } else {
            Slot that = (Slot)other;
            if (this.width != that.width) {
               return false;
            } else if (this.height != that.height) {
               return false;
            } else {
               return this.top == that.top;
            }
         }
      }
   }

   /**
    * Stores edges rather than a size; the profile only builds it at origin 0,0, so right and
    * bottom equal the width and height.
    */
   public static final class Source {
      public final int left;
      public final int top;
      public final int right;
      public final int bottom;

      public Source(int left, int top, int right, int bottom) {
         this.left = left;
         this.top = top;
         this.right = right;
         this.bottom = bottom;
      }

      public final int getLeft() {
         return this.left;
      }

      public final int getTop() {
         return this.top;
      }

      public final int getRight() {
         return this.right;
      }

      public final int getBottom() {
         return this.bottom;
      }

      public String toString() {
         return "Source(left=" + this.left + ", top=" + this.top + ", right=" + this.right + ", bottom=" + this.bottom + ")";
      }

      public int hashCode() {
         int result = Integer.hashCode(this.left);
         result = result * 31 + Integer.hashCode(this.top);
         result = result * 31 + Integer.hashCode(this.right);
         result = result * 31 + Integer.hashCode(this.bottom);
         return result;
      }

      public boolean equals(Object other) {
         if (this == other) {
            return true;
         } else if (!(other instanceof Source)) {
            return false;
         } else {
            Source that = (Source)other;
            if (this.left != that.left) {
               return false;
            } else if (this.top != that.top) {
               return false;
            } else if (this.right != that.right) {
               return false;
            } else {
               return this.bottom == that.bottom;
            }
         }
      }
   }

   /**
    * main marks the single main pane at the origin; panel marks a pane whose index is at or beyond
    * the slot count.
    */
   public static final class PreviewPane {
      public final int left;
      public final int top;
      public final int width;
      public final int height;
      public final boolean main;
      public final boolean panel;

      // Bit 32 of mask leaves panel at its default of false.
      public PreviewPane(int left, int top, int width, int height, boolean main, boolean panel, int mask, Token marker) {
         this(left, top, width, height, main, (mask & 32) != 0 ? false : panel);
      }

      public PreviewPane(int left, int top, int width, int height, boolean main, boolean panel) {
         this.left = left;
         this.top = top;
         this.width = width;
         this.height = height;
         this.main = main;
         this.panel = panel;
      }

      public final int getTop() {
         return this.top;
      }

      public final int getLeft() {
         return this.left;
      }

      public final int getWidth() {
         return this.width;
      }

      public final int getHeight() {
         return this.height;
      }

      public String toString() {
         return "PreviewPane(left=" + this.left + ", top=" + this.top + ", width=" + this.width + ", height=" + this.height + ", main=" + this.main + ", panel=" + this.panel + ")";
      }

      public int hashCode() {
         int result = Integer.hashCode(this.left);
         result = result * 31 + Integer.hashCode(this.top);
         result = result * 31 + Integer.hashCode(this.width);
         result = result * 31 + Integer.hashCode(this.height);
         result = result * 31 + Boolean.hashCode(this.main);
         result = result * 31 + Boolean.hashCode(this.panel);
         return result;
      }

      public boolean equals(Object other) {
         if (this == other) {
            return true;
         } else if (!(other instanceof PreviewPane)) {
            return false;
         } else {
            PreviewPane that = (PreviewPane)other;
            if (this.left != that.left) {
               return false;
            } else if (this.top != that.top) {
               return false;
            } else if (this.width != that.width) {
               return false;
            } else if (this.height != that.height) {
               return false;
            } else if (this.main != that.main) {
               return false;
            } else {
               return this.panel == that.panel;
            }
         }
      }
   }

   /**
    * Overall preview size plus the pane list, with the main pane first. The list is stored as
    * given, not copied.
    */
   public static final class Preview {
      public final int width;
      public final int height;
      public final List panes;

      public Preview(int width, int height, List panes) {
         this.width = width;
         this.height = height;
         this.panes = panes;
      }

      public final int getWidth() {
         return this.width;
      }

      public final int getHeight() {
         return this.height;
      }

      public final List getPanes() {
         return this.panes;
      }

      public String toString() {
         return "Preview(width=" + this.width + ", height=" + this.height + ", panes=" + this.panes + ")";
      }

      public int hashCode() {
         int result = Integer.hashCode(this.width);
         result = result * 31 + Integer.hashCode(this.height);
         result = result * 31 + this.panes.hashCode();
         return result;
      }

      public boolean equals(Object other) {
         if (this == other) {
            return true;
         } else if (!(other instanceof Preview)) {
            return false;
         } else {
            Preview that = (Preview)other;
            if (this.width != that.width) {
               return false;
            } else if (this.height != that.height) {
               return false;
            } else {
               return Intrinsics.areEqual(this.panes, that.panes);
            }
         }
      }
   }
}
