package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

/**
 * The framework MenuItem face of a support menu item (appcompat MenuItemWrapperICS): every call goes to the wrapped
 * item; setters answer this wrapper, and listeners are handed this wrapper rather than the wrapped item.
 */
public class MenuItemWrapper extends MenuWrapper implements MenuItem {
    public final NativeMenuItem item;

    public MenuItemWrapper(Context context, NativeMenuItem item) {
        super(context);
        this.item = item;
    }

    @Override
    public int getItemId() {
        return this.item.getItemId();
    }

    @Override
    public int getGroupId() {
        return this.item.getGroupId();
    }

    @Override
    public int getOrder() {
        return this.item.getOrder();
    }

    @Override
    public MenuItem setTitle(CharSequence value) {
        this.item.setTitle(value);
        return this;
    }

    @Override
    public MenuItem setTitle(int n) {
        this.item.setTitle(n);
        return this;
    }

    @Override
    public CharSequence getTitle() {
        return this.item.getTitle();
    }

    @Override
    public MenuItem setTitleCondensed(CharSequence value) {
        this.item.setTitleCondensed(value);
        return this;
    }

    @Override
    public CharSequence getTitleCondensed() {
        return this.item.getTitleCondensed();
    }

    @Override
    public MenuItem setIcon(Drawable value) {
        this.item.setIcon(value);
        return this;
    }

    @Override
    public MenuItem setIcon(int n) {
        this.item.setIcon(n);
        return this;
    }

    @Override
    public Drawable getIcon() {
        return this.item.getIcon();
    }

    @Override
    public MenuItem setIntent(Intent value) {
        this.item.setIntent(value);
        return this;
    }

    @Override
    public Intent getIntent() {
        return this.item.getIntent();
    }

    @Override
    public MenuItem setShortcut(char c0, char c1) {
        this.item.setShortcut(c0, c1);
        return this;
    }

    @Override
    public MenuItem setNumericShortcut(char c) {
        this.item.setNumericShortcut(c);
        return this;
    }

    @Override
    public char getNumericShortcut() {
        return this.item.getNumericShortcut();
    }

    @Override
    public MenuItem setAlphabeticShortcut(char c) {
        this.item.setAlphabeticShortcut(c);
        return this;
    }

    @Override
    public char getAlphabeticShortcut() {
        return this.item.getAlphabeticShortcut();
    }

    @Override
    public MenuItem setCheckable(boolean b) {
        this.item.setCheckable(b);
        return this;
    }

    @Override
    public boolean isCheckable() {
        return this.item.isCheckable();
    }

    @Override
    public MenuItem setChecked(boolean b) {
        this.item.setChecked(b);
        return this;
    }

    @Override
    public boolean isChecked() {
        return this.item.isChecked();
    }

    @Override
    public MenuItem setVisible(boolean b) {
        this.item.setVisible(b);
        return this;
    }

    @Override
    public boolean isVisible() {
        return this.item.isVisible();
    }

    @Override
    public MenuItem setEnabled(boolean b) {
        this.item.setEnabled(b);
        return this;
    }

    @Override
    public boolean isEnabled() {
        return this.item.isEnabled();
    }

    @Override
    public boolean hasSubMenu() {
        return this.item.hasSubMenu();
    }

    @Override
    public SubMenu getSubMenu() {
        return wrapSubMenu(this.item.getSubMenu());
    }

    @Override
    public MenuItem setOnMenuItemClickListener(MenuItem.OnMenuItemClickListener value) {
        this.item.setOnMenuItemClickListener(value == null ? null : clicked -> value.onMenuItemClick(this));
        return this;
    }

    @Override
    public ContextMenu.ContextMenuInfo getMenuInfo() {
        return this.item.getMenuInfo();
    }

    @Override
    public void setShowAsAction(int n) {
        this.item.setShowAsAction(n);
    }

    @Override
    public MenuItem setShowAsActionFlags(int n) {
        this.item.setShowAsActionFlags(n);
        return this;
    }

    @Override
    public MenuItem setActionView(View value) {
        this.item.setActionView(value);
        return this;
    }

    @Override
    public MenuItem setActionView(int n) {
        this.item.setActionView(n);
        return this;
    }

    @Override
    public View getActionView() {
        return this.item.getActionView();
    }

    @Override
    public MenuItem setActionProvider(ActionProvider value) {
        this.item.setActionProvider(value);
        return this;
    }

    @Override
    public ActionProvider getActionProvider() {
        return this.item.getActionProvider();
    }

    @Override
    public boolean expandActionView() {
        return this.item.expandActionView();
    }

    @Override
    public boolean collapseActionView() {
        return this.item.collapseActionView();
    }

    @Override
    public boolean isActionViewExpanded() {
        return this.item.isActionViewExpanded();
    }

    @Override
    public MenuItem setOnActionExpandListener(MenuItem.OnActionExpandListener value) {
        this.item.setOnActionExpandListener(value == null ? null : new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem expanded) {
                return value.onMenuItemActionExpand(MenuItemWrapper.this);
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem collapsed) {
                return value.onMenuItemActionCollapse(MenuItemWrapper.this);
            }
        });
        return this;
    }
}
