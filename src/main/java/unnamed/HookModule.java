/*
 * Installs every hook through installHooks, given the host's package name and class loader. Hooks
 * meant for all packages come first, then a block that runs only for the launcher package, then
 * the Activity and Instrumentation hooks, which also call installAssistantHooks for the assistant
 * screen package. Each block finds its targets by reflection and attaches one of this module's
 * hookers, catching its own errors. The shared appContext, stored once by initContext, feeds
 * getContext and getElapsedMillis, which LightReturnHooker and NativeCloseHooker read while their
 * hooks run.
 */
package unnamed;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import io.github.libxposed.api.XposedModule;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;

// Installs the launcher, activity and assistant screen hooks.
// Every hook fails open: a failure is logged and the remaining hooks still install.
public final class HookModule {
    /**
     * Singleton used by the hookers; NativeCloseHooker reaches getElapsedMillis on it through
     * elapsedMillisOf.
     */
    public static final HookModule instance = new HookModule();

    // Application context, set once by initContext.
    public static volatile Context appContext;

    /**
     * Static bridge for NativeCloseHooker; returns null under the same conditions as
     * getElapsedMillis.
     */
    public static final Long elapsedMillisOf(HookModule module) {
        return module.getElapsedMillis();
    }

    /**
     * Null until initContext has stored a context, which is why LightReturnHooker falls back to a
     * view's context.
     */
    public static final Context getContext() {
        return appContext;
    }

