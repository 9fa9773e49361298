/*
 * Decides whether this device's features are unlocked by combining four things: a check of the
 * package's signing certificate, an unlock code verified against this device's machine codes,
 * server-issued receipts, and a trial timer. The license state is computed lazily from the
 * signature the first time it is needed. Unlock lookups are cached under a fingerprint of every
 * stored input, so they rerun only when a stored value or the UTC day changes. Most stored values
 * go both to device-protected preferences and to Settings.Global, and readers collect the
 * non-empty copies from both. Receipt fetches and daily state reports run on background threads,
 * each guarded by its own in-flight flag.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;
import kotlin.text.Charsets;
import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;

/** License gate: signature check, trial bookkeeping, unlock keys and server receipts.
    Every value is kept in the protected preferences and mirrored into system global settings. */
public final class LicenseManager2 {

    /**
     * Shared client. postToServers calls httpPost through this static field rather than through
     * its own instance.
     */
    public static final ServerClient serverClient = new ServerClient(null);

    /**
     * Default server list, tried in order. It is used only when the system property read in
     * getServerUrls is absent.
     */
    public static final List serverUrls = CollectionUtils2.listOf(new String[]{"https://license.example",
            "https://license-mirror.example"});

    /**
     * Returned by both getEndpointKeys methods. The posts made here go to the "key" and "report"
     * paths.
     */
    public static final Set endpointKeys = SetFactory.setOf(new String[]{"key", "report"});

    /**
     * Cached only when non-empty, so a failed or empty identity lookup is retried on the next
     * call.
     */
    public List machineCodes;
    /**
     * Volatile because fetchReceipt writes it on the receipt thread while buildStateBundle reads
     * it on the caller's thread. It is null until the first fetch and "pending" while one runs.
     */
    public volatile String receiptStatus;
    /**
     * The fingerprint that cachedUnlock was computed for. A null value forces getUnlock to
     * recompute.
     */
    public String lastUnlockKey;
    /**
     * In-memory trial. It is filled on the first getTrial and replaced by every storeTrial.
     */
    public TrialState trial;
    /**
     * May legitimately be null, meaning no unlock was found. lastUnlockKey tells a cached null
     * apart from one that was never computed.
     */
    public Unlock cachedUnlock;
    /**
     * Code and machine pair, set by each checkUnlock call and by activate. maybeFetchReceipt reads
     * it to know what to ask the server for, and reportState reads it for the "code" field.
     */
    public Pair boundPair;
    public final Context context;
    /**
     * Null when device-protected storage could not be opened. Every reader checks for null and
     * then relies on the Settings.Global copies alone.
     */
    public final SharedPreferences prefs;
    /**
     * Keeps receipt fetches to one at a time. It is set by compareAndSet in maybeFetchReceipt and
     * cleared in fetchReceipt's finally.
     */
    public final AtomicBoolean receiptInFlight;
    /**
     * Keeps reports to one at a time. It is set in reportState and cleared in sendReport's
     * finally, or directly when no machine code exists.
     */
    public final AtomicBoolean reportInFlight;
    /**
     * Asked to schedule a check when the server answers that a code is invalid.
     */
    public final UnlockRequester unlockRequester;
    /**
     * Defers verifySignature until the first getLicenseState call, then serves that result.
     */
    public final LazyValue licenseStateLazy;

    public LicenseManager2(Context context) {
        this.context = context;
        Object prepared;
        try {
            // Device-protected storage can be read before the user first unlocks the device, so
            // license state is available early in boot.
            prepared = Outcome.wrap(context.createDeviceProtectedStorageContext()
                    .getSharedPreferences("panes_license_v1", 0));
        } catch (Throwable e) {
            prepared = Outcome.wrap(ResultUtils.wrapFailure(e));
        }
        // A failure to open the preferences leaves prefs null instead of failing construction.
        this.prefs = (SharedPreferences) (Outcome.isFailure(prepared) ? null : prepared);
        receiptInFlight = new AtomicBoolean(false);
        reportInFlight = new AtomicBoolean(false);
        unlockRequester = new UnlockRequester(context, false, null, null, 14, null);
        licenseStateLazy = FlowFactory.createFlow(() -> computeLicenseState(this));
    }

    /**
     * An exception from verifySignature is logged and turned into a null Boolean, so
     * StateResolver.resolve receives true, false or null. Only a NOT_AUTHOR result is logged here
     * as an error.
     */
    public static LicenseState computeLicenseState(LicenseManager2 manager) {
        Object genuineness;
        try {
            genuineness = Outcome.wrap(manager.verifySignature());
        } catch (Throwable e) {
            genuineness = Outcome.wrap(ResultUtils.wrapFailure(e));
        }
        Throwable unreadable = Outcome.exceptionOrNull(genuineness);
        if (unreadable != null) {
            Logger.instance.warn("license", "Module signature unreadable", unreadable);
        }
        LicenseState resolved = StateResolver.resolve(
                (Boolean) (Outcome.isFailure(genuineness) ? null : genuineness));
        if (resolved == LicenseState.NOT_AUTHOR) {
            Logger.error$default(Logger.instance, "license", "Module is not the author's build", null, 4, null);
        }
        return resolved;
    }

    /**
     * Callback handed to SlotKeyBuilder.isWithinLimit. It records the given day as the first gate
     * day in both stores, replacing any earlier value.
     */
    public static UnitValue markGateFirst(LicenseManager2 manager, int pressDay) {
        manager.mirrorSetting("panes_gate_first_v1", String.valueOf(pressDay));
        return UnitValue.INSTANCE;
    }

