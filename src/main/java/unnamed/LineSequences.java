package unnamed;

import java.io.BufferedReader;
import java.io.IOException;

public abstract class LineSequences {
    /**
     * The lines of reader, read one at a time while iterating; it can be iterated only once.
     */
    public static ElementIterable lines(BufferedReader reader) {
        return Sequences.generateSequence(() -> readLine(reader));
    }

    public static String readLine(BufferedReader reader) {
        try {
            return reader.readLine();
        } catch (IOException e) {
            // A read error reaches the caller as the IOException itself.
            throw sneakyThrow(e);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
