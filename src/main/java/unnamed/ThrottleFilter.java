/*
 * Tracks the last feature-and-class key and the time it was recorded, sharing that state across
 * calls to judge repeats. It also answers a set-membership check used as an allow rule.
 */
package unnamed;

import java.util.Set;

public final class ThrottleFilter {
    public long lastTime;
    public String lastKey;

    public final boolean isThrottled(Integer feature, String className, boolean consumed, long nowMs, boolean blockBrowser) {
        // The listed class names never form a key; the last one is excluded only when blockBrowser
        // is set. For them the stored key is cleared and false is returned.
        boolean skipThrottle = Util.areEqual(className, "com.jingdong.app.mall.open.InterfaceActivity")
                || Util.areEqual(className, "com.ss.android.ugc.aweme.app.DeepLinkHandlerActivity")
                || Util.areEqual(className, "com.taobao.search.MainSearchRouteActivity")
                || (blockBrowser && Util.areEqual(className, "com.taobao.browser.BrowserActivity"));
        String key = null;
        // A key needs a non-null feature, a non-null class and a consumed event. Any other input
        // clears the stored key to null.
        if (feature != null && className != null && consumed && !skipThrottle) {
            key = feature + ":" + className;
        }
        if (key != null && Util.areEqual(this.lastKey, key)) {
            // A repeat of the stored key keeps the original time. Recorded at 1000 and called at
            // 1500, this returns false; called at 1600, it returns true.
            return nowMs - this.lastTime >= 600;
        }
        this.lastKey = key;
        this.lastTime = nowMs;
        return false;
    }

    public final boolean isAllowed(int n, Set<Integer> whitelist, Set<Integer> whitelistExtra) {
        // n is allowed unless it is in whitelist without also being in whitelistExtra.
        return !whitelist.contains(n) || whitelistExtra.contains(n);
    }
}
