/*
 * Creates scene shortcuts and handles their launch. The activity has no UI: it reads a scene id
 * extra, broadcasts a scene request built by PanesIntentFactory if the id is not blank, and
 * finishes at once. The Companion does the shortcut work through ShortcutManager. It builds a
 * ShortcutInfo whose intent targets this activity and carries the scene's shortcut id. It draws a
 * 432-pixel square icon from up to four app icons, or a colored initial letter when none load. It
 * also requests, updates, disables and lists pinned shortcuts. A missing service or a thrown
 * exception gives false, an empty set or no effect instead of an exception.
 */
package io.github.caldalin.nextep.config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import unnamed.CollectionOps;
import unnamed.CollectionSizes;
import unnamed.UnitValue;
import unnamed.ResultUtils;
import unnamed.Guards;
import unnamed.ListUtils;
import unnamed.Outcome;
import unnamed.PanesIntentFactory;
import unnamed.Scene;
import unnamed.SetFactory;
import unnamed.CollectionUtils2;
import unnamed.StringRes;
import unnamed.StringSlices;
import unnamed.Token;
import kotlin.text.StringsKt;
import unnamed.StringHelpers;

public final class SceneShortcutActivity extends Activity {
    public static final Companion COMPANION = new Companion(null);
    public static final int WHITE;
    public static final List COLORS;

    static {
        WHITE = -1;
        // The loop below narrows each long to int, keeping its low 32 bits. The six results form
        // the palette that colorFor picks from.
        Iterable iterable = ListUtils.listOf(new Long[]{4279918544L, 4281641043L, 4289749260L, 4287513773L,
                4279137424L, 4291310110L});
        ArrayList list = new ArrayList<>(CollectionSizes.sizeOrDefault(iterable, 10));
        for (Number number : (Iterable<Number>) iterable) {
            list.add((int) number.longValue());
        }
        COLORS = list;
    }

    public static final List access$getCOLORS() {
        return COLORS;
    }

