/*
 * Builds the licence screen: a trial card with icon, remaining-time text, progress bar and status
 * line, then benefit and feature lists, a machine-id row and a purchase card. The constructor
 * assembles the views, shows a "checking" state, and asks the injected trigger for the licence
 * state. Results come back as LicenseActions events; the callbacks filter their extras and pass
 * them to bindState, which sets every text, colour and visibility from that one bundle. Activation
 * reads a key from the clipboard, checks it locally against the machine id and the UTC day, and
 * sends it through the api function. It then polls the trigger until a receipt arrives or a
 * deadline passes, with the activating flag blocking repeat clicks meanwhile.
 */
package io.github.caldalin.nextep.config;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import io.github.caldalin.nextep.trigger.LicenseActions;
import unnamed.ActionButton;
import unnamed.ArrayRes;
import unnamed.BuildDescriptor;
import unnamed.ButtonFactory;
import unnamed.CardView;
import unnamed.CollectionUtils;
import unnamed.Token;
import unnamed.Function1;
import unnamed.Function3;
import unnamed.HostActivity;
import unnamed.Intrinsics;
import unnamed.LicenseVerifier;
import unnamed.LicenseVerifier2;
import unnamed.ListUtils;
import unnamed.PopupWidgets;
import unnamed.Result;
import unnamed.ResultUtils;
import unnamed.StringRes;
import unnamed.ThemeColors;
import unnamed.UnitValue;
import kotlin.text.StringsKt;
import unnamed.StringHelpers;

/**
 * Owns the views and the last bound machine id. All callbacks check that the host activity is
 * still alive before they touch the views.
 */
public final class LicensePanel {
   public final HostActivity context;
   /**
    * Takes one callback and delivers the current licence state to it as a LicenseActions event.
    * Both refreshing and activation polling go through this function.
    */
   public final Function1 trigger;
   /**
    * Called with an action name, an argument string and a result callback. Only the
    * "license_activate" action is sent from here.
    */
   public final Function3 api;
   public final TextView trialText;
   public final TextView statusText;
   public final ProgressBar progressBar;
   /**
    * The contact row. Its title text is set to the dashed machine id in bindState.
    */
   public final LinearLayout licenseSection;
   public final View machineSection;
   public final View receiptSection;
   /**
    * Set by each bindState call from the extras, and null when no state is known. Activation and
    * copying details do nothing while it is null.
    */
   public String machineId;
   /**
    * True from a valid local key check until the activation request fails or polling reaches a
    * result. While it is true, further purchase clicks are ignored.
    */
   public boolean activating;
   public final View rootView;
   /**
    * Icons for the feature rows, matched to the featureLabels string array by position. That array
    * must have no more entries than this list, or features.get throws while the panel is built.
    */
   public static final List features = ListUtils.listOf(new FeatureIcon.Feature[]{FeatureIcon.Feature.TIERS,
         FeatureIcon.Feature.IMMERSIVE, FeatureIcon.Feature.VIDEO_TOP, FeatureIcon.Feature.SCENES,
         FeatureIcon.Feature.TITLES, FeatureIcon.Feature.COMPARE, FeatureIcon.Feature.PAUSE});
   public static final LicensePanel.Companion Companion = new LicensePanel.Companion((Token)null);

   // Bit 2 of the mask selects the default trigger, bit 4 the default api.
   public LicensePanel(HostActivity context, Function1 trigger, Function3 api, int mask, Token marker) {
      // With the default bits set, the trigger goes to LicenseActions.requestState and the api to
      // LicenseActions.sendAction, both using this activity.
      this(context, (mask & 2) != 0 ? (callback -> defaultTrigger(context, (Function1) callback)) : trigger,
            (mask & 4) != 0
            ? ((action, argument, callback) -> defaultApi(context, (String) action, (String) argument, (Function1) callback))
            : api);
   }

