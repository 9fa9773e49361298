/*
 * Hides the process's status bar window and brings it back, and produces text diagnostics about
 * window roots. setPinned flips the shared static pinned flag, then calls pinStatusBar or
 * restoreStatusBar. Pinning stores the chosen view with its alpha and window flags in static
 * fields, makes the view transparent and touch-through, and schedules reapplyPassThrough checks.
 * Restoring writes the stored values back and clears them. Window discovery and diagnostics both
 * read the hidden WindowManagerGlobal.mViews list by reflection, and risky steps are wrapped so
 * that a failure is logged or replaced by a fallback value rather than thrown.
 */
package unnamed;

import android.content.Context;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import kotlin.text.StringsKt;

public final class StatusBarPinner {
    /**
     * Flipped by setPinned before pinning or restoring is attempted. A call that fails still
     * leaves the new value here, and a repeat call with the same value returns early.
     */
    public static boolean pinned;
    /**
     * Alpha of pinnedView before pinning. It is non-null only between pinStatusBar and
     * restoreStatusBar.
     */
    public static Float savedAlpha;
    /**
     * Window flags before FLAG_NOT_TOUCHABLE was added. It stays null if the view had no
     * WindowManager or no window params when pinned, and restoreStatusBar then leaves the flags as
     * they are.
     */
    public static Integer savedFlags;
    /**
     * The status bar root that was hidden. reapplyPassThrough compares against it so that a stale
     * delayed callback does nothing.
     */
    public static View pinnedView;
    public static final StatusBarPinner instance;
    public static final LazyValue miuiLazy;
    public static final LazyValue forcedShownLazy;

    /**
     * Treats the device as MIUI when either system property reads as a non-blank string.
     * SystemProperties.get is reached by reflection because it is a hidden API.
     */
    public static boolean isMiuiDevice() {
        Object result;
        try {
            Method method = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            List keys = CollectionUtils2.listOf("ro.mi.os.version.name", "ro.miui.ui.version.name");
            boolean found = false;
            if (!keys.isEmpty()) {
                Iterator iterator = keys.iterator();
                while (iterator.hasNext()) {
                    Object invoke = method.invoke(null, new Object[]{(String) iterator.next()});
                    String value = invoke instanceof String ? (String) invoke : null;
                    if (!(value == null || StringsKt.isBlank(value))) {
                        found = true;
                        break;
                    }
                }
            }
            result = Outcome.wrap(found);
        } catch (Throwable th) {
            result = Outcome.wrap(ResultUtils.wrapFailure(th));
        }
        // Any reflection failure reports false, so a non-MIUI result is also the fallback.
        return (Boolean) (Outcome.isFailure(result) ? Boolean.FALSE : result);
    }

