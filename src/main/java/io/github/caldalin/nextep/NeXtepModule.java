package io.github.caldalin.nextep;

import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;

import io.github.caldalin.nextep.systemui.SystemUiRuntime;
import io.github.libxposed.api.XposedInterface;
import io.github.libxposed.api.XposedModule;

import java.lang.reflect.Method;

import unnamed.BlurViewHooker;
import unnamed.CornerHoldController;
import unnamed.DesktopLeashHook;
import unnamed.DragDropHookInstaller;
import unnamed.EdgeBackHook;
import unnamed.EmergencyDisable;
import unnamed.FreeformScaleHooks;
import unnamed.FreeformTouchMapper;
import unnamed.HookModule;
import unnamed.ImeWorkspaceLayer;
import unnamed.LauncherActivityHooker;
import unnamed.LauncherProbe;
import unnamed.Logger;
import unnamed.MiuiHomeAnimHook;
import unnamed.PipDragLiftHook;
import unnamed.RecentsLaunchPromoter;
import unnamed.ShellTransitionHooks;
import unnamed.SlotNativeLayoutHook;
import unnamed.SlotPipGuard;
import unnamed.StatusBarPlacementHook;
import unnamed.StatusBarPolicyHook;
import unnamed.TaskSurfaceController;
import unnamed.TransitionHooker;
import unnamed.WorkspaceImeHook;
import unnamed.WorkspaceMagnifier;
import unnamed.WorkspaceNavigationHook;
import unnamed.WorkspaceResync;

/**
 * The module's entry, named in META-INF/xposed/java_init.list. The framework creates it once per process and calls
 * onSystemServerLoaded in system_server and onPackageLoaded for each scoped package; it picks that process's
 * installers. Every installer call sits in its own try, so a class or method missing on one build disables only that
 * group and the others still install. Nothing is installed while the emergency-disable file exists.
 */
public class NeXtepModule extends XposedModule {
    public static final String SYSTEMUI = "com.android.systemui";
    public static final String MIUI_HOME = "com.miui.home";
    public static final String PERSONAL_ASSISTANT = "com.miui.personalassistant";

    @Override
    public void onSystemServerLoaded(SystemServerLoadedParam param) {
        if (EmergencyDisable.instance.isDisabledByFile()) {
            return;
        }
        ClassLoader classLoader = param.getClassLoader();
        // system_server hooks find their Context themselves (mWmService.mContext, mAtmService.mContext).
        install("miui_corner_hold", () -> CornerHoldController.INSTANCE.hookInputManager(this, classLoader));
        install("status_bar_policy", () -> StatusBarPolicyHook.INSTANCE.installHooks(this, classLoader));
        install("status_bar_placement", () -> StatusBarPlacementHook.INSTANCE.installPlacementHook(this, classLoader));
        install("workspace_navigation", () -> WorkspaceNavigationHook.INSTANCE.hookNavigation(this, classLoader));
        // hookParent is safe on every build: the IME parent hook is skipped where computeImeParent is absent.
        install("workspace_ime_attach", () -> WorkspaceImeHook.instance.hookWindowImeAttach(this, classLoader, true));
        install("workspace_ime_controls", () -> WorkspaceImeHook.instance.hookInsetsSourceControls(this, classLoader));
        install("workspace_ime_insets", () -> WorkspaceImeHook.instance.hookInsetsDispatch(this, classLoader));
        install("workspace_ime_surface", () -> ImeWorkspaceLayer.INSTANCE.hookPrepareSurfaces(this, classLoader));
        install("workspace_ime_layer", () -> ImeWorkspaceLayer.INSTANCE.hookAssignRelativeLayer(this, classLoader));
        install("workspace_magnifier", () -> WorkspaceMagnifier.INSTANCE.installHooks(this, classLoader));
        install("slot_native_layout", () -> SlotNativeLayoutHook.INSTANCE.installHooks(this, classLoader));
        install("slot_pip_guard", () -> SlotPipGuard.INSTANCE.installHook(this, classLoader));
        install("recents_launch", () -> RecentsLaunchPromoter.INSTANCE.installRecentsHook(this, classLoader));
        install("native_drag", () -> DragDropHookInstaller.instance.installNativeDragEnrollment(this, classLoader));
        install("home_leash_write", () -> DesktopLeashHook.instance.installHooks(this, classLoader));
        install("main_child_resync", () -> WorkspaceResync.INSTANCE.install(classLoader));
    }

