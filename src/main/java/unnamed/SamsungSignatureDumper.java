/*
 * Reflectively lists the declared constructors or methods of a fixed set of com.android.server.wm
 * classes, only on devices whose manufacturer starts with "samsung", and logs one line per target.
 * Each target is a class name paired with a method-name fragment. A failure to load or inspect a
 * class becomes an "unavailable" entry instead of stopping the loop.
 */
package unnamed;

import android.os.Build;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import kotlin.text.StringsKt;

public final class SamsungSignatureDumper {
    public static final SamsungSignatureDumper INSTANCE = new SamsungSignatureDumper();
    /**
     * Each pair is a simple class name, later prefixed with com.android.server.wm., and a fragment
     * matched as a substring of declared method names, so a fragment selects every declared method
     * containing it; "<init>" instead selects all declared constructors.
     */
    public static final List targetMethods = CollectionUtils2.listOf(new Pair[]{
            BitmapPairFactory.pairOf("DragDropController", "sendDragStarted"),
            BitmapPairFactory.pairOf("InsetsPolicy", "updateSystemBars"),
            BitmapPairFactory.pairOf("DisplayFrames", "<init>"),
            BitmapPairFactory.pairOf("DisplayContent", "DisplayId"),
            BitmapPairFactory.pairOf("DisplayContent", "agnification"),
            BitmapPairFactory.pairOf("WindowContainer", "agnification"),
            BitmapPairFactory.pairOf("InputConsumerImpl", "how"),
            BitmapPairFactory.pairOf("DisplayRotation", "rotationForOrientation"),
            BitmapPairFactory.pairOf("Task", "OverrideConfig"),
            BitmapPairFactory.pairOf("AppCompatAspectRatioPolicy", "FixedOrientation"),
            BitmapPairFactory.pairOf("AppCompatAspectRatioOverrides", "FixedOrientation"),
            BitmapPairFactory.pairOf("ActivityRecord", "FixedOrientation")});

    /**
     * Shortens signatures by removing both package prefixes case-sensitively, e.g. "void
     * com.android.server.wm.Task.f(android.view.InsetsState)" becomes "void Task.f(InsetsState)".
     */
    public static CharSequence stripPackagePrefixes(String text) {
        return StringHelpers.replace$default(StringHelpers.replace$default(text, "com.android.server.wm.", "", false, 4, (Object) null), "android.view.", "", false, 4, (Object) null);
    }

    // Logs the declared signatures of selected window-manager members on Samsung devices
    public final void dumpSignatures(ClassLoader classLoader) {
        Object attempt;
        // The manufacturer prefix check ignores case.
        if (!StringsKt.startsWith(Build.MANUFACTURER, "samsung", true)) {
            return;
        }
        for (Pair namePair : (List<Pair>) targetMethods) {
            String className = (String) namePair.getFirst();
            String methodName = (String) namePair.getSecond();
            try {
                Outcome.Companion companion = Outcome.Companion;
                Class<?> loadedClass = classLoader.loadClass("com.android.server.wm." + className);
                boolean isConstructor = ObjectChecks.areEqual(methodName, "<init>");
                int i = 0;
                Collection signatures;
                // Constructors are not filtered; every declared one is listed.
                if (isConstructor) {
                    Constructor[] declaredConstructors = loadedClass.getDeclaredConstructors();
                    signatures = new ArrayList<>(declaredConstructors.length);
                    int length = declaredConstructors.length;
                    for (; i < length; i++) {
                        signatures.add(declaredConstructors[i].toString());
                    }
                } else {
                    Method[] declaredMethods = loadedClass.getDeclaredMethods();
                    ArrayList matchingMethods = new ArrayList<>();
                    for (Method method : declaredMethods) {
                        String name = method.getName();
                        // The substring match is case-sensitive.
                        if (StringHelpers.contains$default(name, methodName, false, 2, null)) {
                            matchingMethods.add(method);
                        }
                    }
                    signatures = new ArrayList<>(CollectionSizes.sizeOrDefault(matchingMethods, 10));
                    int size = matchingMethods.size();
                    while (i < size) {
                        Object item = matchingMethods.get(i);
                        i++;
                        signatures.add(((Method) item).toString());
                    }
                }
                attempt = Outcome.wrap(signatures);
            } catch (Throwable th) {
                Outcome.Companion companion2 = Outcome.Companion;
                attempt = Outcome.wrap(ResultUtils.wrapFailure(th));
            }
            // A failure is replaced by a one-entry list naming the exception, so the log still
            // gets a line for that pair.
            Throwable th2 = Outcome.exceptionOrNull(attempt);
            if (th2 != null) {
                attempt = AspectTable.listOf("unavailable " + th2);
            }
            List list = (List) attempt;
            Logger logger = Logger.instance;
            CharSequence text = ListUtils.joinToString(list, "; ", (CharSequence) null, (CharSequence) null, 0, (CharSequence) null, signature -> stripPackagePrefixes((String) signature), 30, (Object) null);
            // An empty join means no constructor or method matched, which is logged as "none".
            if (text.length() == 0) {
                text = "none";
            }
            // Each line has the form class/fragment: signatures and is logged under the
            // samsung_signatures tag.
            logger.info("samsung_signatures", className + "/" + methodName + ": " + text);
        }
    }

}
