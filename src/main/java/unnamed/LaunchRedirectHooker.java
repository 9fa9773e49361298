/*
 * Intercepts the launcher's startActivitySafely(View, Intent, ItemInfo). Calls that do not pass
 * the launcher-intent check run unchanged. A launch that passes it but follows no recent touch is
 * refused: the original never runs, false is returned and the caller chain is logged. Otherwise
 * the tapped icon's root bounds and a captured bitmap are put on the Intent, or the reason there
 * is no usable icon is logged, and the original runs with its view argument cleared. isHookFrame
 * and formatFrame build the caller chain for the refusal log.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

import io.github.libxposed.api.XposedInterface;

import java.util.List;

public final class LaunchRedirectHooker implements XposedInterface.Hooker {
    @Override
    public Object intercept(XposedInterface.Chain chain) {
        List<Object> chainArgs = chain.getArgs();

        // Index 1 is the Intent parameter; getOrNull yields null for a shorter argument list, and
        // a non-Intent value also becomes null.
        Object thirdArg = ListUtils.getOrNull(chainArgs, 1);
        Intent intent = thirdArg instanceof Intent ? (Intent) thirdArg : null;

        // The first argument is true only when settings are enabled and magnification is off, so
        // the check can reject every intent whenever either condition fails.
        if (!LauncherGestureFilter.INSTANCE.isLauncherIntent(
                HookSettings.instance.isEnabled() && !NextepProperties.instance.isMagnificationEnabled(),
                intent)) {
            return chain.proceed();
        }

        // A launch without a recent tap is refused and logged with its caller chain.
        if (!HookSettings.instance.wasRecentlyTouched()) {
            List<Object> args = chain.getArgs();

            Object firstArg = ListUtils.getOrNull(args, 0);
            View view = firstArg instanceof View ? (View) firstArg : null;

            StackTraceElement[] stack = new Throwable().getStackTrace();

            // Up to 14 frames chosen by isHookFrame, joined with " < ", two more than
            // ItemClickHooker keeps.
            String callerChain = SequenceOps.joinToString(
                SequenceOps.take(SequenceOps.filter(ArraysKt.asSequence(stack),
                        frame -> LaunchRedirectHooker.isHookFrame((StackTraceElement) frame)), 14),
                " < ",
                null,
                null,
                0,
                null,
                frame -> LaunchRedirectHooker.formatFrame((StackTraceElement) frame),
                30,
                null);

            Logger eventLog = Logger.instance;
            StringBuilder append = new StringBuilder().append("Refused launch without a tap component=");
            ComponentName component = null;
            if (intent != null) {
                component = intent.getComponent();
            }
            StringBuilder append2 = append.append(component).append(" view=");
            String viewClassName = view != null ? view.getClass().getName() : null;
            StringBuilder append3 = append2.append(viewClassName).append(" at=");
            Rect rootBounds = view != null ? HookSettings.instance.getRootBounds(view) : null;

            // Logged as a warning with no Throwable attached.
            Logger.warn$default(
                eventLog,
                "launcher_redirect",
                append3.append(rootBounds).append(" by ").append(callerChain).toString(),
                null,
                4,
                null);

            // Returned as the method's boolean result in place of the original's, so the activity
            // is never started.
            return false;
        }

        // Copied to an array so individual arguments can be replaced for the proceed call below.
        Object[] args2 = chain.getArgs().toArray(new Object[0]);

        Object firstArg2 = args2[0];
        View icon = firstArg2 instanceof View ? (View) firstArg2 : null;

        // The icon counts only if it has a positive width and is attached; e.g., a width of 0 or a
        // detached view sends control to the logging branch.
        View iconView = icon != null && icon.getWidth() > 0 && icon.isAttachedToWindow() ? icon : null;

        if (iconView != null) {
            if (intent != null) {
                // Source bounds are the icon's bounds from getRootBounds, set on the same Intent
                // object the original receives.
                intent.setSourceBounds(HookSettings.instance.getRootBounds(iconView));
            }

            Bitmap bitmap = IconBitmapProvider.captureBitmap(iconView);
            // The bitmap extra is added only when capture produced a bitmap and an Intent exists.
            if (bitmap != null && intent != null) {
                intent.putExtra("io.github.sampledev.panes.extra.ICON_BITMAP", bitmap);
            }

            // The captured bitmap is released only while app animations are on.
            if (!WorkspaceDesktopBridge.INSTANCE.areAppAnimationsOff(iconView.getContext())) {
                IconBitmapProvider.releaseBitmap(iconView);
            }
        } else {
            // Each field reads null when there is no icon; the bounds are whatever the Intent
            // already carries, since none were set on this path.
            Logger eventLog = Logger.instance;
            StringBuilder append = new StringBuilder().append("No icon source: view=");
            String viewClassName = null;
            if (icon != null) {
                viewClassName = icon.getClass().getName();
            }
            StringBuilder append2 = append.append(viewClassName).append(" size=");
            Integer width = null;
            if (icon != null) {
                width = Integer.valueOf(icon.getWidth());
            }
            StringBuilder append3 = append2.append(width).append('x');

            Integer height = null;
            if (icon != null) {
                height = Integer.valueOf(icon.getHeight());
            }
            StringBuilder append4 = append3.append(height).append(" attached=");

            Boolean attached = null;
            if (icon != null) {
                attached = Boolean.valueOf(icon.isAttachedToWindow());
            }
            StringBuilder append5 = append4.append(attached).append(" bounds=");

            Rect sourceBounds = null;
            if (intent != null) {
                sourceBounds = intent.getSourceBounds();
            }

            String message = append5.append(sourceBounds).toString();

            eventLog.info("launcher_redirect", message);
        }

        // Proceeds with the view argument cleared.
        args2[0] = null;
        // The original runs with the edited argument array; the Intent is the same object, so
        // bounds and bitmap added above travel with it.
        return chain.proceed(args2);
    }

    /**
     * Same prefix test as ItemClickHooker.isHookFrame: true for any of the five listed class-name
     * prefixes.
     */
    public static boolean isHookFrame(StackTraceElement element) {
        String className = element.getClassName();

        if (StringHelpers.startsWith$default(className, "io.github.exampledev", false, 2, null)) {
            return true;
        }

        String className2 = element.getClassName();

        if (StringHelpers.startsWith$default(className2, "io.github.libxposed", false, 2, null)) {
            return true;
        }

        String className3 = element.getClassName();

        if (StringHelpers.startsWith$default(className3, "java.lang.reflect", false, 2, null)) {
            return true;
        }

        String className4 = element.getClassName();

        if (StringHelpers.startsWith$default(className4, "LSPHooker", false, 2, null)) {
            return true;
        }

        String className5 = element.getClassName();

        return StringHelpers.startsWith$default(className5, "org.lsposed", false, 2, null);
    }

    /**
     * Renders a frame as the class name after its last dot, then method and line, e.g.
     * "Foo.bar:42".
     */
    public static CharSequence formatFrame(StackTraceElement element) {
        String className = element.getClassName();

        return StringHelpers.substringAfterLast$default(className, '.', null, 2, null)
            + '.'
            + element.getMethodName()
            + ':'
            + element.getLineNumber();
    }
}
