/*
 * Resolves module strings in a chosen locale, both inside the module's own app and inside host
 * processes that load it. getStringSafe is the entry point. In the module's own package it reads
 * resources directly. Elsewhere it calls getLocalizedString, which lazily builds a module package
 * context, checks the installed module version once and caches a configuration context keyed by
 * the last Configuration. resolveLocale takes the app-level setting or the in-memory override,
 * then the first mappable system locale, then English. The static context and configuration fields
 * are shared across the process and are cleared together when a lookup fails.
 */
package unnamed;

import android.app.LocaleManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.LocaleList;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * LocaleHelper —— 模块字符串解析（语言选择 + 模块版本检测）。
 */
public final class LocaleHelper {

    public static final LocaleHelper INSTANCE = new LocaleHelper();

    /**
     * Created lazily from the host context in getLocalizedString and reused, so the module's
     * package context is built once per process unless a failed lookup clears it.
     */
    public static Context moduleContext;
    /**
     * Configuration context for the module, rebuilt only when the effective Configuration differs
     * from lastConfiguration.
     */
    public static Context localizedContext;
    public static Configuration lastConfiguration;
    /**
     * Keeps the version-mismatch notice from being logged more than once per process.
     */
    public static boolean hostRestartWarned = false;

    /** 支持的语言列表；空字符串表示跟随系统。 */
    public static final List supportedLanguages =
            CollectionUtils2.listOf(new String[]{"", "zh-Hans", "zh-Hant", "en", "ja", "ko"});

    /** 内存中的语言覆盖。 */
    public static volatile String overrideLanguage = "";

    /** 缓存的模块版本检查结果。 */
    public static Boolean cachedSupported = null;

    /**
     * 设置覆盖语言；不在支持列表中的代码按空字符串处理。
     */
    public final void setOverrideLanguage(String code) {
        // Unknown codes fall back to following the system. For example, "fr" or null become ""
        // because neither is in supportedLanguages.
        String target = supportedLanguages.contains(code) ? code : "";
        overrideLanguage = target;
    }

    /** 当前内存覆盖语言，如果未设置则返回空字符串。 */
    public final String getOverrideLanguage() {
        return overrideLanguage;
    }

    /** 返回支持的语言列表。 */
    public final List getSupportedLanguages() {
        return supportedLanguages;
    }

    /**
     * 返回 context 所属应用的应用级语言标签（映射到支持的语言）。
     * 未设置或不受支持时返回空字符串。
     */
    public final String getAppLocaleTag(Context context) {
        LocaleManager lm = (LocaleManager) context.getSystemService(LocaleManager.class);
        if (lm == null) {
            Requirements.fail("Required value was null.");
            return null;
        }
        LocaleList locales = lm.getApplicationLocales();
        // An empty list means no app-level language is set, and resolveLocale treats "" as falling
        // through to system locales.
        if (locales.isEmpty()) {
            return "";
        }
        Locale top = locales.get(0);
        String tag = top != null ? mapLanguageTag(top) : null;
        return tag != null ? tag : "";
    }

    /**
     * 将 Locale 映射为受支持的语言标签（en、zh-Hans、zh-Hant、ja、ko）。
     * 中文按脚本（Hant/Hans）或地区（TW、HK、MO 为繁体）区分。
     * 其他语言返回 null。
     */
    public final String mapLanguageTag(Locale locale) {
        String lang = locale.getLanguage();
        if (lang == null) {
            return null;
        }
        switch (lang) {
            case "en":
                return "en";
            case "zh":
                // The script is checked before the country. zh-Hant gives zh-Hant, and zh-Hans-TW
                // gives zh-Hans. With no script, TW, HK or MO give zh-Hant, while zh-CN or bare zh
                // give zh-Hans.
                if (!ObjectChecks.areEqual(locale.getScript(), "Hant")
                        && (ObjectChecks.areEqual(locale.getScript(), "Hans")
                        || !SetFactory.setOf(new String[]{"TW", "HK", "MO"}).contains(locale.getCountry()))) {
                    return "zh-Hans";
                }
                return "zh-Hant";
            case "ja":
                return "ja";
            case "ko":
                return "ko";
            default:
                return null;
        }
    }

    /**
     * 确定应使用的 Locale：
     * 1. 如果 context 是模块自身包 → 使用其应用级语言。
     * 2. 否则 → 使用内存中的覆盖语言。
     * 3. 以上为空 → 从系统 locale 中选取第一个支持的。
     * 4. 都不支持 → 英语。
     */
    public final Locale resolveLocale(Context context) {
        String preferred;
        // The module's own app follows its per-app language setting, while any host process uses
        // the override set through setOverrideLanguage.
        if (ObjectChecks.areEqual(context.getPackageName(), "io.github.sampledev.panes")) {
            preferred = getAppLocaleTag(context);
        } else {
            preferred = overrideLanguage;
        }

        if (preferred.length() > 0) {
            return Locale.forLanguageTag(preferred);
        }

        // 否则使用系统 locale，但只选择受支持的语言。
        LocaleList sysLocales = context.getResources().getConfiguration().getLocales();
        // System locales are scanned in preference order. For example, with [fr-FR, ja-JP], French
        // maps to null and Japanese is returned.
        for (int i = 0; i < sysLocales.size(); i++) {
            Locale candidate = sysLocales.get(i);
            if (candidate != null) {
                String mapped = mapLanguageTag(candidate);
                if (mapped != null) {
                    return Locale.forLanguageTag(mapped);
                }
            }
        }

        // 系统语言都不在支持集合中——默认为英语。
        return Locale.ENGLISH;
    }