   /**
    * Builds the whole view tree once, then binds an empty "checking" state and starts the first
    * state request. Later updates only change texts and visibility on these same views.
    */
   public LicensePanel(HostActivity context, Function1 trigger, Function3 api) {
      this.context = context;
      this.trigger = trigger;
      this.api = api;
      TextView trialView = new TextView(context);
      trialView.setTextSize(22.0F);
      trialView.setTypeface(Typeface.DEFAULT_BOLD);
      // Gravity 17 centres the text, and break strategy 2 balances line lengths for the large bold
      // trial label.
      trialView.setGravity(17);
      trialView.setBreakStrategy(2);
      trialView.setTextColor(ThemeColors.INSTANCE.getDividerColor(context));
      this.trialText = trialView;
      SettingsRows layouts = SettingsRows.INSTANCE;
      String checkingText = context.getString(StringRes.checking);
      TextView statusView = layouts.createSubtitleText(context, checkingText);
      statusView.setGravity(17);
      this.statusText = statusView;
      ProgressBar bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
      // The maximum of 1000 matches the scaling used in bindState to turn remaining milliseconds
      // into progress.
      bar.setMax(1000);
      bar.setProgressTintList(ColorStateList.valueOf(ThemeColors.INSTANCE.getProgressColor(context)));
      bar.setProgressBackgroundTintList(ColorStateList.valueOf(ThemeColors.INSTANCE.getTextColorPrimary(context)));
      this.progressBar = bar;
      ViewGroup trialCard = layouts.createCard(context);
      LinearLayout trialContent = new LinearLayout(context);
      trialContent.setOrientation(1);
      // Vertical column with its children centred horizontally.
      trialContent.setGravity(1);
      trialContent.setPadding(this.dp(20), this.dp(24), this.dp(20), this.dp(20));
      ImageView logoView = new ImageView(context);
      logoView.setImageDrawable(context.getApplicationInfo().loadIcon(context.getPackageManager()));
      // Hidden from accessibility services, since the icon is decorative.
      logoView.setImportantForAccessibility(2);
      trialContent.addView(logoView, new LinearLayout.LayoutParams(this.dp(56), this.dp(56)));
      LinearLayout.LayoutParams trialParams = layouts.createFullWidthParams();
      trialParams.topMargin = this.dp(12);
      trialContent.addView(this.trialText, trialParams);
      LinearLayout.LayoutParams progressLp = new LinearLayout.LayoutParams(this.dp(200), this.dp(4));
      progressLp.topMargin = this.dp(12);

      trialContent.addView(this.progressBar, progressLp);
      LinearLayout.LayoutParams statusLp = layouts.createFullWidthParams();
      statusLp.topMargin = this.dp(8);

      trialContent.addView(this.statusText, statusLp);
      trialCard.addView(trialContent);
      PopupWidgets popups = PopupWidgets.INSTANCE;
      String benefitsTitle = context.getString(StringRes.benefitsTitle);
      ViewGroup benCard = layouts.createCard(context);
      LinearLayout benColumn = new LinearLayout(context);
      benColumn.setOrientation(1);
      benColumn.setPadding(this.dp(16), this.dp(10), this.dp(16), this.dp(10));
      String[] benefitLines = context.getResources().getStringArray(ArrayRes.benefitLines);
      Collection benefits = new ArrayList<>(benefitLines.length);

      // Each entry is "text|detail"; only the text part is listed, two per row.
      for (String benefitLine : benefitLines) {
         // substringBefore keeps the whole line when it has no '|'.
         benefits.add(StringHelpers.substringBefore$default(benefitLine, '|', null, 2, null));
      }

      // Groups the texts into pairs, one row each. For example, five benefits give three rows, and
      // the last row holds a single item.
      Iterator chunks = ListUtils.chunked(benefits, 2).iterator();
      while (chunks.hasNext()) {
         Iterable pair = (List) chunks.next();
         LinearLayout row = new LinearLayout(this.context);

         for (String benefit : (Iterable<String>) pair) {
            TextView line = new TextView(this.context);
            line.setText("\u2713 " + benefit);
            line.setTextSize(14.0F);
            line.setTextColor(ThemeColors.INSTANCE.getDividerColor(this.context));
            line.setPadding(0, this.dp(5), this.dp(8), this.dp(5));
            // Width 0 with weight 1 splits the row evenly between the two items. A lone item in
            // the last row fills the whole width.
            row.addView(line, new LinearLayout.LayoutParams(0, -2, 1.0F));
         }

         benColumn.addView(row, SettingsRows.INSTANCE.createFullWidthParams());
      }

      benCard.addView(benColumn);
      View benefitsSection = popups.createLabeledView(context, benefitsTitle, benCard);
      String featuresTitle = this.context.getString(StringRes.featuresTitle);
      String[] featureLabels = this.context.getResources().getStringArray(ArrayRes.featureLabels);
      ArrayList<View> featureRows = new ArrayList<>(featureLabels.length);
      int index = 0;

      for (String entry : featureLabels) {
         // The part before '|' is the row title and the part after is its subtitle. The subtitle
         // is empty when the entry has no '|'.
         LinearLayout row = layouts.createRow(this.context, StringHelpers.substringBefore$default(entry, '|', null, 2, null),
               StringsKt.substringAfter(entry, '|', ""), new Space(this.context));
         FeatureIcon featureIcon = new FeatureIcon(this.context, (FeatureIcon.Feature) features.get(index));
         LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(this.dp(52), this.dp(96));
         iconParams.setMarginEnd(this.dp(12));
         // Inserted at index 0 so the icon comes before the row's text column.
         row.addView(featureIcon, 0, iconParams);
         featureRows.add(row);
         index++;
      }

      View featuresSection = popups.createLabeledView(this.context, featuresTitle, this.buildColumn(featureRows));
      ActionButton contactBtn = ButtonFactory.INSTANCE.createStyledButton(this.context);
      contactBtn.setText(this.context.getString(StringRes.contactButton));
      contactBtn.setOnClickListener(view -> onCopyDetailsClick(this, view));
      String contactLabel = this.context.getString(StringRes.contactLabel);
      LinearLayout contactRow = layouts.createRow(this.context, "", contactLabel, contactBtn);
      // The row is made with an empty title. Its title view is restyled here as a large monospace
      // line that later holds the machine id.
      TextView machineIdView = this.getTitleView(contactRow);
      machineIdView.setTextSize(20.0F);
      machineIdView.setTypeface(Typeface.MONOSPACE);
      this.licenseSection = contactRow;
      String machineLabel = this.context.getString(StringRes.machineLabel);
      // This section is shown only while a machine id is known.
      this.machineSection = popups.createLabeledView(this.context, machineLabel, this.buildColumn(CollectionUtils.listOf(this.licenseSection)));
      LinearLayout receiptColumn = layouts.createPaddedColumn(this.context);
      String price = "\u00a59.9";
      // A blank price leaves the price line out of the purchase card.
      if (StringsKt.isBlank(price)) {
         price = null;
      }

      if (price != null) {
         TextView priceView = new TextView(this.context);

         priceView.setText(this.context.getString(StringRes.priceFormat, price));
         priceView.setTextSize(17.0F);
         priceView.setTypeface(Typeface.DEFAULT_BOLD);
         priceView.setTextColor(ThemeColors.INSTANCE.getDividerColor(this.context));
         receiptColumn.addView(priceView, layouts.createFullWidthParams());
      }

      TextView noteView = new TextView(this.context);

      noteView.setText(this.context.getString(StringRes.trialNote));
      noteView.setTextSize(15.0F);
      noteView.setLineSpacing((float)this.dp(6), 1.0F);
      noteView.setTextColor(ThemeColors.INSTANCE.getDividerColor(this.context));
      LinearLayout.LayoutParams noteParams = layouts.createFullWidthParams();
      noteParams.topMargin = this.dp(10);
      receiptColumn.addView(noteView, noteParams);
      LinearLayout buttonRow = layouts.createButtonRow(this.context);
      LinearLayout.LayoutParams buttonRowParams = layouts.createFullWidthParams();
      buttonRowParams.topMargin = this.dp(16);
      receiptColumn.addView(buttonRow, buttonRowParams);
      layouts.addContactLinks(this.context, receiptColumn);
      String purchaseLabel = this.context.getString(StringRes.purchaseLabel);
      View purchaseBtn = popups.createButton(this.context, purchaseLabel, true);
      // The purchase button takes the licence key from the clipboard rather than from an input
      // field.
      purchaseBtn.setOnClickListener(view -> onActivateClick(this, view));
      LinearLayout.LayoutParams purchaseBtnParams = layouts.createFullWidthParams();
      purchaseBtnParams.topMargin = this.dp(20);
      receiptColumn.addView(purchaseBtn, purchaseBtnParams);
      String supportId = "100200300";
      if (StringsKt.isBlank("100200300")) {
         supportId = null;
      }

      // The support line is added only when the support id is not blank. The format string
      // receives two values.
      if (supportId != null) {
         String supportText = this.context.getString(StringRes.supportFormat, supportId, "100200400");
         TextView supportView = layouts.createSubtitleText(this.context, supportText);
         supportView.setGravity(17);
         LinearLayout.LayoutParams supportParams = layouts.createFullWidthParams();
         supportParams.topMargin = this.dp(12);
         receiptColumn.addView(supportView, supportParams);
      }

      String receiptLabel = this.context.getString(StringRes.receiptLabel);
      ViewGroup receiptCard = layouts.createCard(this.context);
      receiptCard.addView(receiptColumn);
      this.receiptSection = popups.createLabeledView(this.context, receiptLabel, receiptCard);
      // Sections appear top to bottom in this order. bindState later hides the machine and
      // purchase sections as needed.
      View root = layouts.createColumn(this.context, new View[]{trialCard, benefitsSection, featuresSection, this.machineSection, this.receiptSection});
      // The state is requested again every time the window regains focus, so the screen follows
      // changes made while it was in the background.
      root.getViewTreeObserver().addOnWindowFocusChangeListener(hasFocus -> onRootFocusChanged(this, hasFocus));
      this.rootView = root;
      // With null extras and checking set, the status reads "checking", and the trial text, bar,
      // machine section and purchase section are hidden until the first result binds.
      this.bindState(null, true);
      this.refreshLicense();
   }

