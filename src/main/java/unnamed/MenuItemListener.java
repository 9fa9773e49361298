/*
 * Callbacks to obtain a PanelItem from its spec and follow its attach and detach.
 */
package unnamed;

public interface MenuItemListener {

	public PanelItem obtainItem(PanelItem.Spec paramModXposedContext);

	public void onAttach(PanelItem paramPanelItem);
	public void onDetach(PanelItem paramPanelItem);
}
