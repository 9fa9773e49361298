package unnamed;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import kotlin.text.StringsKt;
import kotlin.text.Charsets;

/**
 * Immutable state of a 24-hour trial: when it started, the latest time seen, and whether the
 * near-expiry hint was shown. The transitions withStart, withSeenAt and merge return new instances
 * or the same one, and remainingMillis reads them against a caller-supplied time. The state is
 * stored as a "v2;..." text followed by ";s=" and a truncated HMAC-SHA256 tag. Companion.verify
 * checks that tag before parse runs. Blank input yields an unstarted state, while a missing or
 * wrong tag yields the already expired DEFAULT.
 */
public final class TrialState {

    /**
     * Single shared companion that holds the parse, verify and sign logic.
     */
    public static final Companion COMPANION = new Companion(null);
    // Returned when a stored value fails signature verification.
    public static final TrialState DEFAULT = new TrialState(1L, 1L, false, 4, null);
    /**
     * HMAC key bytes, set once in the static block and read by every sign call.
     */
    public static final byte[] SECRET_KEY;

    /**
     * Milliseconds. Zero or less means the trial has not started.
     */
    public final long startedAt;
    /**
     * Latest time observed. withSeenAt only moves it forward.
     */
    public final long seenAt;
    public final boolean hinted;

    static {
        SECRET_KEY = "TRIAL_SEAL_KEY_PLACEHOLDER".getBytes(Charsets.UTF_8);
    }

    public TrialState(long startedAt, long seenAt, boolean hinted) {
        this.startedAt = startedAt;
        this.seenAt = seenAt;
        this.hinted = hinted;
    }

    /**
     * Bits 1, 2 and 4 of mask reset startedAt, seenAt and hinted to 0, 0 and false, and marker is
     * ignored. For example, mask 7 gives (0, 0, false), an unstarted state.
     */
    public /* synthetic */ TrialState(long startedAt, long seenAt, boolean hinted, int mask, Token marker) {
        this((mask & 1) != 0 ? 0L : startedAt, (mask & 2) != 0 ? 0L : seenAt, (mask & 4) != 0 ? false : hinted);
    }

    public static final TrialState getDefault() {
        return DEFAULT;
    }

    public static final byte[] getSecretKey() {
        return SECRET_KEY;
    }

    public final long getSeenAt() {
        return this.seenAt;
    }

    /** The name LicenseManager2.updateTrial compares for its ten-minute write: the time withSeenAt moves. */
    public final long getStartedAt() {
        return this.seenAt;
    }

    public final boolean isStarted() {
        return this.startedAt > 0;
    }

    /**
     * An unstarted trial reports the full window. Using max(now, seenAt) means a now earlier than
     * seenAt cannot add time. Example: startedAt 1000, seenAt 5000, now 3000 gives 86401000 - 5000
     * = 86396000, which is then clamped to between 0 and 86400000.
     */
    public final long remainingMillis(long now) {
        // The trial window is 24 hours.
        if (!isStarted()) {
            return 86400000L;
        }
        return kotlin.ranges.RangesKt.coerceIn(
            (this.startedAt + 86400000L) - Math.max(now, this.seenAt),
            0L,
            86400000L
        );
    }

    public final boolean hasRemaining(long now) {
        return remainingMillis(now) > 0;
    }

    // True when at most two hours are left and no hint has been shown yet.
    public final boolean isNearExpiry(long now) {
        if (isStarted() && !this.hinted) {
            long remaining = remainingMillis(now);
            // Remaining time must lie between 1 and 7200000 ms inclusive. Zero remaining means
            // expired, not near expiry.
            return 1L <= remaining && remaining < 7200001L;
        }
        return false;
    }

    /**
     * Once started, the state stays as it is. Otherwise seenAt becomes max(now, seenAt), so it
     * never falls behind the start time. Mask 4 keeps the source hinted value and ignores the
     * false passed in.
     */
    public final TrialState withStart(long now) {
        if (isStarted()) {
            return this;
        }
        return copyWithDefaults(
            this,
            now,
            Math.max(now, this.seenAt),
            false,
            4,
            null
        );
    }

    /**
     * The time is monotonic: a now at or before seenAt returns this same instance. Mask 5 keeps
     * startedAt and hinted, so only seenAt changes.
     */
    public final TrialState withSeenAt(long now) {
        if (now <= this.seenAt) {
            return this;
        }
        return copyWithDefaults(this, 0L, now, false, 5, null);
    }

    public final TrialState merge(TrialState other) {
        Iterable starts = CollectionUtils2.listOf(new Long[]{this.startedAt, other.startedAt});
        Collection positiveStarts = new ArrayList<>();
        for (Object start : starts) {
            if (((Number) start).longValue() > 0L) {
                positiveStarts.add(start);
            }
        }
        // Takes one of the positive start times through CollectionOps.pickOrNull, or 0 when
        // neither is positive.
        Long picked = (Long) CollectionOps.pickOrNull(positiveStarts);
        long mergedStart = picked != null ? picked.longValue() : 0L;
        long seen = this.seenAt;
        long maxSeen = Math.max(seen, other.seenAt);
        // Once either side has shown the hint, the merged state keeps it shown.
        byte mergedHinted = hinted || other.hinted ? (byte) 1 : (byte) 0;
        return new TrialState(mergedStart, maxSeen, mergedHinted == 1);
    }

