/*
 * Static drag handlers for text and views; both ignore their arguments and always return false.
 */
package unnamed;

import android.view.DragEvent;
import android.view.View;
import android.widget.TextView;

public abstract class DragEventHandler {
    public static boolean handleTextDrag(TextView view, int style) {
        return false;
    }

    public static boolean handleViewDrag(View view, DragEvent event) {
        return false;
    }
}
