/*
 * Turns clipboard data that carries one specific MIME type into an intent that launches the
 * component named by the text of the first clip item.
 */
package unnamed;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ComponentName;
import android.content.Intent;

public final class ClipboardLauncherIntents {
    public static final ClipboardLauncherIntents INSTANCE = new ClipboardLauncherIntents();

    /**
     * Returns null in each of these cases: a null clip, a clip without the launcher MIME type, a
     * clip with no items, a null first item, null text, or text that is not a flattened component
     * name. For example, the text "pkg/.Main" unflattens to the class pkg.Main in package pkg.
     */
    public final Intent clipToLauncherIntent(ClipData clipData) {
        if (clipData == null) {
            return null;
        }

        ClipData cleverClip = INSTANCE.isLauncherClip(clipData.getDescription()) && clipData.getItemCount() > 0 ?
                clipData :
                null;
        if (cleverClip == null) {
            return null;
        }
        ClipData.Item item = cleverClip.getItemAt(0);

        if (item == null) {
            return null;
        }

        CharSequence charSequence = item.getText();

        if (charSequence == null) {
            return null;
        }

        String componentName = charSequence.toString();

        if (componentName == null) {
            return null;
        }

        ComponentName component = ComponentName.unflattenFromString(componentName);


        // FLAG_ACTIVITY_NEW_TASK lets the intent be started from a context that is not an
        // activity.
        return component != null ? new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(component)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) :
                null;
    }

    public final boolean isLauncherClip(ClipDescription clipDescription) {
        return clipDescription != null && clipDescription.hasMimeType("application/vnd.com.example.nextep.launcher-activity");
    }
}
