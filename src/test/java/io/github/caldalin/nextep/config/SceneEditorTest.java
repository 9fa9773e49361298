package io.github.caldalin.nextep.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import unnamed.Scene;
import unnamed.SceneStore;
import unnamed.StringRes;

@RunWith(RobolectricTestRunner.class)
public class SceneEditorTest {
    private SettingsPageActivity activity;
    private SceneStore store;

    @Before
    public void openScenesPage() throws PackageManager.NameNotFoundException {
        installLauncherApp("com.example.mail");
        installLauncherApp("com.example.chat");
        activity = Robolectric.buildActivity(SettingsPageActivity.class,
                SettingsPageActivity.COMPANION.createIntent(RuntimeEnvironment.getApplication(), "scenes")).setup().get();
        store = new SceneStore(activity, null);
    }

    @Test
    public void sceneWithTwoAppsIsSavedAndReadBack() {
        SceneEditor editor = SettingsScreen.openSceneEditor(activity, store, null, null);
        pick(editor, -1, "com.example.mail");
        pick(editor, 0, "com.example.chat");
        editor.nameField.setText("Work");
        SceneEditor.saveScene(editor);

        List scenes = new SceneStore(activity, null).getScenes();
        assertEquals(1, scenes.size());
        Scene saved = (Scene) scenes.get(0);
        assertEquals("Work", saved.getName());
        assertEquals("com.example.mail", saved.getMain());
        assertEquals(Arrays.asList("com.example.chat", null, null, null), saved.getSlots());
        assertTrue(saved.getShortcutId().startsWith("scene:"));
    }

    @Test
    public void confirmedDeleteRemovesTheScene() {
        Scene scene = new Scene("Work", "com.example.mail", Arrays.asList("com.example.chat", null, null, null), null, null,
                Collections.emptyMap(), 0, Arrays.asList(0, 0, 0, 0), "scene:1a2b3c4d");
        store.save(scene, "");
        SceneEditor editor = SettingsScreen.openSceneEditor(activity, store, scene, null);
        editor.confirmDelete(scene);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(store.getScenes().isEmpty());
    }

    @Test
    public void savingWithNoAppIsRefused() {
        SceneEditor editor = SettingsScreen.openSceneEditor(activity, store, null, null);
        editor.nameField.setText("Empty");
        SceneEditor.saveScene(editor);

        assertEquals(activity.getString(StringRes.noAppSelected), ShadowToast.getTextOfLatestToast());
        assertTrue(store.getScenes().isEmpty());
    }

    /** Picks the app in the cell's picker as a tap on its row would. */
    private static void pick(SceneEditor editor, int cell, String packageName) {
        editor.openPicker(cell);
        for (Object choice : editor.choices) {
            if (((SceneEditor.AppChoice) choice).getPackageName().equals(packageName)) {
                SceneEditor.onAppsPicked(editor, cell, Collections.singletonMap(((SceneEditor.AppChoice) choice).getKey(), true));
            }
        }
    }

    static void installLauncherApp(String packageName) throws PackageManager.NameNotFoundException {
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        packageManager.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(main, filter);
    }
}