   /**
    * Only focus gains trigger a refresh. Losing focus does nothing.
    */
   public static void onRootFocusChanged(LicensePanel panel, boolean hasFocus) {
      if (hasFocus) {
         panel.refreshLicense();
      }
   }

   public static void onCopyDetailsClick(LicensePanel panel, View view) {
      panel.copyReceiptDetails();
   }

   // Polls the license state after an activation request until a result arrives or the deadline passes.
   public static UnitValue onActivationPoll(LicensePanel panel, long deadline, LicenseActions.LicenseEvent event) {
      // If the activity is finishing or destroyed, polling stops and the flag is cleared without
      // touching the views.
      if (!panel.context.isDestroyed() && !panel.context.isFinishing()) {
         LicenseActions.LicenseEvent.ActiveState activeState;
         if (event instanceof LicenseActions.LicenseEvent.ActiveState) {
            activeState = (LicenseActions.LicenseEvent.ActiveState) event;
         } else {
            activeState = null;
         }

         Bundle extras;
         // Extras without the unlocked key count as no state at all, the same as a non-ActiveState
         // event.
         if (activeState == null || (extras = activeState.getExtras()) == null
               || !extras.containsKey("io.github.sampledev.panes.extra.LICENSE_UNLOCKED")) {
            extras = null;
         }

         String receipt = extras != null ? extras.getString("io.github.sampledev.panes.extra.LICENSE_RECEIPT") : null;
         boolean backed = extras != null && extras.getBoolean("io.github.sampledev.panes.extra.LICENSE_BACKED");
         Integer statusMessage;
         // Outcomes: receipt "ok", or backed with no receipt, means activated. "network" means a
         // network error, and "invalid" or "refused" means an invalid licence. Once the deadline
         // has passed with none of these, a network error is shown. Otherwise the result is null
         // and polling continues.
         if (Intrinsics.areEqual(receipt, "ok") || (backed && receipt == null)) {
            statusMessage = StringRes.activatedMessage;
         } else if (Intrinsics.areEqual(receipt, "network")) {
            statusMessage = StringRes.networkError;
         } else if (Intrinsics.areEqual(receipt, "invalid") || Intrinsics.areEqual(receipt, "refused")) {
            statusMessage = StringRes.invalidLicense;
         } else if (SystemClock.uptimeMillis() > deadline) {
            statusMessage = StringRes.networkError;
         } else {
            statusMessage = null;
         }

         if (statusMessage == null) {
            // Each new request starts 1.5 s after this result arrives. With the 75 s deadline from
            // onActivateResult, that allows at most about 50 polls, fewer when requests take time.
            panel.rootView.postDelayed(() -> retryActivationPoll(panel, deadline), 1500L);
            return UnitValue.INSTANCE;
         }

         // A final result clears the flag so the purchase button works again, shows a toast, and
         // binds the extras that were received.
         panel.activating = false;
         panel.showToast(panel.context.getString(statusMessage.intValue()));
         bindStateDefault(panel, extras, false, 2, null);
         return UnitValue.INSTANCE;
      }

      panel.activating = false;
      return UnitValue.INSTANCE;
   }

