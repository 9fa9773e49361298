/*
 * Changes how the window manager treats the status bar on display 0 while a workspace is active
 * and the keyguard is known to be hidden. installHooks hooks DisplayPolicy.topAppHidesSystemBar so
 * a top app cannot hide the status bar. It also hooks the InsetsPolicy status control target
 * methods with PhysicalBarControlHooker, which calls back into resolveBarTarget. Internal fields
 * are read only through the static ReflectiveField accessors. Static fields share state: the last
 * suppression result, the bar-control flags used by the hooker, and appliedStates, which lets
 * refreshSystemBarAttributes re-apply system bar attributes only on change.
 */
package unnamed;

import android.content.Context;
import android.view.WindowInsets;
import android.view.WindowManager;

import io.github.libxposed.api.XposedInterface;
import io.github.libxposed.api.XposedModule;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.WeakHashMap;

public final class StatusBarPolicyHook {
    // Each accessor takes candidate field names and candidate getter names.
    public static final ReflectiveField displayContent = new ReflectiveField(
            CollectionUtils2.listOf("mDisplayContent"), null, null, 6, null
    );
    public static final ReflectiveField displayId = new ReflectiveField(
            CollectionUtils2.listOf("mDisplayId"), null, null, 6, null
    );
    public static final ReflectiveField wmService = new ReflectiveField(
            CollectionUtils2.listOf("mWmService"), null, null, 6, null
    );
    public static final ReflectiveField context = new ReflectiveField(
            CollectionUtils2.listOf("mContext"), null, null, 6, null
    );
    public static final ReflectiveField policy = new ReflectiveField(
            CollectionUtils2.listOf("mPolicy"), null, null, 6, null
    );
    /**
     * Has no field names, so it is read through the getter alone. Callers treat a non-Boolean
     * result as unknown.
     */
    public static final ReflectiveField keyguardShowing =
            new ReflectiveField(CollectionUtils2.emptyList(), CollectionUtils2.listOf("isKeyguardShowing"), null, 4, null);
    /**
     * Read by resolveBarTarget as the replacement target; when it yields null, the native target
     * is kept.
     */
    public static final ReflectiveField permanentControlTarget =
            new ReflectiveField(CollectionUtils2.listOf(new String[]{"mShowingPermanentControlTarget", "mPermanentControlTarget"}),
                    null, null, 6, null);
    /**
     * Read only to label the native target in the hooker's log line.
     */
    public static final ReflectiveField transientControlTarget =
            new ReflectiveField(CollectionUtils2.listOf(new String[]{"mShowingTransientControlTarget", "mTransientControlTarget"}),
                    null, null, 6, null);
    public static final ReflectiveField attrs =
            new ReflectiveField(CollectionUtils2.listOf("mAttrs"), null, null, 6, null);
    /**
     * Same field name as policy. resolveBarTarget reads it from the object passed as displayPolicy
     * to find the notification shade.
     */
    public static final ReflectiveField policyRef =
            new ReflectiveField(CollectionUtils2.listOf("mPolicy"), null, null, 6, null);
    public static final ReflectiveField notificationShade =
            new ReflectiveField(CollectionUtils2.emptyList(), CollectionUtils2.listOf("getNotificationShade"), null, 4, null);
    public static final ReflectiveField displayPolicy =
            new ReflectiveField(CollectionUtils2.listOf("mDisplayPolicy"), CollectionUtils2.listOf("getDisplayPolicy"), null, 4, null);
    /**
     * Weak keys let an entry disappear once its display policy object is unreachable. Each value
     * records the insets policy and the effective active flag last applied.
     */
    public static final WeakHashMap<Object, AppliedState> appliedStates =
            new WeakHashMap<>();
    public static final ReflectiveField insetsPolicy = new ReflectiveField(
            CollectionUtils2.listOf("mInsetsPolicy"), CollectionUtils2.listOf("getInsetsPolicy"), null, 4, null
    );
    public static final ReflectiveField currentFocus =
            new ReflectiveField(CollectionUtils2.listOf("mCurrentFocus"), null, null, 6, null);
    public static final StatusBarPolicyHook INSTANCE = new StatusBarPolicyHook();
    /**
     * Set by the topAppHidesSystemBar hook to whether its last call overrode a hide. It is used
     * only so the suppression log line appears once per change.
     */
    public static boolean workspaceActive;
    /**
     * Shared with PhysicalBarControlHooker: whether a swapped target is in force, and the native
     * target it replaced.
     */
    public static boolean barControlActive;
    /**
     * Once the hooker sets it after a failure, it stays set and silences later failure warnings.
     */
    public static boolean barControlFailed;
    public static Object barControlTarget;

