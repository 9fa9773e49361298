/*
 * Installs Xposed hooks on Activity.onPostResume and on the View and ViewPropertyAnimator scale
 * setters, then logs launcher diagnostics from them. hookResume is the entry point: it installs a
 * ResumeHooker and one ScaleHooker per setter, then posts initialize to the main thread.
 * initialize resolves the current Application, retrying every 500 ms for up to 20 attempts, and
 * registers a diagnostics receiver once. Each resume goes to logActivityResumed and each scale
 * call to logScaleChange. These share static state: a one-time receiver flag, a resume counter, a
 * cached workspace flag refreshed at most every 500 ms, and per-key log timestamps.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.Window;

import io.github.libxposed.api.XposedModule;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class LauncherProbe {
    /**
     * Shared instance; the hookers, the static bridges and the retry path all call through it.
     */
    public static final LauncherProbe INSTANCE = new LauncherProbe();

    /**
     * Set by whichever call wins registration and cleared again when registration throws, so a
     * later resume or initialization can try again.
     */
    public static final AtomicBoolean receiverRegistered = new AtomicBoolean(false);

    /**
     * Counts every resume, including those past the cap; above 60 only the detailed resume log is
     * skipped.
     */
    public static final AtomicInteger resumeCount = new AtomicInteger(0);

    /**
     * Cached result of the last read of the workspace setting, used by scale logging between
     * refreshes; a failed read stores false.
     */
    public static volatile boolean workspaceActive = false;
    /**
     * Uptime of the last settings refresh; starting at 0 makes the first scale check refresh once
     * uptime exceeds 500 ms.
     */
    public static volatile long lastScaleCheckMillis = 0;

    /**
     * Starts the lookup as attempt 1.
     */
    public static void initialize() {
        INSTANCE.tryInitialize(1);
    }

    /**
     * Called from the delayed retry; passing attempt + 1 makes the count rise by one per retry,
     * which is what eventually stops retries at 20.
     */
    public static void retryLoad(int attempt) {
        INSTANCE.tryInitialize(attempt + 1);
    }

    // Last log time per "view class/caller" key, used to throttle scale logs.
    public static final ConcurrentHashMap lastLogTimes = new ConcurrentHashMap();

    /**
     * Static bridge used by ScaleHooker.
     */
    public static final void onScaleChanged(LauncherProbe probe, Object target, String property, Float value) {
        probe.logScaleChange(target, property, value);
    }

    /**
     * Static bridge used by ResumeHooker.
     */
    public static final void onActivityResumed(LauncherProbe probe, Activity activity) {
        probe.logActivityResumed(activity);
    }

    public final void hookScaleSetters(XposedModule xposedModule) {
        try {
            // All four lookups happen before any hook is installed, so if one setter is missing
            // none are hooked and the exception reaches hookResume through sneakyThrow.
            Method[] methods = new Method[]{View.class.getDeclaredMethod("setScaleX", new Class[]{float.class}),
                    View.class.getDeclaredMethod("setScaleY", new Class[]{float.class}),
                    ViewPropertyAnimator.class.getDeclaredMethod("scaleX", new Class[]{float.class}),
                    ViewPropertyAnimator.class.getDeclaredMethod("scaleY", new Class[]{float.class})};
            List<Method> methodList = CollectionUtils2.<Method>listOf(methods);
            for (Method method : methodList) {
                // A separate hooker per method lets it report that method's name as the changed
                // property.
                ScaleHooker scaleHooker = new ScaleHooker(method);
                xposedModule.hook(method).intercept(scaleHooker);
            }
            Logger.instance.info("miui_home", "Scale probe installed");
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Logs large views being scaled while the workspace is active, throttled per view class and caller.
    public final void logScaleChange(Object target, String property, Float value) {
        // setScaleX and setScaleY arrive with a View target; scaleX and scaleY arrive with a
        // ViewPropertyAnimator, whose view has to be read out of it.
        View view2 = (target instanceof View) ? (View) target : null;
        if (view2 == null) {
            ViewPropertyAnimator animator = (target instanceof ViewPropertyAnimator) ? (ViewPropertyAnimator) target : null;
            if (animator != null) {
                Object obj1;
                try {
                    Outcome.Companion factory = Outcome.Companion;
                    // The animated view is only reachable through the animator's private field.
                    Field mView = animator.getClass().getDeclaredField("mView");
                    mView.setAccessible(true);
                    Object obj = mView.get(animator);
                    // A field value that is not a View wraps null, so the method returns below.
                    obj1 = Outcome.wrap(obj instanceof View ? (View) obj : null);
                } catch (Throwable e) {
                    Outcome.Companion factory = Outcome.Companion;
                    obj1 = Outcome.wrap(ResultUtils.wrapFailure(e));
                }
                // A failed reflective read also gives null and the change is dropped.
                view2 = (View) (Outcome.isFailure(obj1) ? null : obj1);
            } else {
                view2 = null;
            }
            if (view2 == null) {
                return;
            }
        }
        // Both sides must be at least 600 pixels; a 1080x540 view is skipped because its height is
        // under 600.
        if (view2.getWidth() < 600 || view2.getHeight() < 600) {
            return;
        }
        long j = SystemClock.uptimeMillis();
        // Rate-limits the settings read: after a refresh at 1000 ms, a call at 1300 uses the
        // cached flag and a call at 1501 reads again.
        if ((j - lastScaleCheckMillis) > 500) {
            boolean z = false;
            lastScaleCheckMillis = j;
            Object obj2;
            try {
                Outcome.Companion factory2 = Outcome.Companion;
                // Only a stored value of exactly 1 counts as active; a missing setting defaults to
                // 0.
                if (Settings.Global.getInt(view2.getContext().getContentResolver(), "nextep_workspace_active_v2", 0) == 1) {
                    z = true;
                }
                obj2 = Outcome.wrap(Boolean.valueOf(z));
            } catch (Throwable e2) {
                Outcome.Companion factory2 = Outcome.Companion;
                obj2 = Outcome.wrap(ResultUtils.wrapFailure(e2));
            }
            // A failed read is treated as inactive, which silences scale logging until a later
            // refresh succeeds.
            workspaceActive = Outcome.isFailure(obj2) ? false : ((Boolean) obj2).booleanValue();
        }
        if (!workspaceActive) {
            return;
        }
        // The trace includes getStackTrace itself and the hook frames, so the scan below keeps
        // only the first frame that matches.
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        Object caller = null;
        int length = trace.length;
        int i = 0;
        // First MIUI frame on the stack that is not part of this probe.
        while (true) {
            if (i >= length) {
                break;
            }
            StackTraceElement element = trace[i];
            String className = element.getClassName();
            if (StringHelpers.startsWith$default(className, "com.miui", false, 2, null)) {
                String className2 = element.getClassName();
                // Frames whose class name contains "Probe" are skipped so the probe's own frames
                // are never reported as the caller.
                if (!StringHelpers.contains$default(className2, "Probe", false, 2, null)) {
                    caller = element;
                    break;
                }
            }
            i++;
        }
        StackTraceElement frame = (StackTraceElement) caller;
        String label = frame != null ?
                StringHelpers.substringBeforeLast$default(frame.getClassName(), '.', null, 2, null) +
                        "." + frame.getMethodName() + ":" + frame.getLineNumber() : "?";
        Class clazz = view2.getClass();
        // The key pairs view class with caller, so each pair is throttled on its own.
        String key = clazz.getName() + "/" + label;
        Long lastTime = (Long) lastLogTimes.get(key);
        long last = lastTime != null ? lastTime.longValue() : 0L;
        // At most one log per key every 2000 ms: logged at 5000, skipped at 6500, logged again at
        // 7001. A new key reads 0 and is logged.
        if ((j - last) < 2000) {
            return;
        }
        // The timestamp is stored only when a line is actually logged.
        lastLogTimes.put(key, Long.valueOf(j));
        Logger.instance.info("miui_home", "Scaled " + view2.getClass().getName() + " " +
                view2.getWidth() + "x" + view2.getHeight() + " " + property + "=" + value + " by " + label);
    }

    // Counts the views in the tree below root, root included, that match the predicate.
    public final int countFlutterViews(View root, Function1 predicate) {
        // Counts root first, then recurses into each child; recursion depth equals the tree depth.
        int count = ((Boolean) predicate.invoke(root)).booleanValue() ? 1 : 0;
        ViewGroup viewGroup2 = (root instanceof ViewGroup) ? (ViewGroup) root : null;
        int childSum = 0;
        if (viewGroup2 != null) {
            // Visits child indices from 0 up to, but not including, the child count.
            Iterator iterator = MathUtils.until(0, viewGroup2.getChildCount()).iterator();
            while (iterator.hasNext()) {
                int index = ((kotlin.collections.IntIterator) iterator).nextInt();
                LauncherProbe INSTANCE2 = LauncherProbe.INSTANCE;
                View child = viewGroup2.getChildAt(index);
                childSum += INSTANCE2.countFlutterViews(child, predicate);
            }
        }
        return count + childSum;
    }

    /**
     * Matches on a substring of the runtime class name, so subclasses whose names lack it are not
     * counted.
     */
    public static boolean isFlutterView(View view) {
        return StringHelpers.contains$default(view.getClass().getName(), "Flutter", false, 2, null);
    }

    public final void registerDiagnosticsReceiver(Context context) {
        // compareAndSet lets only one caller proceed while the flag is false; later calls do
        // nothing until a failure clears it.
        if (receiverRegistered.compareAndSet(false, true)) {
            Logger eventLog = Logger.instance;
            // Log mirroring is started on every winning call, before registration is attempted.
            Logger.startMirroring$default(eventLog, context, "nextep_launcher_events_v1", 0, 4, null);
            Object obj;
            try {
                Outcome.Companion factory = Outcome.Companion;
                DiagnosticsReceiver receiver = new DiagnosticsReceiver();
                // The receiver's callbacks run on the main looper through the given Handler.
                context.registerReceiver(receiver, new IntentFilter("io.github.sampledev.panes.action.QUERY_LAUNCHER_DIAGNOSTICS"), null, new Handler(Looper.getMainLooper()), 2);
                eventLog.info("miui_home", "Diagnostics receiver ready");
                obj = Outcome.wrap(UnitValue.INSTANCE);
            } catch (Throwable e) {
                Outcome.Companion factory = Outcome.Companion;
                obj = Outcome.wrap(ResultUtils.wrapFailure(e));
            }
            // A failure resets the flag so the next resume or initialization retries registration.
            Throwable it = Outcome.exceptionOrNull(obj);
            if (it != null) {
                receiverRegistered.set(false);
                Logger.instance.error("miui_home", "Diagnostics receiver failed", it);
            }
        }
    }

    public final void logActivityResumed(Activity activity) {
        Context appContext = activity.getApplicationContext();
        // Registration is attempted before the cap check, so it keeps being retried on resumes
        // after the 60th.
        registerDiagnosticsReceiver(appContext);
        // incrementAndGet makes the first resume 1; the 61st and later skip the log.
        if (resumeCount.incrementAndGet() > 60) {
            return;
        }
        Window window = activity.getWindow();
        View decor = window != null ? window.getDecorView() : null;
        Object obj1;
        try {
            Outcome.Companion factory = Outcome.Companion;
            obj1 = Outcome.wrap(Integer.valueOf(Settings.Global.getInt(activity.getContentResolver(),
                    "nextep_workspace_active_v2", 0)));
        } catch (Throwable e) {
            Outcome.Companion factory = Outcome.Companion;
            obj1 = Outcome.wrap(ResultUtils.wrapFailure(e));
        }
        // -1 marks a failed read, kept apart from the default 0.
        int workspaceActive = Outcome.isFailure(obj1) ? -1 : ((Number) obj1).intValue();
        // Without a decor view the count is 0 and every decor field in the message prints as null.
        int flutterViewCount = decor != null ? INSTANCE.countFlutterViews(decor, view -> isFlutterView((View) view)) : 0;
        Logger eventLog = Logger.instance;
        String className = activity.getClass().getName();
        Integer width = decor != null ? Integer.valueOf(decor.getWidth()) : null;
        Integer height = decor != null ? Integer.valueOf(decor.getHeight()) : null;
        Float scaleX = decor != null ? Float.valueOf(decor.getScaleX()) : null;
        Float translationX = decor != null ? Float.valueOf(decor.getTranslationX()) : null;
        Float translationY = decor != null ? Float.valueOf(decor.getTranslationY()) : null;
        Float pivotX = decor != null ? Float.valueOf(decor.getPivotX()) : null;
        Float f = decor != null ? Float.valueOf(decor.getPivotY()) : null;
        // "workbench=" reports the raw setting value, or -1 when it could not be read.
        eventLog.info("miui_home", "Resumed " + className +
                " workbench=" + workspaceActive + " decor=" + width + "x" + height +
                " scale=" + scaleX +
                " tx=" + translationX + " ty=" + translationY + " pivot=" + pivotX + "," + f +
                " flutterViews=" + flutterViewCount);
    }

    // Looks up the current application; retries on the main thread until it is available.
    public final void tryInitialize(int i) {
        Object appResult;
        try {
            Outcome.Companion factory = Outcome.Companion;
            // ActivityThread.currentApplication is reached by reflection and invoked with no
            // receiver as a static method; it can yield no Application early in process start.
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication", (Class[]) null)
                    .invoke(null, (Object[]) null);
            appResult = Outcome.wrap(app instanceof Application ? (Application) app : null);
        } catch (Throwable e) {
            Outcome.Companion factory = Outcome.Companion;
            appResult = Outcome.wrap(ResultUtils.wrapFailure(e));
        }
        // Both a failed call and a non-Application result give null, which leads to a retry.
        Application context = Outcome.isFailure(appResult) ? null : (Application) appResult;
        if (context != null) {
            Logger.instance.info("miui_home", "Loaded in " + context.getPackageName() +
                    " pid=" + android.os.Process.myPid() + " attempt=" + i);
            registerDiagnosticsReceiver(context);
        } else if (i < 20) {
            // The lambda captures the current attempt; retryLoad adds one to it.
            new Handler(Looper.getMainLooper()).postDelayed(() -> retryLoad(i), 500L);
        }
    }

    /**
     * Each hook is installed in its own try so a failure in one is logged and does not stop the
     * other or the initialization post.
     */
    public final void hookResume(XposedModule xposedModule) {
        CircuitBreaker circuitBreaker = CircuitBreaker.instance;
        try {
            // onPostResume is protected, hence setAccessible before hooking.
            Method hookTarget = Activity.class.getDeclaredMethod("onPostResume", new Class[0]);
            hookTarget.setAccessible(true);
            ResumeHooker resumeHooker = new ResumeHooker();
            xposedModule.hook(hookTarget).intercept(resumeHooker);
            Logger.instance.info("miui_home", "Probe installed");
        } catch (Throwable e) {
            Logger.instance.error("miui_home_probe", "Hook initialization failed open", e);
        }
        CircuitBreaker circuitBreaker2 = CircuitBreaker.instance;
        try {
            INSTANCE.hookScaleSetters(xposedModule);
        } catch (Throwable e) {
            Logger.instance.error("miui_home_scale_probe", "Hook initialization failed open", e);
        }
        // Initialization is posted to the main looper, so it runs after both hook installs have
        // returned.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                LauncherProbe.initialize();
            }
        });
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable propagates unchanged
        // and the method never returns normally.
        throw (T) thrown;
    }
}
