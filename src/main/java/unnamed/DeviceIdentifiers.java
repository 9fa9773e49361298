/*
 * Gathers up to three device identifiers and tags each with a short source label. getIdentities
 * reads the serial number, a MediaDrm device-unique ID rendered as lowercase hex, and the secure
 * Android ID. Each read is wrapped so that a thrown error becomes null instead of propagating.
 * Every candidate must pass isValidId, which rejects short, placeholder and all-zero values. Null
 * results are dropped, so the list holds zero to three entries in the order sn, wv, aid.
 */
package unnamed;

import android.content.Context;
import android.media.MediaDrm;
import android.os.Build;
import android.provider.Settings;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import kotlin.text.StringsKt;

public final class DeviceIdentifiers {
    public static final DeviceIdentifiers INSTANCE = new DeviceIdentifiers();

    // Fixed Widevine UUID
    public static final UUID WIDEVINE_UUID = new UUID(-1301668207276963122L, -6645017420763422227L);
    /**
     * isValidId rejects any candidate whose lowercased form equals one of these values.
     */
    public static final Set INVALID_IDS = SetFactory.setOf(new String[]{"unknown", "0123456789abcdef", "null", "serial"});

    /**
     * Immutable pair of source label and value; the constructor rejects a null in either one,
     * because getClass on null throws NullPointerException.
     */
    public static final class Identity {
        public final String source;
        public final String value;

        public Identity(String source, String value) {
            source.getClass();
            value.getClass();
            this.source = source;
            this.value = value;
        }

        public final String getSource() {
            return this.source;
        }

