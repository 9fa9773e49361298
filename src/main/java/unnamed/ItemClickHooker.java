/*
 * Logs each workspace item click before letting it run, and only when settings are enabled. It
 * records the clicked view's class, its tag's class, its root bounds, whether a touch happened
 * recently and a short chain of stack frames. isHookFrame chooses the frames and formatFrame
 * renders them.
 */
package unnamed;

import android.view.View;

import io.github.libxposed.api.XposedInterface;

public final class ItemClickHooker implements XposedInterface.Hooker {
    @Override
    public Object intercept(XposedInterface.Chain chain) {
        if (HookSettings.instance.isEnabled()) {
            try {
                // onClick takes a single View, so index 0 is the clicked view; anything that is
                // not a View is logged as null.
                Object firstArg = chain.getArgs().get(0);

                View view = null;
                if (firstArg instanceof View) {
                    view = (View) firstArg;
                }

                StackTraceElement[] stack = new Throwable().getStackTrace();

                // At most 12 frames chosen by isHookFrame, each rendered by formatFrame and joined
                // with " < ".
                String callerChain = SequenceOps.joinToString(
                    SequenceOps.take(SequenceOps.filter(ArraysKt.asSequence(stack),
                            frame -> ItemClickHooker.isHookFrame((StackTraceElement) frame)), 12),
                    " < ",
                    null,
                    null,
                    0,
                    null,
                    frame -> ItemClickHooker.formatFrame((StackTraceElement) frame),
                    30,
                    null);

                Logger.instance.info(
                    "launcher_item_click",
                    "view=" + (view != null ? view.getClass().getSimpleName() : null)
                        + " tag=" + (view != null && view.getTag() != null ? view.getTag().getClass().getSimpleName() : null)
                        + " at=" + (view != null ? HookSettings.instance.getRootBounds(view) : null)
                        + " tapped=" + HookSettings.instance.wasRecentlyTouched()
                        + " by " + callerChain);
            } catch (Throwable e) {
                // Click logging is best effort; the click itself always proceeds.
            }
        }

        // Runs whether or not logging happened or failed, and the original's result is returned
        // unchanged.
        return chain.proceed();
    }

    /**
     * True when the class name starts with any of the five listed prefixes; e.g., a frame in
     * java.lang.reflect.Method returns true, and one in android.view.View returns false.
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

    public static CharSequence formatFrame(StackTraceElement element) {
        String className = element.getClassName();

        return StringHelpers.substringAfterLast$default(className, '.', null, 2, null)
            + '.'
            + element.getMethodName()
            + ':'
            + element.getLineNumber();
    }
}
