/*
 * Abstract comparable base with a default Key and an int pass-through helper.
 */
package unnamed;

public abstract class Priority implements Comparable {
    public static final Key DEFAULT = new Key(null);

    public static final class Key {
        public Key() {
        }

        /**
         * The token is ignored; it only delegates to the no-argument constructor.
         */
        public Key(Token token) {
            this();
        }
    }

    public static int identity(int value) {
        return value;
    }
}