    public static final int access$getWHITE() {
        return WHITE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra holds the id that buildShortcutInfo stores, which is not necessarily the scene
        // name.
        String sceneId = getIntent().getStringExtra("io.github.sampledev.panes.extra.SCENE");
        if (sceneId != null) {
            String it = StringsKt.isBlank(sceneId) ? null : sceneId;
            if (it != null) {
                sendBroadcast(PanesIntentFactory.INSTANCE.createHostSceneRequest(it));
            }
        }
        // finish runs whether or not a broadcast was sent, so a missing or blank id just closes
        // the activity.
        finish();
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(Token marker) {
            this();
        }

        // Bit 0x20 of the mask leaves the round flag at its default (false)
        public static void drawIcon$default(Companion companion, Canvas canvas, Drawable drawable, int left, int top,
                int size, boolean round, int mask, Object marker) {
            companion.drawIcon(canvas, drawable, left, top, size, (mask & 0x20) != 0 ? false : round);
        }

        /**
         * Falls back to "scene:" plus the name only when the stored id is empty; for example, name
         * "Work" with an empty id gives "scene:Work". pinnedSceneIds recognizes ids by this same
         * prefix, so it does not list a non-empty stored id that lacks the prefix.
         */
        public final String shortcutId(Scene scene) {
            String id = scene.getShortcutId();
            return id.length() == 0 ? "scene:" + scene.getName() : id;
        }

        /**
         * Clips the canvas to a rounded square of side size at (left, top) and draws the drawable
         * into those bounds. The save and restore calls keep the clip from affecting later
         * drawing. The corner radius is half the size when round, which gives a circle, and 24% of
         * it otherwise; for example, size 185 gives 44.4.
         */
        public final void drawIcon(Canvas canvas, Drawable drawable, int left, int top, int size, boolean round) {
            float f = size;
            float radius = round ? f / 2.0F : f * 0.24F;
            canvas.save();
            Path path = new Path();
            int right = left + size;
            int bottom = size + top;
            path.addRoundRect(left, top, right, bottom, radius, radius, Path.Direction.CW);
            canvas.clipPath(path);
            drawable.setBounds(left, top, right, bottom);
            drawable.draw(canvas);
            canvas.restore();
        }

        /**
         * The background is white behind app icons, or the name's palette color when no icon
         * loads. With no icons only the initial letter is drawn. With one icon it is drawn at
         * (100, 100) with side 232, which leaves a 100-pixel margin on every side (100 + 232 + 100
         * = 432).
         */
        public final Bitmap buildIconBitmap(Context context, Scene scene) {
            List icons = loadAppIcons(context, scene);
            Bitmap bitmap = Bitmap.createBitmap(432, 432, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(1);
            paint.setColor(icons.isEmpty() ? colorFor(scene.getName()) : SceneShortcutActivity.access$getWHITE());
            canvas.drawRect(0.0F, 0.0F, 432.0F, 432.0F, paint);
            if (icons.isEmpty()) {
                drawInitialLetter(canvas, paint, scene.getName());
                return bitmap;
            }
            int size = icons.size();
            int index = 0;
            if (size == 1) {
                drawIcon$default(this, canvas, (Drawable) icons.get(0), 100, 100, 232, false, 32, null);
                return bitmap;
            }
            // First icon large on the left, the others as a column of small round icons on the right
            drawIcon$default(this, canvas, (Drawable) icons.get(0), 72, 123, 185, false, 32, null);
            List rest = CollectionOps.drop(icons, 1);
            // Centers the column vertically: each small icon is 83 tall with a 20 gap. For
            // example, three remaining icons span 3*83 + 2*20 = 289, so columnTop = (432 - 289) /
            // 2 = 71 and the icons sit at 71, 174 and 277. Horizontally the large icon spans 72 to
            // 257 and the column 277 to 360, which leaves 72 on both outer edges.
            int columnTop = (432 - rest.size() * 83 - (rest.size() - 1) * 20) / 2;
            for (Object o : rest) {
                int next = index + 1;
                if (index < 0) {
                    ListUtils.throwIndexOverflow();
                }
                Drawable drawable = (Drawable) o;
                SceneShortcutActivity.COMPANION.drawIcon(canvas, drawable, 277, columnTop + index * 103, 83, true);
                index = next;
            }
            return bitmap;
        }

        /**
         * Disables the shortcut that has this scene's id and attaches the localized disabled
         * message. A missing service or any exception leaves everything unchanged.
         */
        public final void disableShortcut(Context context, Scene scene) {
            ShortcutManager systemService = context.getSystemService(ShortcutManager.class);
            if (systemService == null) {
                return;
            }
            try {
                Outcome.Companion resultCompanion = Outcome.Companion;
                systemService.disableShortcuts(CollectionUtils2.listOf(shortcutId(scene)),
                        (CharSequence) context.getString(StringRes.shortcut_disabled));
                Outcome.wrap(UnitValue.INSTANCE);
                return;
            } catch (Throwable e) {
                Outcome.Companion resultCompanion = Outcome.Companion;
                Outcome.wrap(ResultUtils.wrapFailure(e));
                return;
            }
        }

        /**
         * Pinned shortcuts came with Android 8.0 (API 26); whether the launcher accepts a pin is
         * asked again in requestPin.
         */
        public static boolean isSupported() {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
        }

        /**
         * Lowercases with Locale.ROOT so the comparison does not depend on the device locale.
         */
        public final boolean isXiaomi() {
            String manufacturer = Build.MANUFACTURER;
            String lower = manufacturer.toLowerCase(Locale.ROOT);
            return Guards.areEqual(lower, "xiaomi") || Guards.areEqual(lower, "redmi");
        }

        /**
         * Draws the first character of the trimmed name, bold, white and centered. A blank name
         * draws nothing and leaves the plain colored square. The text size 129.6 is 30% of the 432
         * side.
         */
        public final void drawInitialLetter(Canvas canvas, Paint paint, String name) {
            String it = StringSlices.take(StringsKt.trim(name).toString(), 1);
            if (it.length() == 0) {
                return;
            }
            paint.setColor(-1);
            paint.setTextSize(129.6f);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            float f = 216;
            // Adds half of the negated ascent-plus-descent to the baseline (ascent is negative),
            // so the glyph's vertical middle lands on 216, the bitmap center.
            canvas.drawText(it, f, f - ((paint.descent() + paint.ascent()) / 2.0f), paint);
        }

        /**
         * The same shortcutId is used as the ShortcutInfo id and as the intent extra, so launching
         * the shortcut broadcasts the exact id that update, disable and pinnedSceneIds work with.
         * The icon bitmap is rebuilt on every call.
         */
        public final ShortcutInfo buildShortcutInfo(Context context, Scene scene) {
            // An action is set because ShortcutInfo rejects shortcut intents that have none.
            Intent intent = new Intent(context, SceneShortcutActivity.class).setAction("android.intent.action.VIEW")
                    .putExtra("io.github.sampledev.panes.extra.SCENE", shortcutId(scene)).addFlags(268468224);
            ShortcutInfo info = new ShortcutInfo.Builder(context, shortcutId(scene))
                    .setShortLabel(scene.getName())
                    .setLongLabel(context.getString(StringRes.shortcut_long_label, scene.getName()))
                    .setIcon(Icon.createWithAdaptiveBitmap(buildIconBitmap(context, scene))).setIntent(intent).build();
            return info;
        }

        /**
         * updateShortcuts only changes shortcuts that already exist with this id. This call
         * therefore refreshes the label and icon of an existing shortcut without creating a new
         * one, and any failure is dropped.
         */
        public final void updateShortcut(Context context, Scene scene) {
            ShortcutManager systemService = context.getSystemService(ShortcutManager.class);
            if (systemService == null) {
                return;
            }
            try {
                Outcome.Companion resultCompanion = Outcome.Companion;
                Outcome.wrap(systemService.updateShortcuts(CollectionUtils2.listOf(buildShortcutInfo(context, scene))));
                return;
            } catch (Throwable e) {
                Outcome.Companion resultCompanion = Outcome.Companion;
                Outcome.wrap(ResultUtils.wrapFailure(e));
                return;
            }
        }

        /**
         * Returns the ids of this app's pinned shortcuts that begin with "scene:". A missing
         * service or any exception gives an empty set.
         */
        public final Set pinnedSceneIds(Context context) {
            ShortcutManager systemService = context.getSystemService(ShortcutManager.class);
            if (systemService == null) {
                return SetFactory.emptySet();
            }
            Object o;
            try {
                Outcome.Companion resultCompanion = Outcome.Companion;
                Iterable pinnedShortcuts = systemService.getPinnedShortcuts();
                ArrayList ids = new ArrayList<>(CollectionSizes.sizeOrDefault(pinnedShortcuts, 10));
                for (ShortcutInfo info : (Iterable<ShortcutInfo>) pinnedShortcuts) {
                    ids.add(info.getId());
                }
                Collection sceneIds = new ArrayList<>();
                int size = ids.size();
                int i = 0;
                while (i < size) {
                    Object item = ids.get(i);
                    i++;
                    String s = (String) item;
                    if (StringHelpers.startsWith$default(s, "scene:", false, 2, null)) {
                        sceneIds.add(item);
                    }
                }
                o = Outcome.wrap(CollectionOps.toSet(sceneIds));
            } catch (Throwable e) {
                Outcome.Companion resultCompanion = Outcome.Companion;
                o = Outcome.wrap(ResultUtils.wrapFailure(e));
            }
            Set empty = SetFactory.emptySet();
            return (Set) (Outcome.isFailure(o) ? empty : o);
        }

        // Tries the MIUI permission editor first and falls back to the app details screen
        public final void openPermissionSettings(Context context) {
            Intent miuiIntent = new Intent("miui.intent.action.APP_PERM_EDITOR")
                    .putExtra("extra_pkgname", context.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Intent detailsIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                    Uri.fromParts("package", context.getPackageName(), null)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Object o;
            try {
                Outcome.Companion resultCompanion = Outcome.Companion;
                context.startActivity(miuiIntent);
                o = Outcome.wrap(UnitValue.INSTANCE);
            } catch (Throwable e) {
                Outcome.Companion resultCompanion = Outcome.Companion;
                o = Outcome.wrap(ResultUtils.wrapFailure(e));
            }
            // The details screen is tried only when starting the first intent threw, for example
            // when no activity handles that action. A failure of the second attempt is also
            // dropped.
            if (Outcome.isFailure(o)) {
                try {
                    context.startActivity(detailsIntent);
                    Outcome.wrap(UnitValue.INSTANCE);
                } catch (Throwable e) {
                    Outcome.Companion resultCompanion = Outcome.Companion;
                    Outcome.wrap(ResultUtils.wrapFailure(e));
                }
            }
        }

        // Up to four distinct, non-empty package names, the primary package first
        public final List iconPackages(Scene scene) {
            // The main package comes first, followed by the non-null slots in their order.
            // Trimming happens before the emptiness filter, so a slot of spaces is dropped. For
            // example, main "a" with slots " b ", "  " and "a" gives [a, b].
            Iterable iterable = CollectionOps.plus(ListUtils.listOfNotNull(scene.getMain()),
                    CollectionOps.filterNotNull(scene.getSlots()));
            ArrayList trimmed = new ArrayList<>(CollectionSizes.sizeOrDefault(iterable, 10));
            for (String s : (Iterable<String>) iterable) {
                trimmed.add(StringsKt.trim(s).toString());
            }
            Collection nonEmpty = new ArrayList<>();
            int size = trimmed.size();
            int i = 0;
            while (i < size) {
                Object o = trimmed.get(i);
                i++;
                if (((String) o).length() > 0) {
                    nonEmpty.add(o);
                }
            }
            return CollectionOps.take(CollectionOps.distinct(nonEmpty), 4);
        }

        /**
         * Looks up each package's icon through PackageManager and skips any package whose lookup
         * throws, such as one that is not installed. The list can therefore be shorter than
         * iconPackages, or empty, and buildIconBitmap chooses its layout from the count that
         * actually loaded.
         */
        public final List loadAppIcons(Context context, Scene scene) {
            Iterable iterable = iconPackages(scene);
            ArrayList icons = new ArrayList<>();
            for (String s : (Iterable<String>) iterable) {
                Companion self = SceneShortcutActivity.COMPANION;
                Object o;
                try {
                    Outcome.Companion resultCompanion = Outcome.Companion;
                    o = Outcome.wrap(context.getPackageManager().getApplicationIcon(s));
                } catch (Throwable e) {
                    Outcome.Companion resultCompanion = Outcome.Companion;
                    o = Outcome.wrap(ResultUtils.wrapFailure(e));
                }
                if (Outcome.isFailure(o)) {
                    o = null;
                }
                Drawable drawable = (Drawable) o;
                if (drawable != null) {
                    icons.add(drawable);
                }
            }
            return icons;
        }

        /**
         * Returns false when the service is missing, when the launcher does not support pin
         * requests, or when building or requesting throws; otherwise it returns
         * requestPinShortcut's result. True means only that the request was sent. No callback is
         * passed, so the app is not told whether the user pinned the shortcut.
         */
        public final boolean requestPin(Context context, Scene scene) {
            ShortcutManager systemService = context.getSystemService(ShortcutManager.class);
            if (systemService == null) {
                return false;
            }
            if (!systemService.isRequestPinShortcutSupported()) {
                return false;
            }
            Object o;
            try {
                Outcome.Companion resultCompanion = Outcome.Companion;
                o = Outcome.wrap(systemService.requestPinShortcut(buildShortcutInfo(context, scene), null));
            } catch (Throwable e) {
                Outcome.Companion resultCompanion = Outcome.Companion;
                o = Outcome.wrap(ResultUtils.wrapFailure(e));
            }
            Boolean fallback = Boolean.FALSE;
            return (Boolean) (Outcome.isFailure(o) ? fallback : o);
        }

        /**
         * floorMod keeps the index in 0..5 even for a negative hashCode, so a given name always
         * maps to the same palette color; for example, a hash of -7 picks index 5.
         */
        public final int colorFor(String name) {
            return ((Number) SceneShortcutActivity.access$getCOLORS()
                    .get(Math.floorMod(name.hashCode(), SceneShortcutActivity.access$getCOLORS().size()))).intValue();
        }
    }
}
