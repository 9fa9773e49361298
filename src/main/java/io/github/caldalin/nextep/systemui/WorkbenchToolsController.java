package io.github.caldalin.nextep.systemui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import unnamed.ActionHandler;
import unnamed.AppLabels;
import unnamed.DisplayFeature;
import unnamed.ExtraFlags;
import unnamed.IntentExpander;
import unnamed.LaunchTargets;
import unnamed.Logger;

/**
 * Runs the workbench tools that the quick panel offers. A tool opens its app's screen as the top app; when the app
 * also exists for other users (app clones, work profile) a row of user chips is shown first and the chosen user's
 * copy opens. The compare tool has no app: it swaps the first two slots. It also writes the diagnostics export.
 */
public final class WorkbenchToolsController implements ActionHandler {
    public static final String DIAGNOSTICS_FILE = "nextep-diagnostics.txt";

    public final Context context;
    public final NeXtepWindowController controller;
    public final Function1<Intent, Unit> openTopApp;
    public final Function1 clonesOf;
    public final LinearLayout chooser;

    public WorkbenchToolsController(Context context, NeXtepWindowController controller) {
        this.context = context;
        this.controller = controller;
        this.openTopApp = new OpenTopAppFunction(controller);
        this.clonesOf = new ClonesOfRef(new LaunchTargets(context));
        this.chooser = new LinearLayout(context);
        chooser.setOrientation(LinearLayout.HORIZONTAL);
        chooser.setGravity(Gravity.CENTER);
        chooser.setVisibility(View.GONE);
    }

    @Override
    public void dispatch(WorkbenchIntents.SlotController entry) {
        Intent intent = entry.newIntent();
        if (intent == null) {
            // compare: the first two slots change places, licence permitting
            if (!ExtraFlags.INSTANCE.isFeatureAllowed(DisplayFeature.COMPARE)) {
                Logger.instance.info("workspace", "Compare refused: not unlocked and no trial");
                return;
            }
            controller.swapSlots(0, 1);
            return;
        }
        List users = (List) clonesOf.invoke(entry.packageName);
        if (users.isEmpty()) {
            openTopApp.invoke(intent);
        } else {
            chooseUsers(entry, users);
        }
    }

    /** Chips for the main user and each other user that has the app; tapping one opens that user's copy. */
    public final void chooseUsers(WorkbenchIntents.SlotController entry, List others) {
        int mainUser = new LaunchTargets(context).getMainUserId();
        List<Integer> users = new ArrayList<>();
        users.add(mainUser);
        users.addAll((List<Integer>) others);
        Map<Integer, TextView> chips = new LinkedHashMap<>();
        String label = AppLabels.labelFor(context, entry.id);
        WorkbenchAppearance appearance = controller.appearance;
        chooser.removeAllViews();
        for (Integer user : users) {
            TextView chip = new TextView(context);
            chip.setGravity(Gravity.CENTER);
            int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
            chip.setPadding(2 * pad, pad, 2 * pad, pad);
            chip.setClickable(true);
            chip.setOnClickListener(v -> {
                new ChooseUsersRender(users, chips, label, appearance, this, user, mainUser).invoke();
                Intent intent = entry.newIntent();
                openTopApp.invoke(user == mainUser ? intent : IntentExpander.INSTANCE.withTargetUser(intent, user));
                chooser.setVisibility(View.GONE);
            });
            chips.put(user, chip);
            chooser.addView(chip, new LinearLayout.LayoutParams(-2, -2));
        }
        new ChooseUsersRender(users, chips, label, appearance, this, null, mainUser).invoke();
        chooser.setVisibility(View.VISIBLE);
    }

    /**
     * Labels and colours the chips: the main user's chip carries the plain label, the others the label with their
     * user id; the selected chip is filled with the accent colour.
     */
    public static void updateChipStylesAlias(List users, Map chips, String label, WorkbenchAppearance appearance,
            WorkbenchToolsController controller, Integer selected, int mainUser) {
        float density = controller.context.getResources().getDisplayMetrics().density;
        for (Object user : users) {
            TextView chip = (TextView) chips.get(user);
            if (chip == null) continue;
            int id = (Integer) user;
            boolean isSelected = selected != null && selected == id;
            chip.setText(id == mainUser ? label : label + " (" + id + ")");
            chip.setTextColor(isSelected ? appearance.getCard() : appearance.getText());
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(16 * density);
            background.setColor(isSelected ? appearance.getAccent() : appearance.getCard());
            background.setStroke(Math.max((int) density, 1), appearance.getOutline());
            chip.setBackground(background);
        }
    }

    /** Writes the diagnostics text to the files folder; false when it could not be written. */
    public final boolean writeDiagnostics(String text) {
        File file = new File(context.getFilesDir(), DIAGNOSTICS_FILE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Throwable e) {
            Logger.instance.warn("workspace", "Diagnostics not written", e);
            return false;
        }
    }

    public static boolean exportStatic(WorkbenchToolsController controller, String text) {
        return controller.writeDiagnostics(text);
    }
}
