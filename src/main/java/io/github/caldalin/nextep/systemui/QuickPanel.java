/*
 * Shows up to four shortcut tiles, each an icon above a one-line label, on a rounded card whose
 * colours come from a WorkbenchAppearance. The shortcut ids are read from the workspace config on
 * a worker thread. The result is posted back to the UI thread, where setShortcutIds rebuilds the
 * grid through createSlot and rebuildGrid. computeCellSize then derives padding and icon size from
 * the panel's size and applies them in a posted step through setCellSize. A config-change
 * broadcast, registered only while attached, starts the same reload. The panel's size also decides
 * the layout: one column when it is taller than wide, otherwise two columns.
 */
package io.github.caldalin.nextep.systemui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import io.github.caldalin.nextep.config.WorkspaceConfigStore;
import io.github.caldalin.nextep.config.WorkspaceTopConfig;
import unnamed.ActionHandler;
import unnamed.ActionRegistry;
import unnamed.AppLabels;
import unnamed.ConfigRepository;
import unnamed.LayoutMath;
import unnamed.ListUtils;
import unnamed.RoundedCornerHelper;

/**
 * Every method here touches views, so all calls other than the config read in loadConfigAsync are
 * expected on the UI thread.
 */
public final class QuickPanel extends FrameLayout {

    /**
     * Rebuilt by rebuildGrid in shortcutIds order; ids without a registry entry get no slot.
     */
    public final List<AppSlot> slots;
    public final LinearLayout rowContainer;
    public final ActionHandler actionHandler;
    public final BroadcastReceiver configReceiver;
    /**
     * Set by refresh and cleared only in the posted result of loadConfigAsync, so a refresh
     * requested while a load is running does nothing.
     */
    public boolean refreshing;
    public int refreshGeneration;
    public WorkbenchAppearance appearance = WorkbenchAppearance.DARK;
    /**
     * Starts from the repository defaults so that the constructor's first rebuildGrid has tiles
     * before any config has been loaded.
     */
    public List<String> shortcutIds = ConfigRepository.INSTANCE.defaultShortcuts();
    /**
     * Stays 0 until a posted step from computeCellSize runs with a real panel size; createSlot and
     * applyColors then draw icons at a 48dp fallback.
     */
    public int cellSize;

