package io.github.caldalin.nextep.systemui;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

/**
 * The workbench tools as launchable entries: each tool id names the app that runs it and the intent that opens the
 * tool's screen in that app. The compare tool has no app of its own: it works on the panes.
 */
public final class WorkbenchIntents {
    public static final WorkbenchIntents INSTANCE = new WorkbenchIntents();
    public static final String ALIPAY = "com.eg.android.AlipayGphone";
    public static final String WECHAT = "com.tencent.mm";

    private WorkbenchIntents() {
    }

    public final SlotController controllerFor(String id) {
        switch (id) {
            case "tool:alipay_scan":
                return new SlotController(id, ALIPAY, new Intent(Intent.ACTION_VIEW,
                        Uri.parse("alipayqr://platformapi/startapp?saId=10000007")).setPackage(ALIPAY));
            case "tool:wechat_scan":
                return new SlotController(id, WECHAT, new Intent(Intent.ACTION_MAIN)
                        .setComponent(new ComponentName(WECHAT, WECHAT + ".ui.LauncherUI"))
                        .putExtra("LauncherUI.From.Scaner.Shortcut", true));
            case "tool:wechat_pay":
                return new SlotController(id, WECHAT, new Intent(Intent.ACTION_VIEW)
                        .setComponent(new ComponentName(WECHAT, WECHAT + ".plugin.offline.ui.WalletOfflineCoinPurseUI")));
            default:
                return new SlotController(id, null, null);
        }
    }

    /** The package a tool runs in; a tool without an app (compare) is checked against SystemUI itself. */
    public final String packageNameOf(SlotController controller) {
        return controller.packageName != null ? controller.packageName : "com.android.systemui";
    }

    /** One tool entry: its id, the app it runs in (null: none) and the intent that opens it. */
    public static final class SlotController {
        public final String id;
        public final String packageName;
        public final Intent intent;

        public SlotController(String id, String packageName, Intent intent) {
            this.id = id;
            this.packageName = packageName;
            this.intent = intent;
        }

        public final Intent newIntent() {
            return intent == null ? null : new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
    }
}