   /**
    * Posted from the view handler to make the next poll request with the same unchanged deadline.
    */
   public static void retryActivationPoll(LicensePanel panel, long deadline) {
      panel.scheduleRetry(deadline);
   }

   /**
    * The plain refresh path. It uses the same extras filter as polling but shows no toast and
    * ignores results once the activity is gone.
    */
   public static UnitValue onLicenseState(LicensePanel panel, LicenseActions.LicenseEvent event) {
      if (!panel.context.isDestroyed() && !panel.context.isFinishing()) {
         LicenseActions.LicenseEvent.ActiveState activeState;
         if (event instanceof LicenseActions.LicenseEvent.ActiveState) {
            activeState = (LicenseActions.LicenseEvent.ActiveState) event;
         } else {
            activeState = null;
         }

         Bundle extras;
         if (activeState == null || (extras = activeState.getExtras()) == null
               || !extras.containsKey("io.github.sampledev.panes.extra.LICENSE_UNLOCKED")) {
            extras = null;
         }

         bindStateDefault(panel, extras, false, 2, null);
         return UnitValue.INSTANCE;
      }

      return UnitValue.INSTANCE;
   }

   // Bit 2 of the mask selects the default value (false) for checking.
   public static void bindStateDefault(LicensePanel panel, Bundle extras, boolean checking, int mask, Object unused) {
      // Without bit 2 the checking argument passes through unchanged. Every call here sets that
      // bit, so the state binds as not checking.
      panel.bindState(extras, (mask & 2) != 0 ? false : checking);
   }

