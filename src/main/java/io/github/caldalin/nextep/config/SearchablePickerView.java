/*
 * Builds a searchable list of toggleable items grouped into sections, with a search box, a
 * selected-count line, a select-all/deselect-all action and a single-choice variant that marks one
 * row with a check badge. The constructor creates the header and body views once. setItems
 * rebuilds a row per item and queues background building of search keys, which come back to the UI
 * thread and replace each row's match key. Every query change, key arrival or item change goes
 * through refreshVisibility, which shows or hides rows, dividers and hints and then recomputes the
 * summary. Selection changes are only reported through selectionCallback; the selectedKeys set
 * changes only when setSelectedKeys is called.
 */
package io.github.caldalin.nextep.config;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.github.caldalin.nextep.systemui.BadgeDrawable;
import unnamed.BitmapPairFactory;
import unnamed.ButtonFactory;
import unnamed.CollectionSizes;
import unnamed.CollectionUtils;
import unnamed.CollectionUtils2;
import unnamed.DrawableLoader;
import unnamed.Equality;
import unnamed.AspectTable;
import unnamed.HostActivity;
import unnamed.IconRes;
import unnamed.ListUtils;
import unnamed.MapUtils;
import unnamed.MathUtils;
import unnamed.Pair;
import unnamed.PopupWidgets;
import unnamed.ResultCallback;
import unnamed.SetFactory;
import unnamed.StringRes;
import unnamed.SwitchControl;
import unnamed.ThemeColors;
import unnamed.Token;
import unnamed.UnitValue;

public final class SearchablePickerView {
    public static final Companion Companion = new Companion(null);
    // Search keys are built off the UI thread on a single daemon thread
    public static final ExecutorService executor = Executors.newSingleThreadExecutor(SearchablePickerView::createSearchThread);
    /**
     * Optional; when set, refreshVisibility passes it the per-section counts from
     * countSelectedPerSection.
     */
    public ResultCallback countListener;
    /**
     * Single-choice only: the key last reported as chosen, used by setLastKey to send the previous
     * key as false.
     */
    public String lastKey;
    /**
     * Raised while syncCheckedStates sets switches, so onSwitchChanged does not echo programmatic
     * changes back to selectionCallback.
     */
    public boolean suppressCallbacks;
    public final HostActivity activity;
    /**
     * Parallel to sectionContainers and emptyHints: index i of each list belongs to the same
     * section.
     */
    public final List sections;
    public final boolean singleChoice;
    public final boolean compact;
    public final ResultCallback selectionCallback;
    public final EditText searchField;
    public final TextView countText;
    public final TextView actionView;
    /**
     * One vertical LinearLayout per section. Item section numbers beyond the last index are
     * clamped into the last container.
     */
    public final List sectionContainers;
    /**
     * Holds null for sections whose emptyHint is null, so the list keeps one slot per section.
     */
    public final List emptyHints;
    /**
     * Exists only in single-choice mode; otherwise null and all its null checks skip it.
     */
    public final TextView emptyView;
    /**
     * Replaced wholesale by setItems, never edited in place; applySearchKeys relies on this
     * reference identity to discard stale results.
     */
    public List rows;
    public Set selectedKeys;
    public boolean enabled;
    /**
     * Called after each text change with the current query; the default does nothing.
     */
    public ResultCallback searchListener;
    public final View headerLayout;
    public final View bodyLayout;

    public static final class Companion {
        public Companion() {}

        public Companion(Token marker) {
            this();
        }
    }

