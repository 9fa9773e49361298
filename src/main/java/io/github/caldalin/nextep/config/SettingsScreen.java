package io.github.caldalin.nextep.config;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.Action;
import unnamed.ActionRegistry;
import unnamed.ArrayRes;
import unnamed.ContentModeResolver;
import unnamed.FontNormalizer;
import unnamed.HostActivity;
import unnamed.LaunchTargets;
import unnamed.ResultCallback;
import unnamed.StringRes;
import unnamed.SwitchControl;
import unnamed.ThemeColors;
import unnamed.ThemeContexts;
import unnamed.TouchDiagnostics;
import unnamed.UnitValue;
import unnamed.WindowPositionValidator;
import unnamed.QsTileResolver;
import unnamed.Scene;
import unnamed.SceneStore;
import unnamed.ShareArgs;
import unnamed.ThreadCountLimits;
import io.github.caldalin.nextep.systemui.BadgeDrawable;
import io.github.caldalin.nextep.trigger.LicenseActions;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

/**
 * Builds the home screen and the settings pages. Each page edits values of the settings store
 * ({@link ActivityHost}); every change is saved at once.
 */
public final class SettingsScreen {
    public static final SettingsScreen INSTANCE = new SettingsScreen();

    private static final SettingsRows rows = SettingsRows.INSTANCE;

    /** The home screen: a large title, then the home actions in one card. */
    public final View buildHome(HostActivity activity, String title, List<HomeController.HomeAction> actions, View header, View footer) {
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(rows.dp(activity, 16), rows.dp(activity, 24), rows.dp(activity, 16), rows.dp(activity, 24));
        column.addView(createTitle(activity, title), rows.createFullWidthParams());
        if (header != null) {
            column.addView(header, spaced(activity));
        }
        ViewGroup card = rows.createCard(activity);
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        for (HomeController.HomeAction action : actions) {
            if (list.getChildCount() > 0) {
                list.addView(rows.createDivider(activity));
            }
            View row = rows.createNavigationRow(activity, activity.getString(action.titleRes), action.summary, action.onClick);
            action.summaryView = rows.getRowText((LinearLayout) row);
            list.addView(row, rows.createFullWidthParams());
        }
        card.addView(list);
        column.addView(card, spaced(activity));
        if (footer != null) {
            column.addView(footer, spaced(activity));
        }
        return scroll(activity, column);
    }

    /** Bits 8 and 16 of mask leave out the header and the footer. */
    public static View buildHome$default(SettingsScreen screen, HostActivity activity, String title, List actions, View header, View footer, int mask, Object marker) {
        if ((mask & 8) != 0) {
            header = null;
        }
        if ((mask & 16) != 0) {
            footer = null;
        }
        return screen.buildHome(activity, title, actions, header, footer);
    }

