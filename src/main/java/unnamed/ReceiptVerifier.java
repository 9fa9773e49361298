package unnamed;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.List;

/**
 * Checks the receipts the licence server signs for a verified key, with the same embedded EC keys as the keys.
 * Receipts are dot-separated, the signature last as URL-safe Base64 of the DER ECDSA (SHA256withECDSA) signature:
 * <ul>
 *   <li>v1 {@code 1.<issuedDay>.<sig>} over {@code panes-rcpt-v1|<machine>|<build>|<issuedDay>};</li>
 *   <li>v2 {@code 2.<issuedDay>.<featureMask>.<sig>} over
 *   {@code panes-rcpt-v2|<machine>|<codeHash>|<build>|<issuedDay>|<featureMask>}.</li>
 * </ul>
 * Days are UTC epoch days. A receipt vouches for {@link #VALID_DAYS} days after its issue day; an older one has
 * lapsed, and only {@link #findFeatureMask} still reads its features.
 */
public final class ReceiptVerifier {
    public static final ReceiptVerifier instance = new ReceiptVerifier();
    public static final int VALID_DAYS = 7;
    /** This build's number, the newest build a lapsed receipt may name. */
    public static final int BUILD = 264;

    /** The issue day of a v1 receipt, or null when the text is not one. */
    public final Integer parseVersion(String receipt) {
        String[] parts = split(receipt, '1', 3);
        return parts == null ? null : parseDay(parts[1]);
    }

    /** The issue day of a v2 receipt, or null when the text is not one. */
    public final Integer parseKeyId(String receipt) {
        String[] parts = split(receipt, '2', 4);
        return parts == null ? null : parseDay(parts[1]);
    }

    /** A current v2 receipt for this machine, code and build, or null. */
    public final Receipt parseReceipt(String receipt, String machine, String codeHash, int build, List keys, int day) {
        Receipt signed = signedV2(receipt, machine, codeHash, build, keys);
        return signed != null && isCurrent(signed.issuedDay, day) ? signed : null;
    }

    /** True for a current v1 receipt for this machine and build. */
    public final boolean matchesReceipt(String receipt, String machine, int build, List keys, int day) {
        Integer issued = signedV1(receipt, machine, build, keys);
        return issued != null && isCurrent(issued, day);
    }

    /**
     * The features a lapsed receipt still grants: the mask of the first signed v2 receipt for a build from
     * buildFloor to this build, else all bits for a signed v1 receipt; null when none is signed for this machine.
     * A receipt dated after day counts for nothing.
     */
    public final Integer findFeatureMask(List v1Receipts, List v2Receipts, String machine, String codeHash,
            int buildFloor, List keys, int day) {
        for (int build = BUILD; build >= buildFloor; build--) {
            for (Object receipt : v2Receipts) {
                Receipt signed = signedV2((String) receipt, machine, codeHash, build, keys);
                if (signed != null && signed.issuedDay <= day) {
                    return signed.featureMask;
                }
            }
            for (Object receipt : v1Receipts) {
                Integer issued = signedV1((String) receipt, machine, build, keys);
                if (issued != null && issued <= day) {
                    return 0xFF;
                }
            }
        }
        return null;
    }

    public final Receipt signedV2(String receipt, String machine, String codeHash, int build, List keys) {
        String[] parts = split(receipt, '2', 4);
        if (parts == null) return null;
        Integer issued = parseDay(parts[1]);
        Integer mask = parseDay(parts[2]);
        if (issued == null || mask == null) return null;
        String signedText = "panes-rcpt-v2|" + machine + "|" + codeHash + "|" + build + "|" + issued + "|" + mask;
        return verify(signedText, parts[3], keys) ? new Receipt(issued, mask) : null;
    }

    public final Integer signedV1(String receipt, String machine, int build, List keys) {
        String[] parts = split(receipt, '1', 3);
        if (parts == null) return null;
        Integer issued = parseDay(parts[1]);
        if (issued == null) return null;
        String signedText = "panes-rcpt-v1|" + machine + "|" + build + "|" + issued;
        return verify(signedText, parts[2], keys) ? issued : null;
    }

    /** Issued no later than the day after day (clocks differ by a time zone at most) and not lapsed. */
    public static boolean isCurrent(int issuedDay, int day) {
        return issuedDay <= day + 1 && day - issuedDay < VALID_DAYS;
    }

    public static boolean verify(String signedText, String signature, List keys) {
        byte[] der;
        try {
            der = Base64.getUrlDecoder().decode(signature);
        } catch (IllegalArgumentException e) {
            return false;
        }
        for (Object key : keys) {
            try {
                PublicKey publicKey = KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec((byte[]) key));
                Signature verifier = Signature.getInstance("SHA256withECDSA");
                verifier.initVerify(publicKey);
                verifier.update(signedText.getBytes(StandardCharsets.UTF_8));
                if (verifier.verify(der)) {
                    return true;
                }
            } catch (Exception e) {
                // A key or signature that does not parse verifies nothing; the next key is tried.
            }
        }
        return false;
    }

    public static String[] split(String receipt, char version, int count) {
        if (receipt == null) return null;
        String[] parts = receipt.trim().split("\\.", -1);
        return parts.length == count && parts[0].length() == 1 && parts[0].charAt(0) == version ? parts : null;
    }

    public static Integer parseDay(String text) {
        try {
            int value = Integer.parseInt(text);
            return value >= 0 ? value : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A signed v2 receipt: the day the server issued it and the features it vouches for. */
    public static final class Receipt {
        public final int issuedDay;
        public final int featureMask;

        public Receipt(int issuedDay, int featureMask) {
            this.issuedDay = issuedDay;
            this.featureMask = featureMask;
        }

        public final int getIssuedDay() {
            return issuedDay;
        }

        public final int getFeatureMask() {
            return featureMask;
        }
    }
}
