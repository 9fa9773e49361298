/*
 * Holds the shared state and reflective helpers that move the default display's status bar surface
 * from its native parent into the surface of the area holding its token, and back again.
 * installPlacementHook installs the optional HyperOS alpha hook and the prepareSurfaces hook. On
 * each frame, releasePlacements walks windows through placeBarSurface to reparent live bars, then
 * restores every recorded placement whose token was not seen. barAlpha keeps the last alpha
 * HyperOS requested so it can be reapplied on release. readField and callMethod look members up
 * along the superclass chain and cache both hits and misses.
 */
package unnamed;

import android.view.SurfaceControl;
import android.view.WindowManager;

import io.github.libxposed.api.XposedModule;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

public final class StatusBarPlacementHook {

  public static final StatusBarPlacementHook INSTANCE = new StatusBarPlacementHook();


  /**
   * Set after the first placement failure so that PrepareSurfacesHooker logs only once.
   */
  public static boolean hookFailed;

  /**
   * Written by PrepareSurfacesHooker and read by BarAlphaHooker when it decides whether to force
   * alpha 1.0.
   */
  public static volatile boolean alphaOverride;

  /**
   * Null until the alpha hook first records a value. While null, placeBarSurface treats the alpha
   * as 1.0 and release reapplies no alpha.
   */
  public static volatile Float barAlpha;

  /**
   * Whether the last placement saw a faded alpha, so the "showed faded bar" message is logged only
   * on the change to faded.
   */
  public static boolean barFaded;

  /** Placed status bar surfaces, keyed by their window token. */
  public static final Map<Object, Placement> placements = new LinkedHashMap<Object, Placement>();


  /**
   * Keys are "ClassName#member", plus the joined argument class names for methods. An empty
   * Optional caches a miss so the hierarchy is not searched again.
   */
  public static final ConcurrentHashMap<String, Optional<Field>> fieldCache = new ConcurrentHashMap<>();
  public static final ConcurrentHashMap<String, Optional<Method>> methodCache = new ConcurrentHashMap<>();

  /**
   * Pairs the placed bar surface with the parent it had before reparenting. hashCode calls both
   * fields, so both must be non-null, as placeBarSurface ensures.
   */
  public static final class Placement {
    public final SurfaceControl surface;

    public final SurfaceControl nativeParent;

    public Placement(SurfaceControl surface, SurfaceControl nativeParent) {
      this.surface = surface;
      this.nativeParent = nativeParent;
    }

    public final SurfaceControl getSurface() {
      return surface;
    }

    public final SurfaceControl getNativeParent() {
      return nativeParent;
    }

    @Override
    public boolean equals(Object other) {
      if (this == other) {
        return true;
      }
      if (!(other instanceof Placement)) {
        return false;
      }
      Placement placement = (Placement) other;
      if (!Intrinsics.areEqual(surface, placement.surface)) {
        return false;
      }
      if (!Intrinsics.areEqual(nativeParent, placement.nativeParent)) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      return surface.hashCode() * 31 + nativeParent.hashCode();
    }

    @Override
    public String toString() {
      return "Placement(surface=" + surface + ", nativeParent=" + nativeParent + ")";
    }
  }

  public final void setBarAlpha(Float alpha) {
    barAlpha = alpha;
  }

  /**
   * BarAlphaHooker reads index 1 of this method's arguments, the float alpha. Each declared method
   * whose name is in the set is passed to module.deoptimize, and names that are absent are simply
   * skipped. Any failure, including a missing class or method, propagates unchanged.
   */
  public final void installBarAlphaHook(XposedModule module, ClassLoader loader) {
    try {
      final Class<?> controllerClass = loader.loadClass("com.android.server.wm.MiuiStatusBarController");
      final Method target = controllerClass.getDeclaredMethod("updateHomeBarAlpha", SurfaceControl.Transaction.class, float.class, boolean.class);
      target.setAccessible(true);
      final Set<String> deoptimizeNames = SetFactory.setOf(new String[]{"-$$Nest$mupdateHomeBarAlpha", "checkBarAlpha", "onSystemWindowAdded", "onSystemWindowRemoved", "reparentAppBarToBirthParent"});
      for (final Method method : controllerClass.getDeclaredMethods()) {
        if (deoptimizeNames.contains(method.getName())) {
          module.deoptimize(method);
        }
      }
      module.hook(target).intercept(new BarAlphaHooker());
      Logger.instance.info("workspace_status_bar_surface", "Installed HyperOS bar-follow alpha");
    } catch (Throwable thrown) {
      // sneakyThrow rethrows the original throwable unwrapped, which lets installPlacementHook
      // test for ClassNotFoundException.
      throw sneakyThrow(thrown);
    }
  }

