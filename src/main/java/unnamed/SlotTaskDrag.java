/*
 * Records a drag of a task tied to a slot index and a display, plus a mutable drag point.
 * Equality, hashing and toString use only slotIndex, taskId and displayId. Because of that,
 * changing dragPoint never alters equality or a hash already stored in a set or map.
 */
package unnamed;

import android.graphics.PointF;

public final class SlotTaskDrag {
  public static final Companion Companion = new Companion();

  public final int slotIndex;

  public final int taskId;

  public final int displayId;

  /**
   * Null until setDragPoint is called, because the constructor leaves it unset.
   */
  public PointF dragPoint;

  public SlotTaskDrag(int slotIndex, int taskId, int displayId) {
    super();
    this.slotIndex = slotIndex;
    this.taskId = taskId;
    this.displayId = displayId;
  }

  public final int getSlotIndex() {
    return this.slotIndex;
  }

  public final PointF getDragPoint() {
    return this.dragPoint;
  }

  public final void setDragPoint(PointF pointF) {
    this.dragPoint = pointF;
  }

  public final int getTaskId() {
    return this.taskId;
  }

  public final int getDisplayId() {
    return this.displayId;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (!(other instanceof SlotTaskDrag)) {
      return false;
    }
    SlotTaskDrag drag = (SlotTaskDrag) other;
    if (this.slotIndex != drag.slotIndex) {
      return false;
    }
    if (this.taskId != drag.taskId) {
      return false;
    }
    return this.displayId == drag.displayId;
  }

  @Override
  public int hashCode() {
    // Uses the usual multiplier of 31, and Integer.hashCode returns the value itself. Slot 1, task
    // 2 and display 3 give (1*31+2)*31+3 = 1026.
    return (Integer.hashCode(this.slotIndex) * 31 + Integer.hashCode(this.taskId)) * 31 + Integer.hashCode(this.displayId);
  }

  @Override
  public String toString() {
    return "SlotTaskDrag(slotIndex=" + this.slotIndex + ", taskId=" + this.taskId + ", displayId=" + this.displayId + ")";
  }

  public static final class Companion {
    public Companion() {}
  }
}