    public static final ReflectiveField getDisplayId() {
        return displayId;
    }

    public static final void setBarControlTarget(Object barControlTarget) {
        StatusBarPolicyHook.barControlTarget = barControlTarget;
    }

    public static final ReflectiveField getDisplayContent() {
        return displayContent;
    }

    public static final Object getBarControlTarget() {
        return barControlTarget;
    }

    public static final void setWorkspaceActive(boolean workspaceActive) {
        StatusBarPolicyHook.workspaceActive = workspaceActive;
    }

    public static final boolean isBarControlActive() {
        return barControlActive;
    }

    public static final ReflectiveField getKeyguardShowing() {
        return keyguardShowing;
    }

    public static final ReflectiveField getPolicy() {
        return policy;
    }

    public static final void setBarControlFailed(boolean barControlFailed) {
        StatusBarPolicyHook.barControlFailed = barControlFailed;
    }

    public static final ReflectiveField getTransientControlTarget() {
        return transientControlTarget;
    }

    public static final ReflectiveField getWmService() {
        return wmService;
    }

    public static final boolean isBarControlFailed() {
        return barControlFailed;
    }

    public static final ReflectiveField getContext() {
        return context;
    }

    public static final boolean isWorkspaceActive() {
        return workspaceActive;
    }

    public static final void setBarControlActive(boolean barControlActive) {
        StatusBarPolicyHook.barControlActive = barControlActive;
    }

    /**
     * Static bridge so the resolver reference below can call the instance method
     * invokeBarControlUpdate.
     */
    public static final boolean invokeBarUpdate(StatusBarPolicyHook statusBarPolicyHook, Object owner, Object windowState) {
        return statusBarPolicyHook.invokeBarControlUpdate(owner, windowState);
    }

    public static void refreshSystemBarAttributesWithDefaults(StatusBarPolicyHook statusBarPolicyHook, Object displayPolicy, boolean workspaceActive, Boolean keyguardShowing, TargetResolver targetResolver, int mask, Object marker) {
        // Bound reference to invokeBarUpdate, used when no resolver is passed
        final class UpdateTargetReference extends DescriptorBase implements TargetResolver {
            public UpdateTargetReference(Object target) {
                super(2, target, StatusBarPolicyHook.class, "updateTarget", "updateTarget(Ljava/lang/Object;Ljava/lang/Object;)Z", 0);
            }

            @Override
            public final Boolean invoke(Object owner, Object windowState) {
                return StatusBarPolicyHook.invokeBarUpdate((StatusBarPolicyHook) receiver, owner, windowState);
            }
        }
        // Bit 8 of mask selects the default resolver, replacing whatever was passed, including
        // null.
        if ((mask & 8) != 0) {
            targetResolver = new UpdateTargetReference(statusBarPolicyHook);
        }
        statusBarPolicyHook.refreshSystemBarAttributes(displayPolicy, workspaceActive, keyguardShowing, targetResolver);
    }

    public final boolean isBarStatusControlMethod(Method method) {
        if (!Equality.areEqual(method.getName(), "getStatusControlTarget")) {
            return false;
        }
        Class<?>[] parameterTypes = method.getParameterTypes();
        int length = parameterTypes.length;
        // Accepts two or three parameters: WindowState, then a primitive boolean, with an optional
        // int[] third.
        if (2 > length || length >= 4 || !Equality.areEqual(parameterTypes[0].getName(), "com.android.server.wm.WindowState") || !Equality.areEqual(parameterTypes[1], Boolean.TYPE)) {
            return false;
        }
        if (parameterTypes.length != 2) {
            return Equality.areEqual(parameterTypes[2], int[].class);
        }
        return true;
    }