    /**
     * A page: its title with an optional view beside it, then the content. When the page is closed
     * onRefresh runs, so SystemUI reads the settings again.
     */
    public final View createPageScaffold(HostActivity activity, String title, View content, Action onRefresh, View trailing) {
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(rows.dp(activity, 16), rows.dp(activity, 16), rows.dp(activity, 16), rows.dp(activity, 24));
        LinearLayout header = new LinearLayout(activity);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(android.view.Gravity.CENTER_VERTICAL);
        header.addView(createTitle(activity, title), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        if (trailing != null) {
            header.addView(trailing);
        }
        column.addView(header, rows.createFullWidthParams());
        column.addView(content, spaced(activity));
        View page = scroll(activity, column);
        page.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                onRefresh.invoke();
            }
        });
        return page;
    }

    /** The page for key, or null when no page has that key. */
    public final SettingsPage buildPage(HostActivity host, ActivityHost store, String key) {
        if (key == null) {
            return null;
        }
        switch (key) {
            case "unlock":
                // Mask 6: the licence state and actions go through LicenseActions.
                return new SettingsPage(host.getString(StringRes.page_unlock), new LicensePanel(host, null, null, 6, null).getRootView(), null, null);
            case "favorites":
                return buildFavoritesPage(host, store);
            case "scenes":
                return buildScenesPage(host, store);
            case "top_bar":
                return buildTopBarPage(host, store);
            case "titles": {
                SettingsRows.SettingsSection panel = ConfigDialogs.instance.buildPanel(host, store);
                return new SettingsPage(panel.getTitle(), panel.getContent(), null, null);
            }
            case "strip":
                return buildStripPage(host, store);
            case "gestures":
                return buildGesturesPage(host, store);
            case "behavior":
                return buildBehaviorPage(host, store);
            default:
                return null;
        }
    }

    public final SettingsPage buildTopBarPage(HostActivity host, ActivityHost store) {
        ActivityHost.Settings settings = store.snapshot();
        List<String> fonts = FontNormalizer.FONTS;
        View[] views = {
                textRow(host, store, StringRes.set_top_title, ActivityHost.TOP_TITLE, settings.getTopTitle()),
                choiceRow(host, store, StringRes.set_content_mode, ActivityHost.TOP_CONTENT_MODE, ContentModeResolver.MODES,
                        ArrayRes.contentModeLabels, settings.getTopContentMode()),
                switchRow(host, store, StringRes.set_show_seconds, ActivityHost.TOP_SHOW_SECONDS, settings.isTopShowSeconds()),
                switchRow(host, store, StringRes.set_text_scroll, ActivityHost.TOP_TEXT_SCROLL, settings.isTopTextScroll()),
                choiceRow(host, store, StringRes.set_text_font, ActivityHost.TOP_TEXT_FONT, fonts, ArrayRes.fontLabels, settings.getTopTextFont()),
                sliderRow(host, store, StringRes.set_text_size, StringRes.set_text_size_value, ActivityHost.TOP_TEXT_SIZE, 10, 28, settings.getTopTextSize()),
                switchRow(host, store, StringRes.set_text_bold, ActivityHost.TOP_TEXT_BOLD, settings.isTopTextBold()),
                sliderRow(host, store, StringRes.set_frost, StringRes.set_frost_value, ActivityHost.FROST_STRENGTH, 0, 100, settings.getFrostStrength()),
        };
        return new SettingsPage(host.getString(StringRes.page_top_bar), card(host, views), null, null);
    }

    /** The favourite apps (top apps) picked from the launchable apps, and their order rule. */
    public final SettingsPage buildFavoritesPage(HostActivity host, ActivityHost store) {
        ActivityHost.Settings settings = store.snapshot();
        View orderRow = switchRow(host, store, StringRes.set_manual_order, ActivityHost.MANUAL_APP_ORDER, settings.isManualAppOrder());
        rows.getRowText((LinearLayout) orderRow).setText(host.getString(StringRes.set_manual_order_summary));
        rows.getRowText((LinearLayout) orderRow).setVisibility(View.VISIBLE);
        SearchablePickerView picker = appPicker(host, store, ActivityHost.TOP_APPS, settings.getTopApps());
        LinearLayout column = rows.createColumn(host, new View[]{card(host, new View[]{orderRow}), picker.getHeaderLayout(), picker.getBodyLayout()});
        return new SettingsPage(host.getString(StringRes.page_favorites), column, null, null);
    }

    public final SettingsPage buildStripPage(HostActivity host, ActivityHost store) {
        ActivityHost.Settings settings = store.snapshot();
        List<String> tools = ActionRegistry.INSTANCE.getDefaults();
        List<String> stripChoices = new ArrayList<>(new LinkedHashSet<>(concat(concat(tools, settings.getTopApps()), settings.getStripItems())));
        View[] views = {
                multiChoiceRow(host, store, StringRes.set_strip_items, ActivityHost.STRIP_ITEMS, stripChoices, labelsOf(host, stripChoices), settings.getStripItems()),
                multiChoiceRow(host, store, StringRes.set_quick_panel, ActivityHost.QUICK_PANEL_ITEMS, tools, labelsOf(host, tools), settings.getQuickPanelItems()),
                switchRow(host, store, StringRes.set_show_strip_settings, ActivityHost.SHOW_STRIP_SETTINGS, settings.isShowStripSettings()),
        };
        return new SettingsPage(host.getString(StringRes.page_strip), card(host, views), null, null);
    }

    public final SettingsPage buildGesturesPage(HostActivity host, ActivityHost store) {
        ActivityHost.Settings settings = store.snapshot();
        View statusBarRow = switchRow(host, store, StringRes.set_status_bar_gesture, ActivityHost.STATUS_BAR_GESTURE_ENABLED, settings.isStatusBarGestureEnabled());
        rows.getRowText((LinearLayout) statusBarRow).setText(host.getString(StringRes.set_status_bar_gesture_summary));
        rows.getRowText((LinearLayout) statusBarRow).setVisibility(View.VISIBLE);
        List<String> gestures = QsTileResolver.defaultTiles;
        View[] views = {
                statusBarRow,
                multiChoiceRow(host, store, StringRes.set_trigger_gesture, ActivityHost.TRIGGER_GESTURE, gestures,
                        Arrays.asList(host.getResources().getStringArray(ArrayRes.gestureLabels)), settings.getTriggerGesture()),
                switchRow(host, store, StringRes.set_slot_background_swipe, ActivityHost.SLOT_BACKGROUND_SWIPE_ENABLED, settings.isSlotBackgroundSwipeEnabled()),
        };
        SearchablePickerView picker = appPicker(host, store, ActivityHost.GESTURE_BLOCKED_PACKAGES, settings.getGestureBlockedPackages());
        LinearLayout column = rows.createColumn(host, new View[]{card(host, views),
                rows.createHeaderText(host, host.getString(StringRes.set_gesture_blocked)), picker.getHeaderLayout(), picker.getBodyLayout()});
        return new SettingsPage(host.getString(StringRes.page_gestures), column, null, null);
    }

    public final SettingsPage buildBehaviorPage(HostActivity host, ActivityHost store) {
        ActivityHost.Settings settings = store.snapshot();
        SwitchControl diagnostics = new SwitchControl(host);
        diagnostics.setChecked(TouchDiagnostics.instance.loadDiagnosticsMode(host));
        diagnostics.setOnCheckedChangeListener((button, checked) -> TouchDiagnostics.instance.saveDiagnosticsMode(host, checked));
        View[] views = {
                choiceRow(host, store, StringRes.set_landscape_video, ActivityHost.LANDSCAPE_VIDEO, WindowPositionValidator.VALID_POSITIONS,
                        ArrayRes.landscapeVideoLabels, settings.getLandscapeVideo()),
                switchRow(host, store, StringRes.set_auto_minimize, ActivityHost.AUTO_MINIMIZE_MAIN_ON_TOP_APP_SWITCH, settings.isAutoMinimizeMainOnTopAppSwitch()),
                switchRow(host, store, StringRes.set_exit_on_lock, ActivityHost.EXIT_ON_LOCK, settings.isExitOnLock()),
                switchRow(host, store, StringRes.set_app_animations_off, ActivityHost.APP_ANIMATIONS_OFF, settings.isAppAnimationsOff()),
                switchRow(host, store, StringRes.set_navigation_buttons, ActivityHost.NAVIGATION_BUTTONS_ENABLED, settings.isNavigationButtonsEnabled()),
                switchRow(host, store, StringRes.set_keyboard_follows_main, ActivityHost.KEYBOARD_FOLLOWS_MAIN, settings.isKeyboardFollowsMain()),
                rows.createRow(host, host.getString(StringRes.set_touch_diagnostics), "", diagnostics),
        };
        return new SettingsPage(host.getString(StringRes.page_behavior), card(host, views), null, null);
    }

    /**
     * The scenes: a row per scene (a tap edits it, its pin puts it on the home screen) and a row
     * that makes a new one. SystemUI's state answer gives the pane count and whether the scene
     * limit is lifted; until it answers, 4 panes and the limit apply.
     */
    public final SettingsPage buildScenesPage(HostActivity host, ActivityHost store) {
        LinearLayout list = new LinearLayout(host);
        list.setOrientation(LinearLayout.VERTICAL);
        Bundle[] state = {null};
        SceneStore[] scenes = {null};
        Action refresh = () -> {
            fillScenes(host, scenes[0], list, state);
            LicenseActions.INSTANCE.requestState(host, event -> {
                if (event instanceof LicenseActions.LicenseEvent.ActiveState) {
                    state[0] = ((LicenseActions.LicenseEvent.ActiveState) event).getExtras();
                }
                return UnitValue.INSTANCE;
            });
            return UnitValue.INSTANCE;
        };
        scenes[0] = new SceneStore(host, () -> fillScenes(host, scenes[0], list, state));
        refresh.invoke();
        ViewGroup card = rows.createCard(host);
        card.addView(list);
        return new SettingsPage(host.getString(StringRes.page_scenes), card, null, refresh);
    }

    private static UnitValue fillScenes(HostActivity host, SceneStore scenes, LinearLayout list, Bundle[] state) {
        list.removeAllViews();
        for (Object item : scenes.getScenes()) {
            Scene scene = (Scene) item;
            int apps = (scene.getMain() != null ? 1 : 0) + scene.getSlots().size() - Collections.frequency(scene.getSlots(), null);
            ImageView pin = new ImageView(host);
            pin.setImageDrawable(new BadgeDrawable(BadgeDrawable.BadgeGlyph.PIN, ThemeColors.INSTANCE.getIconColor(host)));
            pin.setContentDescription(host.getString(StringRes.pinSceneShortcut));
            pin.setOnClickListener(view -> pinScene(host, scene));
            LinearLayout row = rows.createRow(host, scene.getName(), host.getString(StringRes.sceneAppCount, apps), pin);
            row.setOnClickListener(view -> openSceneEditor(host, scenes, scene, state[0]));
            list.addView(row, rows.createFullWidthParams());
            list.addView(rows.createDivider(host));
        }
        list.addView(rows.createNavigationRow(host, host.getString(StringRes.newSceneRow), host.getString(StringRes.newSceneRowSummary),
                () -> openSceneEditor(host, scenes, null, state[0])), rows.createFullWidthParams());
        return UnitValue.INSTANCE;
    }

    /** Where the launcher refuses the pin, Xiaomi's own permission for home screen shortcuts is offered. */
    private static void pinScene(HostActivity host, Scene scene) {
        SceneShortcutActivity.Companion shortcuts = SceneShortcutActivity.COMPANION;
        if (!shortcuts.requestPin(host, scene)) {
            Toast.makeText(host, StringRes.pinSceneUnsupported, Toast.LENGTH_LONG).show();
            if (shortcuts.isXiaomi()) {
                shortcuts.openPermissionSettings(host);
            }
        }
    }

    /**
     * Opens the editor sheet for scene, or for a new scene when it is null. A new scene gets the
     * current pane count; the limit is lifted by an unlock or a running trial, and its confirm opens
     * the unlock page. Mask: app choices from the installed apps, read-only (delete is the
     * confirmed card), preview from the stored layout profile.
     */
    public static SceneEditor openSceneEditor(HostActivity host, SceneStore scenes, Scene scene, Bundle state) {
        int panes = scene != null ? ThreadCountLimits.coerceAllowed(scene.getSlots().size()) : ShareArgs.INSTANCE.buildArgs(state);
        boolean lifted = state != null && (state.getBoolean("io.github.sampledev.panes.extra.LICENSE_UNLOCKED")
                || state.getLong("io.github.sampledev.panes.extra.LICENSE_TRIAL", 0L) > 0L);
        SceneEditor editor = new SceneEditor(host, panes, scene, scenes::getScenes, () -> lifted, null, scenes,
                () -> {
                    host.startActivity(SettingsPageActivity.COMPANION.createIntent(host, "unlock"));
                    return UnitValue.INSTANCE;
                },
                false, false, false, null, deleted -> {
                    scenes.delete((Scene) deleted);
                    return UnitValue.INSTANCE;
                }, null, 32 | 256 | 512 | 1024 | 2048 | 8192, null);
        editor.buildContent();
        return editor;
    }

    /** The rows of a page in one card, with dividers between them. */
    private static View card(HostActivity host, View[] views) {
        ViewGroup card = rows.createCard(host);
        LinearLayout column = new LinearLayout(host);
        column.setOrientation(LinearLayout.VERTICAL);
        for (View view : views) {
            if (column.getChildCount() > 0) {
                column.addView(rows.createDivider(host));
            }
            column.addView(view, rows.createFullWidthParams());
        }
        card.addView(column);
        return card;
    }

    public static View switchRow(HostActivity host, ActivityHost store, int titleRes, String key, boolean checked) {
        SwitchControl toggle = new SwitchControl(host);
        toggle.setChecked(checked);
        toggle.setOnCheckedChangeListener((button, value) -> store.putBoolean(key, value));
        LinearLayout row = rows.createRow(host, host.getString(titleRes), "", toggle);
        row.setOnClickListener(view -> toggle.toggle());
        return row;
    }

    /** A row whose summary is the label of the current value; a tap offers all values. */
    public static View choiceRow(HostActivity host, ActivityHost store, int titleRes, String key, List<String> values, int labelsRes, String current) {
        String[] labels = host.getResources().getStringArray(labelsRes);
        LinearLayout row = rows.createRow(host, host.getString(titleRes), labels[Math.max(0, values.indexOf(current))], null);
        row.setOnClickListener(view -> ThemeContexts.INSTANCE.dialogBuilder(host)
                .setTitle(titleRes)
                .setSingleChoiceItems(labels, values.indexOf(rowValue(row, values, labels)), (dialog, which) -> {
                    dialog.dismiss();
                    store.putString(key, values.get(which));
                    rows.getRowText(row).setText(labels[which]);
                })
                .setNegativeButton(StringRes.cancel, null)
                .show());
        return row;
    }

    private static String rowValue(LinearLayout row, List<String> values, String[] labels) {
        return values.get(Math.max(0, Arrays.asList(labels).indexOf(rows.getRowText(row).getText().toString())));
    }

    /** A row with a slider from min to max; the summary shows the value in valueRes. */
    public static View sliderRow(HostActivity host, ActivityHost store, int titleRes, int valueRes, String key, int min, int max, int current) {
        LinearLayout row = rows.createRow(host, host.getString(titleRes), host.getString(valueRes, current), null);
        SeekBar slider = new SeekBar(host);
        slider.setMax(max - min);
        slider.setProgress(current - min);
        slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                rows.getRowText(row).setText(host.getString(valueRes, progress + min));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                store.putInt(key, seekBar.getProgress() + min);
            }
        });
        ((LinearLayout) row.getChildAt(0)).addView(slider, rows.createFullWidthParams());
        return row;
    }

    /** A row that picks several values in a dialog; the summary counts the picked ones. */
    public static View multiChoiceRow(HostActivity host, ActivityHost store, int titleRes, String key, List<String> values, List<String> labels, List<String> current) {
        Set<String> picked = new LinkedHashSet<>(current);
        LinearLayout row = rows.createRow(host, host.getString(titleRes), countText(host, picked.size()), null);
        row.setOnClickListener(view -> {
            boolean[] checked = new boolean[values.size()];
            for (int i = 0; i < checked.length; i++) {
                checked[i] = picked.contains(values.get(i));
            }
            ThemeContexts.INSTANCE.dialogBuilder(host)
                    .setTitle(titleRes)
                    .setMultiChoiceItems(labels.toArray(new String[0]), checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        picked.clear();
                        for (int i = 0; i < checked.length; i++) {
                            if (checked[i]) {
                                picked.add(values.get(i));
                            }
                        }
                        store.putList(key, new ArrayList<>(picked));
                        rows.getRowText(row).setText(countText(host, picked.size()));
                    })
                    .setNegativeButton(StringRes.cancel, null)
                    .show();
        });
        return row;
    }

    private static String countText(Context context, int count) {
        return count == 0 ? context.getString(StringRes.none_selected) : context.getString(StringRes.set_selected_count, count);
    }

    /** A row showing a text setting; a tap edits it in a dialog (at most 32 characters). */
    public static View textRow(HostActivity host, ActivityHost store, int titleRes, String key, String current) {
        LinearLayout row = rows.createRow(host, host.getString(titleRes), current.isEmpty() ? host.getString(StringRes.set_top_title_empty) : current, null);
        String[] value = {current};
        row.setOnClickListener(view -> {
            EditText input = new EditText(ThemeContexts.themed$default(ThemeContexts.INSTANCE, host, false, 2, null));
            input.setText(value[0]);
            input.setSingleLine(true);
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
            LinearLayout container = new LinearLayout(host);
            int pad = rows.dp(host, 20);
            container.setPadding(pad, 0, pad, 0);
            container.addView(input, rows.createFullWidthParams());
            ThemeContexts.INSTANCE.dialogBuilder(host)
                    .setTitle(titleRes)
                    .setView(container)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        value[0] = input.getText().toString().trim();
                        store.putString(key, value[0]);
                        rows.getRowText(row).setText(value[0].isEmpty() ? host.getString(StringRes.set_top_title_empty) : value[0]);
                    })
                    .setNegativeButton(StringRes.cancel, null)
                    .show();
        });
        return row;
    }

    /** A multi-select picker of the launchable apps; each change saves the picked packages under key. */
    public static SearchablePickerView appPicker(HostActivity host, ActivityHost store, String key, List<String> current) {
        Set<String> picked = new LinkedHashSet<>(current);
        SearchablePickerView[] shown = new SearchablePickerView[1];
        ResultCallback onChange = selection -> {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) selection).entrySet()) {
                if (Boolean.TRUE.equals(entry.getValue())) {
                    picked.add((String) entry.getKey());
                } else {
                    picked.remove(entry.getKey());
                }
            }
            store.putList(key, new ArrayList<>(picked));
            shown[0].setSelectedKeys(new HashSet<>(picked));
            return UnitValue.INSTANCE;
        };
        List<SearchablePickerView.Section> sections = Collections.singletonList(new SearchablePickerView.Section(null, null, null));
        SearchablePickerView picker = new SearchablePickerView(host, sections, false, false, onChange);
        shown[0] = picker;
        picker.setItems(launchableApps(host));
        picker.setSelectedKeys(new HashSet<>(picked));
        return picker;
    }

    /** The launchable apps of this user except this app, sorted by label. */
    public static List<SearchablePickerView.PickerItem> launchableApps(HostActivity host) {
        List<SearchablePickerView.PickerItem> items = new ArrayList<>();
        for (Object listed : new LaunchTargets(host).listInstalled(false)) {
            LaunchTargets.InstalledApp app = (LaunchTargets.InstalledApp) listed;
            String pkg = app.getInfo().getPackageName();
            if (pkg.equals(host.getPackageName())) {
                continue;
            }
            items.add(new SearchablePickerView.PickerItem(pkg, app.getLabel(), app.getIcon(), 0, false));
        }
        items.sort((a, b) -> a.getLabel().compareToIgnoreCase(b.getLabel()));
        return items;
    }

    private static List<String> labelsOf(Context context, List<String> ids) {
        PackageManager pm = context.getPackageManager();
        List<String> labels = new ArrayList<>();
        for (String id : ids) {
            if (id.startsWith("tool:")) {
                labels.add(io.github.caldalin.nextep.systemui.ToolIcons.toolLabel(context, id));
                continue;
            }
            String label = id;
            try {
                label = String.valueOf(pm.getApplicationLabel(pm.getApplicationInfo(id, 0)));
            } catch (PackageManager.NameNotFoundException ignored) {
                // An app that is gone keeps its package name as label.
            }
            labels.add(label);
        }
        return labels;
    }

    private static <T> List<T> concat(List<T> first, List<T> second) {
        List<T> all = new ArrayList<>(first);
        all.addAll(second);
        return all;
    }

    private static TextView createTitle(Context context, String title) {
        TextView view = new TextView(context);
        view.setText(title);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28.0f);
        view.setTypeface(Typeface.DEFAULT_BOLD);
        view.setTextColor(ThemeColors.INSTANCE.getTextColorPrimary(context));
        view.setPadding(rows.dp(context, 4), 0, rows.dp(context, 4), rows.dp(context, 8));
        return view;
    }

    private static LinearLayout.LayoutParams spaced(Context context) {
        LinearLayout.LayoutParams params = rows.createFullWidthParams();
        params.topMargin = rows.dp(context, 12);
        return params;
    }

    private static View scroll(Context context, View content) {
        ScrollView scroll = new ScrollView(context);
        scroll.setFillViewport(true);
        scroll.addView(content);
        return scroll;
    }

    /** One built page: its title, its content, a view beside the title and an action run on resume. */
    public static final class SettingsPage {
        public final String title;
        public final View content;
        public final View trailing;
        public final Action action;

        public SettingsPage(String title, View content, View trailing, Action action) {
            this.title = title;
            this.content = content;
            this.trailing = trailing;
            this.action = action;
        }

        public final String getTitle() {
            return this.title;
        }

        public final View getContent() {
            return this.content;
        }

        public final View getTrailing() {
            return this.trailing;
        }

        public final Action getAction() {
            return this.action;
        }
    }
}