  /** When true, the HyperOS bar-follow alpha is forced to opaque. */
  public static final void setAlphaOverride(boolean enable) {
    alphaOverride = enable;
  }

  public static final boolean isAlphaOverride() {
    return alphaOverride;
  }

  public final void installPlacementHook(XposedModule module, ClassLoader loader) {
    try {
      // Neither hook is installed off MIUI.
      if (!StatusBarPinner.instance.isMiui()) {
        return;
      }
      Object outcome;
      try {
        Outcome.Companion companion = Outcome.Companion;
        installBarAlphaHook(module, loader);
        outcome = Outcome.wrap(UnitValue.INSTANCE);
      } catch (Throwable e) {
        Outcome.Companion companion = Outcome.Companion;
        outcome = Outcome.wrap(ResultUtils.wrapFailure(e));
      }
      Throwable error = Outcome.exceptionOrNull(outcome);
      // A failed alpha hook does not stop the placement hook. A missing controller class is logged
      // as info and any other failure as a warning.
      if (error != null) {
        if (error instanceof ClassNotFoundException) {
          Logger.instance.info("workspace_status_bar_surface", "No HyperOS bar-follow controller");
        } else {
          Logger.instance.warn("workspace_status_bar_surface", "HyperOS bar-follow alpha unavailable", error);
        }
      }
      // Failures from here on propagate to the caller through sneakyThrow.
      final Class<?> clazz = loader.loadClass("com.android.server.wm.DisplayContent");
      final Method target = clazz.getDeclaredMethod("prepareSurfaces");
      target.setAccessible(true);
      module.hook(target).intercept(new PrepareSurfacesHooker());
      Logger.instance.info("workspace_status_bar_surface", "Installed physical status bar placement");
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Both places and restores bars. When enabled, placeBarSurface runs for every window and
   * collects the tokens it placed. Every recorded token not collected is then restored and
   * removed. When disabled, liveTokens stays empty, so every recorded placement is released.
   */
  public final void releasePlacements(Object displayContent, boolean enabled, SurfaceControl.Transaction transaction) {
    boolean isDefaultDisplayContent = Intrinsics.areEqual(readField(displayContent, "mDisplayId"), 0);
    if (!(isDefaultDisplayContent)) {
      // Only the default display is handled.
      return;
    }
    Set<Object> liveTokens = new LinkedHashSet<Object>();
    if (enabled) {
      // callMethod matches by argument class: the lambda's class implements Consumer, and Boolean
      // false matches a primitive boolean parameter.
      callMethod(displayContent, "forAllWindows", (Consumer<Object>) (window) -> placeBarSurface(displayContent, liveTokens, transaction, window), false);
    }
    // The entries are copied first, because placements.remove inside the loop would otherwise
    // break iteration.
    List<Map.Entry<Object, Placement>> entries = CollectionsKt.toList(placements.entrySet());
    for (Iterator<Map.Entry<Object, Placement>> it = entries.iterator(); it.hasNext();) {
      Map.Entry<Object, Placement> entry = it.next();
      Object token = entry.getKey();
      Placement placement = entry.getValue();
      if (liveTokens.contains(token)) {
        continue;
      }
      // The surface is touched only if it is still valid, the token still returns that same
      // instance, and no fixed rotation applies. Otherwise the entry is just dropped.
      if (placement.getSurface().isValid() && INSTANCE.callMethod(token, "getSurfaceControl") == placement.getSurface() && !(ActivityTasks.INSTANCE.hasFixedRotation(token))) {
        // Restore the token's current parent, falling back to the recorded native parent.
        Object tokenParent = INSTANCE.callMethod(token, "getParentSurfaceControl");
        SurfaceControl parent = (SurfaceControl) (tokenParent instanceof SurfaceControl ? (SurfaceControl)tokenParent : null);
        // Example: a token parent that is null or invalid falls back to the recorded native
        // parent. If that is also invalid, no reparent is done.
        if (!(parent != null) || !parent.isValid()) {
          parent = null;
        }
        if (!(parent != null) && placement.getNativeParent().isValid()) {
          parent = placement.getNativeParent();
        }
        if (parent != null) {
          transaction.reparent(placement.getSurface(), parent);
        }
        // Reapplies HyperOS's last requested alpha, undoing the 1.0 that placeBarSurface may have
        // forced.
        Float alpha = barAlpha;
        if (alpha != null) {
          float alphaValue = alpha.floatValue();
          transaction.setAlpha(placement.getSurface(), alphaValue);
        }
      }
      // Reset so that the next faded placement logs again.
      barFaded = false;
      placements.remove(token);
      Logger.instance.info("workspace_status_bar_surface", "Released physical status bar placement");
    }
  }

  public static final void setHookFailed(boolean value) {
    hookFailed = value;
  }

  /**
   * Each guard below returns without adding the token to liveTokens, which lets releasePlacements
   * restore any earlier placement for it.
   */
  public static void placeBarSurface(Object displayContent, Set<Object> liveTokens, SurfaceControl.Transaction transaction, Object window) {
    Object attrs = INSTANCE.readField(window, "mAttrs");
    WindowManager.LayoutParams params = (WindowManager.LayoutParams) (attrs instanceof WindowManager.LayoutParams ? (WindowManager.LayoutParams)attrs : null);
    // Missing or non-LayoutParams attrs read as type 0 and are skipped.
    if ((params != null ? params.type : 0) != 2000) {
      // Only TYPE_STATUS_BAR windows are placed.
      return;
    }
    Object token = INSTANCE.readField(window, "mToken");
    if (!(token != null)) {
      return;
    }
    ActivityTasks activityTasks = ActivityTasks.INSTANCE;
    // If hasFixedRotationTransform cannot be found, callMethod returns null, which counts as false
    // here.
    if (Intrinsics.areEqual(INSTANCE.callMethod(token, "hasFixedRotationTransform"), true) || activityTasks.hasFixedRotation(token)) {
      return;
    }
    Object barSurface = INSTANCE.callMethod(token, "getSurfaceControl");
    SurfaceControl surfaceControl = (SurfaceControl) (barSurface instanceof SurfaceControl ? (SurfaceControl)barSurface : null);
    if (!(surfaceControl != null) || !surfaceControl.isValid()) {
      return;
    }
    Object area = activityTasks.findAreaOf(displayContent, token);
    // The area must exist and give a non-null asTokens result.
    if (!(area != null) || !(INSTANCE.callMethod(area, "asTokens") != null)) {
      return;
    }
    Object areaLeash = INSTANCE.callMethod(area, "getSurfaceControl");
    SurfaceControl areaSurface = (SurfaceControl) (areaLeash instanceof SurfaceControl ? (SurfaceControl)areaLeash : null);
    if (areaSurface == null) {
      return;
    }
    Object tokenParent = INSTANCE.callMethod(token, "getParentSurfaceControl");
    SurfaceControl nativeParent = (SurfaceControl) (tokenParent instanceof SurfaceControl ? (SurfaceControl)tokenParent : null);
    // Also skipped when the area's surface is the bar surface itself.
    if (nativeParent == null || !areaSurface.isValid() || !nativeParent.isValid() || areaSurface == surfaceControl) {
      return;
    }
    liveTokens.add(token);
    Placement current = placements.get(token);
    // Compared by reference: a record is made only for a new token or a new surface instance.
    // Otherwise the native parent recorded first is kept.
    if ((current != null ? current.getSurface() : null) != surfaceControl) {
      // Remember the native parent so the bar can be put back on release.
      placements.put(token, new Placement(surfaceControl, nativeParent));

      Logger.instance.info("workspace_status_bar_surface", "Placed physical status bar outside the main task");
    }
    // The reparent is queued on every pass, not only when the record changes.
    transaction.reparent(surfaceControl, areaSurface);
    Float alpha = barAlpha;
    // Example: a barAlpha of 0.4 gives faded true and alpha is set to 1.0. A null barAlpha counts
    // as 1.0, so faded is false and no alpha is set.
    boolean faded = (alpha != null ? alpha.floatValue() : 1.0f) < 1.0f;
    // Keep the placed bar opaque while HyperOS fades it.
    if (faded) {
      transaction.setAlpha(surfaceControl, 1.0f);
    }
    if (faded && !barFaded) {
      Logger.instance.info("workspace_status_bar_surface", "Showed the physical bar HyperOS faded for the app task's copy");
    }
    barFaded = faded;
  }

  /**
   * Searches the owner's runtime class and then its superclasses, and the first declared field
   * with the name wins. A field that is not found yields null instead of an exception. When two
   * threads race, putIfAbsent keeps whichever lookup result was stored first.
   */
  public final Object readField(Object owner, String name) {
    try {
      Field field;
      final ConcurrentHashMap<String, Optional<Field>> cache = fieldCache;
      String key = owner.getClass().getName() + '#' + name;
      Optional<Field> optional = cache.get(key);
      if (optional == null) {
        field = (Field) SequenceOps.firstOrNull(SequenceOps.mapDropNulls(Sequences.generateSeededSequence(owner.getClass(), type -> nextFieldOwner((Class<?>) type)), type -> findDeclaredField(name, (Class<?>) type)));
        if (field != null) {
          field.setAccessible(true);
        }
        Optional<Field> optional2 = Optional.ofNullable(field);
        Optional<Field> optionalPutIfAbsent = (Optional<Field>) cache.putIfAbsent(key, optional2);
        if (optionalPutIfAbsent == null) {
          optional = optional2;
        } else {
          optional = optionalPutIfAbsent;
        }
      }
      Field field2 = optional.orElse(null);
      if (field2 != null) {
        return field2.get(owner);
      }
      return null;
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Every argument must be non-null, because classNameOf calls getClass on each one. The first
   * method whose name, parameter count and argument types match is cached and invoked. A method
   * that is not found returns null. Exceptions thrown by the target arrive as
   * InvocationTargetException and are rethrown unchanged.
   */
  public final Object callMethod(Object owner, String name, Object... args) {
    try {
      final ConcurrentHashMap<String, Optional<Method>> cache = methodCache;
      String argTypes = ArrayIterables.joinToString$default(args, (CharSequence) null, (CharSequence) null, (CharSequence) null, 0, (CharSequence) null, StatusBarPlacementHook::classNameOf, 31, (Object) null);
      String key = owner.getClass().getName() + '#' + name + argTypes;
      Optional<Method> optional = cache.get(key);
      if (optional == null) {
        Iterator iterator = SequenceOps.map(Sequences.generateSeededSequence(owner.getClass(), type -> nextMethodOwner((Class<?>) type)), type -> declaredMethodsOf((Class<?>) type)).iterator();
        Method found;
        search:
        while (true) {
          if (!iterator.hasNext()) {
            found = null;
            break;
          }
          found = (Method) iterator.next();
          if (!Intrinsics.areEqual(found.getName(), name) || found.getParameterCount() != args.length) {
            continue;
          }
          Iterable indices = ArrayIterables.getIndices(found.getParameterTypes());
          // A method with no parameters matches on name and count alone.
          if (indices instanceof Collection && ((Collection) indices).isEmpty()) {
            break;
          }
          Iterator indexIterator = indices.iterator();
          while (indexIterator.hasNext()) {
            int index = ((kotlin.collections.IntIterator) indexIterator).nextInt();
            // Boolean arguments also match primitive boolean parameters.
            if (!found.getParameterTypes()[index].isInstance(args[index])
                && (!Intrinsics.areEqual(found.getParameterTypes()[index], boolean.class)
                || !(args[index] instanceof Boolean))) {
              continue search;
            }
          }
          break;
        }
        if (found != null) {
          found.setAccessible(true);
        }
        Optional<Method> optional2 = Optional.ofNullable(found);
        Optional<Method> optionalPutIfAbsent = cache.putIfAbsent(key, optional2);
        if (optionalPutIfAbsent == null) {
          optional = optional2;
        } else {
          optional = optionalPutIfAbsent;
        }
      }
      java.lang.reflect.Method m = optional.orElse(null);
      if (m != null) {
        return m.invoke(owner, Arrays.copyOf(args, args.length));
      }
      return null;
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  public static Class<?> nextFieldOwner(Class<?> type) {
    return type.getSuperclass();
  }

  public static Class<?> nextMethodOwner(Class<?> type) {
    return type.getSuperclass();
  }

  /**
   * Returns null when this class does not declare the field, so the search moves on to the next
   * class.
   */
  public static Field findDeclaredField(String name, Class<?> type) {
    Object outcome;
    try {
      Outcome.Companion companion = Outcome.Companion;
      outcome = Outcome.wrap(type.getDeclaredField(name));
    } catch (Throwable e) {
      Outcome.Companion companion = Outcome.Companion;
      outcome = Outcome.wrap(ResultUtils.wrapFailure(e));
    }
    return (Field) (Outcome.isFailure(outcome) ? null : outcome);
  }

  public static CharSequence classNameOf(Object value) {
    return value.getClass().getName();
  }

  public static ElementIterable declaredMethodsOf(Class<?> type) {
    Method[] declaredMethods = type.getDeclaredMethods();
    return ArrayIterables.asSequence(declaredMethods);
  }

  public static final boolean isHookFailed() {
    return hookFailed;
  }

  /**
   * Static forwarder to callMethod on the given instance.
   */
  public static final Object callMethodOn(StatusBarPlacementHook hook, Object owner, String name, Object... args) {
    return hook.callMethod(owner, name, args);
  }

  public static final Map<Object, Placement> getPlacements() {
    return placements;
  }

  /**
   * Static forwarder to readField on the given instance.
   */
  public static final Object getFieldValue(StatusBarPlacementHook hook, Object owner, String name) {
    return hook.readField(owner, name);
  }

  /**
   * The unchecked cast is erased at runtime, so checked throwables pass through undeclared. The
   * return type lets callers write throw sneakyThrow(e).
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

}
