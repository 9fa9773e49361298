/*
 * Keeps an enabled flag, and setEnabled returns early when the value is unchanged.
 */
package unnamed;

public abstract class Toggleable {
    public boolean enabled;

    public void setEnabled(boolean enabled) {
        if (enabled == this.enabled) {
            return;
        }
        this.enabled = enabled;
    }
}