    /**
     * Depth-first walk that appends one descriptive line per view. The line count is checked on
     * entry, so once maxLines is reached the remaining siblings are still visited but add nothing.
     */
    public static final void collectViewTree(List lines, int maxLines, int maxDepth, View view, int depth) {
        if (lines.size() < maxLines) {
            // Views deeper than maxDepth are skipped entirely, and so are their subtrees.
            if (depth > maxDepth) return;

            int[] location = new int[2];
            view.getLocationOnScreen(location);
            Rect visibleRect = new Rect();
            boolean isVisible = view.getGlobalVisibleRect(visibleRect);
            lines.add("depth=" + depth + " class=" + view.getClass().getName() + " id=" + view.getId() + " visible=" + view.getVisibility() + " shown=" + view.isShown() + " alpha=" + view.getAlpha() + " xy=" + ArrayUtils3.joinToString(location, ",", null, null, 0, null, null, 62, null) + " size=" + view.getWidth() + "," + view.getHeight() + " translation=" + view.getTranslationX() + "," + view.getTranslationY() + " scale=" + view.getScaleX() + "," + view.getScaleY() + " global=" + isVisible + " rect=" + visibleRect);
            if (view instanceof ViewGroup) {
                // The top two levels (depths 0 and 1) are always descended. Deeper groups are
                // entered only when they are VISIBLE (0), which keeps hidden panels from filling
                // the line budget.
                if (depth < 2 || view.getVisibility() == 0) {
                    int childCount = ((ViewGroup) view).getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        View child = ((ViewGroup) view).getChildAt(i);
                        collectViewTree(lines, maxLines, maxDepth, child, depth + 1);
                    }
                    return;
                }
                return;
            }
        }
    }

    /**
     * Bit 2 of the mask replaces maxLines with 48, and bit 4 replaces maxDepth with 5. With mask 6
     * both placeholder arguments are ignored.
     */
    public static String dumpViewTreeDefault(StatusBarPinner statusBarPinner, View view, int i, int i2, int i3, Object obj) {
        if ((i3 & 2) != 0) i = 48;
        if ((i3 & 4) != 0) i2 = 5;
        return statusBarPinner.dumpViewTree(view, i, i2);
    }

    /**
     * Looks up the public forciblyShownTypes field on WindowManager.LayoutParams. When the
     * platform lacks it, a warning is logged and null is returned, and callers treat null as
     * "feature absent".
     */
    public static Field getForciblyShownTypesField() {
        Object result;
        try {
            result = Outcome.wrap(WindowManager.LayoutParams.class.getField("forciblyShownTypes"));
        } catch (Throwable th) {
            result = Outcome.wrap(ResultUtils.wrapFailure(th));
        }
        Throwable error = Outcome.exceptionOrNull(result);
        if (error != null) Logger.instance.warn("workspace_status_bar", "Native bar visibility field unavailable", error);

        if (Outcome.isFailure(result)) return null;
        else return (Field) result;
    }

    /**
     * Target of the delayed callbacks posted by pinStatusBar. It acts only while still pinned to
     * the same view, so callbacks that fire after unpinning, or after pinning a different view,
     * are no-ops.
     */
    public static void reapplyPassThrough(View view) {
        if (pinned && pinnedView == view) instance.applyPassThrough(view);
    }

    /**
     * Bit 2 of the mask replaces the miui argument with the cached isMiui result.
     */
    public static int computeInsetPxDefault(StatusBarPinner statusBarPinner, float f, boolean z, int i, Object obj) {
        if ((i & 2) != 0) z = statusBarPinner.isMiui();
        return statusBarPinner.computeInsetPx(f, z);
    }

    /**
     * Bit 1 of the mask makes verbose false.
     */
    public static String diagnoseStatusBarDefault(StatusBarPinner statusBarPinner, boolean z, int i, Object obj) {
        if ((i & 1) != 0) z = false;
        return statusBarPinner.diagnoseStatusBar(z);
    }

    /**
     * Bit 4 of the mask replaces the miui argument with the cached isMiui result.
     */
    public static void applyNativeBarVisibilityDefault(StatusBarPinner statusBarPinner, WindowManager.LayoutParams layoutParams, boolean z, boolean z2, int i, Object obj) {
        if ((i & 4) != 0) z2 = statusBarPinner.isMiui();
        statusBarPinner.applyNativeBarVisibility(layoutParams, z, z2);
    }

    /**
     * Formats "title/type WxH a=alpha". For a view without window params, the title, type and
     * alpha print as null.
     */
    public static CharSequence describeWindow(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        WindowManager.LayoutParams wp = lp instanceof WindowManager.LayoutParams ? (WindowManager.LayoutParams) lp : null;
        CharSequence title = wp != null ? wp.getTitle() : null;
        Integer type = wp != null ? Integer.valueOf(wp.type) : null;
        int width = view.getWidth();
        int height = view.getHeight();
        Float alpha = wp != null ? Float.valueOf(wp.alpha) : null;
        return title + "/" + type + " " + width + "x" + height + " a=" + alpha;
    }

    static {
        StatusBarPinner statusBarPinner = new StatusBarPinner();
        instance = statusBarPinner;
        // isMiui and getForcedShownField read these two values through getValue, so the system
        // property probe and the field lookup are shared by all callers.
        miuiLazy = FlowFactory.createFlow(StatusBarPinner::isMiuiDevice);
        forcedShownLazy = FlowFactory.createFlow(StatusBarPinner::getForciblyShownTypesField);
    }

    public final boolean isMiui() {
        return ((Boolean) miuiLazy.getValue()).booleanValue();
    }

    /**
     * Failures from either branch are caught and logged, so callers never see an exception, but
     * the pinned flag has already changed.
     */
    public final void setPinned(boolean enabled) {
        if (pinned == enabled) return;

        pinned = enabled;
        Object result;
        try {
            if (enabled) pinStatusBar();
            else restoreStatusBar();
            result = Outcome.wrap(UnitValue.INSTANCE);
        } catch (Throwable th) {
            result = Outcome.wrap(ResultUtils.wrapFailure(th));
        }

        Throwable error = Outcome.exceptionOrNull(result);
        if (error != null) Logger.instance.warn("workspace_status_bar", "Pinned status bar visibility unavailable", error);
    }

    /**
     * Returns early if nothing is pinned. Otherwise the saved alpha and flags are applied where
     * possible, and the state is then cleared whether or not the window update succeeded.
     */
    public final void restoreStatusBar() {
        View pinnedView = StatusBarPinner.pinnedView;
        if (pinnedView == null) return;
        Float alpha = savedAlpha;
        if (alpha != null) pinnedView.setAlpha(alpha.floatValue());

        Context context = pinnedView.getContext();
        WindowManager wm = context != null ? (WindowManager) context.getSystemService(WindowManager.class) : null;
        ViewGroup.LayoutParams p = pinnedView.getLayoutParams();
        WindowManager.LayoutParams lp = p instanceof WindowManager.LayoutParams ? (WindowManager.LayoutParams) p : null;
        Integer flags = savedFlags;
        if (flags != null) {
            int intValue = flags.intValue();
            // The window is re-laid out only when the flags actually differ. This avoids an
            // updateViewLayout call when nothing changed.
            if (wm != null && lp != null && lp.flags != intValue) {
                lp.flags = intValue;
                Object result;
                try {
                    wm.updateViewLayout(pinnedView, lp);
                    result = Outcome.wrap(UnitValue.INSTANCE);
                } catch (Throwable th) {
                    result = Outcome.wrap(ResultUtils.wrapFailure(th));
                }
                Throwable error = Outcome.exceptionOrNull(result);
                if (error != null) {
                    Logger.instance.warn("workspace_status_bar", "Status bar restore unavailable", error);
                }
            }
        }
        // Clearing all three fields ends the pin, so pending reapplyPassThrough callbacks find no
        // matching view.
        StatusBarPinner.pinnedView = null;
        savedAlpha = null;
        savedFlags = null;
        Logger.instance.info("workspace_status_bar", "Restored the status bar after unpinning");
    }

    /**
     * Adds FLAG_NOT_TOUCHABLE (16) again if it is missing, for example turning flags 0x8 into
     * 0x18. When the bit is already set it returns without touching the window.
     */
    public final void applyPassThrough(View view) {
        Context context = view.getContext();
        WindowManager windowManager = context != null ? (WindowManager) context.getSystemService(WindowManager.class) : null;
        if (windowManager == null) return;

        ViewGroup.LayoutParams p = view.getLayoutParams();
        WindowManager.LayoutParams windowParams = p instanceof WindowManager.LayoutParams ? (WindowManager.LayoutParams) p : null;
        if (windowParams == null) return;

        int flags = windowParams.flags;
        // FLAG_NOT_TOUCHABLE lets touches pass through the hidden bar
        int finalFlags = flags | 16;
        if (flags == finalFlags) return;

        windowParams.flags = finalFlags;
        Object result;
        try {
            windowManager.updateViewLayout(view, windowParams);
            result = Outcome.wrap(UnitValue.INSTANCE);
        } catch (Throwable th) {
            result = Outcome.wrap(ResultUtils.wrapFailure(th));
        }

        Throwable error = Outcome.exceptionOrNull(result);
        if (error != null) {
            Logger.instance.warn("workspace_status_bar", "Status bar pass-through refresh unavailable", error);
        }
    }

    /**
     * On MIUI the result is 0. Elsewhere it is 16dp rounded, for example density 2.75 gives 44 px.
     */
    public final int computeInsetPx(float density, boolean miui) {
        if (miui) return 0;
        return kotlin.math.MathKt.roundToInt(16.0f * density);
    }

    /**
     * Acts only on MIUI and only on the window titled "NeXtepTopBar". It sets or clears the
     * statusBars bit in forciblyShownTypes on the given params object; no updateViewLayout call is
     * made here.
     */
    public final void applyNativeBarVisibility(WindowManager.LayoutParams windowParams, boolean show, boolean miui) {
        if (!miui) return;
        CharSequence title = windowParams.getTitle();
        if (!Util.areEqual(title != null ? title.toString() : null, "NeXtepTopBar")) return;

        Object result;
        try {
            Field field = getForcedShownField();
            if (field == null) return;

            int currentTypes = field.getInt(windowParams);
            int statusBars = WindowInsets.Type.statusBars();
            // Setting ORs the status bar type bit in, and clearing masks it out, so other forced
            // types are preserved.
            int nextTypes = show ? currentTypes | statusBars : currentTypes & (~statusBars);

            // Writes and logs only when the bit actually changes.
            if (currentTypes != nextTypes) {
                field.setInt(windowParams, nextTypes);
                Logger.instance.info("workspace_status_bar", "Physical status bar requested=" + show + " types=" + nextTypes);
            }
            result = Outcome.wrap(UnitValue.INSTANCE);
        } catch (Throwable th) {
            result = Outcome.wrap(ResultUtils.wrapFailure(th));
        }
        Throwable error = Outcome.exceptionOrNull(result);
        if (error != null) {
            Logger.instance.warn("workspace_status_bar", "Native bar visibility update unavailable", error);
        }
    }

    /**
     * Picks the first status bar window that is shown or VISIBLE, and otherwise falls back to the
     * first one found. If there are none, nothing is saved and the pin state stays empty.
     */
    public final void pinStatusBar() {
        List statusWindows = findStatusBarWindows();
        Iterator iterator = statusWindows.iterator();
        View view = null;
        while (iterator.hasNext()) {
            View nextView = (View) iterator.next();
            if (nextView.isShown() || nextView.getVisibility() == 0) {
                view = nextView;
                break;
            }
        }
        if (view == null && (view = (View) ListUtils.firstOrNull(statusWindows)) == null) return;

        pinnedView = view;
        // Alpha is saved before any change, so restoreStatusBar can return the view to its prior
        // opacity.
        savedAlpha = view.getAlpha();
        Context context = view.getContext();
        WindowManager windowManager = context != null ? (WindowManager) context.getSystemService(WindowManager.class) : null;
        ViewGroup.LayoutParams p = view.getLayoutParams();
        WindowManager.LayoutParams windowParams = p instanceof WindowManager.LayoutParams ? (WindowManager.LayoutParams) p : null;
        if (windowManager != null && windowParams != null) {
            // The original flags are recorded before OR-ing in FLAG_NOT_TOUCHABLE, which lets
            // restore write back the exact previous value.
            savedFlags = windowParams.flags;
            // FLAG_NOT_TOUCHABLE lets touches pass through the hidden bar
            windowParams.flags |= 16;
            Object result;
            try {
                windowManager.updateViewLayout(view, windowParams);
                result = Outcome.wrap(UnitValue.INSTANCE);
            } catch (Throwable th) {
                result = Outcome.wrap(ResultUtils.wrapFailure(th));
            }
            Throwable error = Outcome.exceptionOrNull(result);
            if (error != null) {
                Logger.instance.warn("workspace_status_bar", "Status bar pass-through unavailable", error);
            }
        }
        // A running view animation is cancelled first, so it cannot overwrite the zero alpha set
        // next.
        view.animate().cancel();
        view.setAlpha(0.0f);
        Logger.instance.info("workspace_status_bar", "Hid the status bar for the pinned zone");
        // Checks at 400 ms and 1500 ms re-add FLAG_NOT_TOUCHABLE if it has been cleared by then.
        // Each check goes through reapplyPassThrough so it can tell whether the pin still holds.
        Iterator delays = CollectionUtils2.listOf(400L, 1500L).iterator();
        while (delays.hasNext()) {
            long delay = ((Number) delays.next()).longValue();
            // Copied into a separate variable because the lambda needs an effectively final
            // reference, and view was reassigned above.
            View target = view;
            view.postDelayed(() -> reapplyPassThrough(target), delay);
        }
    }

    /**
     * Returns every root view in this process whose window type is 2000, in mViews order (not
     * reversed, unlike the dump methods). Any reflection failure yields an empty list.
     */
    public final List findStatusBarWindows() {
        Object asReversed;
        try {
            Class<?> cls = Class.forName("android.view.WindowManagerGlobal");
            Object windowManagerGlobal = cls.getDeclaredMethod("getInstance", null).invoke(null, null);
            Field declaredField = cls.getDeclaredField("mViews");
            declaredField.setAccessible(true);
            Object lock = declaredField.get(windowManagerGlobal);
            // Throws NullPointerException when the field holds null, and the catch turns that into
            // the empty-list fallback.
            lock.getClass();
            Iterable iterable = (List) lock;
            Collection filterTo = new ArrayList();
            for (Object element2 : iterable) {
                if (element2 instanceof View) {
                    filterTo.add(element2);
                }
            }
            Iterable iterable2 = filterTo;

            Collection filterTo2 = new ArrayList();
            for (Object element3 : iterable2) {
                View view = (View) element3;
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                WindowManager.LayoutParams wp = layoutParams instanceof WindowManager.LayoutParams ? (WindowManager.LayoutParams) layoutParams : null;
                // 2000 is TYPE_STATUS_BAR
                if (wp != null && wp.type == 2000) {
                    filterTo2.add(element3);
                }
            }
            asReversed = Outcome.wrap(filterTo2);
        } catch (Throwable th) {
            asReversed = Outcome.wrap(ResultUtils.wrapFailure(th));
        }
        if (Outcome.isFailure(asReversed)) {
            asReversed = CollectionUtils2.emptyList();
        }
        return (List) asReversed;
    }

    /**
     * Collects lines starting at depth 0 and joins them with newlines. An empty string results
     * only if root is already deeper than maxDepth or maxLines is 0 or less.
     */
    public final String dumpViewTree(View root, int maxLines, int maxDepth) {
        ArrayList lines = new ArrayList();
        collectViewTree(lines, maxLines, maxDepth, root, 0);
        return ListUtils.joinToString(lines, "\n", null, null, 0, null, null, 62, null);
    }

    /**
     * Lists the shown root windows newest-first (mViews reversed), separated by "; " and formatted
     * by describeWindow. A failure produces "unavailable " followed by the error.
     */
    public final String dumpVisibleWindows() {
        String str;
        Object asReversed;
        try {
            Class<?> cls = Class.forName("android.view.WindowManagerGlobal");
            Object windowManagerGlobal = cls.getDeclaredMethod("getInstance", null).invoke(null, null);
            Field declaredField = cls.getDeclaredField("mViews");
            declaredField.setAccessible(true);
            Object lock = declaredField.get(windowManagerGlobal);
            lock.getClass();
            Iterable iterable = ListUtils.asReversed((List) lock);
            Collection filterTo = new ArrayList();
            for (Object element2 : iterable) {
                if (element2 instanceof View) {
                    filterTo.add(element2);
                }
            }
            Iterable iterable2 = filterTo;
            Collection filterTo2 = new ArrayList();
            for (Object element3 : iterable2) {
                if (((View) element3).isShown()) {
                    filterTo2.add(element3);
                }
            }
            asReversed = Outcome.wrap(ListUtils.joinToString(filterTo2, "; ", null, null, 0, null, item -> describeWindow((View) item), 30, null));
        } catch (Throwable th) {
            asReversed = Outcome.wrap(ResultUtils.wrapFailure(th));
        }
        Throwable error = Outcome.exceptionOrNull(asReversed);
        if (error != null) {
            str = "unavailable " + error;
        } else {
            str = (String) asReversed;
        }
        return str;
    }

    public final Field getForcedShownField() {
        return (Field) forcedShownLazy.getValue();
    }

    /**
     * Builds one line per interesting root window, newest first. Roots without window params are
     * skipped.
     */
    public final String diagnoseStatusBar(boolean verbose) {
        String str;
        Object asReversed;
        StatusBarPinner statusBarPinner = this;
        View view;
        try {
            Class<?> cls = Class.forName("android.view.WindowManagerGlobal");
            Object windowManagerGlobal = cls.getDeclaredMethod("getInstance", null).invoke(null, null);
            Field declaredField = cls.getDeclaredField("mViews");
            declaredField.setAccessible(true);
            Object lock = declaredField.get(windowManagerGlobal);
            lock.getClass();
            Iterable iterable = ListUtils.asReversed((List) lock);
            Collection filterTo = new ArrayList();
            for (Object element2 : iterable) {
                if (element2 instanceof View) {
                    filterTo.add(element2);
                }
            }
            Iterable iterable2 = filterTo;

            Collection lines = new ArrayList();
            for (Object element : iterable2) {
                view = (View) element;
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                WindowManager.LayoutParams wp = layoutParams instanceof WindowManager.LayoutParams ? (WindowManager.LayoutParams) layoutParams : null;
                if (wp == null) {
                    str = null;
                } else {
                    // Status bar (2000) and notification shade (2040) roots, or known panel windows, get the full description
                    boolean detailed = wp.type == 2000 || wp.type == 2040;
                    if (!detailed) {
                        Set windowTitles = SetFactory.setOf("NeXtepTopBar", "NeXtepContentPanel", "NotificationShade", "ControlCenter");
                        CharSequence title = wp.getTitle();
                        detailed = ListUtils.contains(windowTitles, title != null ? title.toString() : null);
                    }
                    // Detailed lines include visible status bar insets, the forced types and the
                    // private flags. A getInt failure inside this block aborts the whole diagnosis
                    // into the failure message.
                    if (detailed) {
                        int[] location = new int[2];
                        view.getLocationOnScreen(location);
                        WindowInsets rootWindowInsets = view.getRootWindowInsets();
                        int type = wp.type;
                        String name = view.getClass().getName();
                        int width = view.getWidth();
                        int height = view.getHeight();
                        String xy = ArrayUtils3.joinToString(location, ",", null, null, 0, null, null, 62, null);
                        int visibility = view.getVisibility();
                        float alpha = view.getAlpha();
                        float alpha2 = wp.alpha;
                        Boolean statusVisible = rootWindowInsets != null ? Boolean.valueOf(rootWindowInsets.isVisible(WindowInsets.Type.statusBars())) : null;
                        Insets insetsIgnoringVisibility = rootWindowInsets != null ? rootWindowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.statusBars()) : null;
                        Integer statusTop = insetsIgnoringVisibility != null ? Integer.valueOf(insetsIgnoringVisibility.top) : null;
                        Field field = getForcedShownField();
                        Integer forcedTypes = field != null ? Integer.valueOf(field.getInt(wp)) : null;
                        int flags = wp.flags;
                        Integer readPrivateFlags = statusBarPinner.readPrivateFlags(wp);
                        int requestedWidth = wp.width;
                        int requestedHeight = wp.height;

                        String str2 = "";
                        // Verbose mode appends a view tree. The status bar uses the 48-line,
                        // depth-5 defaults, and the notification shade gets 120 lines to depth 9,
                        // but only while it is shown.
                        if (verbose) {
                            int windowType = wp.type;
                            if (windowType == 2000) {
                                str2 = "\n" + dumpViewTreeDefault(statusBarPinner, view, 0, 0, 6, null);
                            } else if (windowType == 2040 && view.isShown()) {
                                str2 = "\n" + statusBarPinner.dumpViewTree(view, 120, 9);
                            }
                        }
                        str = "type=" + type + " class=" + name + " size=" + width + "x" + height + " xy=" + xy + " visible=" + visibility + " alpha=" + alpha + "/" + alpha2 + " statusVisible=" + statusVisible + " statusTop=" + statusTop + " forced=" + forcedTypes + " flags=" + flags + " private=" + readPrivateFlags + " requestedSize=" + requestedWidth + "," + requestedHeight + " requestedXY=" + wp.x + "," + wp.y + str2;
                    } else if (verbose && view.isShown()) {
                        int otherType = wp.type;
                        CharSequence title2 = wp.getTitle();
                        String className = view.getClass().getName();
                        int width = view.getWidth();
                        int height = view.getHeight();
                        float alpha3 = view.getAlpha();

                        str = "other type=" + otherType + " title=" + title2 + " class=" + className + " size=" + width + "x" + height + " alpha=" + alpha3;
                    } else {
                        str = null;
                    }
                }
                if (str != null) lines.add(str);
            }
            CharSequence joinToString = ListUtils.joinToString(lines, "\n", null, null, 0, null, null, 62, null);
            // An empty join means no roots qualified, so a fixed message replaces the empty
            // string.
            if (joinToString.length() == 0) {
                joinToString = "no status bar/panel roots";
            }
            asReversed = Outcome.wrap(joinToString);
        } catch (Throwable th) {
            asReversed = Outcome.wrap(ResultUtils.wrapFailure(th));
        }
        Throwable error = Outcome.exceptionOrNull(asReversed);
        if (error != null) {
            // Only the exception's simple class name is reported, without its message.
            str = "status bar diagnostics unavailable: " + error.getClass().getSimpleName();
        } else {
            str = (String) asReversed;
        }
        return str;
    }

    public final boolean isVivoDevice() {
        // Matches a "vivo" prefix on the manufacturer, ignoring case.
        return StringsKt.startsWith(Build.MANUFACTURER, "vivo", true);
    }

    /**
     * Reads privateFlags through the params object's runtime class. It returns null when the field
     * is missing or unreadable, which shows up as "private=null" in diagnostics.
     */
    public final Integer readPrivateFlags(WindowManager.LayoutParams windowParams) {
        Object asRuntimeException;
        try {
            Field privateFlagsField = windowParams.getClass().getField("privateFlags");
            asRuntimeException = Outcome.wrap(privateFlagsField.getInt(windowParams));
        } catch (Throwable th) {
            asRuntimeException = Outcome.wrap(ResultUtils.wrapFailure(th));
        }
        if (Outcome.isFailure(asRuntimeException)) {
            return null;
        }
        return (Integer) asRuntimeException;
    }
}
