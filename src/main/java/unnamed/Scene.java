/*
 * Models a scene as nine final fields: a name, a main entry, a slot list, an optional icon and
 * builtin tag, pins keyed by slot index, a main user, per-slot users and a shortcut id. It also
 * converts scene lists to and from JSON text. The nested SceneJson does that work: parseSceneList
 * and parseScene read stored text, while toJson and encodeScenes write it. Its editing helpers
 * (findScene, replaceOrAppend, hasConflictingScene and firstUnusedName) look up scenes or return
 * updated lists. toJson writes slotUsers at the same indices parseScene reads it from, so writing
 * and then reading a scene keeps the two lists lined up.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Scene {
    /**
     * JSON encoding of scenes and helpers for editing a scene list.
     */
    public static final class SceneJson {
        public SceneJson() {
        }

        /**
         * The marker argument is not used; it only selects this overload.
         */
        public SceneJson(Token marker) {
            this();
        }

        /**
         * An absent key and an explicit JSON null both give Java null, whereas getString throws
         * for a missing key.
         */
        public static final String getStringOrNull(JSONObject json, String key) throws JSONException {
            return (!json.has(key) || json.isNull(key)) ? null : json.getString(key);
        }

        /**
         * Step function for the counter sequence in firstUnusedName.
         */
        public static Integer increment(int n) {
            return n + 1;
        }

        /**
         * Reads one scene object. Only "name" is required: getString throws when it is absent, and
         * the JSONException propagates to the caller.
         */
        public final Scene parseScene(JSONObject json) throws JSONException {
            JSONArray slotsArray = json.optJSONArray("slots");
            Iterable range = MathUtils.range(0, slotsArray != null ? slotsArray.length() : 0);
            List slots = new ArrayList(CollectionOps.samePath(range, 10));
            Iterator indexIterator = range.iterator();
            while (indexIterator.hasNext()) {
                int index = ((kotlin.collections.IntIterator) indexIterator).nextInt();
                // JSON null entries stay as null slots, so each slot keeps its position.
                slots.add(slotsArray == null || slotsArray.isNull(index) ? null : slotsArray.getString(index));
            }
            // From here on, slotsArray holds the slotUsers array; the slot strings were already
            // copied into slots.
            slotsArray = json.optJSONArray("slotUsers");
            String name = json.getString("name");
            String main = getStringOrNull(json, "main");
            String stringOrNull = getStringOrNull(json, "icon");
            // The icon is kept only if it is one of the eight category strings; any other value,
            // such as "sport", becomes null.
            String str = null;
            if (stringOrNull != null) {
                List sceneCategories = Scene.sceneJson.getSceneCategories();
                if (sceneCategories.contains(stringOrNull)) {
                    str = stringOrNull;
                }
            }
            String builtin = getStringOrNull(json, "builtin");
            Map parsePins = parsePins(json.optJSONObject("pins"));
            // Falls back to 0 when the key is absent or its value cannot be read as an int.
            int mainUser = json.optInt("mainUser", 0);
            // slotUsers is read only at the indices getLastIndices gives for slots; entries at other
            // indices are never read, and an absent array reads as 0.
            Iterable list = CollectionUtils2.getLastIndices(slots);
            Collection destination = new ArrayList(CollectionOps.samePath(list, 10));
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                int i = ((kotlin.collections.IntIterator) iterator).nextInt();
                // optInt(i, 0) also gives 0 for an index past the end, so a slotUsers array
                // shorter than slots is padded with 0.
                Integer num = slotsArray != null ? Integer.valueOf(slotsArray.optInt(i, 0)) : null;
                destination.add(num == null ? 0 : num.intValue());
            }
            // An empty shortcut id is treated by findScene as "scene:" plus the name.
            String optString = json.optString("shortcutId", "");
            return new Scene(name, main, slots, str, builtin, parsePins, mainUser, (List) destination, optString);
        }

        /**
         * Serializes one scene for editing and adds "replaces" only when it is non-empty.
         * parseEntryJson reads a missing key back as "", so null and "" round-trip the same way.
         */
        public final String serializeEntry(Scene scene, String replaces) {
            try {
                JSONObject put = toJson(scene);
                if (replaces != null) {
                    if (replaces.length() > 0) {
                        put.put("replaces", replaces);
                    }
                }
                return put.toString();
            } catch (Throwable error) {
                throw rethrow(error);
            }
        }

        public final List getSceneCategories() {
            return Scene.getSceneCategories();
        }

        /**
         * Writes the scenes in list order, one toJson object each, in the format parseSceneList
         * reads.
         */
        public final String encodeScenes(List scenes) {
            JSONArray arr = new JSONArray();
            Iterator iterator = scenes.iterator();

            while (iterator.hasNext()) {
                arr.put(sceneJson.toJson(((Scene) iterator.next())));
            }

            String jSONArray = arr.toString();
            return jSONArray;
        }

        /**
         * Serializes only the pins map, with the decimal string keys that pinsToJson produces.
         */
        public final String serializePins(Map pins) {
            String jSONObject = pinsToJson(pins).toString();
            return jSONObject;
        }

        /** Finds a scene by name, falling back to its shortcut id ("scene:" + name when none is set). */
        public final Scene findScene(List scenes, String name) {
            // The first pass matches names exactly, so a name match wins over any shortcut-id
            // match, even one earlier in the list.
            Iterator iterator = scenes.iterator();
            Scene scene;
            while (true) {
                if (iterator.hasNext()) {
                    scene = (Scene) iterator.next();
                    if (Equality.areEqual(scene.getName(), name)) {
                        break;
                    }
                    continue;
                }
                scene = null;
                break;
            }

            if (scene != null) {
                return scene;
            }
            Iterator iterator2 = scenes.iterator();
            while (iterator2.hasNext()) {
                Scene candidate = (Scene) iterator2.next();
                CharSequence charSequence = candidate.getShortcutId();
                // A blank shortcut id counts as "scene:" plus the name. The query matches either
                // the id itself or "scene:" plus the query; for example, a scene named work with
                // no id is found by both "work" and "scene:work".
                if (charSequence.length() == 0) {
                    charSequence = "scene:" + candidate.getName();
                }
                if (Equality.areEqual(charSequence, name) || Equality.areEqual(charSequence, "scene:" + name)) {
                    return candidate;
                }
            }
            return null;
        }

        /**
         * Tries names built by candidate from the counters size+1, size+2 and so on, and returns
         * the first that no scene uses. Example: with two scenes and candidate n -> "Scene " + n,
         * "Scene 3" is tried first and returned unless a scene already has that name.
         */
        public final String firstUnusedName(List scenes, Function1 candidate) {
            Iterator iterator = SequenceOps.mapNotNull(Sequences.generateSeededSequence(Integer.valueOf(scenes.size() + 1),
                                    n -> increment((Integer) n)),
                            candidate).iterator();
            while (iterator.hasNext()) {
                String item = (String) iterator.next();
                boolean any = scenes.isEmpty();
                if (any) {
                    return item;
                }

                any = false;
                Iterator iterator2 = scenes.iterator();

                // The loop scans every scene and only records whether any of them has this name.
                while (iterator2.hasNext()) {
                    if (Equality.areEqual(((Scene) iterator2.next()).getName(), item)) {
                        any = true;
                        continue;
                    }
                }
                // After inversion, any is true when no scene has this name.
                any = !any;
                if (any) {
                    return item;
                }
            }

            // Reached only if the generated sequence ends before an unused name is found.
            ArrayNoMatchThrower.fail("Sequence contains no element matching the predicate.");
            return null;
        }

        /**
         * Replaces the scene with the same name in place, otherwise appends it, subject to the
         * same six-scene limit as replaceOrAppend.
         */
        public final List upsertScene(List scenes, Scene scene) {
            return replaceOrAppend(scenes, scene, "");
        }

        /**
         * True when some scene already uses targetName. A scene named editingName is ignored, so
         * keeping a scene's own name while editing it is not a conflict; an empty list gives
         * false.
         */
        public final boolean hasConflictingScene(List scenes, String targetName, String editingName) {
            boolean conflict = false;
            if (!scenes.isEmpty()) {
                Iterator iterator = scenes.iterator();

                while (iterator.hasNext()) {
                    Scene scene = (Scene) iterator.next();
                    // When targetName equals editingName, no scene can match, so the result is
                    // false.
                    if (Equality.areEqual(scene.getName(), targetName) && !Equality.areEqual(scene.getName(), editingName)) {
                        conflict = true;
                        break;
                    }
                }
            }

            return conflict;
        }

        public final Pair parseEntryJson(String json) {
            Object value;
            try {
                JSONObject obj = new JSONObject(json);
                // Pairs the parsed scene with its "replaces" value, which defaults to "".
                value = Result.wrap(BitmapPairFactory.pairOf(parseScene(obj), obj.optString("replaces", "")));
            } catch (Throwable error) {
                value = Result.wrap(ResultUtils.wrapFailure(error));
            }

            // Returns null when the text is not valid JSON or parseScene throws, for example when
            // "name" is missing.
            return (Pair) (Result.isFailure(value) ? null : value);
        }

        /** Replaces the scene named {@code replaces} (or the scene's own name), else appends while fewer than 6. */
        public final List replaceOrAppend(List scenes, Scene scene, String replaces) {
            // An empty replaces value means match by the scene's own name; a rename passes the old
            // name, so the old entry is overwritten at its position.
            if (replaces.length() == 0) {
               replaces = scene.getName();
            }

            String target = replaces;
            Iterator iterator = scenes.iterator();
            int index = 0;
            int idx = -1;

            while (iterator.hasNext()) {
                Object item = iterator.next();
                if (Equality.areEqual(((Scene) item).getName(), target)) {
                    idx = index;
                    break;
                }
                ++index;
            }

            if (idx >= 0) {
                List mutable = ListUtils.toMutableList(scenes);
                // A match is replaced at the same index, so list order is kept.
                mutable.set(idx, scene);
                return (List)mutable;
            } else {
                // With no match, a list that already holds six or more scenes is returned as is
                // and the new scene is dropped. Example: five scenes grow to six, but a seventh is
                // not added.
                return scenes.size() >= 6 ? (List)scenes : ListUtils.plus(scenes, scene);
            }
        }

        public final List parseSceneList(String raw) {
            Object value;
            try {
                // A null input gives an empty list.
                if (raw == null) {
                    return CollectionUtils2.emptyList();
                }

                JSONArray arr = new JSONArray(raw);
                Iterable list = MathUtils
                        .range(0, arr.length());
                Collection destination = new ArrayList<>(CollectionOps.samePath(list, 10));
                Iterator iterator = list.iterator();

                while (iterator.hasNext()) {
                    int i = ((kotlin.collections.IntIterator) iterator).nextInt();
                    JSONObject json = arr.getJSONObject(i);
                    destination.add(parseScene(json));
                }

                value = Result.wrap(destination);
            } catch (Throwable error) {
                value = Result.wrap(ResultUtils.wrapFailure(error));
            }

            // Any error, whether in the array or in a single scene, yields an empty list rather
            // than a partial one.
            return Result.isFailure(value) ? CollectionUtils2.emptyList() : (List) value;
        }

        public final Map parsePins(JSONObject obj) {
            Iterator keys;
            ElementIterable keySequence;
            ElementIterable entries;
            Map pins;
            // A null pins object skips all of this and gives an empty map.
            if (obj != null && (keys = obj.keys()) != null && (keySequence = Sequences.asSequence(keys)) != null
                    && (entries = SequenceOps.mapDropNulls(keySequence, key -> parseEntry(obj, (String) key))) != null) {
                pins = MapUtils.toMap(entries);
            } else {
                pins = null;
            }
            return pins == null ? MapUtils.emptyMap() : pins;
        }

        /** Maps a pin entry to (slot index, value); keys that are not numbers give null. */
        public static Pair parseEntry(JSONObject obj, String rawKey) {
            try {
                // Kotlin's toIntOrNull accepts "03" as 3 and "-1" as -1, so keys are not checked
                // against the number of slots.
                Number intKey = kotlin.text.StringsKt.toIntOrNull(rawKey);
                return intKey == null ? null : BitmapPairFactory.pairOf(intKey.intValue(), obj.getString(rawKey));
            } catch (Throwable error) {
                throw rethrow(error);
            }
        }

        /**
         * Keys are written as decimal strings so that parseEntry can read them back; a key that is
         * not a Number or a value that is not a String makes the cast throw.
         */
        public final JSONObject pinsToJson(Map pins) {
            try {
                JSONObject jsonPins = new JSONObject();

                for (Object entry : pins.entrySet()) {
                    Map.Entry pin = (Map.Entry) entry;
                    jsonPins.put(String.valueOf(((Number) pin.getKey()).intValue()), (String) pin.getValue());
                }

                return jsonPins;
            } catch (Throwable error) {
                throw rethrow(error);
            }
        }

        /**
         * Every field is written, with JSONObject.NULL for null values, so the keys are always
         * present and getStringOrNull reads them back as null.
         */
        public final JSONObject toJson(Scene scene) {
            try {
                JSONObject put = new JSONObject().put("name", scene.getName());
                String main = scene.getMain();
                put = put.put("main", main == null ? JSONObject.NULL : main);
                Iterable slots = scene.getSlots();
                Collection destination = new ArrayList(CollectionOps.samePath(slots, 10));
                Iterator iterator = slots.iterator();

                while (iterator.hasNext()) {
                    String slot = (String) iterator.next();
                    destination.add(slot == null ? JSONObject.NULL : (Object) slot);
                }

                put = put.put("slots", new JSONArray((Collection) destination));
                String icon = scene.getIcon();
                put = put.put("icon", icon == null ? JSONObject.NULL : (Object)icon);
                String builtin = scene.getBuiltin();
                put = put.put("builtin", builtin == null ? JSONObject.NULL : builtin)
                        .put("pins", pinsToJson(scene.getPins()))
                        .put("mainUser", scene.getMainUser());
                // slotUsers is written at the indices getLastIndices gives for slots, with 0 where
                // slotUsers is shorter, so the array matches what parseScene reads.
                Iterable slotIndices = CollectionUtils2.getLastIndices(scene.getSlots());
                destination = new ArrayList(CollectionOps.samePath(slotIndices, 10));
                iterator = slotIndices.iterator();

                while (iterator.hasNext()) {
                    int i = ((kotlin.collections.IntIterator) iterator).nextInt();
                    List slotUsers = scene.getSlotUsers();
                    destination.add(((Number) (i >= 0 && i < slotUsers.size() ? slotUsers.get(i)
                            : Integer.valueOf(0))).intValue());
                }

                return put.put("slotUsers", new JSONArray(destination))
                        .put("shortcutId", scene.getShortcutId());
            } catch (Throwable error) {
                throw rethrow(error);
            }
        }

        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * Shared instance that Scene's own code uses, for example in parseScene's icon check and
     * encodeScenes.
     */
    public static final SceneJson sceneJson = new SceneJson(null);

    /**
     * The eight allowed icon values; parseScene replaces any other icon with null.
     */
    public static final List sceneCategories = CollectionUtils2.listOf(new String[]{"work", "study", "game", "media", "read", "shop", "travel", "life"});

    public final String name;
    public final String main;
    public final List slots;
    public final String icon;
    public final String builtin;
    public final Map pins;
    public final int mainUser;
    public final List slotUsers;
    public final String shortcutId;

    public Scene(String name, String main, List slots, String icon, String builtin, Map pins, int mainUser, List slotUsers, String shortcutId) {
        this.name = name;
        this.main = main;
        this.slots = slots;
        this.icon = icon;
        this.builtin = builtin;
        this.pins = pins;
        this.mainUser = mainUser;
        this.slotUsers = slotUsers;
        this.shortcutId = shortcutId;
    }

    /** Uses the default value for each parameter whose bit is set in {@code mask}. */
    public Scene(String name, String main, List slots, String icon, String builtin, Map pins, int mainUser, List slotUsers, String shortcutId, int mask, Token marker) {
        // Only bits 0x8 through 0x100 are checked; name, main and slots are always taken as
        // passed. Example: mask 0x180 gives empty slotUsers and an empty shortcutId while keeping
        // icon, builtin, pins and mainUser.
        this(name, main, slots, (mask & 8) != 0 ? null : icon, (mask & 0x10) != 0 ? null : builtin,
                (mask & 0x20) != 0 ? MapUtils.emptyMap() : pins, (mask & 0x40) != 0 ? 0 : mainUser,
                (mask & 0x80) != 0 ? CollectionUtils2.emptyList() : slotUsers, (mask & 0x100) != 0 ? "" : shortcutId);
    }

    public static final List getSceneCategories() {
        return sceneCategories;
    }

    public final String getName() {
        return this.name;
    }

    public final String getMain() {
        return this.main;
    }

    public final List getSlots() {
        return this.slots;
    }

    public final String getIcon() {
        return this.icon;
    }

    public final String getBuiltin() {
        return this.builtin;
    }

    public final Map getPins() {
        return this.pins;
    }

    public final int getMainUser() {
        return this.mainUser;
    }

    public final List getSlotUsers() {
        return this.slotUsers;
    }

    public final String getShortcutId() {
        return this.shortcutId;
    }

    /**
     * Compares all nine fields, with mainUser compared as a plain int.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof Scene)) {
            return false;
        } else {
            Scene other = (Scene)obj;
            if (!Equality.areEqual(this.name, other.name)) {
                return false;
            } else if (!Equality.areEqual(this.main, other.main)) {
                return false;
            } else if (!Equality.areEqual(this.slots, other.slots)) {
                return false;
            } else if (!Equality.areEqual(this.icon, other.icon)) {
                return false;
            } else if (!Equality.areEqual(this.builtin, other.builtin)) {
                return false;
            } else if (!Equality.areEqual(this.pins, other.pins)) {
                return false;
            } else if (this.mainUser != other.mainUser) {
                return false;
            } else if (!Equality.areEqual(this.slotUsers, other.slotUsers)) {
                return false;
            } else {
                return Equality.areEqual(this.shortcutId, other.shortcutId);
            }
        }
    }

    @Override
    public int hashCode() {
        // name, slots, pins, slotUsers and shortcutId are dereferenced directly, so hashing
        // expects them to be non-null; the nullable main, icon and builtin contribute 0 when they
        // are null.
        int result = this.name.hashCode();
        String mainValue = this.main;
        int fieldHash;
        if (mainValue == null) {
            fieldHash = 0;
        } else {
            fieldHash = mainValue.hashCode();
        }

        result = result * 31 + fieldHash;
        result = result * 31 + this.slots.hashCode();
        String value = this.icon;
        if (value == null) {
            fieldHash = 0;
        } else {
            fieldHash = value.hashCode();
        }

        result = result * 31 + fieldHash;
        value = this.builtin;
        if (value == null) {
            fieldHash = 0;
        } else {
            fieldHash = value.hashCode();
        }

        result = (result * 31 + fieldHash) * 31 + this.pins.hashCode();
        result = result * 31 + Integer.hashCode(this.mainUser);
        result = result * 31 + this.slotUsers.hashCode();
        return result * 31 + this.shortcutId.hashCode();
    }

    @Override
    public String toString() {
        // The printed type name is WorkbenchScene, not Scene.
        return "WorkbenchScene(name=" + this.name + ", main=" + this.main + ", slots=" + this.slots + ", icon=" + this.icon + ", builtin=" + this.builtin + ", pins=" + this.pins + ", mainUser=" + this.mainUser + ", slotUsers=" + this.slotUsers + ", shortcutId=" + this.shortcutId + ")";
    }
}