        public final String getValue() {
            return this.value;
        }

        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof Identity)) return false;
            Identity that = (Identity) other;
            return ObjectChecks.areEqual(source, that.source) && ObjectChecks.areEqual(value, that.value);
        }

        public int hashCode() {
            return source.hashCode() * 31 + value.hashCode();
        }

        public String toString() {
            return "Identity(source=" + source + ", value=" + value + ")";
        }
    }

    /**
     * Each source is read once per call and nothing is cached, so every call repeats the MediaDrm
     * and settings access.
     */
    public final List getIdentities(Context context) {
        context.getClass();
        String serial = getSerialNumber();
        Identity serialIdentity = (serial != null) ? new Identity("sn", serial) : null;

        String widevineId = getWidevineId();
        Identity widevineIdentity = (widevineId != null) ? new Identity("wv", widevineId) : null;

        String androidId = getAndroidId(context);
        Identity androidIdIdentity = (androidId != null) ? new Identity("aid", androidId) : null;

        // A source that returned null produces no Identity, so the constructor is never handed a
        // null value, and that source is simply absent from the list.
        return ListUtils.listOfNotNull(new Identity[]{serialIdentity, widevineIdentity, androidIdIdentity});
    }

    // --- Identity Sources ---

    public final String getAndroidId(Context context) {
        Object result;
        try {
            Result.Companion companion = Result.Companion;
            result = Result.wrap(Settings.Secure.getString(context.getContentResolver(), "android_id"));
        } catch (Throwable e) {
            Result.Companion companion = Result.Companion;
            result = Result.wrap(ResultUtils.wrapFailure(e));
        }

        // Check failure, return null if failed
        String value = (String) (Result.isFailure(result) ? null : result);

        if (value == null) return null;
        // Trimming comes before validation, so " abcd " is accepted as "abcd", while input made
        // only of whitespace trims to empty and fails the length check.
        String trimmed = StringsKt.trim(value).toString();
        if (trimmed != null && isValidId(trimmed)) {
            return trimmed;
        }
        return null;
    }

    public final String getWidevineId() {
        Object result;
        try {
            Result.Companion companion = Result.Companion;
            // The MediaDrm is created inside the outer try, so a device that cannot build it
            // yields null instead of an exception.
            MediaDrm mediaDrm = new MediaDrm(WIDEVINE_UUID);
            try {
                byte[] deviceUniqueId = mediaDrm.getPropertyByteArray("deviceUniqueId");
                deviceUniqueId.getClass();
                // Convert to Hex String
                result = Result.wrap(ArrayUtils3.joinToString(deviceUniqueId, "", null, null, 0, null,
                        itemByte -> DeviceIdentifiers.toHex((Byte) itemByte), 30, null));
            } finally {
                // Releases the MediaDrm even when the property read throws.
                mediaDrm.close();
            }
        } catch (Throwable e) {
            Result.Companion companion = Result.Companion;
            result = Result.wrap(ResultUtils.wrapFailure(e));
        }

        String value = (String) (Result.isFailure(result) ? null : result);
        // This hex string is not trimmed. Each byte gives two digits, so two bytes 0x0A and 0xFF
        // become "0aff" and pass the length check, while a single byte gives only two characters
        // and fails it.
        return (value != null && isValidId(value)) ? value : null;
    }

    public static CharSequence toHex(byte b) {
        // A Byte argument formats as its unsigned value, so -1 becomes "ff"; %02x pads 5 to "05".
        return String.format("%02x", Arrays.copyOf(new Object[]{b}, 1));
    }

    public final String getSerialNumber() {
        // Tries the Build serial, then ro.serialno, then ro.boot.serialno, and returns the first
        // value that fetchValidated accepts, or null when none passes.
        return (String) SequenceOps.firstOrNull(SequenceOps.mapNotNull(Sequences.sequenceOf(new Action[]{
                DeviceIdentifiers::getBuildSerial, DeviceIdentifiers::getSerialProp,
                DeviceIdentifiers::getBootSerialProp}), source -> fetchValidated((Action) source)));
    }

    public static String getBuildSerial() {
        // This call can throw SecurityException when the app lacks the required permission;
        // fetchValidated turns that into null.
        return Build.getSerial();
    }

    public static String getSerialProp() {
        return INSTANCE.getSystemProperty("ro.serialno");
    }

    public static String getBootSerialProp() {
        return INSTANCE.getSystemProperty("ro.boot.serialno");
    }

    /**
     * Runs one source, turns any throwable into null, then trims and validates the value.
     */
    public static String fetchValidated(Action action) {
        action.getClass();
        Object result;
        try {
            Result.Companion companion = Result.Companion;
            result = Result.wrap(action.invoke());
        } catch (Throwable e) {
            Result.Companion companion = Result.Companion;
            result = Result.wrap(ResultUtils.wrapFailure(e));
        }

        String value = (String) (Result.isFailure(result) ? null : result);
        if (value == null) return null;

        String trimmed = StringsKt.trim(value).toString();
        if (trimmed != null && INSTANCE.isValidId(trimmed)) {
            return trimmed;
        }
        return null;
    }

    // --- Helpers ---

    public final boolean isValidId(String id) {
        id.getClass();
        // "abc" fails here; "0000" passes this check and the placeholder check, but fails the
        // all-zero scan below.
        if (id.length() < 4) return false;

        String lower = id.toLowerCase(Locale.ROOT);
        lower.getClass();
        // Because the value is lowercased first, "UNKNOWN" and "Serial" are rejected too.
        if (INVALID_IDS.contains(lower)) return false;

        // Check for all zeros
        for (int i = 0; i < id.length(); i++) {
            if (id.charAt(i) != '0') return true;
        }
        return false;
    }

    public final String getSystemProperty(String key) {
        try {
            // SystemProperties is reached through reflection because it is not public API. A
            // missing class or method, or a failed invoke, is rethrown unchecked, so callers such
            // as fetchValidated must catch Throwable.
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            Object result = get.invoke(null, key);
            // A result that is not a String becomes null.
            return result instanceof String ? (String) result : null;
        } catch (Throwable e) {
            // sneakyThrow always throws; the throw keyword here only tells the compiler that this
            // path never returns normally.
            throw sneakyThrow(e);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
