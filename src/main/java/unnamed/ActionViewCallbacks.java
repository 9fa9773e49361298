/*
 * Callbacks that signal when an action view is expanded or collapsed.
 */
package unnamed;

public interface ActionViewCallbacks {
    void onActionViewCollapsed();

    void onActionViewExpanded();
}
