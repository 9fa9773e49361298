/*
 * Looks up the manifest entry for ServiceInfoBase in the calling context's package, with its
 * meta-data, using a flag that also matches it when disabled.
 */
package unnamed;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

public abstract class ServiceInfoBase extends Service {

    public static ServiceInfo getServiceInfo2(Context context) throws PackageManager.NameNotFoundException {
        int flags = PackageManager.GET_META_DATA | ServiceFlags.getFlags();

        // Throws NameNotFoundException when the context's package declares no service under this
        // class name.
        return context.getPackageManager().getServiceInfo(new ComponentName(context, ServiceInfoBase.class), flags);
    }

    public abstract static class ServiceFlags {
        // 0x200: also match disabled components
        public static int getFlags() {
            return 512;
        }
    }

}