    public final void installHooks(XposedModule xposedModule, ClassLoader classLoader) {
        try {
            // Returns without hooking anything unless StatusBarPinner reports its platform check
            // as true.
            if (!StatusBarPinner.instance.isMiui()) {
                return;
            }
            Class<?> displayPolicyClass = classLoader.loadClass("com.android.server.wm.DisplayPolicy");
            Object hookOutcome;
            try {
                Outcome.Companion companion = Outcome.Companion;
                // If this lookup fails, the catch below records it and only the top-app hook is
                // skipped; the insets hooks are still installed.
                Method declaredMethod = displayPolicyClass.getDeclaredMethod("topAppHidesSystemBar", int.class);
                declaredMethod.setAccessible(true);
                ArrayList<Method> systemBarUpdaters = new ArrayList<>();
                for (Method method : displayPolicyClass.getDeclaredMethods()) {
                    if (Equality.areEqual(method.getName(), "updateSystemBarsLw")) {
                        systemBarUpdaters.add(method);
                    }
                }
                // The updateSystemBarsLw overloads are deoptimized before hooking, so any calls
                // they make into hooked methods run through the hooks.
                for (Method method : systemBarUpdaters) {
                    xposedModule.deoptimize(method);
                }
                // Keeps the top app from hiding the status bar on the default display while the workspace is active
                hookOutcome = Outcome.wrap(xposedModule.hook(declaredMethod).intercept(new XposedInterface.Hooker() {
                    @Override
                    public Object intercept(XposedInterface.Chain chain) {
                        // The original runs first; its value is what gets returned when anything
                        // below throws.
                        Object proceedResult = chain.proceed();
                        Boolean hides = (Boolean) proceedResult;
                        Object original = hides;
                        boolean hidesSystemBar = hides;
                        StatusBarPolicyHook statusBarPolicyHook = StatusBarPolicyHook.this;
                        Object result;
                        try {
                            Outcome.Companion companion2 = Outcome.Companion;
                            Object thisObject = chain.getThisObject();
                            if (thisObject != null) {
                                Object displayContentValue = StatusBarPolicyHook.getDisplayContent().get(thisObject);
                                if (displayContentValue != null) {
                                    Object wmServiceValue = StatusBarPolicyHook.getWmService().get(displayContentValue);
                                    if (wmServiceValue != null) {
                                        Object contextValue = StatusBarPolicyHook.getContext().get(wmServiceValue);
                                        Context androidContext = contextValue instanceof Context ? (Context) contextValue : null;
                                        if (androidContext != null) {
                                            Object windowPolicy = StatusBarPolicyHook.getPolicy().get(wmServiceValue);
                                            Object showing = windowPolicy != null ? StatusBarPolicyHook.getKeyguardShowing().get(windowPolicy) : null;
                                            Boolean keyguardShowing = showing instanceof Boolean ? (Boolean) showing : null;
                                            // Argument 0 is the insets type, which must equal
                                            // WindowInsets.Type.statusBars() exactly for
                                            // suppression to apply.
                                            int insetsType = (Integer) chain.getArg(0);
                                            Object displayIdValue = StatusBarPolicyHook.getDisplayId().get(displayContentValue);
                                            boolean suppress = statusBarPolicyHook.shouldSuppressStatusBar(insetsType,
                                                    displayIdValue instanceof Integer ? (Integer) displayIdValue : null,
                                                    WorkspaceDesktopBridge.INSTANCE.isWorkspaceActive(androidContext), keyguardShowing);
                                            // Logs only on the transition into suppression: the
                                            // app asked to hide, suppression applies, and the
                                            // previous call did not suppress.
                                            if (hidesSystemBar && suppress && !StatusBarPolicyHook.isWorkspaceActive()) {
                                                Logger.instance.info("workspace_status_bar_policy",
                                                        "Suppressed top-app status bar hiding while workspace is active");
                                            }
                                            // Records true only when a real hide was overridden,
                                            // so a call where the app did not ask to hide resets
                                            // it.
                                            StatusBarPolicyHook.setWorkspaceActive(hidesSystemBar && suppress);
                                            if (suppress) {
                                                // When suppression applies the answer becomes false;
                                                // otherwise the original answer passes through.
                                                hidesSystemBar = false;
                                            }
                                        }
                                    }
                                }
                            }
                            result = Outcome.wrap(hidesSystemBar);
                        } catch (Throwable throwable) {
                            Outcome.Companion companion3 = Outcome.Companion;
                            result = Outcome.wrap(ResultUtils.wrapFailure(throwable));
                        }
                        // On failure the original value is returned, so a lookup error never
                        // changes the platform's answer.
                        return Outcome.exceptionOrNull(result) == null ? result : original;
                    }
                }));
            } catch (Throwable throwable) {
                Outcome.Companion companion3 = Outcome.Companion;
                hookOutcome = Outcome.wrap(ResultUtils.wrapFailure(throwable));
            }
            // A failed top-app hook is only logged, and installation continues with the insets
            // hooks.
            Throwable failure = Outcome.exceptionOrNull(hookOutcome);
            if (failure != null) {
                Logger.instance.warn("workspace_status_bar_policy", "Top-app status bar signal hook unavailable", failure);
            }
            Class<?> insetsPolicyClass = classLoader.loadClass("com.android.server.wm.InsetsPolicy");
            ArrayList<Method> controlTargetMethods = new ArrayList<>();
            for (Method method : insetsPolicyClass.getDeclaredMethods()) {
                if (isBarStatusControlMethod(method)) {
                    controlTargetMethods.add(method);
                }
            }
            if (!controlTargetMethods.isEmpty()) {
                ArrayList<Method> barControlUpdaters = new ArrayList<>();
                for (Method method : insetsPolicyClass.getDeclaredMethods()) {
                    if (Equality.areEqual(method.getName(), "updateBarControlTarget")) {
                        barControlUpdaters.add(method);
                    }
                }
                // updateBarControlTarget is deoptimized before the control target methods are
                // hooked, as updateSystemBarsLw was above.
                for (Method method : barControlUpdaters) {
                    xposedModule.deoptimize(method);
                }
                // Each matching overload gets its own PhysicalBarControlHooker; the hooker has no
                // fields of its own.
                for (Method method : controlTargetMethods) {
                    method.setAccessible(true);
                    xposedModule.hook(method).intercept(new PhysicalBarControlHooker());
                }
                Logger.instance.info("workspace_status_bar_policy", "Installed physical status bar control");
                return;
            }
            // With no matching control target method, installation fails, and the throwable
            // escapes installHooks through sneakyThrow below.
            Requirements.fail("Status bar control target method unavailable");
        } catch (Throwable throwable) {
            // Rethrows the original throwable unchanged, checked or not, without wrapping it.
            throw sneakyThrow(throwable);
        }
    }

