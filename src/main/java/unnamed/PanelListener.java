/*
 * Callbacks for attach, detach, reset and start events on a panel.
 */
package unnamed;

public interface PanelListener {
  void onAttached(BackEvent backEvent);
  void onDetached(BackEvent backEvent);
  void onReset();
  void onStart();
}
