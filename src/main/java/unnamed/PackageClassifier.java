package unnamed;

import android.content.pm.ApplicationInfo;

import java.util.Set;

/**
 * Classifies installed apps by package name and category.
 */
public final class PackageClassifier {

    public static final PackageClassifier instance = new PackageClassifier();

    /**
     * Package names matched exactly; no prefix or partial match is made.
     */
    public static final Set appPackages = SetFactory.setOf(new String[]{
            "com.taobao.taobao",
            "com.tmall.wireless",
            "com.jingdong.app.mall",
            "com.xunmeng.pinduoduo",
            "com.taobao.idlefish",
            "com.achievo.vipshop",
            "com.sankuai.meituan",
            "me.ele",
            "com.dianping.v1",
            "ctrip.android.view",
            "com.MobileTicket",
            "com.eg.android.AlipayGphone",
            "com.xingin.xhs",
            "com.zhihu.android",
            "com.sina.weibo",
            "com.douban.frodo",
            "com.ss.android.article.news",
            "com.netease.newsreader.activity",
            "com.tencent.weread",
            "cn.wps.moffice_eng"
    });

    public static final Set excludedTypes = SetFactory.setOf(new Integer[]{
            0,
            2,
            1,
            6,
            4
    });

    /**
     * Returns true for a listed package or a type of 5 or 7, unless the flag is set
     * or the type is one of the excluded types.
     */
    public boolean isFilteredPackage(String packageName, int type, boolean isCurrentlyVisible) {
        // A visible package is never filtered, whatever its name or type.
        if (isCurrentlyVisible) {
            return false;
        }
        // Types 0, 1, 2, 4 and 6 are never filtered; only 3, 5, 7 or other types reach the name
        // check.
        if (!excludedTypes.contains(type)) {
            // Types 5 and 7 are filtered even for packages absent from the list.
            return appPackages.contains(packageName) || type == 5 || type == 7;
        }
        return false;
    }

    /**
     * Checks if package info represents a game.
     */
    public boolean isGame(ApplicationInfo appInfo) {
        // Either a category of 0 or bit 33554432 in the flags counts as a game.
        return appInfo.category == 0 || (appInfo.flags & 33554432) != 0;
    }
}