    public SearchablePickerView(HostActivity activity, List sections, boolean singleChoice, boolean compact, ResultCallback selectionCallback) {
        this.activity = activity;
        this.sections = sections;
        this.singleChoice = singleChoice;
        this.compact = compact;
        this.selectionCallback = selectionCallback;
        EditText editText = new EditText(activity);
        editText.setHint(activity.getString(StringRes.searchHint));
        editText.setSingleLine(true);
        // 3 is EditorInfo.IME_ACTION_SEARCH, so the keyboard shows a search action.
        editText.setImeOptions(3);
        editText.setTextSize(compact ? 14.0f : 15.0f);
        editText.setTextColor(ThemeColors.INSTANCE.getDividerColor(activity));
        editText.setHintTextColor(ThemeColors.INSTANCE.getIconColor(activity));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(compact ? ThemeColors.INSTANCE.getSwitchTrackColor(activity) : ThemeColors.INSTANCE.getTextColorHint(activity));
        bg.setCornerRadius(toDp(20));
        editText.setBackground(bg);
        int iconSize = toDp(compact ? 16 : 20);
        Drawable iconDrawable = DrawableLoader.load(activity, IconRes.searchIcon);
        if (iconDrawable != null) {
            // mutate gives this drawable its own state, so the tint below does not change other
            // uses of the same icon resource.
            iconDrawable = iconDrawable.mutate();
        }
        if (iconDrawable != null) {
            iconDrawable.setTint(ThemeColors.INSTANCE.getIconColor(activity));
            iconDrawable.setBounds(0, 0, iconSize, iconSize);
        } else {
            iconDrawable = null;
        }
        editText.setCompoundDrawablesRelative(iconDrawable, null, null, null);
        editText.setCompoundDrawablePadding(toDp(8));
        editText.setPadding(toDp(14), 0, toDp(14), 0);
        editText.setMinHeight(toDp(40));
        this.searchField = editText;
        TextView textView = SettingsRows.INSTANCE.createSubtitleText(activity, "");
        this.countText = textView;
        // Compact mode uses a plain, centered text action whose colour follows its enabled state;
        // otherwise a styled button is used. Both publish the selection when clicked.
        if (compact) {
            TextView textView2 = new TextView(activity);
            textView2.setTextSize(13.0f);
            textView2.setGravity(17);
            textView2.setMinimumWidth(toDp(40));
            textView2.setMinimumHeight(toDp(40));
            textView2.setPadding(toDp(8), 0, toDp(8), 0);
            // The first matching state wins: the highlight colour when enabled, the icon colour
            // for any other state.
            textView2.setTextColor(new ColorStateList(new int[][]{new int[]{android.R.attr.state_enabled}, new int[0]}, new int[]{ThemeColors.INSTANCE.getHighlightColor(activity), ThemeColors.INSTANCE.getIconColor(activity)}));
            textView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SearchablePickerView.onCompactActionClick(SearchablePickerView.this, view);
                }
            });
            textView = textView2;
        } else {
            TextView button = ButtonFactory.INSTANCE.createStyledButton(activity);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SearchablePickerView.onActionClick(SearchablePickerView.this, view);
                }
            });
            textView = button;
        }
        this.actionView = textView;
        // One container per section, created before the loop below reads them by index.
        List containers = new ArrayList<>(CollectionSizes.collectionSizeOrDefault(this.sections, 10));
        for (Section section : (List<Section>) this.sections) {
            LinearLayout container = new LinearLayout(this.activity);
            container.setOrientation(1);
            containers.add(container);
        }
        this.sectionContainers = containers;
        List hints = new ArrayList<>(CollectionSizes.collectionSizeOrDefault(this.sections, 10));
        for (Section section : (List<Section>) this.sections) {
            String hint = section.getEmptyHint();
            TextView hintView;
            if (hint != null) {
                hintView = SettingsRows.INSTANCE.createSubtitleText(this.activity, hint);
                hintView.setPadding(0, 0, 0, SettingsRows.INSTANCE.dp(this.activity, 8));
            } else {
                hintView = null;
            }
            hints.add(hintView);
        }
        this.emptyHints = hints;
        TextView noResultsView;
        // The no-results message is only built for single-choice pickers; it starts GONE (8) and
        // refreshVisibility decides when to show it.
        if (!this.singleChoice) {
            noResultsView = null;
        } else {
            noResultsView = new TextView(this.activity);
            noResultsView.setText(this.activity.getString(StringRes.noResults));
            noResultsView.setTextSize(14.0f);
            noResultsView.setTextColor(ThemeColors.INSTANCE.getIconColor(this.activity));
            noResultsView.setGravity(17);
            noResultsView.setPadding(0, SettingsRows.INSTANCE.dp(this.activity, 36), 0, SettingsRows.INSTANCE.dp(this.activity, 36));
            noResultsView.setVisibility(8);
        }
        this.emptyView = noResultsView;
        this.rows = CollectionUtils2.emptyList();
        this.selectedKeys = SetFactory.emptySet();
        this.enabled = true;
        this.searchListener = new ResultCallback() {
            @Override
            public Object invoke(Object query) {
                return SearchablePickerView.ignoreQuery((String) query);
            }
        };
        LinearLayout headerContainer = new LinearLayout(this.activity);
        headerContainer.setOrientation(1);
        // In compact mode the search field, count and action are not placed in the header; they
        // remain reachable through getSearchField and getActionView.
        if (!this.compact) {
            headerContainer.addView(this.searchField, SettingsRows.INSTANCE.createFullWidthParams());
            LinearLayout selectAllRow = new LinearLayout(this.activity);
            selectAllRow.setOrientation(0);
            selectAllRow.setGravity(16);
            selectAllRow.addView(this.countText, new LinearLayout.LayoutParams(0, -2, 1.0f));
            selectAllRow.addView(this.actionView);
            LinearLayout.LayoutParams rowLp = SettingsRows.INSTANCE.createFullWidthParams();
            rowLp.topMargin = SettingsRows.INSTANCE.dp(this.activity, 4);
            headerContainer.addView(selectAllRow, rowLp);
        }
        this.headerLayout = headerContainer;
        LinearLayout scrollContent = new LinearLayout(this.activity);
        scrollContent.setOrientation(1);
        // The body gets titles, notes, hints and section containers only in non-compact mode;
        // compact callers reach the containers through getSectionContainer.
        if (!this.compact) {
            int index = 0;
            for (Object item : this.sections) {
                int nextIndex = index + 1;
                if (index < 0) {
                    CollectionUtils2.throwIndexOverflow();
                }
                Section section = (Section) item;
                String title = section.getTitle();
                if (title != null) {
                    TextView titleView = SettingsRows.INSTANCE.createHeaderText(this.activity, title);
                    LinearLayout.LayoutParams titleLp = SettingsRows.INSTANCE.createFullWidthParams();
                    // Only titles after the first section get a top margin, so the list does not
                    // start with a gap.
                    if (index > 0) {
                        titleLp.topMargin = SettingsRows.INSTANCE.dp(this.activity, 16);
                    }
                    scrollContent.addView(titleView, titleLp);
                }
                String note = section.getNote();
                if (note != null) {
                    TextView description = SettingsRows.INSTANCE.createSubtitleText(this.activity, note);
                    LinearLayout.LayoutParams descriptionLp = SettingsRows.INSTANCE.createFullWidthParams();
                    descriptionLp.bottomMargin = SettingsRows.INSTANCE.dp(this.activity, 8);
                    scrollContent.addView(description, descriptionLp);
                }
                TextView emptyHint = (TextView) this.emptyHints.get(index);
                if (emptyHint != null) {
                    scrollContent.addView(emptyHint, SettingsRows.INSTANCE.createFullWidthParams());
                }
                scrollContent.addView((View) this.sectionContainers.get(index), SettingsRows.INSTANCE.createFullWidthParams());
                index = nextIndex;
            }
        }
        TextView noResults = this.emptyView;
        if (noResults != null) {
            scrollContent.addView(noResults, SettingsRows.INSTANCE.createFullWidthParams());
        }
        this.bodyLayout = scrollContent;
        this.searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Rows are filtered first, so the search listener sees the query after visibility
                // already reflects it.
                SearchablePickerView.onQueryChanged(SearchablePickerView.this);
                SearchablePickerView.this.getSearchListener().invoke(SearchablePickerView.this.getQueryText());
            }
        });
        // Single-choice mode hides the count and the select-all action, since selecting everything
        // does not apply, and restyles the search field with a smaller 16 dp icon.
        if (this.singleChoice) {
            this.countText.setVisibility(8);
            this.actionView.setVisibility(8);
            this.searchField.setTextSize(14.0f);
            GradientDrawable bg2 = new GradientDrawable();
            bg2.setColor(ThemeColors.INSTANCE.getSwitchTrackColor(this.activity));
            bg2.setCornerRadius(SettingsRows.INSTANCE.dp(this.activity, 20));
            this.searchField.setBackground(bg2);
            Drawable iconDrawable2 = DrawableLoader.load(this.activity, IconRes.searchIcon);
            if (iconDrawable2 != null) {
                iconDrawable2 = iconDrawable2.mutate();
            }
            if (iconDrawable2 != null) {
                iconDrawable2.setTint(ThemeColors.INSTANCE.getIconColor(this.activity));
                iconDrawable2.setBounds(0, 0, SettingsRows.INSTANCE.dp(this.activity, 16), SettingsRows.INSTANCE.dp(this.activity, 16));
            } else {
                iconDrawable2 = null;
            }
            this.searchField.setCompoundDrawablesRelative(iconDrawable2, null, null, null);
        }
        // Sets the initial count and action label while rows is still empty: a count of 0 and a
        // disabled action.
        updateSummary();
    }

    /**
     * Every argument flagged in mask is replaced before delegating. A mask of 2 builds one Section
     * with mask 7, so title, note and emptyHint are all null.
     */
    public SearchablePickerView(HostActivity activity, List sections, boolean singleChoice, boolean compact, ResultCallback selectionCallback, int mask, Token marker) {
        // Bits in mask mark arguments left at their defaults: 2 gives one untitled section, 4 and 8
        // turn the two flags off.
        this(activity, (mask & 2) != 0 ? AspectTable.listOf(new Section(null, null, null, 7, null)) : sections, (mask & 4) != 0 ? false : singleChoice, (mask & 8) != 0 ? false : compact, selectionCallback);
    }

    public static void onCompactActionClick(SearchablePickerView picker, View view) {
        picker.publishSelection();
    }

    /**
     * The thread is marked daemon so pending key builds do not keep the VM alive.
     */
    public static Thread createSearchThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "Panes-AppSearch");
        thread.setDaemon(true);
        return thread;
    }

    public static UnitValue ignoreQuery(String query) {
        return UnitValue.INSTANCE;
    }

    // Applies the keys built in the background, unless the rows were replaced meanwhile
    public static void applySearchKeys(SearchablePickerView picker, List rowSnapshot, List keys) {
        if (picker.rows == rowSnapshot && !picker.activity.isDestroyed()) {
            for (Pair pair : (List<Pair>) ListUtils.zip(rowSnapshot, keys)) {
                ((ItemRow) pair.getFirst()).setSelectionState((PinyinKeyMaker.Key) pair.getSecond());
            }
            // New keys can change which rows match the current query, so visibility is recomputed
            // right away.
            picker.refreshVisibility();
        }
    }

    public static void onActionClick(SearchablePickerView picker, View view) {
        picker.publishSelection();
    }

    public static final void onQueryChanged(SearchablePickerView picker) {
        picker.refreshVisibility();
    }

    /**
     * Single choice: a click on an enabled picker reports the row's key as chosen, and a click on
     * a disabled picker does nothing. Multi choice: the click is forwarded to the row's switch
     * only when the switch is enabled, and the switch's own listener then reports the change.
     */
    public static void onRowClick(SearchablePickerView picker, PickerItem item, SwitchControl switchView, View view) {
        if (picker.singleChoice) {
            if (picker.enabled) {
                picker.setLastKey(item.getKey());
                return;
            }
        } else if (switchView.isEnabled()) {
            switchView.performClick();
        }
    }

    public static void onSwitchChanged(SearchablePickerView picker, PickerItem item, CompoundButton button, boolean checked) {
        if (!picker.suppressCallbacks) {
            // Reports only this one item, for example {"k": true}. selectedKeys is not touched
            // here.
            picker.selectionCallback.invoke(CollectionUtils.mapOf(BitmapPairFactory.pairOf(item.getKey(), checked)));
        }
    }

    /**
     * Runs on the executor thread and only reads the row snapshot. The keys list keeps row order
     * so applySearchKeys can zip it back onto the rows.
     */
    public static void buildSearchKeys(List rowSnapshot, SearchablePickerView picker) {
        List keys = new ArrayList<>(CollectionSizes.collectionSizeOrDefault(rowSnapshot, 10));
        for (ItemRow row : (List<ItemRow>) rowSnapshot) {
            keys.add(PinyinKeyMaker.INSTANCE.buildKey(row.getItem().getLabel()));
        }
        picker.activity.runOnUiThread(() -> applySearchKeys(picker, rowSnapshot, keys));
    }

    /**
     * Counts rows whose container is VISIBLE (0), grouped by section. A section number past the
     * last container is counted there: with 3 containers, a row of section 5 adds to counts[2].
     */
    public final int[] countSelectedPerSection() {
        int[] counts = new int[this.sectionContainers.size()];
        for (ItemRow row : (List<ItemRow>) this.rows) {
            if (row.getRowContainer().getVisibility() == 0) {
                counts[MathUtils.coerceAtMost(row.getItem().getSection(), CollectionUtils2.getLastIndex(this.sectionContainers))]++;
            }
        }
        return counts;
    }

    public final View getHeaderLayout() {
        return this.headerLayout;
    }

    public final View getActionView() {
        return this.actionView;
    }

    public final View getSearchField() {
        return this.searchField;
    }

    /**
     * Enables or disables every row switch. updateSummary runs afterwards because the action's
     * enabled state also depends on this flag.
     */
    public final void setEnabled(boolean value) {
        this.enabled = value;
        for (ItemRow row : (List<ItemRow>) this.rows) {
            row.getCheckBox().setEnabled(value);
        }
        updateSummary();
    }

    /**
     * Clamps only from above: with 2 containers, index 7 returns container 1.
     */
    public final View getSectionContainer(int index) {
        List containers = this.sectionContainers;
        return (View) containers.get(MathUtils.coerceAtMost(index, CollectionUtils2.getLastIndex(containers)));
    }

    public final ResultCallback getSearchListener() {
        return this.searchListener;
    }

    /**
     * Switch listeners would report each setChecked call as a user change, so they are muted for
     * the whole loop. Badge views exist only on single-choice rows and show for selected keys.
     */
    public final void syncCheckedStates() {
        this.suppressCallbacks = true;
        for (ItemRow row : (List<ItemRow>) this.rows) {
            row.getCheckBox().setChecked(this.selectedKeys.contains(row.getItem().getKey()));
            View view = row.getBadgeView();
            if (view != null) {
                view.setVisibility(this.selectedKeys.contains(row.getItem().getKey()) ? 0 : 8);
            }
        }
        this.suppressCallbacks = false;
    }

    /**
     * Builds the change map from the keys of currently visible rows and the current selection, and
     * skips the callback when the map is empty.
     */
    public final void publishSelection() {
        Map flags = PinyinKeyMaker.INSTANCE.buildFlagMap(getSelectedKeys(), this.selectedKeys);
        if (!flags.isEmpty()) {
            this.selectionCallback.invoke(flags);
        }
    }

    public final int toDp(int value) {
        return SettingsRows.INSTANCE.dp(this.activity, value);
    }

    public final void setCountListener(ResultCallback listener) {
        this.countListener = listener;
    }

    public final ResultCallback getCountListener() {
        return this.countListener;
    }

    /**
     * In single-choice mode only the first key in the set's iteration order is kept, and it also
     * becomes lastKey. Switches, badges and the summary are then brought in line with the new set.
     */
    public final void setSelectedKeys(Set keys) {
        if (this.singleChoice) {
            keys = ListUtils.toSet(ListUtils.take(keys, 1));
        }
        this.selectedKeys = keys;
        if (this.singleChoice) {
            this.lastKey = (String) ListUtils.first(keys);
        }
        syncCheckedStates();
        updateSummary();
    }

    /**
     * Example: lastKey "a", click on "b" sends {a: false, b: true}. A click on "a" again, or the
     * first click when lastKey is null, sends only {key: true}.
     */
    public final void setLastKey(String key) {
        String prev = this.lastKey;
        this.lastKey = key;
        if (prev != null && !Equality.areEqual(prev, key)) {
            this.selectionCallback.invoke(MapUtils.mapOf(BitmapPairFactory.pairOf(prev, Boolean.FALSE), BitmapPairFactory.pairOf(key, Boolean.TRUE)));
        } else {
            this.selectionCallback.invoke(CollectionUtils.mapOf(BitmapPairFactory.pairOf(key, Boolean.TRUE)));
        }
    }

    /**
     * The count includes selected keys of all rows, hidden by the query or not, but ignores keys
     * with no row. Example: rows a, b, c with selected {a, x} gives 1.
     */
    public final void updateSummary() {
        Set allKeys = new HashSet<>();
        for (ItemRow row : (List<ItemRow>) this.rows) {
            allKeys.add(row.getItem().getKey());
        }
        TextView textView = this.countText;
        Context context = this.activity;
        int string = StringRes.selectedCount;
        int selectedInScope = 0;
        for (Object key : this.selectedKeys) {
            // The count only grows by one at a time, so a negative value can only mean int
            // overflow.
            if (allKeys.contains((String) key) && ++selectedInScope < 0) {
                CollectionUtils2.throwCountOverflow();
            }
        }
        textView.setText(context.getString(string, Integer.valueOf(selectedInScope)));
        // Example: query hides c and selected is {a}. The visible keys [a, b] are not all
        // selected, so the label reads select all.
        List visibleKeys = getSelectedKeys();
        boolean allSelectedInScope = true;
        for (Object key : visibleKeys) {
            if (!this.selectedKeys.contains((String) key)) {
                allSelectedInScope = false;
                break;
            }
        }
        // With no visible rows, allSelectedInScope stays true, but the label still falls back to
        // select all and the action is disabled below.
        int string2 = !visibleKeys.isEmpty() && allSelectedInScope ? StringRes.deselectAll : StringRes.selectAll;
        this.actionView.setText(this.activity.getString(string2));
        this.actionView.setEnabled(this.enabled && !visibleKeys.isEmpty());
    }

    /**
     * Returns the bare name for ordinary items. Clone items get a one-row table whose first column
     * may shrink, so a long name is cut with an ellipsis while the badge beside it stays whole.
     */
    public final View buildItemLabel(PickerItem item) {
        TextView nameText = new TextView(this.activity);
        nameText.setText(item.getLabel());
        nameText.setTextSize(16.0f);
        nameText.setTextColor(ThemeColors.INSTANCE.getDividerColor(this.activity));
        nameText.setMaxLines(1);
        nameText.setEllipsize(TextUtils.TruncateAt.END);
        if (!item.isClone()) {
            return nameText;
        }
        TableLayout container = new TableLayout(this.activity);
        container.setColumnShrinkable(0, true);
        TableRow row = new TableRow(this.activity);
        row.addView(nameText);
        TextView badge = new TextView(this.activity);
        badge.setText(this.activity.getString(StringRes.cloneBadge));
        badge.setTextSize(11.0f);
        badge.setTextColor(ThemeColors.INSTANCE.getHighlightColor(this.activity));
        GradientDrawable bg = new GradientDrawable();
        // Highlight colour at low alpha
        bg.setColor(ThemeColors.INSTANCE.getHighlightColor(this.activity) & 0xffffff | 0x1f000000);
        bg.setCornerRadius(SettingsRows.INSTANCE.dp(this.activity, 4));
        badge.setBackground(bg);
        badge.setPadding(SettingsRows.INSTANCE.dp(this.activity, 4), SettingsRows.INSTANCE.dp(this.activity, 1), SettingsRows.INSTANCE.dp(this.activity, 4), SettingsRows.INSTANCE.dp(this.activity, 1));
        TableRow.LayoutParams badgeLp = new TableRow.LayoutParams(-2, -2);
        badgeLp.setMarginStart(SettingsRows.INSTANCE.dp(this.activity, 6));
        row.addView(badge, badgeLp);
        container.addView(row);
        return container;
    }

    /**
     * A row is visible when its current key matches the query. Before the background keys arrive,
     * that key holds only the normalized label.
     */
    public final void refreshVisibility() {
        String query = getQueryText();
        int size = this.sectionContainers.size();
        // Tracks per section whether no visible row has been seen yet, so the divider above the
        // first visible row of each section is hidden.
        boolean[] isFirst = new boolean[size];
        for (int i = 0; i < size; i++) {
            isFirst[i] = true;
        }
        for (ItemRow row : (List<ItemRow>) this.rows) {
            boolean visible = PinyinKeyMaker.INSTANCE.matches(row.getSelectionState(), query);
            row.getRowContainer().setVisibility(visible ? 0 : 8);
            // Uses the same clamping as setItems, so isFirst is indexed by the container the row
            // was actually placed in.
            int sectionIndex = MathUtils.coerceAtMost(row.getItem().getSection(), CollectionUtils2.getLastIndex(this.sectionContainers));
            // No divider above the first visible row of a section
            row.getDivider().setVisibility(visible && !isFirst[sectionIndex] ? 0 : 8);
            if (visible) {
                isFirst[sectionIndex] = false;
            }
        }
        int index = 0;
        for (Object element : this.emptyHints) {
            int nextIndex = index + 1;
            if (index < 0) {
                CollectionUtils2.throwIndexOverflow();
            }
            TextView emptyHint = (TextView) element;
            if (emptyHint != null) {
                // Shown only without a query and when the section has no items
                boolean none = query.length() == 0;
                if (none) {
                    for (ItemRow row : (List<ItemRow>) this.rows) {
                        // Compares the raw section number, so a row placed in the last container
                        // through clamping does not hide that container's hint.
                        if (row.getItem().getSection() == index) {
                            none = false;
                            break;
                        }
                    }
                }
                emptyHint.setVisibility(none ? 0 : 8);
            }
            index = nextIndex;
        }
        TextView noResults = this.emptyView;
        if (noResults != null) {
            // Shown only when rows exist and every one is hidden by the query; an empty item list
            // leaves it GONE.
            boolean noVisibleContent = false;
            if (!this.rows.isEmpty()) {
                noVisibleContent = true;
                for (ItemRow row : (List<ItemRow>) this.rows) {
                    if (row.getRowContainer().getVisibility() == 0) {
                        noVisibleContent = false;
                        break;
                    }
                }
            }
            noResults.setVisibility(noVisibleContent ? 0 : 8);
        }
        // The summary depends on which rows are visible, so it must run after the loop above.
        updateSummary();
        ResultCallback resultCallback = this.countListener;
        if (resultCallback != null) {
            resultCallback.invoke(countSelectedPerSection());
        }
    }

    /**
     * Despite the name, this returns the keys of all rows currently VISIBLE, in row order, whether
     * selected or not.
     */
    public final List getSelectedKeys() {
        List visibleRows = new ArrayList<>();
        for (ItemRow row : (List<ItemRow>) this.rows) {
            if (row.getRowContainer().getVisibility() == 0) {
                visibleRows.add(row);
            }
        }
        List keys = new ArrayList<>(CollectionSizes.collectionSizeOrDefault(visibleRows, 10));
        for (ItemRow row : (List<ItemRow>) visibleRows) {
            keys.add(row.getItem().getKey());
        }
        return keys;
    }

    public final View getBodyLayout() {
        return this.bodyLayout;
    }

    public final String getQueryText() {
        return this.searchField.getText().toString();
    }

    /**
     * Old row views are removed first; each item then gets a new row, switch and divider. rows is
     * only swapped in after every row exists.
     */
    public final void setItems(List rawItems) {
        for (LinearLayout container : (List<LinearLayout>) this.sectionContainers) {
            container.removeAllViews();
        }
        List newRows = new ArrayList<>(CollectionSizes.collectionSizeOrDefault(rawItems, 10));
        for (final PickerItem item : (List<PickerItem>) rawItems) {
            final SwitchControl switchView = PopupWidgets.INSTANCE.createSwitch(this.activity);
            switchView.setContentDescription(item.getLabel());
            // item and switchView are captured per iteration, so each listener reports its own
            // row.
            switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    SearchablePickerView.onSwitchChanged(SearchablePickerView.this, item, compoundButton, checked);
                }
            });
            View divider = new View(this.activity);
            divider.setBackgroundColor(ThemeColors.INSTANCE.getTextColorPrimary(this.activity));
            ImageView checkIcon;
            LinearLayout row;
            // Single-choice rows show a check badge, starting GONE and shown by syncCheckedStates,
            // instead of using the switch. The switch is still created and kept in ItemRow, so
            // setEnabled and syncCheckedStates work the same in both modes.
            if (this.singleChoice) {
                checkIcon = new ImageView(this.activity);
                checkIcon.setImageDrawable(new BadgeDrawable(BadgeDrawable.BadgeGlyph.CHECK, ThemeColors.INSTANCE.getHighlightColor(this.activity)));
                checkIcon.setVisibility(8);
                row = new LinearLayout(this.activity);
                row.setOrientation(0);
                row.setGravity(16);
                row.setMinimumHeight(SettingsRows.INSTANCE.dp(this.activity, 64));
                row.setPadding(SettingsRows.INSTANCE.dp(this.activity, 16), 0, SettingsRows.INSTANCE.dp(this.activity, 16), 0);
                ImageView icon = new ImageView(this.activity);
                icon.setImageDrawable(item.getIcon());
                row.addView(icon, new LinearLayout.LayoutParams(SettingsRows.INSTANCE.dp(this.activity, 40), SettingsRows.INSTANCE.dp(this.activity, 40)));
                View label = buildItemLabel(item);
                LinearLayout.LayoutParams labelLp = new LinearLayout.LayoutParams(0, -2, 1.0f);
                labelLp.setMarginStart(SettingsRows.INSTANCE.dp(this.activity, 12));
                row.addView(label, labelLp);
                row.addView(checkIcon, new LinearLayout.LayoutParams(SettingsRows.INSTANCE.dp(this.activity, 20), SettingsRows.INSTANCE.dp(this.activity, 20)));
            } else {
                if (this.compact) {
                    row = SettingsRows.INSTANCE.createIconRow(this.activity, item.getLabel(), item.getIcon(), 40, 12, 16.0f, 56);
                    row.setPadding(toDp(16), 0, toDp(16), 0);
                } else {
                    row = SettingsRows.createIconRow$default(SettingsRows.INSTANCE, this.activity, item.getLabel(), item.getIcon(), 42, 0, 0.0f, 0, 112, null);
                }
                row.addView(switchView, new LinearLayout.LayoutParams(-2, SettingsRows.INSTANCE.dp(this.activity, 48)));
                checkIcon = null;
            }
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SearchablePickerView.onRowClick(SearchablePickerView.this, item, switchView, view);
                }
            });
            // Indents the divider past the icon area. For single-choice rows this is 16 padding +
            // 40 icon + 12 label margin = 68 dp.
            int iconAreaWidth = (this.singleChoice || this.compact) ? 68 : 55;
            LinearLayout itemContainer = new LinearLayout(this.activity);
            itemContainer.setOrientation(1);
            LinearLayout.LayoutParams dividerLp = new LinearLayout.LayoutParams(-1, SettingsRows.INSTANCE.dp(this.activity, 1));
            dividerLp.setMarginStart(toDp(iconAreaWidth));
            itemContainer.addView(divider, dividerLp);
            itemContainer.addView(row, SettingsRows.INSTANCE.createFullWidthParams());
            // A section number at or past the container count goes into the last container.
            LinearLayout sectionContainer = (LinearLayout) this.sectionContainers.get(MathUtils.coerceAtMost(item.getSection(), CollectionUtils2.getLastIndex(this.sectionContainers)));
            sectionContainer.addView(itemContainer, SettingsRows.INSTANCE.createFullWidthParams());
            ItemRow itemRow = new ItemRow(item, itemContainer, divider, switchView);
            itemRow.setBadgeView(checkIcon);
            newRows.add(itemRow);
        }
        // Rows start with label-only keys, so the first refreshVisibility already filters by the
        // current query.
        this.rows = newRows;
        syncCheckedStates();
        refreshVisibility();
        // Captures this exact list. applySearchKeys compares against it to tell whether these rows
        // are still current.
        final List snapshot = this.rows;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                SearchablePickerView.buildSearchKeys(snapshot, SearchablePickerView.this);
            }
        });
    }

    /**
     * Value type for one pickable entry. key identifies it in selection maps, section picks its
     * container, and clone adds a badge next to the label.
     */
    public static final class PickerItem {
        public final String key;
        public final String label;
        public final Drawable icon;
        public final int section;
        public final boolean clone;

        /**
         * Every argument flagged in mask is replaced: 8 resets section to 0 and 16 resets clone to
         * false.
         */
        public PickerItem(String key, String label, Drawable icon, int section, boolean clone, int mask, Token marker) {
            // Bits 8 and 16 in mask default section to 0 and clone to false.
            this(key, label, icon, (mask & 8) != 0 ? 0 : section, (mask & 16) != 0 ? false : clone);
        }

        public PickerItem(String key, String label, Drawable icon, int section, boolean clone) {
            this.key = key;
            this.label = label;
            this.icon = icon;
            this.section = section;
            this.clone = clone;
        }

        public final String getKey() {
            return this.key;
        }

        public final Drawable getIcon() {
            return this.icon;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof PickerItem)) {
                return false;
            }
            PickerItem pickerItem = (PickerItem) other;
            return Equality.areEqual(this.key, pickerItem.key) && Equality.areEqual(this.label, pickerItem.label) && Equality.areEqual(this.icon, pickerItem.icon) && this.section == pickerItem.section && this.clone == pickerItem.clone;
        }

        public final int getSection() {
            return this.section;
        }

        public final String getLabel() {
            return this.label;
        }

        @Override
        public int hashCode() {
            // Combines all five fields with the usual multiply-by-31 scheme, in the same order
            // equals compares them.
            return (((((((this.key.hashCode() * 31) + this.label.hashCode()) * 31) + this.icon.hashCode()) * 31) + Integer.hashCode(this.section)) * 31) + Boolean.hashCode(this.clone);
        }

        public final boolean isClone() {
            return this.clone;
        }

        @Override
        public String toString() {
            return "Item(key=" + this.key + ", label=" + this.label + ", icon=" + this.icon + ", section=" + this.section + ", clone=" + this.clone + ")";
        }
    }

    /**
     * Inner (non-static) class, so each row is tied to the picker that created it.
     */
    public final class ItemRow {
        public View badgeView;
        public final PickerItem item;
        public final View rowContainer;
        public final View divider;
        /**
         * The row's SwitchControl. Single-choice rows also own one even though it is not added to
         * the row layout.
         */
        public final SwitchControl checkBox;
        /**
         * Search key matched against the query. Replaced by applySearchKeys once the background
         * build finishes.
         */
        public PinyinKeyMaker.Key selectionState;

        public ItemRow(PickerItem item, View rowContainer, View divider, SwitchControl checkBox) {
            this.item = item;
            this.rowContainer = rowContainer;
            this.divider = divider;
            this.checkBox = checkBox;
            // Starts as the normalized label with two empty lists, so matching works before the
            // background key arrives.
            this.selectionState = new PinyinKeyMaker.Key(PinyinKeyMaker.INSTANCE.normalize(item.getLabel()), CollectionUtils2.emptyList(), CollectionUtils2.emptyList());
        }

        public final PickerItem getItem() {
            return this.item;
        }

        public final View getDivider() {
            return this.divider;
        }

        public final SwitchControl getCheckBox() {
            return this.checkBox;
        }

        public final View getRowContainer() {
            return this.rowContainer;
        }

        public final PinyinKeyMaker.Key getSelectionState() {
            return this.selectionState;
        }

        public final void setBadgeView(View view) {
            this.badgeView = view;
        }

        public final View getBadgeView() {
            return this.badgeView;
        }

        public final void setSelectionState(PinyinKeyMaker.Key selectionState) {
            this.selectionState = selectionState;
        }
    }

    /**
     * One group of rows. A null title, note or emptyHint means that view is not created.
     */
    public static final class Section {
        public final String title;
        public final String note;
        public final String emptyHint;

        public Section(String title, String note, String emptyHint) {
            this.title = title;
            this.note = note;
            this.emptyHint = emptyHint;
        }

        /**
         * For example, mask 7 nulls all three fields, which is how the default single section is
         * made.
         */
        public Section(String title, String note, String emptyHint, int mask, Token marker) {
            // Bits 1, 2 and 4 in mask default title, note and emptyHint to null.
            this((mask & 1) != 0 ? null : title, (mask & 2) != 0 ? null : note, (mask & 4) != 0 ? null : emptyHint);
        }

        public final String getTitle() {
            return this.title;
        }

        public final String getNote() {
            return this.note;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof Section)) {
                return false;
            }
            Section section = (Section) other;
            if (!Equality.areEqual(this.title, section.title)) {
                return false;
            }
            if (!Equality.areEqual(this.note, section.note)) {
                return false;
            }
            if (!Equality.areEqual(this.emptyHint, section.emptyHint)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Null fields add 0, and each earlier field is multiplied by 31 before the next is
            // added.
            int result = (this.title == null ? 0 : this.title.hashCode()) * 31;
            result = (result + (this.note == null ? 0 : this.note.hashCode())) * 31;
            return result + (this.emptyHint != null ? this.emptyHint.hashCode() : 0);
        }

        public final String getEmptyHint() {
            return this.emptyHint;
        }

        @Override
        public String toString() {
            return "Section(title=" + this.title + ", note=" + this.note + ", emptyHint=" + this.emptyHint + ")";
        }
    }
}