   /**
    * Sends the action through LicenseActions, which reports back to the given callback.
    */
   public static UnitValue defaultApi(HostActivity activity, String action, String argument, Function1 callback) {
      LicenseActions.INSTANCE.sendAction(activity, action, argument, callback);
      return UnitValue.INSTANCE;
   }

   /**
    * Any event other than ActiveState is a failure: the flag is cleared, a toast is shown and the
    * state is refreshed. An ActiveState event means the request was accepted, and polling then
    * decides the result.
    */
   public static UnitValue onActivateResult(LicensePanel panel, LicenseActions.LicenseEvent event) {
      if (!panel.context.isDestroyed() && !panel.context.isFinishing()) {
         if (!(event instanceof LicenseActions.LicenseEvent.ActiveState)) {
            panel.activating = false;
            panel.showToast(panel.context.getString(StringRes.activationFailedMessage));
            panel.refreshLicense();
            return UnitValue.INSTANCE;
         }

         panel.showToast(panel.context.getString(StringRes.activationPendingMessage));
         // The flag stays true here, so clicks are still blocked while polling runs for up to 75 s
         // of uptime.
         panel.scheduleRetry(SystemClock.uptimeMillis() + 75000L);
         return UnitValue.INSTANCE;
      }

      panel.activating = false;
      return UnitValue.INSTANCE;
   }

