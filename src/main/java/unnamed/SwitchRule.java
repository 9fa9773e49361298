/*
 * Stateless rule that allows a switch only when none has happened yet, the target is switchable,
 * and fewer than six retries have been made.
 */
package unnamed;

public final class SwitchRule {
  public static final SwitchRule instance = new SwitchRule();
  private static final int MAX_RETRIES = 6;

  /**
   * Retry counts 0 through 5 pass; 6 or more return false even when the other two conditions hold.
   */
  public final boolean shouldSwitch(boolean alreadySwitched, boolean isSwitchable, int retryCount) {
    return !alreadySwitched && isSwitchable && retryCount < MAX_RETRIES;
  }

}
