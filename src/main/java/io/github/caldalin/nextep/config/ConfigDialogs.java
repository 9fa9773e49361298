/*
 * Builds and drives a settings panel that lists a title row followed by list rows, each opening
 * dialogs to choose what its big and small slots show, enter custom text, or hide it. buildPanel
 * wraps the list layout in a card, and populateLayout rebuilds every row from activityHost's
 * section, capturing the current items and each row's index in its click handler. Edits travel
 * back through ResultCallback chains: a source picker or text dialog yields a changed TitleGroup
 * copy, replaceListItem swaps it into the list, and updateItems stores it on activityHost and
 * repopulates. Hiding is refused while only one row is visible.
 */
package io.github.caldalin.nextep.config;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import unnamed.Action;
import unnamed.Pair;
import unnamed.AspectTable;
import unnamed.BitmapPairFactory;
import unnamed.CollectionOps;
import unnamed.CollectionSizes;
import unnamed.CollectionUtils2;
import unnamed.HostActivity;
import unnamed.ListUtils;
import unnamed.ResultCallback;
import unnamed.Util;
import unnamed.StringRes;
import unnamed.ThemeContexts;
import unnamed.UnitValue;
import unnamed.WidgetCatalog;

public final class ConfigDialogs {
    /**
     * Shared instance through which the static handlers reach instance methods such as
     * showInfoDialog, showActionMenu and showSourcePicker.
     */
    public static final ConfigDialogs instance = new ConfigDialogs();

    /**
     * Menu for the title row. Its only entry flips the hidden state: it is labelled with the show
     * label when the row is hidden and with the hidden label otherwise. canCompact is the flag
     * computed by populateLayout that says whether another row would stay visible.
     */
    public static UnitValue showItemActions(HostActivity host, String title, TitleGroup item, boolean canCompact, ActivityHost activityHost, LinearLayout layout) {
        AlertDialog.Builder builder = ThemeContexts.INSTANCE.dialogBuilder(host)
                .setTitle(title)
                .setItems(new String[]{host.getString(item.isHidden() ? StringRes.showLabel : StringRes.hiddenLabel)},
                        (dialog, which) -> onToggleClicked(item, canCompact, host, activityHost, layout, dialog, which));
        builder.setNegativeButton(StringRes.cancel, null).show();
        return UnitValue.INSTANCE;
    }

    public static void onToggleClicked(TitleGroup item, boolean canCompact, HostActivity host, ActivityHost activityHost, LinearLayout layout, DialogInterface dialog, int which) {
        // Hiding the last visible row is refused with a message, while showing a hidden row is
        // never blocked. The title row's state is written to the section through setHidden rather
        // than into the item list. The layout is then rebuilt so labels and handlers pick up the
        // new state.
        if (!item.isHidden() && !canCompact) {
            instance.showInfoDialog(host);
        } else {
            activityHost.setHidden(!item.isHidden());
            populateLayout(layout, activityHost, host);
        }
    }

    /**
     * Opens the slot menu for the row at index. When a dialog chain produces an edited item, it
     * replaces the entry at index in items, which is the list captured when the rows were built.
     */
    public static UnitValue editListItem(HostActivity host, String title, TitleGroup item, boolean allowText, boolean canHide, List items, int index, ActivityHost activityHost, LinearLayout layout) {
        instance.showActionMenu(host, title, item, allowText, canHide,
                (ResultCallback) result -> replaceListItem(items, index, activityHost, layout, host, (TitleGroup) result));
        return UnitValue.INSTANCE;
    }

    public static UnitValue replaceListItem(List items, int index, ActivityHost activityHost, LinearLayout layout, HostActivity host, TitleGroup updated) {
        List mutable = ListUtils.toMutableList(items);
        // index was fixed when the row was built; set throws IndexOutOfBoundsException if it falls
        // outside the list.
        mutable.set(index, updated);
        updateItems(activityHost, layout, host, mutable);
        return UnitValue.INSTANCE;
    }

    public static final void updateItems(ActivityHost activityHost, LinearLayout layout, HostActivity host, List newItems) {
        // Storing must come first because populateLayout reads the items back from activityHost,
        // not from newItems.
        activityHost.setItems(newItems);
        populateLayout(layout, activityHost, host);
    }