   public static void onActivateClick(LicensePanel panel, View view) {
      panel.activateFromClipboard();
   }

   /**
    * Requests the current licence state through LicenseActions for the given activity.
    */
   public static UnitValue defaultTrigger(HostActivity activity, Function1 callback) {
      LicenseActions.INSTANCE.requestState(activity, callback);
      return UnitValue.INSTANCE;
   }

   public final int dp(int value) {
      // Converts density-independent units to pixels for this activity's display.
      return SettingsRows.INSTANCE.dp(this.context, value);
   }

   public final View getRootView() {
      return this.rootView;
   }

   /**
    * Wraps the given views in one card column, with a divider between each pair but none before
    * the first or after the last. For example, three children give child, divider, child, divider,
    * child.
    */
   public final CardView buildColumn(List children) {
      CardView card = SettingsRows.INSTANCE.createCard(this.context);
      LinearLayout column = new LinearLayout(this.context);
      column.setOrientation(1);
      Iterator iterator = children.iterator();
      int index = 0;

      while (iterator.hasNext()) {
         Object item = iterator.next();
         int next = index + 1;
         // Reached only if the int index wrapped past its maximum.
         if (index < 0) {
            ListUtils.throwIndexOverflow();
         }

         View child = (View) item;
         if (index > 0) {
            column.addView(SettingsRows.INSTANCE.createDivider(this.context));
         }

         column.addView(child, SettingsRows.INSTANCE.createFullWidthParams());
         index = next;
      }

      card.addView(column);
      return card;
   }

   public final void scheduleRetry(long deadline) {
      // Each call makes exactly one state request. onActivationPoll decides whether another one is
      // posted.
      this.trigger.invoke((Function1) event -> onActivationPoll(this, deadline, (LicenseActions.LicenseEvent) event));
   }

   public final void refreshLicense() {
      // The result binds straight to the views, with no toast.
      this.trigger.invoke((Function1) event -> onLicenseState(this, (LicenseActions.LicenseEvent) event));
   }

