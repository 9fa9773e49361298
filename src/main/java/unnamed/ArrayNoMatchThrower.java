package unnamed;

import java.util.NoSuchElementException;

public final class ArrayNoMatchThrower {
    /**
     * Always throws NoSuchElementException with the message; it never returns normally.
     */
    public static void fail(String message) {
        throw new NoSuchElementException(message);
    }

    /**
     * Thrown when an empty source has no element to give; never returns normally.
     */
    public static void throwEmpty(String message) {
        fail(message);
    }
}
