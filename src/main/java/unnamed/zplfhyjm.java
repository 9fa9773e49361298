package unnamed;

/**
 * Failure values under the short name the slot code uses: sshnoyf(e) is ResultUtils.wrapFailure(e).
 */
public final class zplfhyjm {
    private zplfhyjm() {
    }

    public static Object sshnoyf(Throwable exception) {
        return ResultUtils.wrapFailure(exception);
    }
}