    public final String toSignedString() throws InvalidKeyException, NoSuchAlgorithmException {
        String serialized = serialize();
        // verify splits on the first ";s=", so the serialized part must not contain that sequence.
        // serialize only emits digits and fixed keys.
        return serialized + ";s=" + Companion.signWith(COMPANION, serialized);
    }

    /**
     * Zero or negative fields are left out. Example: (1000, 5000, true) gives
     * "v2;start=1000;seen=5000;hinted", and (0, 0, false) gives just "v2".
     */
    public final String serialize() {
        final List parts = new ArrayList();
        parts.add("v2");

        if (isStarted()) {
            parts.add("start=" + startedAt);
        }
        if (seenAt > 0) {
            parts.add("seen=" + seenAt);
        }
        if (hinted) {
            parts.add("hinted");
        }
        return CollectionOps.joinToString(
            parts,
            ";",
            null,
            null,
            0,
            null,
            null,
            62,
            null
        );
    }

    public final TrialState copy(long startedAt, long seenAt, boolean hinted) {
        return new TrialState(startedAt, seenAt, hinted);
    }

    // Fields whose bit is set in mask keep the value of the source state.
    public static TrialState copyWithDefaults(TrialState source, long startedAt, long seenAt, boolean hinted, int mask, Object marker) {
        return source.copy(
            (mask & 1) != 0 ? source.startedAt : startedAt,
            (mask & 2) != 0 ? source.seenAt : seenAt,
            (mask & 4) != 0 ? source.hinted : hinted
        );
    }

    /**
     * Compares all three fields, matching hashCode.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TrialState)) {
            return false;
        }
        TrialState trialState = (TrialState) obj;
        if (startedAt != trialState.startedAt) return false;
        if (seenAt != trialState.seenAt) return false;
        return hinted == trialState.hinted;
    }

    @Override
    public int hashCode() {
        return (Long.hashCode(startedAt) * 31 + Long.hashCode(seenAt)) * 31 + Boolean.hashCode(hinted);
    }

    public static final class Companion {

        public Companion() {}

        public Companion(Token marker) {
            this();
        }

        public final TrialState getDefault() {
            return TrialState.getDefault();
        }

        /** A build signed by someone else gets no trial: the already expired DEFAULT. */
        public final TrialState forResigned() {
            return TrialState.getDefault();
        }

        /**
         * No signature check happens here. After a leading "v2" the fields may appear in any
         * order, and unknown parts are ignored. A first part other than "v2" gives an unstarted
         * state.
         */
        public final TrialState parse(String text) {
            if (text == null || StringsKt.isBlank(text)) return new TrialState(0L, 0L, false, 7, null);

            List parts = StringHelpers.split$default(text, new char[]{';'}, false, 0, 6, null);
            if (!Equality.areEqual(CollectionOps.firstOrNull(parts), "v2")) return new TrialState(0L, 0L, false, 7, null);

            return new TrialState(
                parseTimestamp(parts, "start"),
                parseTimestamp(parts, "seen"),
                parts.contains("hinted")
            );
        }

        /**
         * Blank text starts a fresh trial. Without ";s=", substringBefore returns the "" passed as
         * its missing value, so the result is DEFAULT. A tag differing from sign(serialized) also
         * gives DEFAULT.
         */
        public final TrialState verify(String text) throws InvalidKeyException, NoSuchAlgorithmException {
            if (text == null || StringsKt.isBlank(text)) return new TrialState(0L, 0L, false, 7, null);

            String serialized = StringsKt.substringBefore(text, ";s=", "");
            if (serialized.length() == 0) return getDefault();

            String expected = StringHelpers.substringAfter$default(text, ";s=", null, 2, null);
            if (!Equality.areEqual(expected, sign(serialized))) return getDefault();

            return parse(serialized);
        }

        /**
         * The first entry beginning with key plus "=" wins, and its value is read after the first
         * '='. A missing entry, non-numeric text, an overflowing number, zero or a negative value
         * all become 0.
         */
        public static final long parseTimestamp(final List list, final String key) {
            String line = null;
            for (Object entry : list) {
                if (StringHelpers.startsWith$default((String) entry, key + "=", false, 2, null)) {
                    line = (String) entry;
                    break;
                }
            }
            String substringAfter = line != null ? StringHelpers.substringAfter$default(line, '=', null, 2, null) : null;
            Long longOrNull = substringAfter != null ? kotlin.text.StringsKt.toLongOrNull(substringAfter) : null;
            Long result = longOrNull != null && longOrNull > 0L ? longOrNull : null;
            return result != null ? result.longValue() : 0L;
        }

        public static final String signWith(Companion companion, String text) throws InvalidKeyException,
                NoSuchAlgorithmException {
            return companion.sign(text);
        }

        /**
         * A new Mac is built for each call. Only the first 16 unpadded URL-safe Base64 characters
         * are kept, which is 96 of the digest's 256 bits.
         */
        public final String sign(String text) throws InvalidKeyException, NoSuchAlgorithmException {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(TrialState.getSecretKey(), "HmacSHA256"));
            byte[] digest = mac.doFinal(text.getBytes(Charsets.UTF_8));
            return StringSlices.take(Base64.getUrlEncoder().withoutPadding().encodeToString(digest), 16);
        }
    }

    @Override
    public String toString() {
        return "TrialState(startedAt=" + startedAt + ", seenAt=" + seenAt + ", hinted=" + hinted + ")";
    }
}