   /**
    * Applies one state bundle to every view. Null extras mean the state is unknown; the checking
    * flag only affects the status line.
    */
   public final void bindState(Bundle extras, boolean checking) {
      Long trialRemaining = null;
      this.machineId = extras != null ? extras.getString("io.github.sampledev.panes.extra.LICENSE_MACHINE") : null;
      boolean unlocked = extras != null && extras.getBoolean("io.github.sampledev.panes.extra.LICENSE_UNLOCKED");
      // Precedence: checking, then no state (not activated), then unlocked (licensed), then
      // missing machine id, and otherwise pending.
      this.statusText.setText(this.context.getString(checking ? StringRes.checking : (extras == null ? StringRes.notActivated : (unlocked ? StringRes.licensedLabel : (this.machineId == null ? StringRes.noMachineLabel : StringRes.pendingLabel)))));
      // A receipt of "network", "invalid" or "refused" overrides the status line only when the
      // state is not backed. Other receipt values leave it as set above.
      if (extras != null && !extras.getBoolean("io.github.sampledev.panes.extra.LICENSE_BACKED")) {
         String receipt = extras.getString("io.github.sampledev.panes.extra.LICENSE_RECEIPT");
         if (receipt != null) {
            switch (receipt) {
               case "network":
                  this.statusText.setText(this.context.getString(StringRes.networkError));
                  break;
               case "invalid":
               case "refused":
                  this.statusText.setText(this.context.getString(StringRes.invalidLicense));
                  break;
            }
         }
      }

      TextView machineIdView = this.getTitleView(this.licenseSection);
      String mid = this.machineId;
      String displayMid = mid != null ? LicenseVerifier.INSTANCE.formatKeyWithDash(mid) : null;
      // Shows the dashed form of the id, or clears the title when there is none.
      machineIdView.setText(displayMid == null ? "" : displayMid);
      // Visibility 0 is visible and 8 is gone. The purchase card needs a known state, a locked
      // licence and a machine id.
      this.machineSection.setVisibility(this.machineId != null ? 0 : 8);
      this.receiptSection.setVisibility(extras != null && !unlocked && this.machineId != null ? 0 : 8);
      if (extras != null) {
         // A missing trial key reads as 0, so a locked state without it shows the expired label.
         trialRemaining = extras.getLong("io.github.sampledev.panes.extra.LICENSE_TRIAL", 0L);
      }

      this.trialText.setVisibility(extras == null ? 8 : 0);
      // The trial text takes the progress colour only when the trial is exactly 0 and the licence
      // is locked.
      this.trialText.setTextColor(trialRemaining == null || trialRemaining != 0L || unlocked ? ThemeColors.INSTANCE.getDividerColor(this.context) : ThemeColors.INSTANCE.getProgressColor(this.context));
      String trialLabel = "";
      if (trialRemaining != null) {
         // Label precedence: unlocked, then -1 for unlimited, then 0 for expired. Any other value
         // is formatted as hours and minutes.
         if (unlocked) {
            trialLabel = this.context.getString(StringRes.unlockedLabel);
         } else if (trialRemaining == -1L) {
            trialLabel = this.context.getString(StringRes.unlimitedLabel);
         } else if (trialRemaining == 0L) {
            trialLabel = this.context.getString(StringRes.trialExpiredLabel);
         } else {
            trialLabel = Companion.formatDuration(this.context, trialRemaining);
         }
      }

      this.trialText.setText(trialLabel);
      // The bar appears only for a locked licence with time left.
      this.progressBar.setVisibility(unlocked || trialRemaining == null || trialRemaining <= 0L ? 8 : 0);
      // For example, 43,200,000 ms (12 hours) gives 500 of 1000. More than a day gives a value
      // above the maximum, which the bar clamps to full.
      if (trialRemaining != null && trialRemaining > 0L) {
         // Remaining time as a fraction of one day, scaled to the bar's maximum of 1000.
         this.progressBar.setProgress((int)(trialRemaining * 1000L / 86400000L));
      }

   }

   public final void copyToClipboard(String text) {
      // The copied toast is shown even when no clipboard service is returned.
      ClipboardManager clipboard = this.context.getSystemService(ClipboardManager.class);
      if (clipboard != null) {
         clipboard.setPrimaryClip(ClipData.newPlainText(this.context.getString(StringRes.clipLabel), text));
      }

      this.showToast(this.context.getString(StringRes.copiedMessage));
   }

   public final void showToast(String text) {
      // Duration 1 is the long toast length.
      Toast.makeText(this.context, text, 1).show();
   }

   // The first child of a row is a column whose first child is the title text.
   public final TextView getTitleView(LinearLayout row) {
      // Casts without checking, so the row must keep this two-level layout or a ClassCastException
      // follows.
      View column = row.getChildAt(0);
      View title = ((LinearLayout) column).getChildAt(0);
      return (TextView) title;
   }