    @Override
    public void onPackageLoaded(PackageLoadedParam param) {
        if (EmergencyDisable.instance.isDisabledByFile()) {
            return;
        }
        String packageName = param.getPackageName();
        ClassLoader classLoader = param.getClassLoader();
        // The process's Application gives the Context for the event log and the SystemUI-side start.
        install("module_context", () -> hookApplicationCreate(packageName));
        switch (packageName) {
            case SYSTEMUI:
                install("shell_transitions", () -> ShellTransitionHooks.INSTANCE.hookTransitions(this, classLoader));
                install("task_surface", () -> TransitionHooker.INSTANCE.installTransitionHooks(this, classLoader));
                install("task_organizer", () -> TaskSurfaceController.instance.hookTaskOrganizer(this, classLoader));
                install("pip_drag_lift", () -> PipDragLiftHook.INSTANCE.installDragLift(this, classLoader));
                install("freeform_scale", () -> FreeformScaleHooks.INSTANCE.hookFreeformScales(this, classLoader));
                install("freeform_touch", () -> FreeformTouchMapper.instance.installTouchMapping(this, classLoader));
                break;
            case MIUI_HOME:
                install("miui_edge_back", () -> EdgeBackHook.INSTANCE.installHook(this, classLoader));
                install("miui_home_launch", () -> LauncherActivityHooker.INSTANCE.hookLaunchMethods(this));
                install("miui_home_anim", () -> MiuiHomeAnimHook.INSTANCE.hookMiuiHomeAnim(this, classLoader));
                install("launcher_probe", () -> LauncherProbe.INSTANCE.hookResume(this));
                break;
            case PERSONAL_ASSISTANT:
                install("blur_layers", () -> BlurViewHooker.instance.installHooks(this, classLoader));
                break;
            default:
                // The ColorOS launcher, the assistant screen and every other scoped app.
                install("launcher_hooks", () -> HookModule.instance.installHooks(this, packageName, classLoader));
                break;
        }
    }

    /** Runs one installer; a failure is logged and the remaining installers still run. */
    public static void install(String feature, Runnable installer) {
        try {
            installer.run();
        } catch (Throwable e) {
            Logger.instance.error(feature, "Hook initialization failed open", e);
        }
    }

    public final void hookApplicationCreate(String packageName) {
        try {
            Method callApplicationOnCreate = Instrumentation.class.getDeclaredMethod("callApplicationOnCreate", Application.class);
            hook(callApplicationOnCreate).intercept(new ApplicationCreateHooker(packageName));
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Called once the process's Application exists: starts the event log, and in SystemUI its receivers. */
    public static void onApplicationCreated(String packageName, Context context) {
        Logger.instance.init(context);
        if (SYSTEMUI.equals(packageName)) {
            // The launcher and system_server mirror their events here (Logger.startMirroring).
            install("event_mirror", () -> Logger.instance.registerMirrorReceiver(context));
            // The app's request receiver (SET_WORKSPACE, QUERY_WORKSPACE, WORKBENCH_COMMAND) and the workspace
            // controller start here.
            install("systemui_runtime", () -> SystemUiRuntime.start(context));
        }
    }

    /** After Application.onCreate has run, hands its Context to onApplicationCreated. */
    public static final class ApplicationCreateHooker implements XposedInterface.Hooker {
        public final String packageName;

        public ApplicationCreateHooker(String packageName) {
            this.packageName = packageName;
        }

        @Override
        public Object intercept(XposedInterface.Chain chain) {
            Object result = chain.proceed();
            Object application = chain.getArg(0);
            if (application instanceof Context) {
                onApplicationCreated(packageName, (Context) application);
            }
            return result;
        }
    }
}
