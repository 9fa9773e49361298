/*
 * Keeps a stack of weakly held layout parsers to tell whether a new root-level inflation started
 * from an include tag in a parser that is still running. handleInclude prunes finished parsers
 * from the top and pushes the new one. It then checks the surviving top.
 */
package unnamed;

import android.util.AttributeSet;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.Deque;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LayoutIncludeTracker {
    public final Deque<WeakReference<XmlPullParser>> parserStack = new ArrayDeque();

    public static XmlPullParser findActiveParser(Deque<WeakReference<XmlPullParser>> deque) {
        while (!deque.isEmpty()) {
            // Peeks instead of popping, so a live parser stays on the stack for later calls.
            XmlPullParser xmlPullParser = (XmlPullParser) ((WeakReference) deque.peek()).get();
            if (isFinished(xmlPullParser)) {
                deque.pop();
            } else {
                return xmlPullParser;
            }
        }
        return null;
    }

    public static boolean isFinished(XmlPullParser xmlPullParser) {
        try {
            // Event type 3 is END_TAG and 1 is END_DOCUMENT. A collected parser (null) or one that
            // throws also counts as finished.
            return xmlPullParser == null || xmlPullParser.getEventType() == 3 || xmlPullParser.getEventType() == 1;
        } catch (XmlPullParserException unused) {
            return true;
        }
    }

    public static boolean isIncludeStart(XmlPullParser xmlPullParser, XmlPullParser xmlPullParser2) {
        try {
            // Needs a distinct enclosing parser that is sitting on a START_TAG (2) named include.
            return (xmlPullParser2 == null || xmlPullParser == xmlPullParser2 || xmlPullParser2.getEventType() != 2) ? false : "include".equals(xmlPullParser2.getName());
        } catch (XmlPullParserException unused) {
            return false;
        }
    }

    public boolean handleInclude(AttributeSet attributeSet) {
        if (!(attributeSet instanceof XmlPullParser)) {
            return false;
        }
        XmlPullParser xmlPullParser = (XmlPullParser) attributeSet;
        // Only parsers at depth 1, which are on their root element, are tracked.
        if (xmlPullParser.getDepth() != 1) {
            return false;
        }
        XmlPullParser findActiveParser = findActiveParser(this.parserStack);
        this.parserStack.push(new WeakReference(xmlPullParser));
        return isIncludeStart(xmlPullParser, findActiveParser);
    }
}
