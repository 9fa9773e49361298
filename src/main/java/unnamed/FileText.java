package unnamed;

import java.io.File;
import java.nio.charset.Charset;
import kotlin.io.FilesKt;
import kotlin.text.Charsets;

public abstract class FileText {
    /**
     * Default-argument bridge of File.readText: mask bit 1 set means charset takes its default,
     * UTF-8.
     */
    public static String readText$default(File file, Charset charset, int mask, Object marker) {
        if ((mask & 1) != 0) {
            charset = Charsets.UTF_8;
        }
        return FilesKt.readText(file, charset);
    }
}
