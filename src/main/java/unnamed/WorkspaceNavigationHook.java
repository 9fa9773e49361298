/*
 * Installs window-manager hooks that keep the navigation bar shown on display 0 while
 * WorkspaceDesktopBridge reports navigation insets other than the value built in isNavBarVisible.
 * hookNavigation resolves the private classes and fields once. It hooks
 * InsetsPolicy.updateSystemBars when that method exists, or else falls back to
 * hookNavControlTargets, and then hooks two DisplayPolicy methods. Each hooker gets the same
 * reflected fields and rechecks isNavBarVisible on every call.
 */
package unnamed;

import android.content.Context;

import io.github.libxposed.api.XposedModule;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

public final class WorkspaceNavigationHook {
   public static final WorkspaceNavigationHook INSTANCE = new WorkspaceNavigationHook();
   /**
    * Both finders are built in the static block. readNavBarFlag reads mPolicy from the service,
    * then isKeyguardShowing from that policy.
    */
   public static final ReflectiveField policyFieldFinder;
   public static final ReflectiveField keyguardFieldFinder;

   /**
    * Any failure before the log line is rethrown unchecked, and hooks installed earlier in this
    * method stay installed.
    */
   public final void hookNavigation(XposedModule module, ClassLoader loader) {
      try {
         Class insetsPolicyClass = loader.loadClass("com.android.server.wm.InsetsPolicy");
         Class windowStateClass = loader.loadClass("com.android.server.wm.WindowState");
         Object updateSystemBarsResult;
         // A missing updateSystemBars(WindowState, int, int, boolean) is tolerated. The failure is
         // wrapped so the method becomes null, which selects the getNavControlTarget fallback
         // below.
         try {
            Method method = insetsPolicyClass.getDeclaredMethod(
               "updateSystemBars",
               windowStateClass,
               Integer.TYPE,
               Integer.TYPE,
               Boolean.TYPE
            );
            method.setAccessible(true);
            updateSystemBarsResult = Outcome.wrap(method);
         } catch (Throwable e) {
            updateSystemBarsResult = Outcome.wrap(ResultUtils.wrapFailure(e));
         }
         Method updateSystemBarsMethod = (Method)(Outcome.isFailure(updateSystemBarsResult) ? null : updateSystemBarsResult);
         // This is InsetsPolicy's display content reference, read from the hooked receiver in both
         // the updateSystemBars path and the getNavControlTarget path.
         Field displayContentField = insetsPolicyClass.getDeclaredField("mDisplayContent");
         displayContentField.setAccessible(true);
         Class displayContentClass = loader.loadClass("com.android.server.wm.DisplayContent");
         Field displayIdField = displayContentClass.getDeclaredField("mDisplayId");
         displayIdField.setAccessible(true);
         // mWmService may be declared on a superclass of DisplayContent
         Field wmServiceField = (Field)SequenceOps.firstOrNull(
            SequenceOps.mapNotNull(
               Sequences.generateSeededSequence(displayContentClass, current -> superclassOf((Class)current)),
               current -> getWmServiceField((Class)current)
            )
         );
         // If no class from DisplayContent up through its superclasses declares mWmService, the
         // field is null here and this call throws.
         wmServiceField.setAccessible(true);
         Field contextField = loader.loadClass("com.android.server.wm.WindowManagerService").getDeclaredField("mContext");
         contextField.setAccessible(true);
         Class<?> displayPolicyClass = loader.loadClass("com.android.server.wm.DisplayPolicy");

         // Every updateSystemBarsLw overload is deoptimized, which lets hooks on callees inlined
         // into it take effect under libxposed.
         for (Method method : displayPolicyClass.getDeclaredMethods()) {
            if (Equality.areEqual(method.getName(), "updateSystemBarsLw")) {
               module.deoptimize(method);
            }
         }

         if (updateSystemBarsMethod != null) {
            module.hook(updateSystemBarsMethod).intercept(HookFactory.hook("workspace_navigation", new NavInsetsTypeHook(displayContentField, displayIdField, wmServiceField, contextField)));
         } else {
            // In the fallback, the lambda binds the resolved fields so NavControlTargetHook only
            // needs the receiver to compute its flag.
            hookNavControlTargets(module, insetsPolicyClass, windowStateClass, displayPolicy -> readNavBarFlag(displayContentField, displayIdField, wmServiceField, contextField, displayPolicy));
         }

         // DisplayPolicy keeps its own mDisplayContent, so the two DisplayPolicy hooks read it
         // instead of InsetsPolicy's field.
         Field policyDisplayContentField = displayPolicyClass.getDeclaredField("mDisplayContent");
         policyDisplayContentField.setAccessible(true);
         Method attachMethod = null;
         for (Method method : displayPolicyClass.getDeclaredMethods()) {
            if (Equality.areEqual(method.getName(), "shouldAttachNavBarToAppDuringTransition")) {
               attachMethod = method;
               break;
            }
         }

         if (attachMethod != null) {
            attachMethod.setAccessible(true);
            module.hook(attachMethod).intercept(HookFactory.hook("workspace_navigation_attach", new NavVisibilityShortcutHook(policyDisplayContentField, displayIdField, wmServiceField, contextField)));
         }

         for (Method method : displayPolicyClass.getDeclaredMethods()) {
            if (Equality.areEqual(method.getName(), "updateSystemBarAttributes")) {
               module.deoptimize(method);
            }
         }

         // Unlike the attach method, this one is required: its absence aborts installation with
         // NoSuchMethodException.
         Method lightNavigationBarMethod = displayPolicyClass.getDeclaredMethod("updateLightNavigationBarLw", Integer.TYPE, windowStateClass);
         lightNavigationBarMethod.setAccessible(true);
         module.hook(lightNavigationBarMethod).intercept(HookFactory.hook("workspace_navigation_light", new NavVisibilityFlagHook(policyDisplayContentField, displayIdField, wmServiceField, contextField)));
         Logger.instance.info("workspace_navigation", "Installed navigation visibility for recorded button layouts");
      } catch (Throwable e) {
         throw sneakyThrow(e);
      }
   }