    /**
     * Formats one byte as two lowercase hex digits. Formatter treats a negative Byte as unsigned
     * under %x, so -1 gives "ff" and 10 gives "0a".
     */
    public static CharSequence toHex(byte it) {
        return String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(it)}, 1));
    }

    public static final Set getEndpointKeys() {
        return endpointKeys;
    }

    /**
     * Runs on the receipt thread started by maybeFetchReceipt. The finally block publishes the
     * final status and releases the in-flight flag even when a step throws.
     */
    public static void fetchReceipt(LicenseManager2 manager, String code, String machine) {
        // Reported as the receipt status if the request itself fails.
        String status = "network";
        try {
            Object fetchResult;
            try {
                // A request failure is logged and leaves answer null, so every field below falls
                // back to an empty string.
                fetchResult = Outcome.wrap(manager.buildKeyRequest(code, machine));
            } catch (Throwable e) {
                fetchResult = Outcome.wrap(ResultUtils.wrapFailure(e));
            }
            Throwable noServer = Outcome.exceptionOrNull(fetchResult);
            if (noServer != null) {
                Logger.instance.warn("license", "Receipt not fetched", noServer);
            }
            JSONObject answer = (JSONObject) (Outcome.isFailure(fetchResult) ? null : fetchResult);
            // optString returns "" for a missing key, so these values are null only when there was
            // no answer at all.
            String reason = answer != null ? answer.optString("reason") : null;
            if (reason == null) {
                reason = "";
            }
            String receiptValue = answer != null ? answer.optString("receipt") : null;
            if (receiptValue == null) {
                receiptValue = "";
            }
            String receipt2 = "";
            String secondReceipt = answer != null ? answer.optString("receipt2") : null;
            if (secondReceipt != null) {
                receipt2 = secondReceipt;
            }
            // Receives whether there was an answer, the ok flag, whether either receipt is
            // non-empty, and the reason. Only "ok", "refused" and "invalid" act below; any other
            // status, "network" included, leaves stored values alone.
            status = StateResolver.resolveStatus(answer != null, answer != null && answer.optBoolean("ok"),
                    receiptValue.length() > 0 || receipt2.length() > 0, reason);
            if (answer != null) {
                Logger.instance.info("license", "Server answered ok=" + answer.optBoolean("ok") + " receipt="
                        + (receiptValue.length() > 0) + " receipt2=" + (receipt2.length() > 0) + " reason="
                        + (reason.length() != 0 ? reason : "-"));
            }

            switch (status) {
                case "ok":
                    // Empty receipts are not written. An ok answer carrying only receipt2
                    // therefore keeps the previously stored v1 receipt.
                    if (receipt2.length() <= 0) {
                        receipt2 = null;
                    }
                    if (receipt2 != null) {
                        manager.mirrorSetting("panes_rcpt_v2", receipt2);
                    }
                    if (receiptValue.length() <= 0) {
                        receiptValue = null;
                    }
                    if (receiptValue != null) {
                        manager.mirrorSetting("panes_rcpt_v1", receiptValue);
                    }
                    // Clearing the denial and the cached unlock makes the next getUnlock re-run
                    // checkUnlock against the new receipts.
                    manager.mirrorSetting("panes_denied_v1", null);
                    manager.clearUnlock();
                    break;

                case "refused":
                    // Removing both receipts and storing the reason makes the denied list
                    // non-empty. checkUnlock, maybeFetchReceipt and buildStateBundle all read that
                    // list.
                    manager.mirrorSetting("panes_rcpt_v1", null);
                    manager.mirrorSetting("panes_rcpt_v2", null);
                    manager.mirrorSetting("panes_denied_v1", reason);
                    manager.clearUnlock();
                    Logger.instance.info("license", "Server refused the unlock reason=".concat(reason));
                    break;

                case "invalid":
                    // The requester is asked for a check only when the reason is exactly
                    // "invalid". Stored receipts and the cached unlock are left unchanged.
                    if (Equality.same(reason, "invalid")) {
                        UnlockRequester.scheduleCheck$default(manager.unlockRequester, ReportSource.SERVER,
                                manager.getTodayEpochDay(), false, 4, null);
                    }
                    Logger.error$default(Logger.instance, "license", "Server did not vouch for the code reason="
                            + (reason.length() == 0 ? "-" : reason), null, 4, null);
                    break;

                default:
                    break;
            }
        } finally {
            manager.receiptStatus = status;
            manager.receiptInFlight.set(false);
        }
    }

    public static final List getServerUrls() {
        // The setting "panes.license.server" (this machine's stand-in) replaces the servers named above.
        String local = System.getProperty("panes.license.server");
        // A single-element list, so postToServers tries only that one server.
        return local != null ? CollectionUtils2.listOf(new String[]{local}) : serverUrls;
    }

    /**
     * Runs on the report thread. The report day is stored only when the post got an answer, so a
     * failed post is retried on the next reportState call that same day.
     */
    public static void sendReport(LicenseManager2 manager, JSONObject report, int today) {
        try {
            if (manager.postRequest("report", report) != null) {
                SharedPreferences store = manager.prefs;
                if (store != null) {
                    SharedPreferences.Editor editor = store.edit();
                    if (editor != null) {
                        SharedPreferences.Editor edited = editor.putInt("panes_report_day_v1", today);
                        if (edited != null) {
                            edited.apply();
                        }
                    }
                }
            }
        } finally {
            manager.reportInFlight.set(false);
        }
    }

    /**
     * Returns null for a NOT_AUTHOR build. Otherwise it tries each stored unlock code, first the
     * preferences copy and then the global copy, against each machine code. A pair wins when
     * verifyKey returns Valid and checkUnlock returns feature flags. Whether the state is other
     * than UNREADABLE is passed as checkUnlock's serverSays argument. Any exception is logged and
     * yields null.
     */
    public final Unlock findUnlock() {
        Object result;
        try {
            Unlock found = null;
            if (getLicenseState() != LicenseState.NOT_AUTHOR) {
                boolean genuine = getLicenseState() != LicenseState.UNREADABLE;
                int today = getTodayEpochDay();
                // The first code and machine pair that yields an unlock wins.
                search:
                for (String code : (List<String>) readUnlockCodes()) {
                    for (String machine : (List<String>) getMachineCodes()) {
                        LicenseVerifier.VerificationResult verdict = verifyKey(code, machine);
                        LicenseVerifier.VerificationResult.Valid valid;
                        if (verdict instanceof LicenseVerifier.VerificationResult.Valid) {
                            valid = (LicenseVerifier.VerificationResult.Valid) verdict;
                        } else {
                            valid = null;
                        }
                        LicenseVerifier.License key;
                        Number flags;
                        if (valid != null && (key = valid.getLicense()) != null
                                && (flags = checkUnlock(code, machine, key.getFeatures(), genuine, today)) != null) {
                            // When normalizeKey returns null, the raw code is kept in the Unlock.
                            String normalized = LicenseVerifier.INSTANCE.normalizeKey(code);
                            found = Unlock.companion.create(machine, normalized == null ? code : normalized, 264,
                                    flags.intValue(), getLatestReceiptDay());
                            // The labeled break leaves both loops at the first unlock found.
                            break search;
                        }
                    }
                }
            }
            result = Outcome.wrap(found);
        } catch (Throwable e) {
            result = Outcome.wrap(ResultUtils.wrapFailure(e));
        }
        Throwable errorBox = Outcome.exceptionOrNull(result);
        if (errorBox != null) {
            Logger.instance.warn("license", "Unlock state unreadable", errorBox);
        }
        return (Unlock) (!Outcome.isFailure(result) ? result : null);
    }

    /**
     * Writes the trial to three places: the preferences, Settings.Global under the same key, and
     * Settings.Secure under "sysui_tile_layout_rev". getTrial reads and merges all three. A failed
     * global or secure write is only logged.
     */
    public final void storeTrial(TrialState value) throws InvalidKeyException, NoSuchAlgorithmException {
        this.trial = value;
        // toSignedString is where the declared key and algorithm exceptions can come from.
        String packed = value.toSignedString();
        SharedPreferences store = this.prefs;
        if (store != null) {
            SharedPreferences.Editor editor = store.edit();
            if (editor != null) {
                SharedPreferences.Editor edited = editor.putString("panes_trial_v1", packed);
                if (edited != null) {
                    edited.apply();
                }
            }
        }
        mirrorGlobal("panes_trial_v1", packed);
        Object written;
        try {
            written = Outcome.wrap(Settings.Secure.putString(context.getContentResolver(), "sysui_tile_layout_rev",
                    packed));
        } catch (Throwable e) {
            written = Outcome.wrap(ResultUtils.wrapFailure(e));
        }
        Throwable failure = Outcome.exceptionOrNull(written);
        if (failure != null) {
            Logger.instance.warn("license", "Second mirror not written", failure);
        }
    }

    /**
     * Builds a key from every input findUnlock depends on: the unlock codes, the first machine
     * code, build 264, the latest receipt day, hashes of the v2 receipts and the denial reason,
     * the max day, and today. v1 receipts enter only through the latest receipt day. Because today
     * is part of the key, a new UTC day alone forces a recompute.
     */
    public final String getUnlockFingerprint() {
        List codes = readUnlockCodes();
        String machine = (String) CollectionOps.firstOrNull(getMachineCodes());
        Integer latestDay = getLatestReceiptDay();
        String receiptHash = hashPrefValues("panes_rcpt_v2");
        String deniedHash = hashPrefValues("panes_denied_v1");
        Integer maxDay = getMaxDay();
        String maxDayText;
        // A missing max day is keyed as "-".
        if (maxDay == null || (maxDayText = maxDay.toString()) == null) {
            maxDayText = "-";
        }
        return SlotKeyBuilder.buildKey(codes, machine, 264, latestDay,
                CollectionUtils2.listOf(new String[]{receiptHash, deniedHash, maxDayText,
                        String.valueOf(getTodayEpochDay())}));
    }

    /**
     * A null value removes the key from the preferences. The same value, null included, is then
     * passed to mirrorGlobal.
     */
    public final void mirrorSetting(String key, String value) {
        SharedPreferences store = this.prefs;
        if (store != null) {
            SharedPreferences.Editor editor = store.edit();
            if (editor != null) {
                if (value == null) {
                    editor.remove(key);
                } else {
                    editor.putString(key, value);
                }
                // apply writes asynchronously, so a read straight afterwards still sees the new
                // value through the in-memory preferences.
                editor.apply();
            }
        }
        mirrorGlobal(key, value);
    }

    /**
     * Nulling lastUnlockKey makes the next getUnlock recompute even when the fingerprint has not
     * changed.
     */
    public final void clearUnlock() {
        this.lastUnlockKey = null;
        this.cachedUnlock = null;
    }

    /**
     * v1 receipts give a day through parseVersion and v2 receipts through parseKeyId; receipts
     * that do not parse are skipped. The result is the maximum over both lists, or null when none
     * parse. For example, v1 days [5] and v2 days [7, 6] give 7.
     */
    public final Integer getLatestReceiptDay() {
        Collection days = new ArrayList<>();
        for (String receiptValue : (Iterable<String>) readPrefList("panes_rcpt_v1")) {
            Integer day = ReceiptVerifier.instance.parseVersion(receiptValue);
            if (day != null) {
                days.add(day);
            }
        }
        Collection days2 = new ArrayList<>();
        for (String receiptValue : (Iterable<String>) readPrefList("panes_rcpt_v2")) {
            Integer day = ReceiptVerifier.instance.parseKeyId(receiptValue);
            if (day != null) {
                days2.add(day);
            }
        }
        return (Integer) CollectionOps.maxOrNull(CollectionOps.plus(days, days2));
    }

    /**
     * Highest numeric value among the stored copies, of which there are at most two. Non-numeric
     * copies are ignored, and the result is null when none remain.
     */
    public final Integer getMaxDay() {
        Collection days = new ArrayList<>();
        for (String value : (Iterable<String>) readPrefList("panes_max_day_v1")) {
            Integer day = kotlin.text.StringsKt.toIntOrNull(value);
            if (day != null) {
                days.add(day);
            }
        }
        return (Integer) CollectionOps.maxOrNull(days);
    }

    /**
     * Accepts a receipt issued for an earlier build. It tries v2 receipts and then v1 receipts for
     * each build and returns at the first match. The given build itself is not tried here, because
     * checkUnlock checks it first.
     */
    public final boolean hasReceiptMatch(String machine, String fingerprint, int build, List decodedKeys, int today) {
        List v1Receipts = readPrefList("panes_rcpt_v1");
        List v2Receipts = readPrefList("panes_rcpt_v2");
        // Receipts issued for the eight builds before this one are accepted too.
        for (int olderBuild = build - 8; olderBuild < build; olderBuild++) {
            for (String receipt : (List<String>) v2Receipts) {
                if (ReceiptVerifier.instance.parseReceipt(receipt, machine, fingerprint, olderBuild, decodedKeys,
                        today) != null) {
                    return true;
                }
            }
            for (String receipt : (List<String>) v1Receipts) {
                if (ReceiptVerifier.instance.matchesReceipt(receipt, machine, olderBuild, decodedKeys, today)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true only when the trial is close to expiry, and false when the device is unlocked
     * or on any failure. An UNREADABLE build whose trial has not started keeps it unstarted.
     * Otherwise the current time is applied as the start and seen-at time.
     */
    public final boolean updateTrial() {
        Object result;
        try {
            if (isUnlocked()) {
                return false;
            }
            long now = System.currentTimeMillis();
            TrialState current = getTrial();
            TrialState next;
            if (getLicenseState() == LicenseState.UNREADABLE && !current.isStarted()) {
                next = current;
            } else {
                next = current.withStart(now).withSeenAt(now);
            }
            boolean ending = next.isNearExpiry(now);
            if (ending) {
                next = TrialState.copyWithDefaults(next, 0L, 0L, true, 3, null);
            }
            // Written on a state change or at most every ten minutes.
            if (next.isStarted() != current.isStarted() || ending
                    || next.getStartedAt() - current.getStartedAt() >= 600000L) {
                // storeTrial also replaces the in-memory trial, so later getTrial calls see the
                // new state.
                storeTrial(next);
                if (!current.isStarted()) {
                    Logger.instance.info("license", "Trial started");
                }
            }
            result = Outcome.wrap(ending);
        } catch (Throwable e) {
            result = Outcome.wrap(ResultUtils.wrapFailure(e));
        }
        Throwable failure = Outcome.exceptionOrNull(result);
        if (failure != null) {
            Logger.instance.warn("license", "Trial not recorded", failure);
        }
        // A failure counts as not ending.
        return (Boolean) (Outcome.isFailure(result) ? Boolean.FALSE : result);
    }

    public final boolean isResigned() {
        return getLicenseState() == LicenseState.NOT_AUTHOR;
    }

    /**
     * A failure reads as 0 ms remaining, which reportState reports as "trial_over".
     */
    public final long getTrialRemaining() {
        Object result;
        try {
            result = Outcome.wrap(getTrial().remainingMillis(System.currentTimeMillis()));
        } catch (Throwable e) {
            result = Outcome.wrap(ResultUtils.wrapFailure(e));
        }
        return ((Number) (Outcome.isFailure(result) ? (Object) 0L : result)).longValue();
    }

    /**
     * Sends at most one report per UTC day. It returns early when the stored report day is today,
     * when a report is already in flight, or when there is no machine code. When prefs is null the
     * day check cannot match, so only the in-flight flag limits reports.
     */
    public final void reportState() {
        try {
            final int today = getTodayEpochDay();
            SharedPreferences store = this.prefs;
            if (store != null && store.getInt("panes_report_day_v1", -1) == today) {
                return;
            }
            if (!reportInFlight.compareAndSet(false, true)) {
                return;
            }
            String machine = getMachineCode();
            if (machine == null) {
                // The flag must be released here, because no thread will start to release it.
                reportInFlight.set(false);
                return;
            }
            String state;
            // A GENUINE build is "unlocked" when it has an unlock, "trial" while time remains, and
            // otherwise "trial_over".
            switch (getLicenseState()) {
                case NOT_AUTHOR:
                    state = "resigned";
                    break;
                case UNREADABLE:
                    state = "signature_unreadable";
                    break;
                case GENUINE:
                    if (isUnlocked()) {
                        state = "unlocked";
                        break;
                    }
                    if (getTrialRemaining() > 0L) {
                        state = "trial";
                        break;
                    }
                    state = "trial_over";
                    break;
                default:
                    throw new kotlin.NoWhenBranchMatchedException();
            }
            JSONObject details = new JSONObject().put("machine", machine).put("state", state).put("build", 264)
                    .put("version", "3.5.9").put("manufacturer", Build.MANUFACTURER).put("model", Build.MODEL)
                    .put("android", Build.VERSION.RELEASE).put("sdk", Build.VERSION.SDK_INT)
                    .put("rom", Build.DISPLAY);
            Object installer;
            try {
                installer = Outcome.wrap(context.getPackageManager().getInstallSourceInfo("io.github.sampledev.panes")
                        .getInstallingPackageName());
            } catch (Throwable e) {
                installer = Outcome.wrap(ResultUtils.wrapFailure(e));
            }
            // A failed installer lookup puts null, and org.json's put removes a key given null, so
            // the report then has no installer field.
            final JSONObject report = details.put("installer", Outcome.isFailure(installer) ? null : installer);
            // The code is sent only for unlocked devices, taken from the pair last bound by
            // checkUnlock or activate.
            if (Equality.same(state, "unlocked")) {
                Pair pair = this.boundPair;
                if (pair != null) {
                    report.put("code", pair.getFirst());
                }
            }
            new Thread(() -> sendReport(this, report, today), "NeXtep-Report").start();
        } catch (Throwable thrown) {
            // Rethrows the JSONException that put may declare, without this method having to
            // declare it.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Joins the stored copies with "|", so identical copies "a" and "a" hash as "a|a". The hash
     * input is "-" when no copy exists.
     */
    public final String hashPrefValues(String key) {
        String joined = CollectionOps.joinToString$default(readPrefList(key), "|", null, null, 0, null, null, 62,
                null);
        return Unlock.companion.hash(joined.length() == 0 ? "-" : joined);
    }

    /**
     * Returns the unlock's feature flags narrowed by the receipts, or null when
     * SlotKeyBuilder.isWithinLimit rejects the unlock. It first looks for a v2 receipt for build
     * 264, then a v1 receipt for 264, then receipts for the eight earlier builds. Without any
     * match it looks for a feature mask from a lapsed receipt. The receipt result and the stored
     * denial feed the limit check.
     */
    public final Integer checkUnlock(String code, String machine, int unlockFlags, boolean serverSays, int today) {
        // Binding the pair before any check means boundPair holds the last pair tried even when
        // this call returns null.
        this.boundPair = BitmapPairFactory.pairOf(code, machine);
        String normalized = LicenseVerifier.INSTANCE.normalizeKey(code);
        String hashedCode = Unlock.companion.hash(normalized == null ? code : normalized);
        List decodedKeys = getDecodedKeys();
        Integer maxDay = getMaxDay();
        // Using the highest stored day keeps the reference day from moving backwards when the
        // clock is set back. Today 100 with a stored max of 105 gives a dayRef of 105.
        int dayRef = Math.max(today, maxDay != null ? maxDay.intValue() : 0);
        ReceiptVerifier.Receipt matchedReceipt = null;
        for (String receipt : (List<String>) readPrefList("panes_rcpt_v2")) {
            matchedReceipt = ReceiptVerifier.instance.parseReceipt(receipt, machine, hashedCode, 264, decodedKeys,
                    dayRef);
            if (matchedReceipt != null) {
                break;
            }
        }
        if (matchedReceipt != null) {
            // Raises the stored max day to the receipt's issue day when that day is newer.
            updateMaxDay(matchedReceipt.getIssuedDay());
        }
        boolean signedMatch;
        if (matchedReceipt == null) {
            signedMatch = false;
            for (String receipt : (List<String>) readPrefList("panes_rcpt_v1")) {
                if (ReceiptVerifier.instance.matchesReceipt(receipt, machine, 264, decodedKeys, dayRef)) {
                    signedMatch = true;
                    break;
                }
            }
            if (!signedMatch) {
                // Reached only when no receipt for the current build matched.
                signedMatch = hasReceiptMatch(machine, hashedCode, 264, decodedKeys, dayRef);
            }
        } else {
            signedMatch = true;
        }
        Integer signedFeatures;
        if (signedMatch) {
            signedFeatures = null;
        } else {
            // Searched only when no receipt matched. MathUtils.min(264, 256) passes 256.
            signedFeatures = ReceiptVerifier.instance.findFeatureMask(readPrefList("panes_rcpt_v1"),
                    readPrefList("panes_rcpt_v2"), machine, hashedCode, MathUtils.min(264, 256), decodedKeys, dayRef);
        }
        boolean denied = !readPrefList("panes_denied_v1").isEmpty();
        // An unlock counts as backed by either a matching receipt or a feature mask from a lapsed
        // one.
        boolean backed = signedMatch || signedFeatures != null;
        Collection gateDays = new ArrayList<>();
        for (String value : (Iterable<String>) readPrefList("panes_gate_first_v1")) {
            Integer day = kotlin.text.StringsKt.toIntOrNull(value);
            if (day != null) {
                gateDays.add(day);
            }
        }
        // The earliest stored gate day, null when none exists, goes to isWithinLimit. The callback
        // lets it record a first gate day through markGateFirst.
        boolean within = SlotKeyBuilder.isWithinLimit(denied, backed, serverSays,
                (Integer) CollectionOps.minOrNull(gateDays), dayRef, day -> markGateFirst(this, (Integer) day));
        if (!within) {
            // The gate days are read again, so the log shows any day the callback just recorded.
            Collection firstDays = new ArrayList<>();
            for (String value : (Iterable<String>) readPrefList("panes_gate_first_v1")) {
                Integer day = kotlin.text.StringsKt.toIntOrNull(value);
                if (day != null) {
                    firstDays.add(day);
                }
            }
            Number gateFirst = (Integer) CollectionOps.minOrNull(firstDays);
            String deniedReason = (String) CollectionOps.firstOrNull(readPrefList("panes_denied_v1"));
            Logger.instance.info("license",
                    "Unlock not backed denied=" + (deniedReason == null ? "-" : deniedReason) + " receipts="
                    + readPrefList("panes_rcpt_v1").size() + "/" + readPrefList("panes_rcpt_v2").size() + " grace="
                    + serverSays + " daysSinceFirst="
                    + String.valueOf(gateFirst != null ? (Object) Integer.valueOf(dayRef - gateFirst.intValue()) : "-"));
            // Returns null before the flags are computed, so findUnlock moves on to the next pair.
            return null;
        }
        if (signedFeatures != null) {
            Number latestDay = getLatestReceiptDay();
            Logger.instance.info("license", "Unlock kept by a lapsed receipt newestDay="
                    + String.valueOf(latestDay != null ? (Object) Integer.valueOf(dayRef - latestDay.intValue()) : "-")
                    + "d ago");
        }
        int featureMask;
        if (matchedReceipt != null) {
            featureMask = matchedReceipt.getFeatureMask();
        } else {
            if (signedFeatures == null) {
                // A v1 or earlier-build match carries no mask, so the unlock's own flags are
                // returned unchanged.
                return unlockFlags;
            }
            featureMask = signedFeatures;
        }
        // Flags 0b1011 with mask 0b0011 give 0b0011.
        return unlockFlags & featureMask;
    }

    /**
     * Writing Settings.Global needs WRITE_SECURE_SETTINGS. A SecurityException or any other
     * failure is logged and swallowed, so callers go on with the preferences copy alone.
     */
    public final void mirrorGlobal(String key, String value) {
        Object written;
        try {
            written = Outcome.wrap(Settings.Global.putString(context.getContentResolver(), key, value));
        } catch (Throwable e) {
            written = Outcome.wrap(ResultUtils.wrapFailure(e));
        }
        Throwable failure = Outcome.exceptionOrNull(written);
        if (failure != null) {
            Logger.instance.warn("license", "Mirror not written key=" + key, failure);
        }
    }

    /**
     * Returns the preferences copy first and then the global copy. Nulls and empty strings are
     * dropped, so the list holds zero to two entries, and two equal copies are both kept.
     */
    public final List readPrefList(String key) {
        SharedPreferences store = this.prefs;
        Iterable values = ListUtils.listOfNotNull(new String[]{store != null ? store.getString(key, null) : null,
                readGlobalSetting(key)});
        ArrayList list = new ArrayList<>();
        for (Object value : values) {
            if (((String) value).length() > 0) {
                list.add(value);
            }
        }
        return list;
    }

    /**
     * A NOT_AUTHOR build never has an active trial. An UNREADABLE build also needs the trial to
     * have started, while a GENUINE one only needs time remaining. A failure reads as inactive.
     */
    public final boolean isTrialActive() {
        Object result;
        try {
            boolean active = false;
            switch (getLicenseState()) {
                case NOT_AUTHOR:
                    break;
                case UNREADABLE:
                    if (getTrial().isStarted() && getTrial().hasRemaining(System.currentTimeMillis())) {
                        active = true;
                    }
                    break;
                case GENUINE:
                    active = getTrial().hasRemaining(System.currentTimeMillis());
                    break;
                default:
                    throw new kotlin.NoWhenBranchMatchedException();
            }
            result = Outcome.wrap(active);
        } catch (Throwable e) {
            result = Outcome.wrap(ResultUtils.wrapFailure(e));
        }
        Throwable failure = Outcome.exceptionOrNull(result);
        if (failure != null) {
            Logger.instance.warn("license", "Trial unreadable", failure);
        }
        return (Boolean) (Outcome.isFailure(result) ? Boolean.FALSE : result);
    }

    /**
     * Verifies against the current UTC epoch day, computed here rather than taken from the caller.
     */
    public final LicenseVerifier.VerificationResult verifyKey(String key, String machineCode) {
        return LicenseVerifier2.INSTANCE.verifyAttestation(key, machineCode, (int) LocalDate.now(ZoneOffset.UTC).toEpochDay());
    }

    public final LicenseState getLicenseState() {
        return (LicenseState) licenseStateLazy.getValue();
    }

    /**
     * Only ever raises the stored value. With nothing stored it compares against 0, so any
     * positive day is written.
     */
    public final void updateMaxDay(int day) {
        Integer maxDay = getMaxDay();
        if (day > (maxDay != null ? maxDay.intValue() : 0)) {
            mirrorSetting("panes_max_day_v1", String.valueOf(day));
        }
    }

    /**
     * The trial extra is the remaining milliseconds when the trial has started, otherwise -1; a
     * failed read counts as started. BACKED means at least one receipt parses and no denial is
     * stored. The bundle is built before maybeFetchReceipt runs, so a fetch started here shows up
     * only in later bundles.
     */
    public final Bundle buildStateBundle() {
        Bundle bundle = new Bundle();
        String machine = getMachineCode();
        if (machine != null) {
            bundle.putString("io.github.sampledev.panes.extra.LICENSE_MACHINE", machine);
        }
        bundle.putBoolean("io.github.sampledev.panes.extra.LICENSE_UNLOCKED", isUnlocked());
        Object started;
        try {
            started = Outcome.wrap(getTrial().isStarted());
        } catch (Throwable e) {
            started = Outcome.wrap(ResultUtils.wrapFailure(e));
        }
        bundle.putLong("io.github.sampledev.panes.extra.LICENSE_TRIAL",
                ((Boolean) (Outcome.isFailure(started) ? Boolean.TRUE : started)).booleanValue()
                        ? getTrialRemaining() : -1L);
        bundle.putBoolean("io.github.sampledev.panes.extra.LICENSE_BACKED",
                getLatestReceiptDay() != null && readPrefList("panes_denied_v1").isEmpty());
        String status = this.receiptStatus;
        if (status != null) {
            bundle.putString("io.github.sampledev.panes.extra.LICENSE_RECEIPT", status);
        }
        maybeFetchReceipt();
        return bundle;
    }

    /**
     * The first machine code, which may differ from the last one that getMachineCodes persists.
     */
    public final String getMachineCode() {
        return (String) CollectionOps.firstOrNull(getMachineCodes());
    }

    /**
     * Unlike readPrefList, empty strings are kept here. Two equal copies make findUnlock verify
     * the same code twice.
     */
    public final List readUnlockCodes() {
        SharedPreferences store = this.prefs;
        return ListUtils.listOfNotNull(new String[]{store != null ? store.getString("panes_unlock_v1", null) : null,
                readGlobalSetting("panes_unlock_v1")});
    }

    /**
     * Derives one fingerprint per readable device identity. The last fingerprint is persisted as
     * "machine" whenever it differs from the stored one. A failure or empty result is logged and
     * returned as an empty list, without being cached.
     */
    public final List getMachineCodes() {
        List codes = this.machineCodes;
        if (codes == null) {
            Object result;
            try {
                List identities = DeviceIdentifiers.INSTANCE.getIdentities(context);
                List built = new ArrayList<>(CollectionSizes.collectionSizeOrDefault(identities, 10));
                for (DeviceIdentifiers.Identity identity : (List<DeviceIdentifiers.Identity>) identities) {
                    built.add(LicenseVerifier.INSTANCE.machineFingerprint(identity.getSource(), identity.getValue()));
                }
                SharedPreferences store = this.prefs;
                String stored = null;
                if (store != null) {
                    stored = store.getString("machine", null);
                }
                // Falls back to the last stored code when no identity is readable.
                if (built.isEmpty()) {
                    built = CollectionUtils2.singletonOrEmpty(stored);
                } else if (!Equality.same(CollectionOps.last(built), stored)) {
                    SharedPreferences target = this.prefs;
                    if (target != null) {
                        SharedPreferences.Editor editor = target.edit();
                        if (editor != null) {
                            SharedPreferences.Editor edited = editor.putString("machine",
                                    (String) CollectionOps.last(built));
                            if (edited != null) {
                                edited.apply();
                            }
                        }
                    }
                    // A non-empty built list means identities was non-empty, so last cannot fail
                    // here.
                    Logger.instance.info("license", "Machine code from source="
                            + ((DeviceIdentifiers.Identity) CollectionOps.last(identities)).getSource());
                }
                result = Outcome.wrap(built);
            } catch (Throwable e) {
                result = Outcome.wrap(ResultUtils.wrapFailure(e));
            }
            Throwable failure = Outcome.exceptionOrNull(result);
            if (failure != null) {
                Logger.instance.warn("license", "Machine code unavailable", failure);
            }
            List empty = CollectionUtils2.emptyList();
            codes = (List) (Outcome.isFailure(result) ? empty : result);
            if (!codes.isEmpty()) {
                this.machineCodes = codes;
            }
        }
        return codes;
    }

    public final boolean isFeatureUnlocked(DisplayFeature feature) {
        Unlock unlock = getUnlock();
        // True when the unlock covers the feature, or whenever a trial is active, whatever the
        // feature.
        return unlock != null && unlock.unlocksFeature(feature) || isTrialActive();
    }

    /**
     * Decodes each root certificate from Base64. Invalid Base64 throws IllegalArgumentException,
     * which propagates to the caller; findUnlock catches it.
     */
    public final List getDecodedKeys() {
        Iterable encoded = LicenseVerifier2.INSTANCE.getRootCertificates();
        Base64.Decoder decoder = Base64.getDecoder();
        ArrayList list = new ArrayList<>(CollectionSizes.collectionSizeOrDefault(encoded, 10));
        for (String key : (Iterable<String>) encoded) {
            list.add(decoder.decode(key));
        }
        return list;
    }

    public final JSONObject buildKeyRequest(String code, String machine) throws JSONException {
        JSONObject request = new JSONObject().put("machine", machine).put("code", code).put("build", 264);
        // Posts to the "key" path and returns the answer, or null when neither the servers nor the
        // provider replied.
        return postRequest("key", request);
    }

    /**
     * Starts a receipt fetch for the bound pair, calling getUnlock first to bind one if needed. No
     * fetch starts when no pair can be bound. The compareAndSet lets only one fetch thread run at
     * a time.
     */
    public final void maybeFetchReceipt() {
        if (this.boundPair == null) {
            getUnlock();
        }
        Pair pair = this.boundPair;
        if (pair != null) {
            String code = (String) pair.getFirst();
            String machine = (String) pair.getSecond();
            Integer latestDay = getLatestReceiptDay();
            if (latestDay != null) {
                int today = getTodayEpochDay();
                Integer maxDay = getMaxDay();
                // A receipt from today is fresh enough unless the server denied the code.
                if (Math.max(today, maxDay != null ? maxDay.intValue() : 0) - latestDay.intValue() < 1
                        && readPrefList("panes_denied_v1").isEmpty()) {
                    return;
                }
            }
            if (receiptInFlight.compareAndSet(false, true)) {
                receiptStatus = "pending";
                new Thread(() -> fetchReceipt(this, code, machine), "NeXtep-Receipt").start();
            }
        }
    }

    public final boolean verifySignature() throws PackageManager.NameNotFoundException, IOException,
            NoSuchAlgorithmException {
        // 134217728 is GET_SIGNING_CERTIFICATES.
        PackageInfo packageInfo = context.getPackageManager()
                .getPackageInfo("io.github.sampledev.panes", PackageManager.PackageInfoFlags.of(134217728L));
        // digest() resets the MessageDigest after each call, so one instance serves every signer.
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        SigningInfo signingInfo = packageInfo.signingInfo;
        Signature[] signers;
        if (signingInfo != null) {
            signers = signingInfo.getApkContentsSigners();
        } else {
            signers = null;
        }
        if (signers == null) {
            signers = new Signature[0];
        }
        int length = signers.length;
        // Returns true at the first signer whose hex digest equals the constant. A package with no
        // signing info or no signers returns false.
        for (int i = 0; i < length; i++) {
            byte[] digested = digest.digest(signers[i].toByteArray());
            if (Equality.same(ArrayIterables.joinToString(digested, "", null, null, 0, null,
                    value -> toHex((Byte) value), 30, null),
                    "b3756a47ea91f6df2b5ab736d266f4595d1aff23dac21073a96d71925e703339")) {
                return true;
            }
        }
        return false;
    }

    /**
     * An UNREADABLE build or a missing machine code gets WrongDevice without verifying anything. A
     * Valid key is stored in normalized form in both stores, the cache is cleared, the pair is
     * bound and a receipt fetch may start. Other verdicts change nothing and are only logged.
     */
    public final LicenseVerifier.VerificationResult activate(String input) {
        if (getLicenseState() == LicenseState.UNREADABLE) {
            return LicenseVerifier.VerificationResult.WrongDevice.INSTANCE;
        }
        String machine = getMachineCode();
        if (machine == null) {
            return LicenseVerifier.VerificationResult.WrongDevice.INSTANCE;
        }
        LicenseVerifier.VerificationResult result = verifyKey(input, machine);
        if (result instanceof LicenseVerifier.VerificationResult.Valid) {
            String canonical = LicenseVerifier.INSTANCE.normalizeKey(input);
            if (canonical == null) {
                // A Valid key whose normalized form is null is returned without being stored or
                // logged.
                return result;
            }
            SharedPreferences store = this.prefs;
            if (store != null) {
                SharedPreferences.Editor editor = store.edit();
                if (editor != null) {
                    SharedPreferences.Editor edited = editor.putString("panes_unlock_v1", canonical);
                    if (edited != null) {
                        edited.apply();
                    }
                }
            }
            mirrorGlobal("panes_unlock_v1", canonical);
            clearUnlock();
            this.boundPair = BitmapPairFactory.pairOf(canonical, machine);
            maybeFetchReceipt();
        }
        Logger.instance.info("license", "Activation verdict=" + StateResolver.describe(result));
        return result;
    }

    public final String readSecureSetting(String key) {
        Object result;
        try {
            result = Outcome.wrap(Settings.Secure.getString(context.getContentResolver(), key));
        } catch (Throwable e) {
            result = Outcome.wrap(ResultUtils.wrapFailure(e));
        }
        // A failed read gives null, the same as a missing setting.
        return (String) (Outcome.isFailure(result) ? null : result);
    }

    /**
     * Reuses cachedUnlock while the fingerprint is unchanged; otherwise it re-runs findUnlock and
     * records the new fingerprint.
     */
    public final Unlock getUnlock() {
        String fingerprint = getUnlockFingerprint();
        String last = this.lastUnlockKey;
        if (last != null && Equality.same(last, fingerprint)) {
            return this.cachedUnlock;
        }
        this.lastUnlockKey = fingerprint;
        return this.cachedUnlock = findUnlock();
    }

    public final TrialState getTrial() throws InvalidKeyException, NoSuchAlgorithmException {
        TrialState current = this.trial;
        if (current == null) {
            TrialState loaded;
            // A NOT_AUTHOR build ignores every stored copy.
            if (getLicenseState() == LicenseState.NOT_AUTHOR) {
                loaded = TrialState.COMPANION.forResigned();
            } else {
                // The three stored copies are merged into one.
                Iterable copies = CollectionUtils2.listOf(new String[]{readTrialValue(), readGlobalSetting("panes_trial_v1"),
                        readSecureSetting("sysui_tile_layout_rev")});
                ArrayList parsed = new ArrayList<>(CollectionSizes.collectionSizeOrDefault(copies, 10));
                for (String copy : (Iterable<String>) copies) {
                    parsed.add(TrialState.COMPANION.verify(copy));
                }
                // Folds left to right: the preferences copy is merged with the global copy, then
                // with the secure copy. The list always has three entries, so the empty-collection
                // branch is not reached.
                Iterator iterator = parsed.iterator();
                if (!iterator.hasNext()) {
                    throw new UnsupportedOperationException("Empty collection can't be reduced.");
                }
                Object merged = iterator.next();
                while (iterator.hasNext()) {
                    TrialState older = (TrialState) iterator.next();
                    merged = ((TrialState) merged).merge(older);
                }
                loaded = (TrialState) merged;
            }
            this.trial = loaded;
            return loaded;
        }
        return current;
    }

    public final String readTrialValue() {
        Object raw;
        try {
            SharedPreferences store = this.prefs;
            raw = Outcome.wrap(store != null ? store.getString("panes_trial_v1", null) : null);
        } catch (Throwable e) {
            raw = Outcome.wrap(ResultUtils.wrapFailure(e));
        }
        // A failed read returns the literal "tampered" instead of null, and that string goes to
        // TrialState.verify like any stored value.
        return (String) (Outcome.isFailure(raw) ? "tampered" : raw);
    }

    public final String readGlobalSetting(String key) {
        Object result;
        try {
            result = Outcome.wrap(Settings.Global.getString(context.getContentResolver(), key));
        } catch (Throwable e) {
            result = Outcome.wrap(ResultUtils.wrapFailure(e));
        }
        return (String) (Outcome.isFailure(result) ? null : result);
    }

    public final int getTodayEpochDay() {
        // UTC keeps the day boundary the same whatever the device's time zone.
        return (int) LocalDate.now(ZoneOffset.UTC).toEpochDay();
    }

    public final JSONObject postRequest(String path, JSONObject body) {
        JSONObject answer = serverClient.postToServers(path, body);
        if (answer == null) {
            // Falls back to the companion app's provider, which posts the request instead.
            Object result;
            try {
                // Calls the provider's "license_post" method with the path as its argument and the
                // JSON body under "body". A non-null "answer" in the reply is parsed as JSON.
                ContentResolver resolver = context.getContentResolver();
                Uri uri = Uri.parse("content://io.github.sampledev.panes.workspace.config");
                Bundle extras = new Bundle();
                extras.putString("body", body.toString());
                BaseBundle reply = resolver.call(uri, "license_post", path, extras);
                String text;
                JSONObject parsed;
                if (reply != null && (text = reply.getString("answer")) != null) {
                    parsed = new JSONObject(text);
                } else {
                    parsed = null;
                }
                result = Outcome.wrap(parsed);
            } catch (Throwable e) {
                result = Outcome.wrap(ResultUtils.wrapFailure(e));
            }
            Throwable failure = Outcome.exceptionOrNull(result);
            if (failure != null) {
                Logger.instance.warn("license", "App did not send path=" + path + " in SystemUI's place", failure);
            }
            JSONObject relayed = (JSONObject) (Outcome.isFailure(result) ? null : result);
            if (relayed != null) {
                Logger.instance.info("license", "Server answered the app in SystemUI's place path=" + path);
                answer = relayed;
            }
        }
        // Null only when the servers and the provider both failed to answer.
        return answer;
    }

    public final boolean isUnlocked() {
        Unlock unlock = getUnlock();
        return unlock != null && unlock.isUnlocked();
    }

    /**
     * The unchecked cast to T is erased, so any Throwable, checked or not, is rethrown unchanged.
     * The return type lets callers write throw sneakyThrow(...).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Holds no state; the marker constructor ignores its argument.
     */
    public static final class ServerClient {
        public ServerClient() {
        }

        public ServerClient(Token marker) {
            this();
        }

        /** Tries each server in turn and returns the first answer. */
        public final JSONObject postToServers(String path, JSONObject body) {
            // Each failure is recorded as host, exception type and the first 80 characters of its
            // message. The list is logged only when every server fails. A server string that is
            // not a valid URI makes new URI throw, and that escapes the loop through sneakyThrow.
            try {
                Collection tried = new ArrayList<>();
                JSONObject answer = null;
                for (String server : (List<String>) LicenseManager2.getServerUrls()) {
                    Object result;
                    try {
                        result = Outcome.wrap(LicenseManager2.serverClient.httpPost(server, path, body));
                    } catch (Throwable e) {
                        result = Outcome.wrap(ResultUtils.wrapFailure(e));
                    }
                    Throwable errorBox = Outcome.exceptionOrNull(result);
                    if (errorBox != null) {
                        String host = new URI(server).getHost();
                        String simpleName = errorBox.getClass().getSimpleName();
                        String message = errorBox.getMessage();
                        tried.add(host + " " + simpleName + ": "
                                + (message != null ? StringSlices.take(message, 80) : null));
                    }
                    answer = (JSONObject) (Outcome.isFailure(result) ? null : result);
                    if (answer != null) {
                        break;
                    }
                }
                if (answer == null) {
                    Logger.error$default(Logger.instance, "license",
                            "Server unreachable path=" + path + " tried=" + tried, null, 4, null);
                }
                return answer;
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }

        public final JSONObject httpPost(String urlText, String path, JSONObject body)
                throws IOException, JSONException {
            HttpURLConnection connection = (HttpURLConnection) new URL(urlText + "/api/" + path).openConnection();
            try {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setConnectTimeout(8000);
                connection.setReadTimeout(8000);
                connection.setRequestProperty("Content-Type", "application/json");
                OutputStream output = connection.getOutputStream();
                Charset charset = Charsets.UTF_8;
                Throwable failure = null;
                try {
                    output.write(body.toString().getBytes(charset));
                } catch (Throwable e) {
                    failure = e;
                    throw e;
                } finally {
                    // Closes the stream whether or not the write failed, before the response code
                    // is read.
                    CloseableKt.closeFinally(output, failure);
                }
                int code = connection.getResponseCode();
                if (code != 200) {
                    throw new IOException("HTTP " + code);
                }
                InputStream stream = connection.getInputStream();
                // A body that is not valid JSON throws JSONException, which also counts as a
                // failed server.
                return new JSONObject(TextStreamsKt.readText(new BufferedReader(new InputStreamReader(stream, charset),
                        8192)));
            } finally {
                // Disconnects even when the request or parsing throws.
                connection.disconnect();
            }
        }

        public final Set getEndpointKeys() {
            return LicenseManager2.getEndpointKeys();
        }
    }
}
