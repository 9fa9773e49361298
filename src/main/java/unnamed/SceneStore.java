package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import io.github.caldalin.nextep.config.SceneShortcutActivity;
import io.github.caldalin.nextep.trigger.LicenseActions;

/**
 * The app's scene list, kept as Scene.SceneJson JSON in its own preferences. Each change is also
 * sent to SystemUI, which keeps the list it applies scenes from: "save_scene" carries the entry
 * (SceneJson.serializeEntry, read back with parseEntryJson and replaceOrAppend), "delete_scene"
 * the name. A pinned shortcut follows its scene: it is updated on save and disabled on delete.
 */
public final class SceneStore {
    public static final String PREFS = "nextep_scenes";
    public static final String KEY_SCENES = "scenes";
    public final Context context;
    /** Runs after each change (the scenes page rebuilds its list); may be null. */
    public final Action onChanged;

    public SceneStore(Context context, Action onChanged) {
        this.context = context;
        this.onChanged = onChanged;
    }

    public final List getScenes() {
        return Scene.sceneJson.parseSceneList(prefs().getString(KEY_SCENES, null));
    }

    /**
     * Replaces the scene named oldName (its own name when oldName is empty), or appends it; at
     * six scenes a new one is dropped, as replaceOrAppend does.
     */
    public final void save(Scene scene, String oldName) {
        write(Scene.sceneJson.replaceOrAppend(getScenes(), scene, oldName));
        LicenseActions.INSTANCE.sendAction(context, "save_scene", Scene.sceneJson.serializeEntry(scene, oldName),
                SceneStore::ignoreAnswer);
        SceneShortcutActivity.Companion shortcuts = SceneShortcutActivity.COMPANION;
        if (shortcuts.pinnedSceneIds(context).contains(shortcuts.shortcutId(scene))) {
            shortcuts.updateShortcut(context, scene);
        }
        changed();
    }

    public final void delete(Scene scene) {
        List kept = new ArrayList();
        for (Object item : getScenes()) {
            if (!Equality.areEqual(((Scene) item).getName(), scene.getName())) {
                kept.add(item);
            }
        }
        write(kept);
        LicenseActions.INSTANCE.sendAction(context, "delete_scene", scene.getName(), SceneStore::ignoreAnswer);
        SceneShortcutActivity.COMPANION.disableShortcut(context, scene);
        changed();
    }

    /** SystemUI may not answer; the list here is kept either way. */
    public static Object ignoreAnswer(Object event) {
        return UnitValue.INSTANCE;
    }

    public final void changed() {
        if (onChanged != null) {
            onChanged.invoke();
        }
    }

    public final void write(List scenes) {
        prefs().edit().putString(KEY_SCENES, Scene.sceneJson.encodeScenes(scenes)).apply();
    }

    public final SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