   /**
    * Runs only with a known machine id and no activation in progress. The key must pass a format
    * check and then a local attestation against the machine id and today's day number. Each
    * rejection shows its own toast. Only a valid result reaches the api.
    */
   public final void activateFromClipboard() {
      String mid = this.machineId;
      if (mid == null || this.activating) {
         return;
      }

      ClipboardManager cm = this.context.getSystemService(ClipboardManager.class);
      Object clipResult;
      try {
         ClipData primaryClip;
         ClipData.Item item;
         CharSequence clipText;
         String text;
         // Only the first clip item is read, coerced to text, so styled or URI clips still give a
         // string.
         if (cm != null && (primaryClip = cm.getPrimaryClip()) != null
               && (item = primaryClip.getItemAt(0)) != null
               && (clipText = item.coerceToText(this.context)) != null) {
            text = clipText.toString();
         } else {
            text = null;
         }

         clipResult = Result.wrap(text);
      } catch (Throwable e) {
         // Any error while reading the clipboard is caught and handled like an empty clipboard.
         clipResult = Result.wrap(ResultUtils.wrapFailure(e));
      }

      // A failed read or an empty clipboard becomes an empty string, which then fails the format
      // check.
      String normalised = (String) (!Result.isFailure(clipResult) ? clipResult : null);
      if (normalised == null) {
         normalised = "";
      }

      LicenseVerifier verifier = LicenseVerifier.INSTANCE;
      if (!verifier.isValidFormat(normalised)) {
         this.showToast(this.context.getString(StringRes.invalidKeyMessage));
         return;
      }

      // Days since the epoch in UTC, so the day boundary used for the expiry check is the same in
      // every time zone.
      int today = (int) LocalDate.now(ZoneOffset.UTC).toEpochDay();
      LicenseVerifier.VerificationResult verification = LicenseVerifier2.INSTANCE.verifyAttestation(normalised, mid, today);
      if (!(verification instanceof LicenseVerifier.VerificationResult.Valid)) {
         if (Intrinsics.areEqual(verification, LicenseVerifier.VerificationResult.Malformed.INSTANCE)) {
            this.showToast(this.context.getString(StringRes.malformedMessage));
            return;
         }

         if (Intrinsics.areEqual(verification, LicenseVerifier.VerificationResult.WrongDevice.INSTANCE)) {
            this.showToast(this.context.getString(StringRes.wrongDeviceFormat, verifier.formatKeyWithDash(mid)));
            return;
         }

         if (Intrinsics.areEqual(verification, LicenseVerifier.VerificationResult.Expired.INSTANCE)) {
            this.showToast(this.context.getString(StringRes.expiredMessage));
            return;
         }

         if (Intrinsics.areEqual(verification, LicenseVerifier.VerificationResult.UnknownVersion.INSTANCE)) {
            this.showToast(this.context.getString(StringRes.unknownVersionMessage));
            return;
         }

         if (Intrinsics.areEqual(verification, LicenseVerifier.VerificationResult.Revoked.INSTANCE)) {
            this.showToast(this.context.getString(StringRes.revokedMessage));
            return;
         }

         // A non-Valid result outside the five handled cases ends in this exception.
         throw new kotlin.NoWhenBranchMatchedException();
      }

      // Set before the request so a second click while it is in flight returns early.
      this.activating = true;
      this.api.invoke("license_activate", normalised,
            (Function1) event -> onActivateResult(this, (LicenseActions.LicenseEvent) event));
   }

   public final void copyReceiptDetails() {
      // Nothing is copied until a machine id is known.
      String mid = this.machineId;
      if (mid == null) {
         return;
      }

      Object versionResult;
      try {
         // If the package lookup fails, the version is left empty instead of the copy being
         // aborted.
         versionResult = Result.wrap(this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionName);
      } catch (Throwable e) {
         versionResult = Result.wrap(ResultUtils.wrapFailure(e));
      }

      String version = (String) (Result.isFailure(versionResult) ? null : versionResult);
      String versionName = version == null ? "" : version;
      // The copied text holds the dashed machine id, the device manufacturer and model, the build
      // description and the app version.
      String details = this.context.getString(StringRes.copyDetailsFormat, LicenseVerifier.INSTANCE.formatKeyWithDash(mid),
            Build.MANUFACTURER + " " + Build.MODEL, BuildDescriptor.INSTANCE.getBuildDescription(), versionName);
      this.copyToClipboard(details);
   }

   public static final class Companion {
      public Companion() {
      }

      public Companion(Token marker) {
         this();
      }

      /**
       * Drops whole seconds. For example, 5,430,000 ms is 90 minutes, formatted as 1 hour and 30
       * minutes.
       */
      public final String formatDuration(Context context, long ms) {
         long totalMinutes = ms / 60000L;
         long hours = totalMinutes / 60L;
         long minutes = totalMinutes % 60L;
         return context.getString(StringRes.durationFormat, hours, minutes);
      }
   }
}