    public static final void populateLayout(LinearLayout layout, ActivityHost activityHost, HostActivity host) {
        // Rebuilds from scratch, so every handler captures fresh items, indices and the
        // canEditExisting flag.
        layout.removeAllViews();
        ActivityHost.Section section = activityHost.getSection();
        List items = section.getItems();
        String appLabel = host.getString(StringRes.titleRowLabel);
        // The title row is a default TitleGroup whose hidden flag comes from section.isCompact().
        // Mask 15 (binary 01111) keeps the first four arguments, so only the fifth is applied.
        TitleGroup first = TitleGroup.copy$default(TitleGroup.Companion.createDefault(), null, null, null, null,
                section.isCompact(), 15, null);

        // the title row is counted together with the list rows
        int visibleCount = 0;
        for (Object it : ListUtils.plus(AspectTable.listOf(first), items)) {
            if (!((TitleGroup) it).isHidden()) visibleCount++;
        }
        // True when at least two rows are visible. For example, a visible title row plus one
        // visible item gives 2, so either may be hidden. A hidden title row plus one visible item
        // gives 1, and trying to hide that item shows the info dialog instead.
        boolean canEditExisting = visibleCount > 1;

        View appHeader = SettingsRows.INSTANCE.createNavigationRow(host, appLabel,
                instance.describeItem(host, first),
                () -> showItemActions(host, appLabel, first, canEditExisting, activityHost, layout));
        layout.addView(appHeader, SettingsRows.INSTANCE.createFullWidthParams());

        int index = 0;
        for (Object element : items) {
            // After the increment, index runs one ahead of i, so numbered labels are 1-based: the
            // first item (i = 0) is labelled with 1.
            int i = index++;
            TitleGroup item = (TitleGroup) element;
            View sep = SettingsRows.INSTANCE.createDivider(host);
            layout.addView(sep);

            // Rows from the fifth on (i >= 4) share the extra label. They are the only list rows
            // whose pickers offer custom text, since isExtra is passed as allowText.
            boolean isExtra = i >= 4;
            String label = isExtra
                    ? host.getString(StringRes.extraRowLabel)
                    : host.getString(StringRes.numberedRowLabel, index);
            View row = SettingsRows.INSTANCE.createNavigationRow(host, label,
                    instance.describeItem(host, item),
                    () -> editListItem(host, label, item, isExtra, canEditExisting, items, i, activityHost, layout));
            layout.addView(row, SettingsRows.INSTANCE.createFullWidthParams());
        }
    }

    /**
     * Hidden items show just the hidden label. Otherwise the big and small slots are each resolved
     * through resolveLabel and formatted into the summary string.
     */
    public final String describeItem(Context context, TitleGroup item) {
        if (item.isHidden()) {
            String hiddenLabel = context.getString(StringRes.hiddenLabel);
            return hiddenLabel;
        }
        String big = resolveLabel(context, item.getBig(), item.getText());
        String small = resolveLabel(context, item.getSmall(), item.getSmallText());
        String summary = context.getString(StringRes.summaryFormat, big, small);
        return summary;
    }

    public final void showActionMenu(HostActivity host, String title, TitleGroup currentItem, boolean allowText, boolean canHide, ResultCallback callback) {
        // Entry order here fixes the label order below and the which index that runSelectedAction
        // looks up. The big slot entry opens showSecondaryOptions and the small slot entry opens
        // showPrimaryOptions.
        List items = CollectionUtils2.listOf(new Pair[]{
                BitmapPairFactory.pairOf(host.getString(StringRes.bigSlotLabel),
                        (Action) () -> showSecondaryOptions(host, currentItem, allowText, callback)),
                BitmapPairFactory.pairOf(host.getString(StringRes.smallSlotLabel),
                        (Action) () -> showPrimaryOptions(host, currentItem, allowText, callback)),
                BitmapPairFactory.pairOf(host.getString(currentItem.isHidden() ? StringRes.showLabel : StringRes.hiddenLabel),
                        (Action) () -> applyToggle(currentItem, canHide, host, callback))
        });

        AlertDialog.Builder builder = ThemeContexts.INSTANCE.dialogBuilder(host).setTitle(title);
        Collection labels = new ArrayList(CollectionSizes.collectionSizeOrDefault(items, 10));
        for (Object element : items) {
            labels.add((String) ((Pair) element).getFirst());
        }
        builder.setItems((CharSequence[]) labels.toArray(new String[0]),
                (dialog, which) -> runSelectedAction(items, dialog, which));
        builder.setNegativeButton(StringRes.cancel, null).show();
    }

    /**
     * which is the tapped position in the labels array. It matches items because the labels were
     * built from items in the same order.
     */
    public static void runSelectedAction(List items, DialogInterface dialog, int which) {
        ((Action) ((Pair) items.get(which)).getSecond()).invoke();
    }

