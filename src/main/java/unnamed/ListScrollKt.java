/*
 * Pass-throughs to ListView scrolling: scrollBy reaches scrollListBy through the nested helper,
 * and canScrollListCompat asks canScrollList about the direction given by delta's sign.
 */
package unnamed;

import android.widget.ListView;

public abstract class ListScrollKt {
    public static void scrollBy(ListView listView, int delta) {
        ListScrollHelper.scrollListByCompat(listView, delta);
    }

    public abstract static class ListScrollHelper {
        public static boolean canScrollListCompat(ListView listView, int delta) {
            return listView.canScrollList(delta);
        }

        public static void scrollListByCompat(ListView listView, int delta) {
            listView.scrollListBy(delta);
        }
    }
}
