/*
 * Builds and runs a sheet that edits one scene: a name field, a scaled preview with one main slot
 * plus sceneNumber app slots, and remove or delete actions for an existing scene. The constructor
 * copies the scene's main and slot packages into headCell and cells. buildContent then creates the
 * views, binds them, shows the sheet and starts loading apps through appsListener, whose results
 * land in onAppsLoaded and replace choices. Slot taps go through showSlotMenu and openPicker, and
 * every pick or clear ends in setCell, which rebinds all slots and revalidates. Saving checks that
 * an app is chosen, the scene limit and the name conflict before handing a new Scene to
 * sceneStore.
 */
package io.github.caldalin.nextep.config;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import io.github.caldalin.nextep.systemui.BadgeDrawable;
import unnamed.Action;
import unnamed.BitmapPairFactory;
import unnamed.CircleBadgeView;
import unnamed.CollectionSizes;
import unnamed.CollectionUtils2;
import unnamed.Token;
import unnamed.Callback;
import unnamed.Checks;
import unnamed.HostActivity;
import unnamed.KeySetFactory;
import unnamed.LaunchTargets;
import unnamed.ListUtils;
import unnamed.MapUtils;
import unnamed.MathUtils;
import unnamed.Outcome;
import unnamed.Pair;
import unnamed.PopupWidgets;
import unnamed.ProfileBridge;
import unnamed.ResultUtils;
import unnamed.ScaledSlotLayout;
import unnamed.SceneStore;
import unnamed.StringRes;
import unnamed.StringSlices;
import unnamed.ThemeColors;
import unnamed.ThemeContexts;
import unnamed.UnitValue;
import unnamed.Scene;
import unnamed.WorkspaceLayoutProfile;
import kotlin.text.StringsKt;

public final class SceneEditor {
    /**
     * Shared helper that loads app choices and layout previews; it holds no state of its own.
     */
    public static final Companion COMPANION = new Companion(null);
    public final HostActivity activity;
    public final int sceneNumber;
    public final Scene scene;
    /**
     * Returns the current list of existing scene names, read for the hint, the conflict check and
     * the scene count in saveWithName.
     */
    public final Action namesSource;
    /**
     * Consulted only when saving a new scene while two or more names already exist; false blocks
     * the save with a limit dialog.
     */
    public final Action allowDuplicate;
    /**
     * Receives a callback that delivers lists of AppChoice; with the default loader that callback
     * can fire twice, first with main-user apps and then with profile apps added.
     */
    public final Callback appsListener;
    public final SceneStore sceneStore;
    /**
     * Runs when the user confirms the scene-limit dialog.
     */
    public final Action onDismiss;
    public final boolean compact;
    public final boolean rounded;
    public final boolean readOnly;
    public final Callback onDelete;
    public final Callback onIgnore;
    /**
     * Layout preview that sizes the slot frame and sets how many panes it shows.
     */
    public final WorkspaceLayoutProfile.Preview preview;
    /**
     * Assigned by buildContent; updateValidation enables its confirm button, and save or delete
     * dismisses it.
     */
    public OptionSheet sheet;
    /**
     * Set by the most recent openPicker call so onAppsPicked can close it after a choice.
     */
    public OptionSheet pickerSheet;
    public SearchablePickerView picker;
    /**
     * The main app, or null when unset; code that takes a slot index addresses it as -1.
     */
    public PackageCell headCell;
    /**
     * Fixed length of sceneNumber; null entries are empty slots, and entries are only replaced in
     * place, never added or removed.
     */
    public final List cells;
    /**
     * Empty until the first app load arrives; slot labels, icons and picker preselection look up
     * entries here by package name and user id.
     */
    public List choices;
    public EditText nameField;
    public TextView nameErrorView;
    /**
     * Filled by buildContent in order: position 0 is the head slot, position i shows cells[i - 1].
     */
    public final List slotViews;

