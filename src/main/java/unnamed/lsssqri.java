package unnamed;

/**
 * Result with the short member names the slot code uses: ejtuak wraps a value, fkgafb tells a
 * failure, glxgxfl(result) gives its exception or null; the field glxgxfl is the companion.
 */
public final class lsssqri extends Result {
    public static final sshnoyf glxgxfl = new sshnoyf();

    private lsssqri() {
    }

    public static Object ejtuak(Object value) {
        return wrap(value);
    }

    public static boolean fkgafb(Object result) {
        return isFailure(result);
    }

    public static Throwable glxgxfl(Object result) {
        return exceptionOrNull(result);
    }

    public static final class sshnoyf {
        private sshnoyf() {
        }
    }
}
