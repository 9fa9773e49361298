/*
 * Tracks an expanded flag and a hovered slot index. Hover is only recorded while the state is
 * expanded. reset clears both values and invokes the listener once, but only if either one was
 * set. Any visibility change, shown or hidden, goes through reset.
 */
package unnamed;

public final class DisplayState {

   public final Action openAction;
   public final Action closeAction;
   public boolean expanded;
   public Integer hoveredSlot;
   public final Function0 listener;

   public DisplayState(Action openAction,
                        Action closeAction, Function0 listen) {
      this.openAction = openAction;
      this.closeAction = closeAction;
      this.listener = listen;
   }

   public final boolean isExpanded() {
      return this.expanded;
   }

   public final void onVisibilityChanged(boolean isVisible) {
      this.reset();
   }

   public final void expand() {
      if (!this.expanded) {
         this.expanded = true;
      }
   }

   public final void hoverSlot(int slot) {
      if (this.expanded) {
         Integer current = this.hoveredSlot;
         // Logs only when the slot actually changes, so repeated hovers over slot 2 log once.
         if (current == null || current != slot) {
            Logger.instance.info("content_drag", "Hover slot=" + slot + " (no expansion)");
         }

         this.hoveredSlot = slot;
      }
   }

   public final void clearSlot(int slot) {
      Integer current = this.hoveredSlot;
      // Clears only a matching slot, so a late clear for slot 1 leaves a newer hover on slot 3 in
      // place.
      if (current != null && current == slot) {
         this.hoveredSlot = null;
      }
   }

   public final void reset() {
      // Skips the listener when nothing was set, so back-to-back resets notify only once.
      if (this.expanded || this.hoveredSlot != null) {
         this.expanded = false;
         this.hoveredSlot = null;
         this.listener.invoke();
      }
   }

   public final Integer getHoveredSlot() {
      return this.hoveredSlot;
   }
}
