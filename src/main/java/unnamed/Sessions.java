/*
 * Lists the labels of installed, non-system apps whose scope names one fixed package. It checks
 * each APK for a scope list file and, failing that, for manifest metadata. Scan results are cached
 * across calls in scanCache, keyed by APK path and modification time. Any failure counts as false,
 * or as an empty list.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.BaseBundle;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import kotlin.text.Charsets;
import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;

public final class Sessions {
    public static final Sessions INSTANCE = new Sessions();
    /**
     * Maps "path|lastModified" keys to Boolean scan results; entries are never removed, but a
     * changed APK gets a new key.
     */
    public static final ConcurrentHashMap scanCache = new ConcurrentHashMap();

    public final boolean checkMetadataScope(PackageManager packageManager, ApplicationInfo info) throws PackageManager.NameNotFoundException {
        BaseBundle bundle = info.metaData;
        if (bundle == null) {
            return false;
        }
        // Bundle.getInt gives 0 for a missing key, so a missing scope and a zero scope are both
        // treated as no scope.
        Integer valueOf = bundle.getInt("xposedscope");
        int i = valueOf.intValue();
        // The scope counts only when the module flag is true and the id is nonzero; otherwise
        // valueOf is nulled and the method returns false.
        if (!bundle.getBoolean("xposedmodule") || i == 0) {
            valueOf = null;
        }
        if (valueOf != null) {
            // The id is resolved against the scanned app's resources, not this app's, and
            // NameNotFoundException is passed up to the caller.
            String[] stringArray = packageManager.getResourcesForApplication(info).getStringArray(valueOf.intValue());
            return scopeIncludesSelf(ArrayUtils.toList(stringArray));
        }
        return false;
    }

    public final boolean isXposedModuleApp(PackageManager packageManager, ApplicationInfo info) {
        Object createFailure;
        try {
            ZipFile zipFile = new ZipFile(info.sourceDir);
            boolean scopeIncludesSelf;
            try {
                ZipEntry entry = zipFile.getEntry("META-INF/xposed/scope.list");
                if (entry != null) {
                    InputStream inputStream = zipFile.getInputStream(entry);
                    // Each line of the scope file is one scope entry, decoded as UTF-8.
                    scopeIncludesSelf = scopeIncludesSelf(TextStreamsKt.readLines(new BufferedReader(new InputStreamReader(inputStream, Charsets.UTF_8), 8192)));
                } else {
                    scopeIncludesSelf = false;
                }
            } catch (Throwable th) {
                // The zip is closed on both paths; on failure the throwable is rethrown into the
                // outer catch.
                CloseableKt.closeFinally(zipFile, th);
                throw th;
            }
            CloseableKt.closeFinally(zipFile, null);
            // The metadata check runs only when the scope file is absent or does not list the
            // package.
            createFailure = Outcome.wrap(scopeIncludesSelf || checkMetadataScope(packageManager, info));
        } catch (Throwable th) {
            createFailure = Outcome.wrap(ResultUtils.wrapFailure(th));
        }
        // Any failure, including one from the metadata check, yields false.
        return ((Boolean) (Outcome.isFailure(createFailure) ? Boolean.FALSE : createFailure)).booleanValue();
    }

    /**
     * Each entry is trimmed of surrounding whitespace before the comparison. An empty list gives
     * false.
     */
    public final boolean scopeIncludesSelf(List scope) {
        // Returns as soon as one trimmed entry equals the fixed package name.
        if (scope == null || !scope.isEmpty()) {
            Iterator iterator = scope.iterator();
            while (iterator.hasNext()) {
                if (Util.areEqual(kotlin.text.StringsKt.trim((String) iterator.next()).toString(), "io.github.sampledev.panes")) {
                    return true;
                }
            }
        }
        return false;
    }

    public final List getModuleLabels(Context context) {
        Object createFailure;
        try {
            PackageManager packageManager = context.getPackageManager();
            // Flag 128 is GET_META_DATA, which fills info.metaData for checkMetadataScope.
            Iterable iterable = packageManager.getInstalledApplications(PackageManager.ApplicationInfoFlags.of(128L));
            ArrayList arrayList = new ArrayList();
            for (Object obj : iterable) {
                ApplicationInfo info = (ApplicationInfo) obj;
                // Skips the fixed package itself and apps with FLAG_SYSTEM (bit value 1).
                if (!Util.areEqual(info.packageName, "io.github.sampledev.panes") && (info.flags & 1) == 0) {
                    arrayList.add(obj);
                }
            }
            List arrayList2 = new ArrayList();
            for (Object obj2 : arrayList) {
                ApplicationInfo info2 = (ApplicationInfo) obj2;
                String str = info2.sourceDir;
                File file = new File(info2.sourceDir);
                // Scan results are cached per APK path and modification time.
                StringBuilder sb = new StringBuilder();
                sb.append(str);
                sb.append('|');
                // lastModified is 0 for a missing file, so such apps share a "path|0" key until
                // the file appears.
                sb.append(file.lastModified());
                String sb2 = sb.toString();
                ConcurrentHashMap c = scanCache;
                Object obj3 = c.get(sb2);
                if (obj3 == null) {
                    Boolean scanned = isXposedModuleApp(packageManager, info2);
                    // If another thread stored a result first, putIfAbsent returns it, and that
                    // result is used so every caller sees the same value.
                    obj3 = c.putIfAbsent(sb2, scanned);
                    if (obj3 == null) {
                        obj3 = scanned;
                    }
                }
                if (((Boolean) obj3).booleanValue()) {
                    arrayList2.add(obj2);
                }
            }
            Iterable iterable2 = arrayList2;
            Collection arrayList3 = new ArrayList(CollectionSizes.collectionSizeOrDefault(iterable2, 10));
            for (Object obj4 : iterable2) {
                ApplicationInfo ai = (ApplicationInfo) obj4;
                // Labels follow the order returned by getInstalledApplications.
                CharSequence applicationLabel = packageManager.getApplicationLabel(ai);
                arrayList3.add(applicationLabel.toString());
            }
            createFailure = Outcome.wrap(arrayList3);
        } catch (Throwable th) {
            createFailure = Outcome.wrap(ResultUtils.wrapFailure(th));
        }
        List labels = CollectionUtils2.emptyList();
        // Any throwable in the scan makes the whole result an empty list rather than a partial
        // one.
        return (List) (Outcome.isFailure(createFailure) ? labels : createFailure);
    }
}
