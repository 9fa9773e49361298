/*
 * Subclass of PanelBase that adds no fields or behaviour.
 */
package unnamed;

public final class FallbackPanel extends PanelBase {
}
