package unnamed;

/**
 * An item of a panel, obtained from a MenuItemListener for a Spec and attached to or detached from it.
 */
public abstract class PanelItem {

    /**
     * Describes the item a MenuItemListener is asked to obtain.
     */
    public abstract static class Spec {
    }
}
