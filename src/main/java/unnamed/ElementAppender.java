package unnamed;

import java.io.IOException;

final class ElementAppender {
    /**
     * Appends the element through transform when there is one; otherwise a CharSequence or a
     * Character as it is, and anything else as its toString().
     */
    static void appendElement(Appendable buffer, Object element, kotlin.jvm.functions.Function1 transform) throws IOException {
        if (transform != null) {
            buffer.append((CharSequence) transform.invoke(element));
        } else if (element == null || element instanceof CharSequence) {
            buffer.append((CharSequence) element);
        } else if (element instanceof Character) {
            buffer.append((Character) element);
        } else {
            buffer.append(element.toString());
        }
    }
}