    /**
     * 获取模块字符串。模块自身包直接读取；其他包通过本地化的模块上下文读取，
     * 失败时先检查模块版本，再清除缓存重试，仍失败则记录日志并返回空字符串。
     */
    public final String getStringSafe(Context context, int resId, Object... args) {
        // The module's own package has its resources loaded already, so it skips the cached
        // contexts and the version check.
        if (ObjectChecks.areEqual(context.getPackageName(), "io.github.sampledev.panes")) {
            return context.getString(resId, args);
        }

        // The lock serializes use of the shared static caches, which the retry path clears and
        // rebuilds.
        synchronized (this) {
            LocaleHelper helper = INSTANCE;
            Object result;
            try {
                result = Result.wrap(helper.getLocalizedString(context, resId, args));
            } catch (Throwable e) {
                result = Result.wrap(ResultUtils.wrapFailure(e));
            }
            Throwable failure = Result.exceptionOrNull(result);
            if (failure != null) {
                // 第一次尝试失败——检查模块版本是否仍匹配。
                if (!helper.isModuleActive(context)) {
                    // A module version that is not supported makes a retry pointless, so the fixed
                    // fallback message is returned at once.
                    return "格窗已更新，重启手机后生效";
                }
                // 清除缓存的上下文和配置，强制完全重新解析后重试。
                moduleContext = null;
                localizedContext = null;
                lastConfiguration = null;
                try {
                    result = Result.wrap(helper.getLocalizedString(context, resId, args));
                } catch (Throwable e) {
                    result = Result.wrap(ResultUtils.wrapFailure(e));
                }
                failure = Result.exceptionOrNull(result);
                if (failure != null) {
                    Logger.instance.warn("app_language", "Module string unavailable resource=" + resId, failure);
                    return "";
                }
            }
            return (String) result;
        }
    }

    /**
     * 通知 SystemUI 工作空间配置已改变。
     */
    public final void notifyWorkspaceConfigChanged(Context context) {
        // The broadcast targets only the SystemUI package. The foreground flag lets the receiver
        // run at foreground priority.
        Intent intent = new Intent("io.github.sampledev.panes.action.WORKSPACE_CONFIG_CHANGED")
                .addFlags(Intent.FLAG_RECEIVER_FOREGROUND)
                .setPackage("com.android.systemui");
        context.sendBroadcast(intent);
    }

    /**
     * 使用解析后的 Locale 从模块上下文读取字符串；
     * 模块版本不匹配时返回回退字符串。
     */
    public final String getLocalizedString(Context context, int resId, Object[] args)
            throws PackageManager.NameNotFoundException {
        // A NameNotFoundException here propagates to getStringSafe, which treats it as a failed
        // attempt.
        if (moduleContext == null) {
            moduleContext = context.createPackageContext(
                    "io.github.sampledev.panes", 0);
        }

        // 版本检查结果只计算一次并缓存。
        boolean supported;
        // Only this line assigns cachedSupported, so a version read once stays in force for the
        // process. isModuleActive re-reads the version on every call.
        if (cachedSupported == null) {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo("io.github.sampledev.panes",
                            PackageManager.PackageInfoFlags.of(0));
            supported = isSupportedVersion(info.getLongVersionCode());
            cachedSupported = supported;
        } else {
            supported = cachedSupported;
        }
        if (!supported) {
            // 模块已更新但宿主未重启：返回回退字符串，日志只记录一次。
            if (!hostRestartWarned) {
                hostRestartWarned = true;
                Logger.instance.info("app_language",
                        "Module updated but host not restarted; using fallback string");
            }
            return "格窗已更新，重启手机后生效";
        }

        // Copying the host Configuration keeps the host's own object unchanged while the locale is
        // replaced.
        Configuration config = new Configuration(
                context.getResources().getConfiguration());
        config.setLocale(INSTANCE.resolveLocale(context));

        // A change such as rotation or a new override language makes the configurations differ,
        // which triggers a fresh configuration context. An identical configuration reuses the
        // cached one.
        if (localizedContext == null || !ObjectChecks.areEqual(lastConfiguration, config)) {
            localizedContext = moduleContext.createConfigurationContext(config);
            lastConfiguration = config;
        }
        Context localized = localizedContext;
        if (localized != null) {
            return localized.getString(resId, Arrays.copyOf(args, args.length));
        }
        Requirements.fail("Required value was null.");
        return null;
    }

    /**
     * 检查已安装的模块版本是否受支持；无法读取包信息时视为活跃。
     */
    public final boolean isModuleActive(Context context) {
        Object result;
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo("io.github.sampledev.panes",
                            PackageManager.PackageInfoFlags.of(0));
            result = Result.wrap(isSupportedVersion(info.getLongVersionCode()));
        } catch (Throwable e) {
            result = Result.wrap(ResultUtils.wrapFailure(e));
        }
        // If the package info cannot be read, the module counts as active, so getStringSafe goes
        // on to clear its caches and retry instead of returning the fallback.
        return (Boolean) (Result.isFailure(result) ? Boolean.TRUE : result);
    }

    /** 只有版本号 264 视为受支持。 */
    public final boolean isSupportedVersion(long versionCode) {
        // Only an exact match is accepted: neighbouring codes such as 263 or 265 are both
        // unsupported.
        return versionCode == 264L;
    }
}
