/*
 * Represents a state as one of four immutable value types: a shared stateless Empty, Occupied with
 * a display id, task id and component, Ready with only a display id, and Failed with a message.
 * Each variant defines value equality, a matching hash and a readable toString, so two instances
 * with the same fields compare equal and can serve as map keys or be checked for changes.
 */
package unnamed;

import android.content.ComponentName;

public interface DisplaySlotState {

    /**
     * Carries no data, so every Empty is interchangeable; equality is by type rather than by
     * identity with INSTANCE, which keeps a second Empty instance equal to the shared one.
     */
    final class Empty implements DisplaySlotState {

        public static final Empty INSTANCE = new Empty();

        @Override
        public boolean equals(Object other) {
            return this == other || (other instanceof Empty);
        }

        @Override
        public int hashCode() {
            // A fixed hash stays consistent with equals because all Empty values are equal to one
            // another.
            return 1112358634;
        }

        @Override
        public String toString() {
            return "Empty";
        }
    }

    final class Occupied implements DisplaySlotState {

        public final int displayId;

        public final int taskId;

        public final ComponentName component;

        /**
         * The hashCode below calls component.hashCode() directly, so a null component throws
         * NullPointerException as soon as the value is hashed, even though equals would still
         * compare it.
         */
        public Occupied(int displayId2, int taskId2, ComponentName component2) {
            this.displayId = displayId2;
            this.taskId = taskId2;
            this.component = component2;
        }

        public final int getDisplayId() {
            return this.displayId;
        }

        public final int getTaskId() {
            return this.taskId;
        }

        public final ComponentName getComponent() {
            return this.component;
        }

        @Override
        public String toString() {
            return "Occupied(displayId=" + this.displayId + ", taskId=" + this.taskId + ", component=" + this.component + ')';
        }

        @Override
        public int hashCode() {
            // Combines the fields with multiplier 31: for displayId 2 and taskId 5 it gives (2 *
            // 31 + 5) * 31 = 2077, to which the component's hash is added.
            return (((Integer.hashCode(this.displayId) * 31) + Integer.hashCode(this.taskId)) * 31) + this.component.hashCode();
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof Occupied)) {
                return false;
            }
            Occupied occupied = (Occupied) other;
            // Compares the two ints directly and delegates the component comparison to
            // Equality.areEqual, so all three fields must match.
            return this.displayId == occupied.displayId && this.taskId == occupied.taskId && Equality.areEqual(this.component, occupied.component);
        }
    }

    final class Ready implements DisplaySlotState {

        public final int getDisplayId() {
            return this.displayId;
        }

        public final int displayId;

        public Ready(int displayId2) {
            this.displayId = displayId2;
        }

        @Override
        public String toString() {
            return "Ready(displayId=" + this.displayId + ')';
        }

        @Override
        public int hashCode() {
            // Integer.hashCode returns the value itself, so Ready(3) hashes to 3.
            return Integer.hashCode(this.displayId);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof Ready)) {
                return false;
            }
            return this.displayId == ((Ready) other).displayId;
        }
    }

    final class Failed implements DisplaySlotState {

        public final String message;

        /**
         * hashCode dereferences the message, so a Failed built with null throws
         * NullPointerException when hashed.
         */
        public Failed(String message2) {
            this.message = message2;
        }

        @Override
        public String toString() {
            return "Failed(message=" + this.message + ')';
        }

        @Override
        public int hashCode() {
            return this.message.hashCode();
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof Failed)) {
                return false;
            }
            return Equality.areEqual((Object) this.message, (Object) ((Failed) other).message);
        }
    }
}