    public final boolean invokeBarControlUpdate(Object owner, Object windowState) {
        try {
            Method declaredMethod;
            // Searches only methods declared on the owner's own class, not inherited ones. It
            // takes the first updateBarControlTarget with a single WindowState parameter.
            Method[] methods = owner.getClass().getDeclaredMethods();
            int length = methods.length;
            int i = 0;
            while (true) {
                if (i >= length) {
                    declaredMethod = null;
                    break;
                }
                Method method = methods[i];
                if (Equality.areEqual(method.getName(), "updateBarControlTarget") && method.getParameterCount() == 1 && Equality.areEqual(method.getParameterTypes()[0].getName(), "com.android.server.wm.WindowState")) {
                    declaredMethod = method;
                    break;
                }
                i++;
            }
            if (declaredMethod == null) {
                // No such method means no update was made, and refreshSystemBarAttributes then
                // stops without recording state.
                return false;
            }
            declaredMethod.setAccessible(true);
            declaredMethod.invoke(owner, windowState);
            return true;
        } catch (Throwable throwable) {
            // Failures from the reflective call propagate unchecked, including the
            // InvocationTargetException that wraps an error thrown by the target.
            throw sneakyThrow(throwable);
        }
    }

    public final Object resolveBarTarget(Object displayPolicy, Object requested, boolean forced, Object permanent, boolean workspaceSupported, Boolean keyguardShowing) {
        WindowManager.LayoutParams layoutParams;
        // Every early exit returns permanent, the caller's native target. A swap needs the
        // workspace active, forced false and the keyguard known hidden, so a null keyguardShowing,
        // for example, returns permanent.
        if (!workspaceSupported || forced || !Equality.areEqual(keyguardShowing, Boolean.FALSE)) {
            return permanent;
        }
        Object contentValue = displayContent.get(displayPolicy);
        // Only display id 0 can be swapped; missing display content counts as another display.
        if (!(contentValue != null ? Equality.areEqual(displayId.get(contentValue), Integer.valueOf(0)) : false)) {
            return permanent;
        }
        Object windowPolicy = policyRef.get(displayPolicy);
        Object shadeWindow = windowPolicy != null ? notificationShade.get(windowPolicy) : null;
        // A null request, or a request from the notification shade window, keeps the native
        // target.
        if (requested == null || requested == shadeWindow) {
            return permanent;
        }
        Object requestedAttrs = attrs.get(requested);
        if (requestedAttrs instanceof WindowManager.LayoutParams) {
            layoutParams = (WindowManager.LayoutParams) requestedAttrs;
        } else {
            layoutParams = null;
        }
        // 2040 is the notification shade window type
        if (layoutParams != null && layoutParams.type == 2040) {
            return permanent;
        }
        Object permanentTarget = permanentControlTarget.get(displayPolicy);
        // The swapped target is the display policy's own permanent control target field. If that
        // reads null the native target is returned, so the hooker sees no change.
        return permanentTarget != null ? permanentTarget : permanent;
    }