    public SceneEditor(HostActivity activity, int sceneNumber, Scene scene, Action namesSource, Action allowDuplicate, Callback appsListener, SceneStore sceneStore, Action onDismiss, boolean compact, boolean rounded, boolean readOnly, Callback onDelete, Callback onIgnore, WorkspaceLayoutProfile.Preview preview) {
        this.activity = activity;
        this.sceneNumber = sceneNumber;
        this.scene = scene;
        this.namesSource = namesSource;
        this.allowDuplicate = allowDuplicate;
        this.appsListener = appsListener;
        this.sceneStore = sceneStore;
        this.onDismiss = onDismiss;
        this.compact = compact;
        this.rounded = rounded;
        this.readOnly = readOnly;
        this.onDelete = onDelete;
        this.onIgnore = onIgnore;
        this.preview = preview;
        String main;
        PackageCell head;
        if (scene != null && (main = scene.getMain()) != null) {
            // The head cell takes the scene's main user id along with its main package.
            head = new PackageCell(main, scene != null ? scene.getMainUser() : 0);
        } else {
            head = null;
        }
        this.headCell = head;
        // Negative scene numbers give zero slots. For example, sceneNumber 3 with scene slots
        // ["a", null] gives cells [Cell(a, user), null, null].
        int count = MathUtils.max(sceneNumber, 0);
        ArrayList list = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            Scene current = this.scene;
            List slots;
            String slot;
            PackageCell cell;
            if (current != null && (slots = current.getSlots()) != null
                    && (slot = (String) ListUtils.getOrNull(slots, i)) != null) {
                List users = this.scene.getSlotUsers();
                // Takes the user id at the same index in slotUsers, or 0 when that list is shorter
                // than the slot list.
                int userId = ((Number) (i >= 0 && i < users.size() ? users.get(i) : Integer.valueOf(0))).intValue();
                cell = new PackageCell(slot, userId);
            } else {
                cell = null;
            }
            list.add(cell);
        }
        this.cells = list;
        this.choices = CollectionUtils2.emptyList();
        this.slotViews = new ArrayList<FrameLayout>();
    }

    /**
     * Each set bit in mask replaces one argument with a default: 32 the standard app loader, 256
     * compact false, 512 rounded false, 1024 readOnly true, 2048 and 4096 callbacks that do
     * nothing, 8192 a preview read from settings. Other bits and marker have no effect here.
     */
    public SceneEditor(HostActivity activity, int sceneNumber, Scene scene, Action namesSource, Action allowDuplicate, Callback appsListener, SceneStore store, Action onDismiss, boolean compact, boolean rounded, boolean readOnly, Callback onDelete, Callback onIgnore, WorkspaceLayoutProfile.Preview preview, int mask, Token marker) { this(activity, sceneNumber, scene, namesSource, allowDuplicate, (mask & 32) != 0 ? (value) -> loadAppChoices(activity, (Callback) value) : appsListener, store, onDismiss, (mask & 256) != 0 ? false : compact, (mask & 512) != 0 ? false : rounded, (mask & 1024) != 0 ? true : readOnly, (mask & 2048) != 0 ? (value) -> noOpDelete((Scene) value) : onDelete, (mask & 4096) != 0 ? (value) -> ignoreScene((Scene) value) : onIgnore, (mask & 8192) != 0 ? COMPANION.loadLayoutProfile(activity, sceneNumber) : preview); }

    public static UnitValue loadAppChoices(HostActivity activity, Callback callback) {
        COMPANION.loadChoices(activity, callback);
        return UnitValue.INSTANCE;
    }

    /**
     * Applies a picker result: the first map entry whose value is true gives the key, and the
     * choice with that key becomes the cell at index.
     */
    public static UnitValue onAppsPicked(SceneEditor editor, int index, Map selection) {
        Map.Entry selected = null;
        for (Object item : selection.entrySet()) {
            Map.Entry entry = (Map.Entry) item;
            // Only the first selected entry is used, in the map's iteration order; later selected
            // entries are ignored.
            if ((Boolean) entry.getValue()) {
                selected = entry;
                break;
            }
        }
        if (selected != null) {
            String key = (String) selected.getKey();
            if (key != null) {
                AppChoice match = null;
                for (Object choice : editor.choices) {
                    if (Checks.areEqual(((AppChoice) choice).getKey(), key)) {
                        match = (AppChoice) choice;
                        break;
                    }
                }
                // A key with no matching choice leaves the slot unchanged.
                if (match != null) {
                    editor.setCell(index, new PackageCell(match.getPackageName(), match.getUserId()));
                }
            }
        }
        // The picker sheet closes even when nothing was selected or no choice matched.
        OptionSheet pickerSheet = editor.pickerSheet;
        if (pickerSheet != null) {
            pickerSheet.dismiss();
        }
        return UnitValue.INSTANCE;
    }

    public static String hintName(SceneEditor editor, int number) {
        return editor.activity.getString(StringRes.defaultSceneName, Integer.valueOf(number));
    }

    public static final void onNameEdited(SceneEditor editor) {
        editor.updateValidation();
    }

    public static final void refreshClearButton(ImageView clearButton, SceneEditor editor) {
        setClearButtonVisibility(clearButton, editor);
    }

    /**
     * The remove row passes the edited scene to onDelete and leaves the sheet open.
     */
    public static UnitValue onRemoveRowClicked(SceneEditor editor, Scene scene) {
        editor.onDelete.invoke(scene);
        return UnitValue.INSTANCE;
    }

    public static UnitValue ignoreScene(Scene scene) {
        return UnitValue.INSTANCE;
    }

    /**
     * Confirming the limit dialog runs only onDismiss; the scene is not saved.
     */
    public static void onLimitConfirmed(SceneEditor editor, DialogInterface dialog, int which) {
        editor.onDismiss.invoke();
    }

    /**
     * Receives each list from appsListener and rebinds the slots so their labels and icons come
     * from the new choices.
     */
    public static UnitValue onAppsLoaded(SceneEditor editor, List choices) {
        // Lists that arrive after the activity has started closing are dropped, so no views are
        // touched then.
        if (!editor.activity.isDestroyed() && !editor.activity.isFinishing()) {
            editor.choices = choices;
            editor.refreshSlots();
            SearchablePickerView picker = editor.picker;
            if (picker != null) {
                // An open picker gets the new items only while its search query is blank, so a
                // search in progress keeps its current list.
                if (!StringsKt.isBlank(picker.getQueryText())) {
                    picker = null;
                }
                if (picker != null) {
                    picker.setItems(editor.pickerEntries());
                }
            }
            return UnitValue.INSTANCE;
        }
        return UnitValue.INSTANCE;
    }

    public static String defaultName(SceneEditor editor, int number) {
        return editor.activity.getString(StringRes.defaultSceneName, Integer.valueOf(number));
    }

    public static void onDeleteClicked(SceneEditor editor, Scene scene, View view) {
        editor.confirmDelete(scene);
    }

    public static void clearName(SceneEditor editor, View view) {
        TextView nameField = editor.nameField;
        nameField.setText("");
    }

    /**
     * The delete dialog's confirm passes the scene to onIgnore and then closes the editor sheet.
     */
    public static void onDeleteConfirmed(SceneEditor editor, Scene scene, DialogInterface dialog, int which) {
        editor.onIgnore.invoke(scene);
        editor.sheet.dismiss();
    }

    /**
     * Slot views start with the head slot at position 0, so position i is shifted to i - 1 to
     * match cellAt.
     */
    public static void onSlotClicked(SceneEditor editor, int index, FrameLayout slotView, View view) {
        // Slot views start with the head cell, which is addressed as index -1.
        editor.showSlotMenu(index - 1, slotView);
    }

    /**
     * Posted by bindSlotView; it rebinds only once the slot has a width, so that rebind sizes the
     * icon from the real width and does not post again. A slot still unmeasured is left as bound.
     */
    public static void bindSlotWhenMeasured(FrameLayout slotView, SceneEditor editor, PackageCell cell) {
        if (slotView.getWidth() > 0) {
            editor.bindSlotView(slotView, cell, false);
        }
    }

    public static final void setClearButtonVisibility(ImageView clearButton, SceneEditor editor) {
        CharSequence text = editor.nameField.getText();
        // Visibility 0 shows the clear button while the field has text; 8 hides it when the field
        // is empty.
        clearButton.setVisibility(text != null && text.length() != 0 ? 0 : 8);
    }

    public static UnitValue saveScene(SceneEditor editor) {
        editor.saveWithName(editor.nameField.getText().toString());
        return UnitValue.INSTANCE;
    }

    public static UnitValue noOpDelete(Scene scene) {
        return UnitValue.INSTANCE;
    }

    public static UnitValue onSlotMenuChosen(SceneEditor editor, int index, String action) {
        // The "change" id opens the picker; any other id, such as "clear", empties the slot.
        if (Checks.areEqual(action, "change")) {
            editor.openPicker(index);
        } else {
            editor.setCell(index, null);
        }
        return UnitValue.INSTANCE;
    }

    /**
     * Converts choices, in their current order, into picker rows keyed by each choice's key, so
     * picker selections map back to choices through that key.
     */
    public final List pickerEntries() {
        Iterable choices = this.choices;
        ArrayList list = new ArrayList<>(CollectionSizes.collectionSizeOrDefault(choices, 10));
        for (AppChoice choice : (Iterable<AppChoice>) choices) {
            list.add(new SearchablePickerView.PickerItem(choice.getKey(), choice.getLabel(), choice.getIcon(), 0,
                    choice.isCloned(), 8, null));
        }
        return list;
    }

    public final FrameLayout createEmptySlot() {
      // Corner radius is 3dp when rounded is set and 6dp otherwise.
      int cornerDp = dp(rounded ? 3 : 6);
      FrameLayout frameLayout = new FrameLayout(activity);
      frameLayout.setClickable(false);
      frameLayout.setFocusable(false);
      // Value 2 hides these placeholders from accessibility services, since they are neither
      // clickable nor focusable.
      frameLayout.setImportantForAccessibility(2);

      GradientDrawable frameBg = new GradientDrawable();
      frameBg.setColor(ThemeColors.INSTANCE.getPanelColor(activity));
      frameBg.setCornerRadius(cornerDp);
      frameBg.setStroke(MathUtils.max(dp(1), 1), ThemeColors.INSTANCE.getDividerColor(activity));
      frameLayout.setBackground(frameBg);

      CircleBadgeView badgeView = new CircleBadgeView(activity, ThemeColors.INSTANCE.getIconColor(activity));
      FrameLayout.LayoutParams lpc = new FrameLayout.LayoutParams(dp(24), dp(24), Gravity.CENTER);
      frameLayout.addView(badgeView, lpc);

      return frameLayout;
  }

    public final void buildContent() { 
  // Titles the sheet as new or edit depending on whether a scene was given; the sheet's confirm
  // action runs saveScene.
  OptionSheet decorSheet = new OptionSheet(activity, Objects.requireNonNull(activity.getString(scene == null ? StringRes.newSceneTitle : StringRes.editSceneTitle)), null, false, () -> saveScene(this), 12, null);
  this.sheet = decorSheet;

  final LinearLayout container = decorSheet.contentLayout();
  container.setPadding(dp(16), 0, dp(16), container.getPaddingBottom());

  // Name Section
  TextView headerName = sectionHeader(activity.getString(StringRes.sceneNameHeader));
  container.addView(headerName, SettingsRows.INSTANCE.createFullWidthParams());
  container.addView(buildNameField(), SettingsRows.INSTANCE.createFullWidthParams());
  
  this.nameErrorView = new TextView(activity);
  nameErrorView.setText(activity.getString(StringRes.duplicateSceneName));
  nameErrorView.setTextSize(12f);
  nameErrorView.setTextColor(ThemeColors.INSTANCE.getAccentColor(activity));
  nameErrorView.setPadding(dp(4), dp(6), 0, 0);
  nameErrorView.setVisibility(View.GONE);
  container.addView(nameErrorView, SettingsRows.INSTANCE.createFullWidthParams());

  // Slots Section
  container.addView(sectionHeader(activity.getString(StringRes.slotsHeader, sceneNumber)), SettingsRows.INSTANCE.createFullWidthParams());
  
  ScaledSlotLayout previewFrame = new ScaledSlotLayout(activity, preview, compact, 0, 8, null);
  // Creates cells.size() + 1 tappable slots, with the head slot first; each listener captures its
  // own position.
  for (int i = 0; i < cells.size() + 1; i++) {
      final int index = i;
      FrameLayout slotView = new FrameLayout(activity);
      slotView.setClickable(true);
      slotView.setFocusable(true);
      slotView.setOnClickListener(v -> onSlotClicked(this, index, slotView, v));
      slotViews.add(slotView);
      previewFrame.addView(slotView);
  }
  
  // Adds inert placeholders for panes with no slot. For example, 4 preview panes and 2 cells give
  // 4 - 1 - 2 = 1 placeholder; a negative result adds none.
  for (int i = 0; i < (Math.max(preview.getPanes().size() - 1 - cells.size(), 0)); i++) {
      FrameLayout emptySlot = createEmptySlot();
      previewFrame.addView(emptySlot);
  }
  
  FrameLayout previewCard = this.createCard();
  previewCard.setPadding(dp(12), dp(8), dp(12), dp(8));
  previewCard.addView(previewFrame, new FrameLayout.LayoutParams(-1, -2));
  container.addView(previewCard, SettingsRows.INSTANCE.createFullWidthParams());

  TextView tipView = new TextView(activity);
  tipView.setText(activity.getString(StringRes.slotsTip));
  tipView.setTextSize(13f);
  tipView.setLineSpacing(0f, 1.3f);
  tipView.setTextColor(ThemeColors.INSTANCE.getIconColor(activity));
  tipView.setPadding(dp(4), dp(10), dp(4), 0);
  container.addView(tipView, SettingsRows.INSTANCE.createFullWidthParams());

  // Editing Actions Section
  if (scene != null) {
      if (!readOnly) {
          FrameLayout cardRemove = this.createCard();
          cardRemove.addView(SettingsRows.INSTANCE.createNavigationRow(
                  activity, activity.getString(StringRes.removeSceneTitle), 
                  activity.getString(StringRes.removeSceneSummary), () -> onRemoveRowClicked(this, scene)
          ));
          LinearLayout.LayoutParams removeCardParams = SettingsRows.INSTANCE.createFullWidthParams();
          removeCardParams.topMargin = dp(16);
          container.addView(cardRemove, removeCardParams);
      }

      FrameLayout cardForget = this.createCard();
      TextView forgetActionText = new TextView(activity);
      forgetActionText.setText(activity.getString(StringRes.deleteScene));
      forgetActionText.setTextSize(16f);
      forgetActionText.setGravity(Gravity.CENTER);
      forgetActionText.setTextColor(ThemeColors.INSTANCE.getAccentColor(activity));
      forgetActionText.setMinHeight(dp(56));
      forgetActionText.setBackground(rippleBackground());
      forgetActionText.setOnClickListener(v -> onDeleteClicked(this, scene, v));
      cardForget.addView(forgetActionText, new FrameLayout.LayoutParams(-1, -2));
      LinearLayout.LayoutParams forgetCardParams = SettingsRows.INSTANCE.createFullWidthParams();
      forgetCardParams.topMargin = dp(12);
      container.addView(cardForget, forgetCardParams);
  }

  // Binding and validation run only after the slot views, name field, error view and sheet exist,
  // since updateValidation uses all three. Loading starts last so that a callback fired right away
  // finds every view in place.
  refreshSlots();
  updateValidation();
  sheet.show();
  appsListener.invoke((Callback) choicesList -> onAppsLoaded(this, (List) choicesList));
}

    public final void refreshSlots() {
        int i = 0;
        // Rebinds every slot view from current state, mapping position i to cellAt(i - 1) and
        // flagging position 0 as the head.
        for (Object obj2 : slotViews) {
            FrameLayout cellView = (FrameLayout) obj2;
            // Throws if the counter has wrapped past the integer maximum.
            if (i < 0) {
                CollectionUtils2.throwIndexOverflow();
            }
            bindSlotView(cellView, cellAt(i - 1), i == 0);
            i++;
        }
    }

    public final View buildNameField() {
        FrameLayout card = createCard();
        EditText editText = new EditText(activity);
        // The hint shows the default name that an empty field would save under, built from the
        // existing names.
        editText.setHint(Scene.sceneJson.firstUnusedName((List) this.namesSource.invoke(),
                (value) -> hintName(this, ((Integer) value).intValue())));
        editText.setSingleLine(true);
        // Caps typed names at 20 characters.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        editText.setTextSize(16f);
        editText.setTextColor(ThemeColors.INSTANCE.getTextColorPrimary(activity));
        editText.setHintTextColor(ThemeColors.INSTANCE.getIconColor(activity));
        editText.setBackground(null);
        // The 44dp end padding keeps text clear of the 18dp clear button and its 16dp end margin.
        editText.setPadding(dp(16), 0, dp(44), 0);
        editText.setGravity(Gravity.CENTER_VERTICAL);
        if (scene != null) {
            // The existing name is set before the text watcher is attached, so this does not
            // trigger validation; buildContent validates afterwards.
            editText.setText(scene.getName());
        }
        this.nameField = editText;

        ImageView cancelBtn = new ImageView(activity);
        cancelBtn.setImageDrawable(new BadgeDrawable(BadgeDrawable.BadgeGlyph.CLOSE, ThemeColors.INSTANCE.getBackgroundColor(activity)));
        cancelBtn.setBackground(OptionSheet.Companion.rounded(ThemeColors.INSTANCE.getIconColor(activity)));
        cancelBtn.setPadding(dp(4), dp(4), dp(4), dp(4));
        cancelBtn.setContentDescription(activity.getString(StringRes.clearName));
        cancelBtn.setOnClickListener(value -> clearName(this, value));

        // After each edit, shows or hides the clear button and rechecks the name for conflicts.
        this.nameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable e) {
                refreshClearButton(cancelBtn, SceneEditor.this);
                onNameEdited(SceneEditor.this);
            }

            @Override
            public void beforeTextChanged(CharSequence c, int s, int cnt, int a) {
            }

            @Override
            public void onTextChanged(CharSequence c, int s, int b, int cnt) {
            }
        });
        // Sets the clear button's initial state, since the watcher has not yet seen the prefilled
        // text.
        setClearButtonVisibility(cancelBtn, this);

        card.addView(this.nameField, new FrameLayout.LayoutParams(-1, dp(52)));
        FrameLayout.LayoutParams cancelLp = new FrameLayout.LayoutParams(dp(18), dp(18), 8388629);
        cancelLp.setMarginEnd(dp(16));
        card.addView(cancelBtn, cancelLp);
        return card;
    }

    public final void confirmDelete(Scene scene) {
        AlertDialog.Builder builder = ThemeContexts.INSTANCE.dialogBuilder(activity).setTitle(StringRes.deleteSceneTitle);
        // The explanatory message appears only when scene shortcuts are supported and the editor
        // is read-only; otherwise only the title shows.
        if (SceneShortcutActivity.Companion.isSupported() && readOnly) {
            builder.setMessage(StringRes.deleteSceneShortcutMessage);
        }
        // The dialog is shown before the button is fetched, because getButton returns its views
        // only after show().
        TextView button = builder.setPositiveButton(StringRes.delete,
                (dialog, which) -> onDeleteConfirmed(this, scene, dialog, which))
                .setNegativeButton(android.R.string.cancel, null).show().getButton(-1);
        // Button -1 is the positive button, tinted with the accent color.
        if (button != null) {
            button.setTextColor(ThemeColors.INSTANCE.getAccentColor(activity));
        }
    }

    /**
     * Index -1 gives the main-app title; any other index is shown counting from one, so index 0
     * reads as slot 1.
     */
    public final String slotTitle(int index) {
        Context context = activity;
        if (index < 0) {
            return context.getString(StringRes.mainApp);
        }
        return context.getString(StringRes.slotNumber, Integer.valueOf(index + 1));
    }

    public final void showSlotMenu(int index, View anchor) {
        // An empty slot goes straight to the picker; a filled slot first offers change or clear.
        if (cellAt(index) == null) {
            openPicker(index);
            return;
        }
        PopupWidgets popups = PopupWidgets.INSTANCE;
        Pair[] options = new Pair[2];
        HostActivity host = activity;
        options[0] = BitmapPairFactory.pairOf("change", host.getString(StringRes.changeApp));
        options[1] = BitmapPairFactory.pairOf("clear", activity.getString(StringRes.clearSlot));
        PopupWidgets.showPopupMenu$default(popups, host, anchor, CollectionUtils2.listOf(options), null, null,
                value -> onSlotMenuChosen(this, index, (String) value), 16, null);
    }

    /**
     * Opens a sheet with a searchable list of choices for the slot at index, where -1 is the head.
     */
    public final void openPicker(int index) {
        SearchablePickerView appPicker = new SearchablePickerView(activity, null, true, false,
                value -> onAppsPicked(this, index, (Map) value), 10, null);
        appPicker.setItems(pickerEntries());
        PackageCell cell = cellAt(index);
        if (cell != null) {
            AppChoice match = null;
            // Preselects the choice that matches the slot's package and user id. With no match, or
            // before the apps load, nothing is preselected.
            for (Object choice : choices) {
                AppChoice candidate = (AppChoice) choice;
                if (Checks.areEqual(candidate.getPackageName(), cell.getPackageName())
                        && candidate.getUserId() == cell.getUserId()) {
                    match = candidate;
                    break;
                }
            }
            if (match != null) {
                appPicker.setSelectedKeys(KeySetFactory.setOf(match.getKey()));
            }
        }
        OptionSheet optionSheet = new OptionSheet(activity, Objects.requireNonNull(activity.getString(StringRes.chooseApp)),
                slotTitle(index), true, null, 16, null);
        LinearLayout container = optionSheet.contentLayout();
        container.setPadding(dp(16), 0, dp(16), container.getPaddingBottom());
        View searchView = appPicker.getHeaderLayout();
        container.addView(searchView, SettingsRows.INSTANCE.createFullWidthParams());
        ViewGroup listCard = createCard();
        listCard.addView(appPicker.getBodyLayout());
        LinearLayout.LayoutParams listParams = SettingsRows.INSTANCE.createFullWidthParams();
        listParams.topMargin = dp(12);
        container.addView(listCard, listParams);
        // Both references are kept so onAppsPicked can dismiss this sheet and onAppsLoaded can
        // refill this picker.
        this.pickerSheet = optionSheet.show();
        this.picker = appPicker;
    }

    public final Drawable rippleBackground() {
        TypedValue value = new TypedValue();
        // Resolves the theme's selectable-item background; null is returned when the attribute has
        // no resource id.
        activity.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true);
        int resourceId = value.resourceId;
        if (resourceId != 0) {
            return activity.getDrawable(resourceId);
        }
        return null;
    }

    public final TextView sectionHeader(String text) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextSize(13f);
        view.setTextColor(ThemeColors.INSTANCE.getIconColor(activity));
        view.setPadding(dp(4), dp(16), dp(4), dp(8));
        return view;
    }

    /**
     * Validates in order and stops at the first failure: at least one app, the scene limit for new
     * scenes, then the name conflict. It then builds and stores the scene and closes the sheet.
     */
    public final void saveWithName(String name) {
        List names = (List) namesSource.invoke();
        // A scene needs either a main app or at least one filled slot; otherwise a long toast is
        // shown and nothing is saved.
        if (this.headCell == null) {
            boolean hasApp = false;
            for (Object cell : cells) {
                if (cell != null) {
                    hasApp = true;
                    break;
                }
            }
            if (!hasApp) {
                Toast.makeText(activity, StringRes.noAppSelected, 1).show();
                return;
            }
        }
        // Only new scenes are limited. Once two or more names exist, saving needs allowDuplicate
        // to return true; otherwise a dialog offers to run onDismiss.
        if (scene == null && names.size() >= 2 && !(Boolean) allowDuplicate.invoke()) {
            ThemeContexts.INSTANCE.dialogBuilder(activity).setTitle(StringRes.sceneLimitTitle).setMessage(StringRes.sceneLimitMessage)
                    .setPositiveButton(StringRes.sceneLimitConfirm, (dialog, which) -> onLimitConfirmed(this, dialog, which))
                    .setNegativeButton(StringRes.sceneLimitCancel, null).show();
            return;
        }
        String trimmed = StringsKt.trim(name).toString();
        // A name that trims to empty becomes the first unused default name, the same one the
        // field's hint showed.
        String finalName = trimmed.length() == 0
                ? Scene.sceneJson.firstUnusedName(names, value -> defaultName(this, ((Integer) value).intValue()))
                : trimmed;
        Scene.SceneJson companion = Scene.sceneJson;
        // The check uses the trimmed or defaulted name and also gets the scene's existing name, or
        // null for a new scene.
        if (companion.hasConflictingScene(names, finalName, scene != null ? scene.getName() : null)) {
            Toast.makeText(activity, StringRes.duplicateSceneName, 1).show();
            return;
        }
        String id;
        // An existing scene keeps its shortcut id; an empty id is rebuilt from the scene's
        // previous name. A new scene, or one with no id, gets a fresh id.
        if (scene != null && (id = scene.getShortcutId()) != null) {
            if (id.length() == 0) {
                id = "scene:" + scene.getName();
            }
        } else {
            String uuid = UUID.randomUUID().toString();
            // Uses the first 8 characters of a random UUID, so for example "1b4e28ba-2fa1-..."
            // gives "scene:1b4e28ba".
            id = "scene:" + StringSlices.take(uuid, 8);
        }
        SceneStore store = this.sceneStore;
        PackageCell head = this.headCell;
        String main = head != null ? head.getPackageName() : null;
        // Slots and slotUsers are built as parallel lists with one entry per cell; an empty cell
        // stores a null package and user 0.
        ArrayList slots = new ArrayList<>(CollectionSizes.collectionSizeOrDefault(cells, 10));
        for (PackageCell cell : (Iterable<PackageCell>) cells) {
            slots.add(cell != null ? cell.getPackageName() : null);
        }
        Map extras = MapUtils.emptyMap();
        PackageCell mainCell = this.headCell;
        int mainUser = mainCell != null ? mainCell.getUserId() : 0;
        ArrayList slotUsers = new ArrayList<>(CollectionSizes.collectionSizeOrDefault(cells, 10));
        for (PackageCell cell : (Iterable<PackageCell>) cells) {
            slotUsers.add(cell != null ? cell.getUserId() : 0);
        }
        Scene updated = new Scene(finalName, main, slots, null, null, extras, mainUser, slotUsers, id, 24, null);
        String oldName = scene != null ? scene.getName() : null;
        // Passes the scene's previous name, or an empty string for a new scene, along with the new
        // scene.
        store.save(updated, oldName == null ? "" : oldName);
        sheet.dismiss();
    }

    public final FrameLayout createCard() {
        FrameLayout layout = new FrameLayout(activity);
        GradientDrawable background = new GradientDrawable();
        background.setColor(ThemeColors.INSTANCE.getCardColor(activity));
        background.setCornerRadius(dp(16));
        layout.setBackground(background);
        layout.setClipToOutline(true);
        return layout;
    }

    public final TextView makeCaption(String text) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextSize(12f);
        view.setTextColor(ThemeColors.INSTANCE.getIconColor(activity));
        view.setGravity(Gravity.CENTER);
        return view;
    }

    /**
     * Returns a (label, icon) pair for a cell. It first tries the loaded choices by package name
     * and user id, then falls back to the package manager.
     */
    public final Pair resolveCellDisplay(PackageCell cell) {
        AppChoice match = null;
        for (Object choice : choices) {
            AppChoice candidate = (AppChoice) choice;
            if (Checks.areEqual(candidate.getPackageName(), cell.getPackageName())
                    && candidate.getUserId() == cell.getUserId()) {
                match = candidate;
                break;
            }
        }
        if (match != null) {
            return BitmapPairFactory.pairOf(match.getLabel(), match.getIcon());
        }
        PackageManager packageManager = activity.getPackageManager();
        Object result;
        try {
            Outcome.Companion companion = Outcome.Companion;
            // This lookup uses the package name only, so a cell for another user resolves to the
            // main user's app info. Any thrown error is captured as a failed Outcome.
            result = Outcome.wrap(packageManager.getApplicationInfo(cell.getPackageName(), 0));
        } catch (Throwable e) {
            Outcome.Companion companion = Outcome.Companion;
            result = Outcome.wrap(ResultUtils.wrapFailure(e));
        }
        ApplicationInfo info = (ApplicationInfo) (!Outcome.isFailure(result) ? result : null);
        String label;
        // When the app info is missing, the raw package name serves as the label.
        if (info == null || (label = packageManager.getApplicationLabel(info).toString()) == null) {
            label = cell.getPackageName();
        }
        Drawable icon;
        // When no icon is found, a fully transparent drawable keeps the slot's layout intact.
        if (info == null || (icon = packageManager.getApplicationIcon(info)) == null) {
            icon = new ColorDrawable(0);
        }
        return BitmapPairFactory.pairOf(label, icon);
    }

    /**
     * Rebuilds one slot's contents from scratch. An empty slot shows a plus badge, plus a caption
     * when it is the head; a filled slot shows the app icon, plus its label when it is the head.
     */
    public final void bindSlotView(FrameLayout frameLayout, PackageCell cell, boolean isHost) { 
        boolean isTabletScale = this.rounded;
        // The head gets larger corners than other slots: 4dp against 3dp when rounded is set, 12dp
        // against 6dp otherwise.
        int radiusDp = dp(isTabletScale ? (isHost ? 4 : 3) : (isHost ? 12 : 6));
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(ThemeColors.INSTANCE.getPanelColor(this.activity));
        gradientDrawable.setCornerRadius(radiusDp);
        
        frameLayout.setBackground(gradientDrawable);
  
        // Old children are removed first, because refreshSlots rebinds every slot after each
        // change.
        frameLayout.removeAllViews();
        LinearLayout contentLayout = new LinearLayout(this.activity);
        // Orientation 1 stacks the icon above any caption.
        contentLayout.setOrientation(1);
        contentLayout.setGravity(Gravity.CENTER);
  
        if (cell == null) {
            int plusSizeDp = dp(isHost ? 28 : 20);

            ImageView plusImage = new ImageView(this.activity);
            plusImage.setImageDrawable(new BadgeDrawable(BadgeDrawable.BadgeGlyph.ADD, ThemeColors.INSTANCE.getTrackInactiveColor(this.activity)));
            // The plus badge sits on a circle in the same inactive color, with its alpha set to 31
            // of 255 by packColor.
            plusImage.setBackground(OptionSheet.Companion.rounded(SceneEditor.COMPANION.packColor(ThemeColors.INSTANCE.getTrackInactiveColor(this.activity), 31)));
            int padding = dp(isHost ? 6 : 4);
            plusImage.setPadding(padding, padding, padding, padding);
            plusImage.setContentDescription(this.activity.getString(StringRes.chooseApp));
            contentLayout.addView(plusImage, new LinearLayout.LayoutParams(plusSizeDp, plusSizeDp));

            if (isHost) {
                TextView textView = makeCaption(this.activity.getString(StringRes.mainApp));
                LinearLayout.LayoutParams txtlp = new LinearLayout.LayoutParams(-2, -2);
                txtlp.topMargin = dp(6);
                contentLayout.addView(textView, txtlp);
            }
        } else {
            Pair resolved = resolveCellDisplay(cell);
            String label = (String) resolved.getFirst();
            Drawable icon = (Drawable) resolved.getSecond();
            // The app label serves as the slot's content description, since non-head slots show
            // only an icon.
            frameLayout.setContentDescription(label);

            // Before the slot is measured, fall back to a nominal 36dp width.
            int iconSize = isHost ? dp(48) : Math.min(dp(30), (frameLayout.getWidth() > 0 ? frameLayout.getWidth() : dp(36)) * 7 / 10);
            // The icon size computed above works out, at a density of 1, for a measured 40px slot
            // as min(30, 40 * 7 / 10) = 28px, and for an unmeasured slot as min(30, 36 * 7 / 10) =
            // 25px. The head always uses 48dp.
            ImageView iconView = new ImageView(this.activity);
            iconView.setImageDrawable(icon);
            contentLayout.addView(iconView, new LinearLayout.LayoutParams(iconSize, iconSize));

            if (isHost) {
                TextView labelView = makeCaption(label);
                labelView.setMaxLines(1);
                labelView.setEllipsize(TextUtils.TruncateAt.END);
                labelView.setPadding(dp(6), 0, dp(6), 0);
                LinearLayout.LayoutParams lblLayoutParams = new LinearLayout.LayoutParams(-2, -2);
                lblLayoutParams.topMargin = dp(6);
                contentLayout.addView(labelView, lblLayoutParams);
            }
        }

        frameLayout.addView(contentLayout, new FrameLayout.LayoutParams(-1, -1, Gravity.CENTER));
  
        // A filled non-head slot bound before layout posts one rebind, so its icon can be resized
        // from the real width.
        if (!isHost && cell != null && frameLayout.getWidth() == 0) {
            frameLayout.post(() -> bindSlotWhenMeasured(frameLayout, this, cell));
        }
    }

    // Index -1 addresses the head (main) cell.
    public final PackageCell cellAt(int index) {
        // Index -1 returns headCell; indices 0 to cells.size() - 1 return slots, and any larger
        // index is outside the list.
        return index < 0 ? this.headCell : (PackageCell) this.cells.get(index);
    }

    /**
     * The single write path for slots: it stores the cell, or null to clear it, then rebinds every
     * slot and revalidates.
     */
    public final void setCell(int index, PackageCell cell) {
        if (index < 0) {
            this.headCell = cell;
        } else {
            this.cells.set(index, cell);
        }
        refreshSlots();
        updateValidation();
    }

    /**
     * Needs the name field, error view and sheet that buildContent creates. It shows the
     * duplicate-name error and enables confirm only when there is no conflict and a main app or
     * any slot is set.
     */
    public final void updateValidation() {
        Scene.SceneJson companion = Scene.sceneJson;
        // Uses the same trimmed-name conflict check as saveWithName, so an enabled confirm button
        // matches what saving will accept.
        boolean hasConflict = companion.hasConflictingScene((List) this.namesSource.invoke(), StringsKt.trim(this.nameField.getText().toString()).toString(), this.scene != null ? this.scene.getName() : null);
        this.nameErrorView.setVisibility(hasConflict ? 0 : 8);

        OptionSheet sheet = this.sheet;
        boolean isValid = false;
        if (!hasConflict) {
            if (this.headCell != null) {
                isValid = true;
            } else {
                for (Object cell : this.cells) {
                    if (cell != null) {
                        isValid = true;
                        break;
                    }
                }
            }
        }
        sheet.setConfirmEnabled(isValid);
    }

    /**
     * Converts dp to pixels for this activity's display.
     */
    public final int dp(int val) {
        return SettingsRows.INSTANCE.dp(this.activity, val);
    }

    /**
     * Identifies an app assigned to a slot by package name and user id; two cells are equal when
     * both fields match.
     */
    public static final class PackageCell {
        public final String packageName;
        public final int userId;

        public PackageCell(String packageName, int userId) {
            this.packageName = packageName;
            this.userId = userId;
        }

        public final int getUserId() {
            return this.userId;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof PackageCell)) {
                return false;
            }
            PackageCell packageCell = (PackageCell) other;
            if (!Checks.areEqual(this.packageName, packageCell.packageName)) {
                return false;
            }
            return this.userId == packageCell.userId;
        }

        @Override
        public int hashCode() {
            // Combines the package hash and user id as hash * 31 + userId, matching the fields
            // that equals compares.
            return (this.packageName.hashCode() * 31) + Integer.hashCode(this.userId);
        }

        public final String getPackageName() {
            return this.packageName;
        }

        @Override
        public String toString() {
            return "Cell(packageName=" + this.packageName + ", userId=" + this.userId + ")";
        }
    }

    /**
     * One launchable app from the loaded list. key links it to picker rows, package name and user
     * id link it to cells, and cloned marks apps of a user other than the main one.
     */
    public static final class AppChoice {
        public final String key;
        public final String packageName;
        public final int userId;
        public final String label;
        public final Drawable icon;
        public final boolean cloned;

        public AppChoice(String key, String packageName, int userId, String label, Drawable icon, boolean cloned) {
            this.key = key;
            this.packageName = packageName;
            this.userId = userId;
            this.label = label;
            this.icon = icon;
            this.cloned = cloned;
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
            if (!(other instanceof AppChoice)) {
                return false;
            }
            AppChoice appChoice = (AppChoice) other;
            if (!Checks.areEqual(this.key, appChoice.key)) {
                return false;
            }
            if (!Checks.areEqual(this.packageName, appChoice.packageName)) {
                return false;
            }
            if (this.userId != appChoice.userId) {
                return false;
            }
            if (!Checks.areEqual(this.label, appChoice.label)) {
                return false;
            }
            if (!Checks.areEqual(this.icon, appChoice.icon)) {
                return false;
            }
            return this.cloned == appChoice.cloned;
        }

        public final String getPackageName() {
            return this.packageName;
        }

        public final int getUserId() {
            return this.userId;
        }

        public final String getLabel() {
            return this.label;
        }

        @Override
        public int hashCode() {
            int result = this.key.hashCode();
            // Folds all six fields with the multiplier 31 in the same order that equals checks
            // them.
            return (((((((((result * 31) + this.packageName.hashCode()) * 31) + Integer.hashCode(this.userId)) * 31) + this.label.hashCode()) * 31) + this.icon.hashCode()) * 31) + Boolean.hashCode(this.cloned);
        }

        public final boolean isCloned() {
            return this.cloned;
        }

        @Override
        public String toString() {
            return "AppChoice(key=" + this.key + ", packageName=" + this.packageName + ", userId=" + this.userId + ", label=" + this.label + ", icon=" + this.icon + ", clone=" + this.cloned + ")";
        }
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(Token marker) {
            this();
        }

        /**
         * Lists installed apps without one fixed package, converts and sorts them by label, and
         * delivers that list at once. It then loads profile apps asynchronously and publishChoices
         * delivers a second, merged list to the same callback.
         */
        public final void loadChoices(HostActivity activity, Callback callback) {
            LaunchTargets launchTargets = new LaunchTargets(activity);
            Iterable listInstalled = launchTargets.listInstalled(false);
            ArrayList destination = new ArrayList();
            for (Object element : listInstalled) {
                if (!Checks.areEqual(((LaunchTargets.InstalledApp) element).getInfo().getPackageName(), "io.github.sampledev.panes")) {
                    destination.add(element);
                }
            }
            Collection destination2 = new ArrayList(CollectionSizes.collectionSizeOrDefault(destination, 10));
            for (Object item : destination) {
                destination2.add(toChoice(launchTargets, (LaunchTargets.InstalledApp) item));
            }
            final List data2 = ListUtils.sortedWith(destination2, new LabelSortComparator());
            // The first delivery happens on the calling thread before the profile load starts, so
            // the editor gets usable choices immediately.
            callback.invoke(data2);
            ProfileBridge.INSTANCE.loadAsync(activity, loadedProfiles -> publishChoices(activity, callback, data2, launchTargets, (List) loadedProfiles));
        }

        /**
         * Keeps the low 24 RGB bits and replaces the alpha byte; for example, 0xFF808080 with
         * alpha 31 gives 0x1F808080.
         */
        public final int packColor(int color, int alpha) {
            return color & 16777215 | (alpha << 24);
        }

        /**
         * Reads a layout profile string from a global setting and parses the preview for
         * sceneNumber. A read error, a missing value or a failed parse falls back to the default
         * preview.
         */
        public final WorkspaceLayoutProfile.Preview loadLayoutProfile(Context context, int sceneNumber) {
            Object obj;
            WorkspaceLayoutProfile.Factory companion = WorkspaceLayoutProfile.FACTORY;
            try {
                Outcome.Companion companion2 = Outcome.Companion;
                // Any exception from the settings read becomes a failed Outcome, which is then
                // treated as a null string.
                obj = Outcome.wrap(Settings.Global.getString(context.getContentResolver(), "nextep_workspace_layout_profile_v2"));
            } catch (Throwable throwable) {
                Outcome.Companion companion3 = Outcome.Companion;
                obj = Outcome.wrap(ResultUtils.wrapFailure(throwable));
            }
            WorkspaceLayoutProfile.Preview preview = companion.parsePreview((String) (Outcome.isFailure(obj) ? null : obj), sceneNumber);
            return preview == null ? WorkspaceLayoutProfile.FACTORY.defaultPreview(sceneNumber) : preview;
        }

        public static final AppChoice toChoice(LaunchTargets launchTargets, LaunchTargets.InstalledApp installedApp) {
            // An app counts as cloned whenever its user id differs from the launcher's main user
            // id.
            return new AppChoice(installedApp.getKey(), Objects.requireNonNull(installedApp.getInfo().getPackageName()), installedApp.getUserId(), installedApp.getLabel(), installedApp.getIcon(), installedApp.getUserId() != launchTargets.getMainUserId());
        }

        /**
         * Builds the second delivery: the main-user entries of the first sorted list plus
         * converted profile apps, sorted again by label.
         */
        public static UnitValue publishChoices(HostActivity activity, Callback callback, List sortedChoices, LaunchTargets launchTargets, List loadedProfiles) {
            // A failed profile load (null) or a closing activity skips the second delivery, so the
            // callback keeps the first list.
            if (loadedProfiles == null || activity.isDestroyed() || activity.isFinishing()) {
                return UnitValue.INSTANCE;
            }
            // Only main-user entries are kept from the first list, so apps of other users come
            // only from the newly loaded profiles.
            Collection mainChoices = new ArrayList();
            for (Object obj : sortedChoices) {
                if (((AppChoice) obj).getUserId() == launchTargets.getMainUserId()) {
                    mainChoices.add(obj);
                }
            }
            ArrayList profileApps = new ArrayList();
            for (Object element : loadedProfiles) {
                // Applies the same package exclusion as loadChoices, so the excluded package never
                // appears in either list.
                if (!Checks.areEqual(((LaunchTargets.InstalledApp) element).getInfo().getPackageName(), "io.github.sampledev.panes")) {
                    profileApps.add(element);
                }
            }
            Collection profileChoices = new ArrayList(CollectionSizes.collectionSizeOrDefault(profileApps, 10));
            for (Object item : profileApps) {
                profileChoices.add(toChoice(launchTargets, (LaunchTargets.InstalledApp) item));
            }
            callback.invoke(ListUtils.sortedWith(ListUtils.plus(mainChoices, profileChoices), new LabelComparator()));
            return UnitValue.INSTANCE;
        }
    }
}