    /**
     * Same guard as onToggleClicked, but the toggled copy goes to callback rather than to the
     * section, so for list rows it lands in the list through replaceListItem.
     */
    public static UnitValue applyToggle(TitleGroup item, boolean canCompact, HostActivity host, ResultCallback callback) {
        if (!item.isHidden() && !canCompact) {
            instance.showInfoDialog(host);
        } else {
            // mask bits mark the arguments that keep their current value
            callback.invoke(TitleGroup.copy$default(item, null, null, null, null, !item.isHidden(), 15, null));
        }
        return UnitValue.INSTANCE;
    }

    /**
     * Edits the small slot. Passing true as allowed adds the none option and titles the picker
     * with the small slot label.
     */
    public static UnitValue showPrimaryOptions(HostActivity host, TitleGroup item, boolean allowText, ResultCallback callback) {
        instance.showSourcePicker(host, item.getSmall(), true, allowText,
                (ResultCallback) choice -> applyChoice(host, item, callback, (String) choice));
        return UnitValue.INSTANCE;
    }

    public static UnitValue applyChoice(HostActivity host, TitleGroup item, ResultCallback callback, String choice) {
        // Choosing text defers the result until the text dialog confirms, and cancelling that
        // dialog leaves the item unchanged. Any other key is applied with mask 29 (binary 11101),
        // which keeps every argument except the second, the new small choice. The false passed for
        // hidden is therefore ignored.
        if (Util.areEqual(choice, "text")) {
            instance.showTextInputDialog(host, item.getSmallText(),
                    (ResultCallback) text -> saveTextValue(callback, item, choice, (String) text));
        } else {
            callback.invoke(TitleGroup.copy$default(item, null, choice, null, null, false, 29, null));
        }
        return UnitValue.INSTANCE;
    }

    /**
     * Edits the big slot. Passing false as allowed leaves out the none option, so the big slot
     * always gets a catalog key or text.
     */
    public static UnitValue showSecondaryOptions(HostActivity host, TitleGroup item, boolean allowText, ResultCallback callback) {
        instance.showSourcePicker(host, item.getBig(), false, allowText,
                (ResultCallback) choice -> applySecondaryChoice(host, item, callback, (String) choice));
        return UnitValue.INSTANCE;
    }

    public static UnitValue applySecondaryChoice(HostActivity host, TitleGroup item, ResultCallback callback, String choice) {
        if (Util.areEqual(choice, "text")) {
            instance.showTextInputDialog(host, item.getText(),
                    (ResultCallback) text -> saveSecondaryText(callback, item, choice, (String) text));
        } else {
            // Mask 30 (binary 11110) applies only the first argument, the new big choice.
            callback.invoke(TitleGroup.copy$default(item, choice, null, null, null, false, 30, null));
        }
        return UnitValue.INSTANCE;
    }

    public static UnitValue saveSecondaryText(ResultCallback callback, TitleGroup item, String choice, String text) {
        // Mask 26 (binary 11010) applies the first and third arguments, storing the text choice
        // together with the entered text for the big slot.
        callback.invoke(TitleGroup.copy$default(item, choice, null, text, null, false, 26, null));
        return UnitValue.INSTANCE;
    }

    public static UnitValue saveTextValue(ResultCallback callback, TitleGroup item, String choice, String text) {
        // Mask 21 (binary 10101) applies the second and fourth arguments, the small slot's choice
        // and its text.
        callback.invoke(TitleGroup.copy$default(item, null, choice, null, text, false, 21, null));
        return UnitValue.INSTANCE;
    }

    public static final String resolveLabel(Context context, String choice, String text) {
        // Custom text is shown only when the choice is text and the text is non-empty. With choice
        // text and empty text, it falls back to the catalog label for the text key itself.
        return Util.areEqual(choice, "text") && !android.text.TextUtils.isEmpty(text)
                ? text : context.getString(WidgetCatalog.INSTANCE.toWidgetType(choice));
    }