    /**
     * The order matters only inside a try block: a failure skips the rest of that block but no
     * other block. In the last block, a failed Activity lookup therefore also skips
     * installAssistantHooks and the execStartActivity hooks, because all three share one try.
     */
    public final void installHooks(XposedModule hostApi, String packageName, ClassLoader classLoader) {
        try {
            // classLoader belongs to the host app, so the installer can resolve the host's own
            // classes.
            ModuleHookInstaller.instance.install(hostApi, classLoader);
        } catch (Throwable e) {
            Logger.instance.error("launcher_menu_geometry", "Hook initialization failed open", e);
        }

        try {
            DialogLayoutHooks.INSTANCE.install(hostApi);
        } catch (Throwable e) {
            Logger.instance.error("launcher_shortcut_menu", "Hook initialization failed open", e);
        }

        // Applies the dialog layout to windows as they are added or updated.
        try {
            List<Method> addMethods = new ArrayList<>();
            for (Method method : Class.forName("android.view.WindowManagerGlobal").getDeclaredMethods()) {
                // Matches on name plus a View first parameter, so every overload of that shape is
                // hooked whatever its other parameters; an empty match hooks nothing and logs
                // nothing, unlike the onClick search below.
                if (SetFactory.setOf(new String[] { "addView", "updateViewLayout" }).contains(method.getName())
                        && ArraysKt.firstOrNull(method.getParameterTypes()) == View.class) {
                    addMethods.add(method);
                }
            }

            for (Method method : addMethods) {
                method.setAccessible(true);
                hostApi.hook(method)
                        .intercept(new WindowAddHooker());
            }
        } catch (Throwable e) {
            Logger.instance.error("launcher_dialog_layout", "Hook initialization failed open", e);
        }

        // Exact package name match; every other package skips all launcher hooks down to the
        // Activity block.
        if (Intrinsics.areEqual(packageName, "com.android.launcher")) {
            try {
                RectTransformHooker.INSTANCE.hookTransformParams(hostApi, classLoader);
            } catch (Throwable e) {
                Logger.instance.error("launcher_icon_surface_fit", "Hook initialization failed open", e);
            }

            // Workspace launches: refuses launches without a tap and attaches the tapped icon as source.
            try {
                Class<?> draggingActivityClass = classLoader.loadClass("com.android.launcher3.BaseDraggingActivity");
                // Looked up by its exact three parameter types; a missing class or method throws
                // into the catch, and nothing in this block is hooked.
                Method startActivitySafely = draggingActivityClass.getDeclaredMethod(
                    "startActivitySafely",
                    View.class,
                    Intent.class,
                    classLoader.loadClass("com.android.launcher3.model.data.ItemInfo"));

                // LaunchRedirectHooker can return false in place of the original result, so the
                // hook is attached only when the method really returns a primitive boolean.
                if (!Intrinsics.areEqual(startActivitySafely.getReturnType(), boolean.class)) {
                    throw new IllegalStateException("Check failed.");
                }
                startActivitySafely.setAccessible(true);
                hostApi.hook(startActivitySafely)
                    .intercept(new LaunchRedirectHooker());

                Logger.instance.info("launcher_workspace_app_animation", "Installed static workspace launch source");
                // Priority 4 is android.util.Log.INFO, so the message also reaches the framework's
                // own log.
                hostApi.log(4, "NeXtep", "Installed static workspace launch source");
            } catch (Throwable e) {
                Logger.instance.error("launcher_workspace_app_animation", "Hook initialization failed open", e);
            }

            // Logs every workspace item click together with its caller chain.
            try {
                Class<?> itemClickHandlerClass = classLoader.loadClass("com.android.launcher3.touch.ItemClickHandler");
                List<Method> onClicks = new ArrayList<>();
                for (Method method : itemClickHandlerClass.getDeclaredMethods()) {
                    if (Intrinsics.areEqual(method.getName(), "onClick")
                            && Arrays.equals(method.getParameterTypes(), new Class[] { View.class })) {
                        onClicks.add(method);
                    }
                }

                // An empty match is turned into an error so that it is logged, since the loop
                // alone would silently hook nothing.
                if (onClicks.isEmpty()) {
                    throw new IllegalStateException("No ItemClickHandler.onClick");
                }

                for (Method method : onClicks) {
                    method.setAccessible(true);
                    hostApi.hook(method)
                        .intercept(new ItemClickHooker());
                }
            } catch (Throwable e) {
                Logger.instance.error("launcher_item_click_log", "Hook initialization failed open", e);
            }

            // Re-applies the overview fix when RecentsView attaches or its overview state changes.
            try {
                Class<?> recentsViewClass = classLoader.loadClass("com.android.quickstep.views.RecentsView");
                // Both lookups run before the loop, so if either method is missing neither one is
                // hooked.
                for (Method method : (List<Method>) CollectionsKt.listOf(new Method[] {
                        recentsViewClass.getDeclaredMethod("onAttachedToWindow"),
                        recentsViewClass.getDeclaredMethod("setOverviewStateEnabled", boolean.class) })) {
                    method.setAccessible(true);
                    hostApi.hook(method)
                            .intercept(new RecentsViewHooker());
                }
            } catch (Throwable e) {
                Logger.instance.error("launcher_recent_task_selection", "Hook initialization failed open", e);
            }

            // Forces the native light return animation. Prefers the Oplus liteAppCloseAnim and
            // falls back to QuickstepTransitionManager.shouldUseLightCloseAnimation.
            try {
                Method method = null;
                try {
                    Class<?> liteClass = classLoader.loadClass("com.android.launcher3.OplusQuickstepTransitionManagerImpl");
                    boolean found = false;
                    for (Method candidate : liteClass.getDeclaredMethods()) {
                        if (Intrinsics.areEqual(candidate.getName(), "liteAppCloseAnim")
                                && Intrinsics.areEqual(candidate.getReturnType(), boolean.class)
                                && candidate.getParameterTypes().length == 1
                                && candidate.getParameterTypes()[0].isArray()) {
                            // Exactly one match is required; a second match throws, which sends
                            // control to the fallback just like a missing class or no match.
                            if (found) {
                                throw new IllegalArgumentException("Array contains more than one matching element.");
                            }
                            method = candidate;
                            found = true;
                        }
                    }
                    if (!found) {
                        throw new NoSuchElementException("Array contains no element matching the predicate.");
                    }
                } catch (Throwable liteFailure) {
                    Class<?> transitionClass = classLoader.loadClass("com.android.launcher3.QuickstepTransitionManager");
                    boolean found = false;
                    for (Method candidate : transitionClass.getDeclaredMethods()) {
                        if (Intrinsics.areEqual(candidate.getName(), "shouldUseLightCloseAnimation")
                                && Intrinsics.areEqual(candidate.getReturnType(), boolean.class)
                                && candidate.getParameterTypes().length == 2
                                && candidate.getParameterTypes()[1].isArray()) {
                            if (found) {
                                throw new IllegalArgumentException("Array contains more than one matching element.");
                            }
                            method = candidate;
                            found = true;
                        }
                    }
                    if (!found) {
                        throw new NoSuchElementException("Array contains no element matching the predicate.");
                    }
                }

                // Not null here, because each path that gets past its found check has assigned
                // method.
                method.setAccessible(true);
                hostApi.hook(method)
                        .intercept(new LightReturnHooker());

                Logger.instance.info("launcher_workspace_close_animation", "Installed light return on " + method.getDeclaringClass().getSimpleName() + '.' + method.getName());
            } catch (Throwable e) {
                Logger.instance.error("launcher_workspace_close_animation", "Hook initialization failed open", e);
            }

            // Finishes or holds the native close animation when it starts.
            try {
                Class<?> launcherAnimationClass = classLoader.loadClass("com.android.launcher3.anim.engine.core.LauncherAnimation");
                // getMethod finds public methods, inherited ones included, so no setAccessible is
                // needed; getAnimationType is handed to NativeCloseHooker so it can read the type
                // of each animation as it starts.
                final Method getAnimationType = launcherAnimationClass.getMethod("getAnimationType");
                Method start = launcherAnimationClass.getMethod("start");
                hostApi.hook(start)
                        .intercept(new NativeCloseHooker(getAnimationType));

                Logger.instance.info("launcher_finish_close", "Installed native close completion hook");
            } catch (Throwable e) {
                Logger.instance.error("launcher_finish_close_animation", "Hook initialization failed open", e);
            }

            // `proxyTouchEvent` has several overloads; only the one with the most parameters,
            // a MotionEvent followed by boolean flags, is hooked.
            try {
                Class<?> dragLayerClass = classLoader.loadClass("com.android.launcher3.views.BaseDragLayer");
                List<Method> proxyTouchMethods = new ArrayList<>();
                for (Method method : dragLayerClass.getDeclaredMethods()) {
                    if (Intrinsics.areEqual(method.getName(), "proxyTouchEvent")
                            && Intrinsics.areEqual(method.getReturnType(), boolean.class)
                            && ArraysKt.firstOrNull(method.getParameterTypes()) == MotionEvent.class) {
                        // Every parameter after the MotionEvent must be a boolean, so
                        // (MotionEvent) alone and (MotionEvent, boolean, boolean) pass, while
                        // (MotionEvent, int) is dropped.
                        boolean allMatch = true;
                        for (Object flag : ArraysKt.drop(method.getParameterTypes(), 1)) {
                            if (!Intrinsics.areEqual(flag, boolean.class)) {
                                allMatch = false;
                                break;
                            }
                        }
                        if (allMatch) {
                            proxyTouchMethods.add(method);
                        }
                    }
                }

                // The first overload with the highest parameter count wins.
                Method proxyTouch = null;
                for (Method method : proxyTouchMethods) {
                    // The strict less-than comparison means equal counts never replace the current
                    // choice; e.g., with overloads of 2, 3 and 3 parameters, the first 3-parameter
                    // one found is kept.
                    if (proxyTouch == null || proxyTouch.getParameterCount() < method.getParameterCount()) {
                        proxyTouch = method;
                    }
                }

                if (proxyTouch == null) {
                    throw new IllegalStateException("No launcher proxyTouchEvent");
                }

                proxyTouch.setAccessible(true);
                hostApi.hook(proxyTouch).intercept(new ProxyTouchHooker());

                Logger.instance.info("launcher_proxy_touch", "Installed proxy touch mapping on " + proxyTouch);
            } catch (Throwable e) {
                Logger.instance.error("launcher_proxy_touch", "Hook initialization failed open", e);
            }

            // Logs the async close-animation flag: every set call, and the callers that see it running.
            try {
                Class<?> transitionManagerClass = classLoader.loadClass("com.android.launcher3.QuickstepTransitionManager");
                List<Method> diagMethods = new ArrayList<>();
                for (Method method : transitionManagerClass.getDeclaredMethods()) {
                    // Both the setter and the query, in all their overloads, share
                    // CloseAsyncHooker; each instance gets its own Method so it can tell which one
                    // it wraps. No match hooks nothing and logs nothing.
                    if (Intrinsics.areEqual(method.getName(), "setIsAppCloseAsyncAniRunning")
                            || Intrinsics.areEqual(method.getName(), "isAppCloseAsyncAnimRunning")) {
                        diagMethods.add(method);
                    }
                }

                for (Method method : diagMethods) {
                    method.setAccessible(true);
                    hostApi.hook(method)
                        .intercept(new CloseAsyncHooker(method));
                }
            } catch (Throwable e) {
                Logger.instance.error("launcher_close_async_diag", "Hook initialization failed open", e);
            }
        }

        try {
            // These Activity hooks run for every package, not only the launcher.
            Method onPostResume = Activity.class.getDeclaredMethod("onPostResume");
            Method dispatchTouchEvent = Activity.class.getDeclaredMethod(
                "dispatchTouchEvent",
                MotionEvent.class);

            onPostResume.setAccessible(true);
            dispatchTouchEvent.setAccessible(true);

            hostApi.hook(onPostResume)
                    .intercept(new ActivityLifecycleHooker());

            hostApi.hook(dispatchTouchEvent)
                    .intercept(new ActivityTouchHooker());

            // Nested in this try, so assistant hooks install only if both Activity lookups above
            // succeeded.
            if (Intrinsics.areEqual(packageName, "com.coloros.assistantscreen")) {
                instance.installAssistantHooks(hostApi);
            }

            // Every Instrumentation.execStartActivity overload that takes an Intent.
            List<Method> execStartActivityMethods = new ArrayList<>();
            for (Method method : Instrumentation.class.getDeclaredMethods()) {
                if (Intrinsics.areEqual(method.getName(), "execStartActivity")) {
                    // The break stops the scan at the first Intent parameter, so an overload with
                    // several Intent parameters is still added only once.
                    for (Class<?> parameterType : method.getParameterTypes()) {
                        if (Intrinsics.areEqual(parameterType, Intent.class)) {
                            execStartActivityMethods.add(method);
                            break;
                        }
                    }
                }
            }
            for (Method method : execStartActivityMethods) {
                method.setAccessible(true);
                hostApi.hook(method).intercept(new ActivityStartHooker());
            }

            // Reached only when every step in this block succeeded.
            Logger.instance.info("launcher_hooks", "Public Activity hooks installed for " + packageName);
        } catch (Throwable e) {
            Logger.instance.error("launcher_hooks", "Hook initialization failed open", e);
        }
    }

