/*
 * Builds a settings row that shows a title plus the text of the selected option with an up/down
 * arrow, and tapping the enabled row opens a popup menu of the options. A pick from that menu goes
 * through OptionRowChooser to choose. choose updates the label and fires onChoose only when the
 * key differs from selected. updateLabel alone changes the display without the callback, so it can
 * set an initial value.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.github.caldalin.nextep.config.SettingsRows;

import java.util.Iterator;
import java.util.List;

public final class OptionRow {
    public final HostActivity host;
    /**
     * Pairs of option key and display text. updateLabel matches the first pair whose key equals
     * the chosen one.
     */
    public final List options;
    public final Callback onChoose;
    public final LinearLayout root;
    public final TextView label;
    /**
     * Key of the option shown. It stays null until updateLabel or choose runs, and the popup
     * receives it as the current selection.
     */
    public String selected;

    public OptionRow(HostActivity host, String title, List options, Callback onChoose) {
        this.host = host;
        this.options = options;
        this.onChoose = onChoose;

        label = new TextView(host);
        label.setTextSize(14.0f);
        ThemeColors theme = ThemeColors.INSTANCE;
        label.setTextColor(theme.getIconColor(host));
        label.setMaxLines(1);
        label.setEllipsize(TextUtils.TruncateAt.END);
        android.util.DisplayMetrics dm = host.getResources().getDisplayMetrics();
        label.setCompoundDrawablePadding((int) (4 * dm.density));
        PopupWidgets.UpDownArrowDrawable arrow = new PopupWidgets.UpDownArrowDrawable(
                theme.getIconColor(host), dm.density);
        arrow.setBounds(0, 0, arrow.getIntrinsicWidth(), arrow.getIntrinsicHeight());
        label.setCompoundDrawablesRelative(null, null, arrow, null);

        SettingsRows config = SettingsRows.INSTANCE;
        LinearLayout row = config.createRow(host, title, "", label);
        View rowText = config.getRowText(row);
        // The row's secondary text view is hidden, leaving only the title and the selection label.
        rowText.setVisibility(View.GONE);
        row.setMinimumHeight(config.dp(host, 56));
        row.setOnClickListener(v -> {
            // A disabled row ignores taps, so no menu appears.
            if (!row.isEnabled()) return;
            PopupWidgets.showPopupMenu$default(PopupWidgets.INSTANCE, host, row, options, selected, null, new OptionRowChooser(this), 16, null);
        });
        root = row;
    }

    public final LinearLayout getRoot() {
        return root;
    }

    public final void choose(String key) {
        key.getClass();
        if (!isRowEnabled()) return;
        // Choosing the current key again does nothing, so onChoose fires only when the value
        // actually changes.
        if (Checks.areEqual(key, selected)) return;
        updateLabel(key);
        onChoose.invoke(key);
    }

    public final void setRowEnabled(boolean enabled) {
        root.setEnabled(enabled);
        // Disabled rows are dimmed to 40% opacity.
        root.setAlpha(enabled ? 1.0f : 0.4f);
    }

    public final boolean isRowEnabled() {
        return root.isEnabled();
    }

    public final void updateLabel(String key) {
        key.getClass();
        selected = key;
        String text = null;
        Iterator iterator = options.iterator();
        Pair option = null;
        while (iterator.hasNext()) {
            Object item = iterator.next();
            if (Checks.areEqual(((Pair) item).getFirst(), key)) {
                option = (Pair) item;
                break;
            }
        }
        if (option != null) {
            text = (String) option.getSecond();
        }
        // A key with no matching option still becomes selected but leaves the label empty.
        label.setText(text != null ? text : "");
    }
}