    /**
     * Explains why hiding was refused; reached from both toggle paths when only one row would
     * remain visible.
     */
    public final void showInfoDialog(HostActivity host) {
        ThemeContexts.INSTANCE.dialogBuilder(host)
                .setMessage(StringRes.hideNotAllowedMessage)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Builds the whole panel. The list layout is filled once here and refilled by populateLayout
     * after each edit. It sits in a card followed by the hint text.
     */
    public final SettingsRows.SettingsSection buildPanel(HostActivity host, ActivityHost activityHost) {
        LinearLayout layout = new LinearLayout(host);
        layout.setOrientation(LinearLayout.VERTICAL);
        populateLayout(layout, activityHost, host);

        SettingsRows rows = SettingsRows.INSTANCE;
        ViewGroup card = rows.createCard(host);
        card.addView(layout);

        String hint = host.getString(StringRes.panelHint);
        View[] views = {card, rows.createSubtitleText(host, hint)};

        String title = host.getString(StringRes.panelTitle);
        LinearLayout column = rows.createColumn(host, views);
        SettingsRows.SettingsSection section = new SettingsRows.SettingsSection(title, column, null, null, 12, null);
        return section;
    }

    public final void showSourcePicker(HostActivity host, String currentChoice, boolean allowed, boolean allowText, ResultCallback callback) {
        // Options are ordered as none (small slot only), then text (extra rows only), then every
        // catalog key across all groups. Title and text are filtered out of the catalog keys,
        // which keeps text from appearing twice.
        List base = allowed ? AspectTable.listOf("none") : CollectionUtils2.emptyList();
        List extra = allowText ? AspectTable.listOf("text") : CollectionUtils2.emptyList();
        List options = ListUtils.plus(base, extra);

        Iterable groups = WidgetCatalog.INSTANCE.getGroups();
        ArrayList flat = new ArrayList();
        for (Object element : groups) {
            CollectionOps.addAll(flat, (Iterable) ((Pair) element).getSecond());
        }

        Collection filtered = new ArrayList();
        for (Object element : flat) {
            String key = (String) element;
            if (!Util.areEqual(key, "title") && !Util.areEqual(key, "text")) {
                filtered.add(element);
            }
        }

        List available = ListUtils.plus(options, filtered);
        AlertDialog.Builder builder = ThemeContexts.INSTANCE.dialogBuilder(host)
                .setTitle(allowed ? StringRes.smallSlotLabel : StringRes.bigSlotLabel);

        Collection labels = new ArrayList(CollectionSizes.collectionSizeOrDefault(available, 10));
        for (Object element : available) {
            labels.add(host.getString(WidgetCatalog.INSTANCE.toWidgetType((String) element)));
        }

        // indexOf returns -1 when the current choice is not offered, and the dialog then starts
        // with nothing checked.
        builder.setSingleChoiceItems((CharSequence[]) labels.toArray(new String[0]),
                available.indexOf(currentChoice),
                (dialog, which) -> onChoicePicked(available, host, callback, dialog, which));
        builder.setNegativeButton(StringRes.cancel, null).show();
    }

    public static void onChoicePicked(List available, HostActivity host, ResultCallback callback, DialogInterface dialog, int which) {
        // Single-choice taps do not close the dialog on their own, so it is dismissed here.
        dialog.dismiss();
        String choice = (String) available.get(which);
        // For calendar, READ_CALENDAR is requested with code 0 if it is not granted. The choice is
        // still passed on at once, without waiting for the permission result.
        if (Util.areEqual(choice, "calendar")
                && host.checkSelfPermission(android.Manifest.permission.READ_CALENDAR)
                != PackageManager.PERMISSION_GRANTED) {
            host.requestPermissions(new String[]{android.Manifest.permission.READ_CALENDAR}, 0);
        }
        callback.invoke(choice);
    }

    public final void showTextInputDialog(HostActivity host, String currentText, ResultCallback callback) {
        ThemeContexts themeContexts = ThemeContexts.INSTANCE;
        // The EditText is built on a themed context so it matches the dialog's styling.
        EditText input = new EditText(ThemeContexts.themed$default(themeContexts, host, false, 2, null));
        input.setText(currentText);
        input.setSingleLine(true);
        input.setHint(host.getString(StringRes.maxLengthHint, 16));
        // The length filter stops input at 16 characters, the same number shown in the hint.
        input.setFilters(new InputFilter.LengthFilter[]{new InputFilter.LengthFilter(16)});

        AlertDialog.Builder builder = themeContexts.dialogBuilder(host).setTitle(StringRes.customTextTitle);
        View container = new LinearLayout(host);
        int pad = SettingsRows.INSTANCE.dp(host, 20);
        ((LinearLayout) container).setPadding(pad, 0, pad, 0);
        ((LinearLayout) container).addView(input, SettingsRows.INSTANCE.createFullWidthParams());
        builder.setView(container);
        builder.setPositiveButton(android.R.string.ok,
                (dialog, which) -> onTextConfirmed(callback, input, dialog, which));
        builder.setNegativeButton(StringRes.cancel, null).show();
    }

    public static void onTextConfirmed(ResultCallback callback, EditText input, DialogInterface dialog, int which) {
        // Only the OK button delivers text, and the entered text passes through normalizeText
        // before reaching the callback.
        callback.invoke(TitleGroup.Companion.normalizeText(input.getText().toString()));
    }
}
