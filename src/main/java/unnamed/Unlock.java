package unnamed;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** An unlock that passed every check: the key's code bound to this machine and build, with its feature flags. */
public final class Unlock {
    public static final Companion companion = new Companion();

    public final String machine;
    public final String code;
    public final int build;
    public final int flags;
    public final Integer latestReceiptDay;

    public Unlock(String machine, String code, int build, int flags, Integer latestReceiptDay) {
        this.machine = machine;
        this.code = code;
        this.build = build;
        this.flags = flags;
        this.latestReceiptDay = latestReceiptDay;
    }

    public final boolean unlocksFeature(DisplayFeature feature) {
        return (flags & feature.getMask()) != 0;
    }

    /** A key whose receipts leave no feature bit unlocks nothing. */
    public final boolean isUnlocked() {
        return flags != 0;
    }

    @Override
    public String toString() {
        return "Unlock(machine=" + machine + ", build=" + build + ", flags=" + flags + ", latestReceiptDay="
                + latestReceiptDay + ")";
    }

    public static final class Companion {
        public final Unlock create(String machine, String code, int build, int flags, Integer latestReceiptDay) {
            return new Unlock(machine, code, build, flags, latestReceiptDay);
        }

        /** The lowercase SHA-256 hex of the text: receipts name a code by this hash, never by the code itself. */
        public final String hash(String text) {
            try {
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
                StringBuilder hex = new StringBuilder(digest.length * 2);
                for (byte b : digest) {
                    hex.append(String.format("%02x", b));
                }
                return hex.toString();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