    /**
     * The context must not be null. Only the first call stores anything; later calls keep the
     * existing application context.
     */
    public final void initContext(Context context) {
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
    }

    // Milliseconds since the spec input time, or null when there is no context or no time.
    public final Long getElapsedMillis() {
        // Reads the volatile field once, so the null check and the use see the same value.
        Context context = appContext;

        if (context == null) {
            return null;
        }

        long inputTime = WorkspaceDesktopBridge.INSTANCE.getSpecInputTime(context);
        // A negative stored time means no spec input time has been recorded, so null is returned
        // instead of an elapsed value.
        if (inputTime < 0L) {
            return null;
        }

        // The stored time must come from the uptimeMillis clock for this to make sense; e.g.,
        // uptime 10500 and input time 10200 give 300.
        return Long.valueOf(SystemClock.uptimeMillis() - inputTime);
    }

    /**
     * Four independent hooks, each with its own try: View.onAttachedToWindow,
     * ViewGroup.dispatchTouchEvent, WindowManagerGlobal.addView and ViewRootImpl.setView. Base
     * framework methods are hooked, so the hookers see calls from every view in the process.
     */
    public final void installAssistantHooks(XposedModule hostApi) {
        try {
            Method onAttachedToWindow = View.class.getDeclaredMethod("onAttachedToWindow");
            onAttachedToWindow.setAccessible(true);
            hostApi.hook(onAttachedToWindow).intercept(new ViewPostHooker());
        } catch (Throwable e) {
            Logger.instance.error("assistant_attach_hook", "Hook initialization failed open", e);
        }

        try {
            Method dispatchHome = ViewGroup.class.getDeclaredMethod("dispatchTouchEvent", MotionEvent.class);
            dispatchHome.setAccessible(true);
            hostApi.hook(dispatchHome).intercept(new DispatchTouchHooker());
        } catch (Throwable e) {
            Logger.instance.error("assistant_touch_hook", "Hook initialization failed open", e);
        }

        try {
            Class<?> windowManagerGlobalClass = Class.forName("android.view.WindowManagerGlobal");
            List<Method> addViewMethods = new ArrayList<>();
            for (Method method : windowManagerGlobalClass.getDeclaredMethods()) {
                // Only addView is matched here, not updateViewLayout as in installHooks.
                if (Intrinsics.areEqual(method.getName(), "addView")
                        && ArraysKt.firstOrNull(method.getParameterTypes()) == View.class) {
                    addViewMethods.add(method);
                }
            }
            for (Method method : addViewMethods) {
                method.setAccessible(true);
                hostApi.hook(method).intercept(new WindowAddHooker());
            }
        } catch (Throwable e) {
            Logger.instance.error("assistant_window_add_hook", "Hook initialization failed open", e);
        }

        try {
            Class<?> viewRootImplClass = Class.forName("android.view.ViewRootImpl");
            List<Method> setViewMethods = new ArrayList<>();
            for (Method method : viewRootImplClass.getDeclaredMethods()) {
                // Every setView overload whose first parameter is a View is hooked.
                if (Intrinsics.areEqual(method.getName(), "setView")
                        && ArraysKt.firstOrNull(method.getParameterTypes()) == View.class) {
                    setViewMethods.add(method);
                }
            }
            for (Method method : setViewMethods) {
                method.setAccessible(true);
                hostApi.hook(method).intercept(new ViewAttachHooker());
            }
        } catch (Throwable e) {
            Logger.instance.error("assistant_view_root_hook", "Hook initialization failed open", e);
        }
    }

}