    public QuickPanel(Context context, ActionHandler actionHandler) {
        super(context);
        this.actionHandler = actionHandler;
        slots = new ArrayList<AppSlot>();
        rowContainer = new LinearLayout(context);
        // Listens only while attached; onAttachedToWindow registers it and onDetachedFromWindow
        // unregisters it.
        configReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                if ("io.github.sampledev.panes.action.WORKSPACE_CONFIG_CHANGED".equals(intent.getAction())) refresh();
            }
        };
        // Clips children to the outline of the rounded GradientDrawable background set in
        // applyColors.
        setClipToOutline(true);
        // Being clickable, the panel takes taps that land on padding or empty cells, so they do
        // not reach views behind it.
        setClickable(true);
        setOnClickListener(new View.OnClickListener() { public void onClick(View v) { /* 消费点击 */ } });
        rowContainer.setOrientation(LinearLayout.VERTICAL);
        addView(rowContainer, new LayoutParams(-1, -1));
        rebuildGrid();
        // createSlot has already coloured the slots, so the main effect here is installing the
        // card background.
        applyColors(appearance);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // RECEIVER_EXPORTED allows broadcasts sent from other processes to be delivered.
        getContext().registerReceiver(configReceiver, new IntentFilter("io.github.sampledev.panes.action.WORKSPACE_CONFIG_CHANGED"), Context.RECEIVER_EXPORTED);
        refresh();
    }

    @Override
    public void onDetachedFromWindow() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException; any
        // such failure is ignored.
        try { getContext().unregisterReceiver(configReceiver); } catch (Throwable t) { /* ignored */ }
        super.onDetachedFromWindow();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A panel that turns taller than wide (or back) lays its tools out again; rebuildGrid sizes the cells.
        if (h > w != oldh > oldw) post(new Runnable() { public void run() { rebuildGrid(); } });
        else computeCellSize(w, h);
    }

    /**
     * Truncates toward zero, so dp(1) at a density below 1 gives 0; dpToPx keeps the fraction.
     */
    public int dp(int v) { return (int) (v * getResources().getDisplayMetrics().density); }
    public float dpToPx(float v) { return v * getResources().getDisplayMetrics().density; }

    public void computeCellSize(int w, int h) {
        // Before the first layout the size is 0, as in the constructor's call, and nothing is
        // computed.
        if (w <= 0 || h <= 0) return;
        float density = getResources().getDisplayMetrics().density;
        int padPx = Math.max((int) LayoutMath.INSTANCE.computeMinSpacing(w, density), 1);
        // The cells fit the rows rebuildGrid laid out: four of one column, or two of two.
        int rows = Math.max(rowContainer.getChildCount(), 1);
        // The column count is 4 / rows: four rows give one column and two rows give two columns.
        // The max(...,1) calls keep both the divisor and the results at least 1.
        int cellPx = Math.max((int) LayoutMath.INSTANCE.computeMaxSize(w, h, density, 4 / rows, rows), 1);
        post(new Runnable() {
            public void run() {
                LinearLayout rc = rowContainer;
                // Skips the relayout when neither padding nor cell size has changed, so repeated
                // size callbacks do not keep requesting layout.
                if (rc.getPaddingLeft() == padPx && cellPx == cellSize) return;
                rc.setPadding(padPx, padPx, padPx, padPx);
                setCellSize(cellPx);
                requestLayout();
            }
        });
    }

    /**
     * Resizes the icons of existing slots and redraws each drawable at the new pixel size, because
     * the drawable is built for one size.
     */
    public void setCellSize(int px) {
        if (px == cellSize) return;
        cellSize = px;
        int labelPx = (int) LayoutMath.INSTANCE.computeSmallPadding(getResources().getDisplayMetrics().density);
        for (AppSlot slot : slots) {
            slot.icon().setLayoutParams(new LinearLayout.LayoutParams(px, px));
            android.view.ViewGroup.LayoutParams labelParams = slot.label().getLayoutParams();
            // Only LinearLayout params carry topMargin, and those are what createSlot gives
            // labels.
            if (labelParams instanceof LinearLayout.LayoutParams) ((LinearLayout.LayoutParams) labelParams).topMargin = labelPx;
            slot.icon().setImageDrawable(ToolIcons.createToolIcon(getContext(), slot.packageName(), appearance.getAccent(), null, px));
        }
    }

    public void updateInstalledState() {
        for (AppSlot slot : slots) {
            // Checks the package taken from the slot's controller, not the slot's id. Any lookup
            // failure, including a missing package, counts as not installed.
            String packageName = WorkbenchIntents.INSTANCE.packageNameOf(slot.action());
            boolean installed;
            try {
                getContext().getPackageManager().getPackageInfo(packageName, 0);
                installed = true;
            } catch (Throwable t) {
                installed = false;
            }
            // dim shortcuts whose target app is not installed
            slot.layout().setAlpha(installed ? 1.0f : 0.45f);
        }
    }

    public void setAppearance(WorkbenchAppearance value) {
        // With the same appearance only the corner radius may have changed, so colours are not
        // reapplied.
        if (appearance == value) { updateCornerRadius(); return; }
        appearance = value;
        applyColors(value);
    }

    public void setShortcutIds(List<String> value) {
        List<String> normalized = ConfigRepository.INSTANCE.normalizeIds(value);
        // Lists that are equal after normalizing cause no rebuild.
        if (!normalized.equals(shortcutIds)) {
            shortcutIds = normalized;
            rebuildGrid();
            // GONE set by a caller is kept; otherwise an empty panel turns INVISIBLE and so keeps
            // its space.
            if (getVisibility() != GONE) setVisibility(hasNoShortcuts() ? INVISIBLE : VISIBLE);
        }
    }

    public boolean hasNoShortcuts() { return shortcutIds.isEmpty(); }

    public void refresh() {
        if (refreshing) return;
        refreshing = true;
        // The captured generation is compared again when the result is posted back.
        int gen = ++refreshGeneration;
        new Thread(new Runnable() { public void run() { loadConfigAsync(gen); } }, "NeXtep-QuickPanel").start();
    }

    /**
     * A config read that throws gives null, which clears the flag but leaves the current shortcuts
     * unchanged.
     */
    private void loadConfigAsync(final int gen) {
        WorkspaceTopConfig loaded;
        try {
            loaded = WorkspaceConfigStore.INSTANCE.getWorkspaceConfig(getContext());
        } catch (Throwable t) {
            loaded = null;
        }
        final WorkspaceTopConfig config = loaded;
        post(new Runnable() { public void run() {
            refreshing = false;
            // results of superseded loads are ignored
            if (gen == refreshGeneration && config != null) setShortcutIds(config.getQuickPanelItems());
        } });
    }

    public void rebuildGrid() {
        // Both are cleared so that views from the old slots leave the rows before new ones are
        // made.
        rowContainer.removeAllViews();
        slots.clear();
        for (String id : shortcutIds) {
            // The id is passed as createSlot's packageName, which labels and icons use.
            WorkbenchIntents.SlotController entry = ActionRegistry.INSTANCE.lookup(id);
            if (entry != null) slots.add(createSlot(id, entry));
        }
        List<List<AppSlot>> chunks = new java.util.ArrayList<List<AppSlot>>();
        // A panel taller than wide (the sidebar's) stacks the tools in one column, so each label has
        // the panel's width; otherwise two columns of two rows.
        int columns = getHeight() > getWidth() ? 1 : 2;
        int rows = 4 / columns;
        // Slots fill the grid column by column: chunk c holds slots c*rows up to c*rows+rows-1, and
        // row r takes element r of each chunk, so with two columns row 0 shows slots 0 and 2 and
        // row 1 shows slots 1 and 3. Only the first four slots are placed; any further ones are
        // created but never added to a row.
        for (int c = 0; c < columns; c++) chunks.add(ListUtils.take(ListUtils.drop(slots, c * rows), rows));
        // Each row has height 0 with weight 1 and each cell width 0 with weight 1, so rows share
        // the height and cells the width equally.
        for (int r = 0; r < rows; r++) {
            LinearLayout line = new LinearLayout(getContext());
            line.setOrientation(LinearLayout.HORIZONTAL);
            for (List<AppSlot> chunk : chunks) {
                AppSlot slot = (AppSlot) ListUtils.getOrNull(chunk, r);
                if (slot != null) line.addView(slot.layout(), new LinearLayout.LayoutParams(0, -1, 1f));
                else line.addView(new View(getContext()), new LinearLayout.LayoutParams(0, -1, 1f));
            }
            rowContainer.addView(line, new LinearLayout.LayoutParams(-1, 0, 1f));
        }
        // Recomputes sizes for the new row count; with no size yet this returns at once.
        computeCellSize(getWidth(), getHeight());
    }

    public AppSlot createSlot(final String packageName, final WorkbenchIntents.SlotController controller) {
        final ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int cellPx = cellSize;
        // Before a cell size is known these params are 0x0; the later setCellSize replaces them.
        imageView.setLayoutParams(new LinearLayout.LayoutParams(cellPx, cellPx));
        imageView.setImageDrawable(ToolIcons.createToolIcon(imageView.getContext(), packageName, appearance.getAccent(), null, cellSize > 0 ? cellSize : dp(48)));

        final TextView label = new TextView(getContext());
        label.setText(AppLabels.labelFor(label.getContext(), packageName));
        label.setGravity(Gravity.CENTER);
        label.setMaxLines(1);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        // Shrinks the text from 10sp down to 8sp in 1sp steps to fit the single line.
        label.setAutoSizeTextTypeUniformWithConfiguration(8, 10, 1, TypedValue.COMPLEX_UNIT_SP);
        label.setTextColor(appearance.getText());

        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setClickable(true);
        layout.setFocusable(true);
        // The spoken description comes from ToolIcons, separate from the visible text taken from
        // AppLabels.
        layout.setContentDescription(ToolIcons.toolLabel(layout.getContext(), packageName));
        layout.addView(imageView, imageView.getLayoutParams());
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(-1, -2);
        labelParams.topMargin = (int) LayoutMath.INSTANCE.computeSmallPadding(layout.getResources().getDisplayMetrics().density);
        layout.addView(label, labelParams);

        layout.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { actionHandler.dispatch(controller); } });
        return new AppSlot(packageName, controller, layout, imageView, label);
    }

    public void applyColors(WorkbenchAppearance colors) {
        int accentSizePx = cellSize > 0 ? cellSize : dp(48);
        for (AppSlot slot : slots) {
            slot.icon().setImageDrawable(ToolIcons.createToolIcon(getContext(), slot.packageName(), colors.getAccent(), null, accentSizePx));
            slot.label().setTextColor(colors.getText());
        }
        GradientDrawable background = new GradientDrawable();
        background.setColor(colors.getSlotCard());
        // The stroke is at least 1px even where dp(1) rounds down to 0.
        background.setStroke(Math.max(dp(1), 1), colors.getOutline());
        background.setCornerRadius(cornerRadiusPx());
        setBackground(background);
    }

    public float cornerRadiusPx() {
        boolean squareCorners = RoundedCornerHelper.INSTANCE.isSquareCorners();
        // Square corners give 0; otherwise the default radius is taken as dp and converted to
        // pixels.
        return squareCorners ? 0f : dpToPx(RoundedCornerHelper.INSTANCE.getDefaultRadius());
    }

    public void updateCornerRadius() {
        float radius = cornerRadiusPx();
        Drawable background = getBackground();
        GradientDrawable gradient = background instanceof GradientDrawable ? (GradientDrawable) background : null;
        if (gradient != null && gradient.getCornerRadius() != radius) {
            gradient.setCornerRadius(radius);
            // The clip set by setClipToOutline follows the background outline, so the outline must
            // be recomputed when the radius changes.
            invalidateOutline();
            invalidate();
        }
    }

    /**
     * Holds one tile's views together with the id and controller it was built from, so they can be
     * recoloured, resized or dimmed later.
     */
    public static final class AppSlot {
        public final String packageName;
        public final ImageView icon;
        public final LinearLayout layout;
        public final TextView label;
        public final WorkbenchIntents.SlotController action;

        public AppSlot(String packageName, WorkbenchIntents.SlotController action, LinearLayout layout, ImageView icon, TextView label) {
            this.packageName = packageName;
            this.action = action;
            this.layout = layout;
            this.icon = icon;
            this.label = label;
        }

        public String packageName() { return packageName; }
        public ImageView icon() { return icon; }
        public LinearLayout layout() { return layout; }
        public TextView label() { return label; }
        public WorkbenchIntents.SlotController action() { return action; }
    }
}
