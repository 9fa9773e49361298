package io.github.caldalin.nextep.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.Scene;

@RunWith(RobolectricTestRunner.class)
public class SceneShortcutActivityTest {
    @Test
    public void pinnedShortcutLaunchesTheSceneThroughTheBroker() {
        Application app = RuntimeEnvironment.getApplication();
        Scene scene = new Scene("Work", "com.example.mail", Arrays.asList("com.example.chat", null),
                null, null, Collections.emptyMap(), 0, Arrays.asList(0, 0), "scene:1a2b3c4d");
        assertTrue(SceneShortcutActivity.COMPANION.requestPin(app, scene));
        List<ShortcutInfo> pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals("scene:1a2b3c4d", pinned.get(0).getId());
        Intent launch = pinned.get(0).getIntent();
        assertEquals("scene:1a2b3c4d", launch.getStringExtra("io.github.sampledev.panes.extra.SCENE"));

        Robolectric.buildActivity(SceneShortcutActivity.class, launch).create();
        shadowOf(Looper.getMainLooper()).idle();

        // The broker takes the scene request and passes the id on to SystemUI as apply_scene.
        Intent command = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("io.github.sampledev.panes.action.WORKBENCH_COMMAND".equals(sent.getAction())) {
                command = sent;
            }
        }
        assertEquals("com.android.systemui", command.getPackage());
        assertEquals("apply_scene", command.getStringExtra("io.github.sampledev.panes.extra.COMMAND_KEY"));
        assertEquals("scene:1a2b3c4d", command.getStringExtra("io.github.sampledev.panes.extra.COMMAND_VALUE"));
    }
}
