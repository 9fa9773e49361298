package unnamed;

/** Turns the licence checks' raw outcomes into the states and status words the managers store and report. */
public final class StateResolver {
    private StateResolver() {
    }

    /** The signature verdict: true is the author's build, false another signer's, null (the read failed) unreadable. */
    public static LicenseState resolve(Boolean genuine) {
        if (Boolean.TRUE.equals(genuine)) {
            return LicenseState.GENUINE;
        }
        return genuine == null ? LicenseState.UNREADABLE : LicenseState.NOT_AUTHOR;
    }

    /**
     * The receipt status of one key request: "network" when no server answered, "ok" when the server vouched with a
     * receipt, "invalid" when it does not know the code, otherwise "refused".
     */
    public static String resolveStatus(boolean answered, boolean ok, boolean hasReceipt, String reason) {
        if (!answered) {
            return "network";
        }
        if (ok && hasReceipt) {
            return "ok";
        }
        if ("invalid".equals(reason) || (ok && !hasReceipt)) {
            return "invalid";
        }
        return "refused";
    }

    /** A short word for the log line of an activation. */
    public static String describe(LicenseVerifier.VerificationResult result) {
        if (result instanceof LicenseVerifier.VerificationResult.Valid) {
            return "valid features=" + ((LicenseVerifier.VerificationResult.Valid) result).getLicense().getFeatures();
        }
        return String.valueOf(result);
    }
}
