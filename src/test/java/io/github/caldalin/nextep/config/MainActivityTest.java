package io.github.caldalin.nextep.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import unnamed.StringRes;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final SharedPreferences notice = RuntimeEnvironment.getApplication().getSharedPreferences("panes_notice", 0);

    @Test
    public void acceptedNoticeLeavesHomeWithItsActions() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, notice.getInt("agreed_version", 0));
        String texts = texts(activity.getWindow().getDecorView());
        assertTrue(texts, texts.contains(activity.getString(StringRes.page_favorites)));
        assertTrue(texts, texts.contains(activity.getString(StringRes.workspace_off)));
    }

    @Test
    public void declinedNoticeClosesTheApp() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(0, notice.getInt("agreed_version", 0));
    }

    @Test
    public void favoritesPageOpensFromTheLaunchIntent() {
        notice.edit().putInt("agreed_version", 1).commit();
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("page", "favorites");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsPageActivity.class.getName(), started.getComponent().getClassName());
        SettingsPageActivity page = Robolectric.buildActivity(SettingsPageActivity.class, started).setup().get();
        assertEquals(activity.getString(StringRes.page_favorites), page.getTitle().toString());
    }

    @Test
    public void hidingTheTitleRowIsAnsweredToSystemUi() {
        Intent open = SettingsPageActivity.COMPANION.createIntent(RuntimeEnvironment.getApplication(), "titles");
        SettingsPageActivity page = Robolectric.buildActivity(SettingsPageActivity.class, open).setup().get();
        View header = findRow(page.getWindow().getDecorView(), page.getString(StringRes.titleRowLabel));
        header.performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(answer(page).getBoolean("io.github.sampledev.panes.extra.TITLE_DEFAULT_HIDDEN"));
    }

    @Test
    public void pickedTriggerGesturesAreAnsweredToSystemUi() {
        Intent open = SettingsPageActivity.COMPANION.createIntent(RuntimeEnvironment.getApplication(), "gestures");
        SettingsPageActivity page = Robolectric.buildActivity(SettingsPageActivity.class, open).setup().get();
        findRow(page.getWindow().getDecorView(), page.getString(StringRes.set_trigger_gesture)).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The bottom corners start picked; the two-finger and status bar gestures join them.
        shadowOf(dialog).clickOnItem(2);
        shadowOf(dialog).clickOnItem(3);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("bottom_left,bottom_right,two_finger,status_bar_swipe", answer(page).getString("io.github.sampledev.panes.extra.TRIGGER_GESTURE"));
    }

    @Test
    public void favouritesPickerShowsWhatWasPicked() throws Exception {
        SceneEditorTest.installLauncherApp("com.example.mail");
        SceneEditorTest.installLauncherApp("com.example.chat");
        Intent open = SettingsPageActivity.COMPANION.createIntent(RuntimeEnvironment.getApplication(), "favorites");
        SettingsPageActivity page = Robolectric.buildActivity(SettingsPageActivity.class, open).setup().get();
        View root = page.getWindow().getDecorView();
        ArrayList<View> mail = new ArrayList<>();
        root.findViewsWithText(mail, "com.example.mail", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        ((View) mail.get(0).getParent()).performClick();
        assertTrue(texts(root), texts(root).contains(page.getString(StringRes.selectedCount, 1)));

        findRow(root, page.getString(StringRes.selectAll)).performClick();
        ArrayList<View> chat = new ArrayList<>();
        root.findViewsWithText(chat, "com.example.chat", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertTrue(((CompoundButton) chat.get(0)).isChecked());
        assertTrue(texts(root), texts(root).contains(page.getString(StringRes.selectedCount, 2)));
        assertTrue(texts(root), texts(root).contains(page.getString(StringRes.deselectAll)));
    }

    /** What the app answers to SystemUI's settings query. */
    private static Bundle answer(SettingsPageActivity page) {
        Bundle[] answer = new Bundle[1];
        Intent query = new Intent("io.github.sampledev.panes.action.QUERY_WORKSPACE_CONFIG").setPackage(page.getPackageName());
        page.sendOrderedBroadcast(query, null, new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                answer[0] = getResultCode() == 35001 ? getResultExtras(false) : null;
            }
        }, null, 0, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        return answer[0];
    }

    /** The clickable row whose title is the given text. */
    static View findRow(View view, String title) {
        if (view instanceof TextView && title.equals(((TextView) view).getText().toString())) {
            View row = view;
            while (!row.isClickable()) {
                row = (View) row.getParent();
            }
            return row;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findRow(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
