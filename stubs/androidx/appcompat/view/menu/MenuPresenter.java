/*
 * Stand-in for androidx.appcompat.view.menu.MenuPresenter (androidx.appcompat:appcompat, served only inside an AAR).
 * The code names only its Callback type, as a parameter.
 */
package androidx.appcompat.view.menu;

public interface MenuPresenter {
    interface Callback {
    }
}