   /**
    * Hooks every getNavControlTarget overload taking a WindowState, a boolean and a third
    * parameter. When none match, it calls Requirements.fail and hooks nothing.
    * updateBarControlTarget is deoptimized first so its calls into the hooked overloads reach the
    * hooks.
    */
   public final void hookNavControlTargets(XposedModule module, Class<?> policyClass, Class<?> windowStateClass, NavFlagReader readNavBarFlag) {
      ArrayList<Method> navTargetMethods = new ArrayList<>();
      for (Method method : policyClass.getDeclaredMethods()) {
         // Matching uses the name, a parameter count of three and the first two parameter types;
         // the third parameter's type is not checked.
         if (Equality.areEqual(method.getName(), "getNavControlTarget") && method.getParameterTypes().length == 3
               && Equality.areEqual(method.getParameterTypes()[0], windowStateClass)
               && Equality.areEqual(method.getParameterTypes()[1], Boolean.TYPE)) {
            navTargetMethods.add(method);
         }
      }

      if (!navTargetMethods.isEmpty()) {
         for (Method method : policyClass.getDeclaredMethods()) {
            if (Equality.areEqual(method.getName(), "updateBarControlTarget")) {
               module.deoptimize(method);
            }
         }

         for (Method method : navTargetMethods) {
            method.setAccessible(true);
            module.hook(method).intercept(HookFactory.hook("workspace_navigation", new NavControlTargetHook(readNavBarFlag)));
         }

         return;
      }

      Requirements.fail("No InsetsPolicy#getNavControlTarget");
   }

   /**
    * Returns true only for display id 0 with a reachable Context whose bridge geometry has
    * navigation insets different from the value constructed below. Null display content, a null
    * service, Context or geometry, or any thrown error gives false.
    */
   public static final boolean isNavBarVisible(Field displayIdField, Field wmServiceField, Field contextField, Object displayContent) {
      Object result;
      try {
         boolean visible = false;
         if (displayContent != null && Equality.areEqual(displayIdField.get(displayContent), 0)) {
            Object wmService = wmServiceField.get(displayContent);
            if (wmService != null) {
               Object contextValue = contextField.get(wmService);
               Context context = contextValue instanceof Context ? (Context)contextValue : null;
               if (context != null) {
                  WorkspaceDesktopBridge gates = WorkspaceDesktopBridge.INSTANCE;
                  // ensureObserving runs before getGeometry on every check, so the bridge is
                  // always asked to observe with this Context before its geometry is read.
                  gates.ensureObserving(context);
                  WorkspaceGeometry geometry = gates.getGeometry();
                  if (geometry != null && !Equality.areEqual(geometry.getNavigationInsets(), new WorkspaceNavigationInsets(0, 0, 0, 0, 15, null))) {
                     visible = true;
                  }
               }
            }
         }

         result = Outcome.wrap(visible);
      } catch (Throwable e) {
         result = Outcome.wrap(ResultUtils.wrapFailure(e));
      }

      // An error anywhere above collapses to false instead of propagating into the hooked call.
      return (Boolean)(Outcome.isFailure(result) ? Boolean.FALSE : result);
   }

   /**
    * Returns the mWmService field declared directly on this class, or null when it is absent, so
    * the superclass search can move on.
    */
   public static Field getWmServiceField(Class<?> type) {
      Object result;
      try {
         result = Outcome.wrap(type.getDeclaredField("mWmService"));
      } catch (Throwable e) {
         result = Outcome.wrap(ResultUtils.wrapFailure(e));
      }

      return (Field)(Outcome.isFailure(result) ? null : result);
   }

   /**
    * Starting from the display's window manager service, returns the Boolean read through
    * policyFieldFinder and then keyguardFieldFinder. It returns null when navigation is not forced
    * visible, when any link is null, or when the final value is not a Boolean. Field access errors
    * are rethrown unchecked.
    */
   public static Boolean readNavBarFlag(Field displayContentField, Field displayIdField, Field wmServiceField, Field contextField, Object displayPolicy) {
      try {
         Object displayContent = displayContentField.get(displayPolicy);
         if (!isNavBarVisible(displayIdField, wmServiceField, contextField, displayContent)) {
            displayContent = null;
         }

         if (displayContent != null) {
            Object wmService = wmServiceField.get(displayContent);
            Object policy;
            Object keyguardShowing;
            if (wmService != null && (policy = policyFieldFinder.read(wmService)) != null) {
               keyguardShowing = keyguardFieldFinder.read(policy);
            } else {
               keyguardShowing = null;
            }

            if (keyguardShowing instanceof Boolean) {
               return (Boolean)keyguardShowing;
            }
         }

         return null;
      } catch (Throwable e) {
         throw sneakyThrow(e);
      }
   }

   public static Class<?> superclassOf(Class<?> type) {
      return type.getSuperclass();
   }

   // Rethrows checked reflection exceptions without declaring them
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   static {
      policyFieldFinder = new ReflectiveField(CollectionUtils2.listOf("mPolicy"), null, null, 6, null);
      keyguardFieldFinder = new ReflectiveField(CollectionUtils2.emptyList(), CollectionUtils2.listOf("isKeyguardShowing"), null, 4, null);
   }
}