    public final boolean shouldSuppressStatusBar(int statusBarType, Integer displayId, boolean hasWorkspaceDisplay, Boolean keyguardShowing) {
        // All four conditions must hold. For example, display 0 with the workspace active but
        // keyguardShowing null gives false, as does a type mask that combines status and
        // navigation bars.
        return statusBarType == WindowInsets.Type.statusBars() && displayId != null && displayId.intValue() == 0 && hasWorkspaceDisplay && Equality.areEqual(keyguardShowing, Boolean.FALSE);
    }

    public final void refreshSystemBarAttributes(Object displayPolicy, boolean workspaceActive, Boolean keyguardShowing, TargetResolver barTargetCanBeUpdated) {
        // Only display id 0 is handled, and only when an insets policy can be read.
        if (Equality.areEqual(displayId.get(displayPolicy), 0)) {
            Object insetsPolicyValue = insetsPolicy.get(displayPolicy);
            if (insetsPolicyValue == null) {
                return;
            }
            // The effective flag requires the keyguard to be known hidden; null or true forces it
            // to false.
            if (workspaceActive && Equality.areEqual(keyguardShowing, Boolean.FALSE)) {
                workspaceActive = true;
            } else {
                workspaceActive = false;
            }
            WeakHashMap<Object, AppliedState> states = appliedStates;
            // Work happens when the insets policy object or the flag changed since the last apply,
            // and either an entry exists or the flag is true. A first call with the flag false
            // does nothing, while a later change from true to false does apply.
            AppliedState appliedState = states.get(displayPolicy);
            // Re-apply system bar attributes only when the applied state changes
            if (((appliedState != null ? appliedState.getPolicy() : null) != insetsPolicyValue || appliedState.getActive() != workspaceActive) && (appliedState != null || workspaceActive)) {
                // The resolver gets the insets policy and the current focus window. A false result
                // leaves appliedStates untouched, so the next call retries.
                if (!(Boolean) barTargetCanBeUpdated.invoke(insetsPolicyValue, currentFocus.get(displayPolicy))) {
                    return;
                }
                // State is recorded before the refresh, so a failing updateSystemBarAttributes
                // call is not retried for the same state.
                states.put(displayPolicy, new AppliedState(insetsPolicyValue, workspaceActive));
                Object refreshOutcome;
                try {
                    Outcome.Companion companion = Outcome.Companion;
                    // updateSystemBarAttributes is looked up on the runtime class of the value
                    // from mDisplayPolicy or getDisplayPolicy. A null value skips the call but
                    // still counts as success.
                    Object displayPolicyValue = StatusBarPolicyHook.displayPolicy.get(displayPolicy);
                    if (displayPolicyValue != null) {
                        Method declaredMethod = displayPolicyValue.getClass().getDeclaredMethod("updateSystemBarAttributes", new Class[0]);
                        declaredMethod.setAccessible(true);
                        declaredMethod.invoke(displayPolicyValue, new Object[0]);
                    }
                    refreshOutcome = Outcome.wrap(UnitValue.INSTANCE);
                } catch (Throwable throwable) {
                    Outcome.Companion companion3 = Outcome.Companion;
                    refreshOutcome = Outcome.wrap(ResultUtils.wrapFailure(throwable));
                }
                Throwable failure = Outcome.exceptionOrNull(refreshOutcome);
                if (failure != null) {
                    // Refresh failures are only logged and never reach the caller.
                    Logger.instance.warn("workspace_status_bar_policy", "Fullscreen signal refresh unavailable", failure);
                }
            }
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Immutable pair of the insets policy object and the effective active flag last applied for
     * one display policy.
     */
    public static final class AppliedState {
        public final Object policy;

        public final boolean active;

        public AppliedState(Object policy, boolean active) {
            this.policy = policy;
            this.active = active;
        }

        public final Object getPolicy() {
            return this.policy;
        }

        public final boolean getActive() {
            return this.active;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof AppliedState)) {
                return false;
            }
            AppliedState appliedState = (AppliedState) other;
            // Compares policies with Equality.areEqual, while refreshSystemBarAttributes compares
            // them by identity.
            return Equality.areEqual(this.policy, appliedState.policy) && this.active == appliedState.active;
        }

        @Override
        public int hashCode() {
            return (this.policy.hashCode() * 31) + Boolean.hashCode(this.active);
        }

        @Override
        public String toString() {
            return "Applied(policy=" + this.policy + ", active=" + this.active + ")";
        }
    }
}
