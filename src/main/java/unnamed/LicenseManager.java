/*
 * Decides whether feature unlocks apply by combining an APK signing-certificate check, signed
 * unlock keys matched against device fingerprints, stored receipts and a trial record. Most state
 * has two copies, one in a device-protected SharedPreferences file and one in Settings.Global, and
 * writeMirror writes to both. hasFeature is the entry point: resolveCacheMask hashes all inputs
 * into a key and reruns findLicenseMask and computeMask only when that key changes, and
 * isAuthorized's trial check is the fallback when no license bit matches. Most platform calls are
 * wrapped in Outcome, so a failure becomes null, an empty list or false instead of an exception.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.provider.Settings;

import java.io.IOException;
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
import java.util.Objects;
import kotlin.text.Charsets;

public final class LicenseManager {

  /**
   * Source of the content resolver for the Settings reads and writes, and of the package manager.
   */
  public final Context appContext;
  /**
   * Returns a List handed to the receipt and key verifiers; by default it is decodeSignatures.
   */
  public final Action flagsProvider;
  /**
   * Invoked only by isAuthorized, and only in the branches that need the time, to get epoch
   * milliseconds for the trial check.
   */
  public final Action clockMillis;
  /**
   * Null when the device-protected storage could not be opened; every reader and writer checks for
   * this and falls back to the global copy only.
   */
  public final SharedPreferences prefs;
  /**
   * Holds the signature verdict built by checkLicense; read through getLicenseState.
   */
  public final LazyValue licenseState;
  /**
   * Last key from buildCacheKey; null until the first resolveCacheMask call, and a fresh key is
   * never null, so the first call always computes.
   */
  public String cachedKey;
  /**
   * Mask computed for cachedKey; may be null, and a null is returned from the cache like any other
   * value.
   */
  public Integer cachedMask;
  /**
   * Holds only a non-empty list, so an empty lookup is retried on the next call.
   */
  public List cachedMachineCodes;

  /**
   * Bit 2 of defaults selects decodeSignatures over flags and bit 4 selects ClockMillisSupplier
   * over clock; for example, defaults 6 replaces both and ignores the passed values, and marker is
   * unused.
   */
  public LicenseManager(Context context, Action flags, Action clock, int defaults, Token marker) {
    this(context, (defaults & 2) != 0 ? LicenseManager::decodeSignatures : flags,
            (defaults & 4) != 0 ? ClockMillisSupplier.INSTANCE : clock);
  }

  public LicenseManager(Context context, Action flags, Action clock) {
    // Each getClass call throws NullPointerException for a null argument before any field is set.
    context.getClass();
    flags.getClass();
    clock.getClass();
    
    appContext = context;
    flagsProvider = flags;
    clockMillis = clock;
    
    Object sharedPrefs;
    
    try {
        Outcome.Companion companion = Outcome.Companion;
        
        // A failure here or in getSharedPreferences leaves prefs null instead of failing
        // construction.
        Context deviceProtectedContext = context.createDeviceProtectedStorageContext();
        SharedPreferences preferences = deviceProtectedContext.getSharedPreferences("panes_license_v1", 0);
        
        sharedPrefs = Outcome.wrap(preferences);
        
    } catch (Throwable t) {
        Outcome.Companion companion2 = Outcome.Companion;
        sharedPrefs = Outcome.wrap(ResultUtils.wrapFailure(t));
    }
    
    SharedPreferences finalPrefs = null;
    if (!Outcome.isFailure(sharedPrefs)) {
        finalPrefs = (SharedPreferences) sharedPrefs;
    }
    
    prefs = finalPrefs;
    
    // The lambda captures this, so checkLicense reads appContext from the finished instance.
    this.licenseState = FlowFactory.createFlow(() -> {
        return checkLicense(this);
    });
    
  }
  /**
   * Formats one byte as two lowercase hex digits; a negative byte is taken unsigned, so -1 gives
   * ff.
   */
  public static CharSequence toHexDigit(byte value) {
    return String.format("%02x", Arrays.copyOf(new Object[]{value}, 1));
  }

  /**
   * Any exception from verifySignature is logged and turned into a null verdict, so
   * StateResolver.resolve receives true, false or null.
   */
  public static LicenseState checkLicense(LicenseManager managerInstance) {
    Object result;
    try {
        Outcome.Companion companion = Outcome.Companion;
        result = Outcome.wrap(managerInstance.verifySignature());
    } catch (Throwable t) {
        Outcome.Companion companion2 = Outcome.Companion;
        result = Outcome.wrap(ResultUtils.wrapFailure(t));
    }
    
    Throwable e = Outcome.exceptionOrNull(result);
    if (e != null) {
        Logger log = Logger.instance;
        log.warn("license", "Module signature unreadable", e);
        UnitValue unit = UnitValue.INSTANCE;
    }
    
    Boolean signatureResult = null;
    if (!Outcome.isFailure(result)) {
        signatureResult = (Boolean) result;
    }
    
    // Null here means the signature could not be read, not that it failed to match.
    return StateResolver.resolve(signatureResult);
  }
  /**
   * Callback for SlotKeyBuilder.isWithinLimit; stores the day as a decimal string in both storage
   * copies.
   */
  public static UnitValue recordFirstGate(LicenseManager manager, int day) {
    String value = String.valueOf(day);
    manager.writeMirror("panes_gate_first_v1", value);
    return UnitValue.INSTANCE;
  }
  /**
   * Base64-decodes each root certificate string into its raw bytes, keeping order; a malformed
   * string makes the decoder throw IllegalArgumentException.
   */
  public static List decodeSignatures() {
    Iterable iterable = LicenseVerifier2.INSTANCE.getRootCertificates();
    Collection container = new ArrayList(CollectionSizes.collectionSizeOrDefault(iterable, 10));
    
    Iterator iterator = iterable.iterator();
    while (iterator.hasNext()) {
        Object element = iterator.next();
        String hash = (String) element;
        byte[] decodedBytes = Base64.getDecoder().decode(hash);
        container.add(decodedBytes);
    }
    return (List) container;
  }
  /**
   * Same two-digit lowercase hex formatting as toHexDigit; used by buildCacheKey.
   */
  public static CharSequence toHexPair(byte value) {
    return String.format("%02x", Arrays.copyOf(new Object[]{value}, 1));
  }
  /**
   * Returns one fingerprint per device identity, or the stored machine code when there are none,
   * or an empty list on failure.
   */
  public final List loadMachineCodes() {
    List cached = cachedMachineCodes;
    if (cached != null) {
        // A cached empty list is treated as a miss; in practice the field never holds one.
        List normalized = cached.isEmpty() ? null : cached;
        if (normalized != null) {
            return cached;
        }
    }

    Object result;
    try {
        Outcome.Companion companion = Outcome.Companion;
        Iterable identities = DeviceIdentifiers.INSTANCE.getIdentities(appContext);
        Collection collector = new ArrayList(CollectionSizes.collectionSizeOrDefault(identities, 10));

        for (Object obj : identities) {
            DeviceIdentifiers.Identity identity = (DeviceIdentifiers.Identity) obj;
            String formatted = LicenseVerifier.INSTANCE.machineFingerprint(identity.getSource(), identity.getValue());
            collector.add(formatted);
        }

        // Falls back to the stored machine code when no device identity is available
        List finalList;
        if (collector.isEmpty()) {
            String fallbackString = null;
            SharedPreferences prefsInstance = prefs;
            if (prefsInstance != null) {
                fallbackString = prefsInstance.getString("machine", null);
            }
            // Gives an empty list when prefs is null or the key is absent, so the result can still
            // be empty.
            finalList = CollectionUtils2.singletonOrEmpty(fallbackString);
        } else {
            finalList = (List) collector;
        }
        result = Outcome.wrap(finalList);

    } catch (Throwable t) {
        Outcome.Companion companionError = Outcome.Companion;
        result = Outcome.wrap(ResultUtils.wrapFailure(t));
    }

    Throwable error = Outcome.exceptionOrNull(result);
    if (error != null) {
        Logger.instance.warn("license", "Machine code unavailable", error);
    }

    // A failure yields an empty list, never null, so callers can call isEmpty directly.
    List emptyList = CollectionUtils2.emptyList();
    List unwrappedResult = Outcome.isFailure(result) ? emptyList : (List) result;

    if (!unwrappedResult.isEmpty()) {
        cachedMachineCodes = unwrappedResult;
    }

    return unwrappedResult;
  }
  /**
   * Throws if the package or digest algorithm is missing; checkLicense catches this and maps it to
   * a null verdict.
   */
  public final boolean verifySignature() throws PackageManager.NameNotFoundException, IOException, NoSuchAlgorithmException {
    PackageManager.PackageInfoFlags flagsObj = PackageManager.PackageInfoFlags.of(134217728L);
    PackageManager pm = appContext.getPackageManager();
    PackageInfo packageInfo = pm.getPackageInfo("io.github.sampledev.panes", flagsObj);
    packageInfo.getClass();
    MessageDigest digest = MessageDigest.getInstance("SHA-256");
    SigningInfo info = packageInfo.signingInfo;
    Signature[] signatures = null;
    if (info != null) {
        signatures = info.getApkContentsSigners();
    }

    // A missing SigningInfo or signer array becomes an empty array, so the loop runs zero times
    // and the method returns false.
    Signature[] sigArray = (signatures != null) ? signatures : new Signature[0];

    // Genuine when any APK signer's SHA-256 matches the expected certificate digest
    int i = 0;
    int len = sigArray.length;
    while (i < len) {
        byte[] signBytes = sigArray[i].toByteArray();
        // digest() resets the MessageDigest, so one instance is reused safely for each signer.
        byte[] hashedBytes = digest.digest(signBytes);
        hashedBytes.getClass(); 
        
        String hexString = ArrayUtils3.joinToString(hashedBytes, "", null, null, 0, null,
                given0 -> toHexDigit((Byte) given0), 30, null);
        
        String expectedHash = "b3756a47ea91f6df2b5ab736d266f4595d1aff23dac21073a96d71925e703339";
        
        if (Objects.equals((Object) hexString, (Object) expectedHash)) {
            return true;
        }
        i++;
    }

    return false;
  }

  /**
   * Returns null both when the setting is absent and when the read throws, so callers cannot tell
   * the two apart.
   */
  public final String readSecureSetting(String key) {
    Object result;
    try {
        Outcome.Companion companion = Outcome.Companion;
        ContentResolver resolver = appContext.getContentResolver();
        String settingValue = Settings.Secure.getString(resolver, key);
        result = Outcome.wrap(settingValue);
    } catch (Throwable t) {
        Outcome.Companion companion2 = Outcome.Companion;
        result = Outcome.wrap(ResultUtils.wrapFailure(t));
    }
    
    return (String) (Outcome.isFailure(result) ? null : result);
  }
  /**
   * Exceptions from TrialState.verify or merge propagate to isAuthorized, which turns them into
   * false.
   */
  public final TrialState buildProof() throws InvalidKeyException, NoSuchAlgorithmException {
    Object result;
    try {
        Outcome.Companion companion = Outcome.Companion;
        SharedPreferences prefsInstance = prefs;
        String trialData = null;
        if (prefsInstance != null) {
            trialData = prefsInstance.getString("panes_trial_v1", null);
        }
        result = Outcome.wrap(trialData);
    } catch (Throwable t) {
        Outcome.Companion companion2 = Outcome.Companion;
        result = Outcome.wrap(ResultUtils.wrapFailure(t));
    }
    
    // A failed prefs read substitutes the literal string so verify still receives a value for the
    // first source.
    Object localDeviceString = Outcome.isFailure(result) ? "tampered" : result;
    
    String globalTrial = readGlobalSetting("panes_trial_v1");
    String secureSetting = readSecureSetting("sysui_tile_layout_rev");
    
    // Merges the trial records from prefs, global settings and the secure mirror
    Iterable inputs = CollectionUtils2.listOf(new String[]{(String) localDeviceString, globalTrial, secureSetting});
    
    TrialState.Companion trialCompanion = TrialState.COMPANION;
    Collection transformedList = new ArrayList(CollectionSizes.collectionSizeOrDefault(inputs, 10));
    Iterator iterator = inputs.iterator();
    while (iterator.hasNext()) {
        String rawStr = (String) iterator.next();
        // Each source, null or not, is passed to verify, so the list always has exactly three
        // entries.
        TrialState result2 = trialCompanion.verify(rawStr);
        transformedList.add(result2);
    }

    Iterator reductionIterator = ((Iterable) transformedList).iterator();
    // Cannot trigger here because the list always has three elements.
    if (!reductionIterator.hasNext()) {
        throw new UnsupportedOperationException("Empty collection can't be reduced.");
    }

    // Merges left to right: (prefs merge global) merge secure.
    Object accumulator = reductionIterator.next();
    while (reductionIterator.hasNext()) {
        Object nextItem = (TrialState) reductionIterator.next();
        TrialState accMerged = ((TrialState) accumulator).merge((TrialState) nextItem);
        accumulator = accMerged;
    }

    return (TrialState) accumulator;
  }
  /**
   * Exceptions from buildProof, the state lookup or the clock all collapse to false.
   */
  public final boolean isAuthorized() {
    Object result;
    try {
        Outcome.Companion companion = Outcome.Companion;
        TrialState trial = buildProof();
        LicenseState status = getLicenseState();
        boolean authorized = false;

        switch (status) {
            // A mismatched signature denies the trial no matter what the records say.
            case NOT_AUTHOR:
                break;

            // An unreadable signature still allows a started trial with time left.
            case UNREADABLE:
                if (trial.isStarted()) {
                    long now = ((Number) clockMillis.invoke()).longValue();
                    if (trial.hasRemaining(now)) {
                        authorized = true;
                    }
                }
                break;

            // A genuine signature goes straight to hasRemaining without the isStarted check.
            case GENUINE:
                long now2 = ((Number) clockMillis.invoke()).longValue();
                authorized = trial.hasRemaining(now2);
                break;

            default:
                throw new kotlin.NoWhenBranchMatchedException();
        }

        result = Outcome.wrap(Boolean.valueOf(authorized));
    } catch (Throwable t) {
        Outcome.Companion companion2 = Outcome.Companion;
        result = Outcome.wrap(ResultUtils.wrapFailure(t));
    }

    Object defaultVal = Boolean.FALSE;
    Object finalResult = Outcome.isFailure(result) ? defaultVal : result;

    return ((Boolean) finalResult).booleanValue();
  }

  /**
   * Null when prefs is unavailable, the key is absent or the read throws.
   */
  public final String getPrefString(String key) {
    Object result;
    try {
        Outcome.Companion companion = Outcome.Companion;
        SharedPreferences prefsInstance = prefs;
        String stringValue = null;
        if (prefsInstance != null) {
            stringValue = prefsInstance.getString(key, null);
        }
        result = Outcome.wrap(stringValue);
    } catch (Throwable t) {
        Outcome.Companion companion2 = Outcome.Companion;
        result = Outcome.wrap(ResultUtils.wrapFailure(t));
    }
    
    Object finalResult = !Outcome.isFailure(result) ? result : null;
    
    return (String) finalResult;
  }
  /**
   * Returns requestedBitmask narrowed by the granted receipt mask, or null when the gate check
   * fails.
   */
  public final Integer computeMask(String identifier, String signature, int requestedBitmask, boolean allowFullAccess, int epochDay) {
    Unlock.Companion sanitizerCompanion = Unlock.companion;
    // normalizeKey returning null means the raw identifier is hashed as given.
    String idResult = LicenseVerifier.INSTANCE.normalizeKey(identifier);
    if (idResult == null) idResult = identifier;
    String sanitizedId = sanitizerCompanion.hash(idResult);

    List accessMasks = (List) flagsProvider.invoke();

    // The limit never drops below the highest recorded day; for example, epochDay 19000 with a
    // stored max of 19005 gives 19005.
    int limitDay = epochDay;
    Integer maxDayVal = readMaxDay();
    int maxDay = maxDayVal != null ? maxDayVal.intValue() : 0;
    limitDay = Math.max(limitDay, maxDay);

    ReceiptVerifier.Receipt matchedReceipt = null;
    // The first v2 receipt that parses wins, and prefs is tried before the global copy.
    Iterator iterator = readReceipts("panes_rcpt_v2").iterator();

    while (iterator.hasNext()) {
        String rawToken = (String) iterator.next();
        matchedReceipt = ReceiptVerifier.instance.parseReceipt(rawToken, signature, sanitizedId, 264, accessMasks, limitDay);
        if (matchedReceipt != null) {
            break;
        }
    }

    int updatedMaxDay;
    // updateMaxDay writes only when the issued day is above the stored maximum, so this can raise
    // the floor but never lower it.
    if (matchedReceipt != null) {
        updatedMaxDay = matchedReceipt.getIssuedDay();
        updateMaxDay(updatedMaxDay);
    }

    boolean isReceiptValid = false;
    
    // Without a v2 match, the v1 receipts are tried, then hasRecentReceipt's eight-value window.
    if (matchedReceipt == null) {
        List backupStorage = readReceipts("panes_rcpt_v1");
        boolean hasItems = true;
        
        // readReceipts never returns null, so only the isEmpty test matters.
        if (backupStorage != null && backupStorage.isEmpty()) {
            hasItems = false;
        }

        if (hasItems) {
            Iterator backupIterator = backupStorage.iterator();
            while (backupIterator.hasNext()) {
                String oldToken = (String) backupIterator.next();
                boolean isValid = ReceiptVerifier.instance.matchesReceipt(oldToken, signature, 264, accessMasks, limitDay);
                if (isValid) {
                    isReceiptValid = true;
                    break;
                }
            }
        }
    
        if (!isReceiptValid) {
            isReceiptValid = hasRecentReceipt(signature, sanitizedId, 264, accessMasks, limitDay);
        }
        
    } else {
        isReceiptValid = true;
    }

    Integer backupReceiptMask = null;
    // Only when nothing validated is a feature mask looked up across both receipt lists.
    if (!isReceiptValid) {
        List backupListV1 = readReceipts("panes_rcpt_v1");
        List backupListV2 = readReceipts("panes_rcpt_v2");
        
        int defaultAccess = 264;
        int overrideAccess = 256;
        
        int combinedAccess = MathUtils.min(defaultAccess, overrideAccess);

        Integer maskResult = ReceiptVerifier.instance.findFeatureMask(
            backupListV1, 
            backupListV2, 
            signature, 
            sanitizedId, 
            combinedAccess, 
            accessMasks, 
            limitDay
        );
        backupReceiptMask = maskResult;
    }

    // Only the presence of a non-empty denied value matters here, not its content.
    boolean hasDeniedReceipt = !readReceipts("panes_denied_v1").isEmpty();
    boolean hasValidBackup = (isReceiptValid || backupReceiptMask != null);

    Iterator gateDayIterator = readReceipts("panes_gate_first_v1").iterator();
    Collection parsedDays = new ArrayList();
    
    while (gateDayIterator.hasNext()) {
        String dayStr = (String) gateDayIterator.next();
        Integer parsedDay = kotlin.text.StringsKt.toIntOrNull(dayStr);
        if (parsedDay != null) {
            parsedDays.add(parsedDay);
        }
    }

    // Uses the first parseable gate day, with the prefs copy before the global one; null means no
    // gate day is recorded yet.
    Integer minimumSafeDay = (Integer) ListUtils.firstOrNull(parsedDays);

    // recordFirstGate is passed as a callback, so this check can write a new gate day.
    boolean isCheckSuccessful = SlotKeyBuilder.isWithinLimit(
        hasDeniedReceipt, 
        hasValidBackup, 
        allowFullAccess, 
        minimumSafeDay, 
        limitDay, 
        given0 -> recordFirstGate(this, (Integer) given0)
    );

    if (!isCheckSuccessful) {
        return null;
    }

    // Precedence is matched v2 receipt, then the looked-up mask, then requestedBitmask itself, so
    // a v1 or windowed match grants everything requested.
    int grantedBitmask;
    if (matchedReceipt != null) {
        grantedBitmask = matchedReceipt.getFeatureMask();
    } else if (backupReceiptMask != null) {
        grantedBitmask = backupReceiptMask.intValue();
    } else {
        grantedBitmask = requestedBitmask;
    }

    // For example, requested 0b1011 with granted 0b0110 gives 0b0010.
    int finalBitmask = requestedBitmask & grantedBitmask;
    return Integer.valueOf(finalBitmask);
  }


  /**
   * Writes the value to prefs and to Settings.Global; a null value removes the prefs key and is
   * passed through as null to the global setting.
   */
  public final void writeMirror(String key, String value) {
    SharedPreferences prefsInstance = prefs;
    if (prefsInstance != null) {
        SharedPreferences.Editor editor = prefsInstance.edit();
        if (editor != null) {
            if (value == null) {
                editor.remove(key);
            } else {
                editor.putString(key, value);
            }
            // apply() commits asynchronously and reports no errors.
            editor.apply();
        }
    }

    Object writeResult;
    try {
        Outcome.Companion companion = Outcome.Companion;
        ContentResolver resolver = appContext.getContentResolver();
        Boolean success = Settings.Global.putString(resolver, key, value);
        writeResult = Outcome.wrap(success);
    } catch (Throwable t) {
        Outcome.Companion companion2 = Outcome.Companion;
        writeResult = Outcome.wrap(ResultUtils.wrapFailure(t));
    }

    // Only a thrown exception is logged; a false return from putString is wrapped without being
    // checked.
    Throwable error = Outcome.exceptionOrNull(writeResult);
    if (error != null) {
        Logger log = Logger.instance;
        String msg = "Mirror not written key=" + key;
        log.warn("license", msg, error);
    }
  }
  /**
   * The cache check and the recomputation read and write shared fields; hasFeature, the caller, is
   * synchronized.
   */
  public final Integer resolveCacheMask() throws IOException, NoSuchAlgorithmException {
    List keys = unlockKeys();
    List machines = loadMachineCodes();
    String newKey = buildCacheKey(keys, machines);

    // An equal key returns the stored mask, even when it is null, without verifying again.
    if (Objects.equals((Object) newKey, (Object) cachedKey)) {
        return cachedMask;
    }

    cachedKey = newKey;
    
    // The cache key also ends with today's day, so the cache misses at least once per UTC day.
    int todayEpoch = todayEpochDay();
    Integer foundMask = findLicenseMask(keys, machines, todayEpoch);
    
    cachedMask = foundMask;
    return foundMask;
  }

  /**
   * With no stored value the threshold is 0, so a day of zero or less is never written.
   */
  public final void updateMaxDay(int day) {
    Integer maxDay = readMaxDay();
    if (day > (maxDay != null ? maxDay.intValue() : 0)) {
        writeMirror("panes_max_day_v1", String.valueOf(day));
    }
  }

  /**
   * Prefs copy first, then global; nulls are dropped, but empty strings and duplicates are kept,
   * unlike readReceipts.
   */
  public final List unlockKeys() {
    return ListUtils.listOfNotNull(new String[]{getPrefString("panes_unlock_v1"), readGlobalSetting("panes_unlock_v1")});
  }

  /**
   * Whole days since 1970-01-01 in UTC, so 1970-01-02 gives 1; device time zones do not shift it.
   */
  public final int todayEpochDay() {
    ZoneOffset utcOffset = ZoneOffset.UTC;
    LocalDate today = LocalDate.now(utcOffset);
    return (int) today.toEpochDay();
  }

  public final LicenseState getLicenseState() {
    return (LicenseState) licenseState.getValue();
  }
  /**
   * Each empty input list becomes a single "-" so that empty and missing inputs still take a slot
   * in the key; for example, no keys, machine m, no receipts and no max day join to -|m|-|-|-|-.
   */
  public final String buildCacheKey(List keys, List machines) throws IOException, NoSuchAlgorithmException {
    List emptyMark = CollectionUtils2.listOf("-");
    
    List targetKeys = keys.isEmpty() ? emptyMark : keys;
    List safeKeys = targetKeys;

    List targetMachines = machines.isEmpty() ? emptyMark : machines;
    List foundr = targetMachines;

    Collection receiptV1 = readReceipts("panes_rcpt_v1");
    List targetV1 = receiptV1.isEmpty() ? emptyMark : (List) receiptV1;
    List foundqfe = targetV1;

    Collection receiptV2 = readReceipts("panes_rcpt_v2");
    List targetV2 = receiptV2.isEmpty() ? emptyMark : (List) receiptV2;
    List foundqvz = targetV2;

    Collection deniedReceipt = readReceipts("panes_denied_v1");
    List targetDenied = deniedReceipt.isEmpty() ? emptyMark : (List) deniedReceipt;
    List foundtka = targetDenied;

    // A missing max day also becomes "-".
    Integer maxDayObj = readMaxDay();
    String safeMaxDayStr = "-";
    if (maxDayObj != null) {
        String converted = maxDayObj.toString();
        if (converted != null) {
            safeMaxDayStr = converted;
        }
    }
    String safeMaxDay = safeMaxDayStr;

    List mergedLists1 = ListUtils.plus(safeKeys, foundr);
    List mergedLists2 = ListUtils.plus(mergedLists1, foundqfe);
    List mergedLists3 = ListUtils.plus(mergedLists2, foundqvz);
    List mergedLists4 = ListUtils.plus(mergedLists3, foundtka);

    List finalMergedList = ListUtils.plus(mergedLists4, CollectionUtils2.listOf(safeMaxDay));

    // Joined with "|"; values that contain "|" can make two different inputs join to the same
    // text.
    String payloadStr = ListUtils.joinToString(finalMergedList, "|", null, null, 0, null, null, 62, null);

    MessageDigest md = MessageDigest.getInstance("SHA-256");
    byte[] rawBytes = payloadStr.getBytes(Charsets.UTF_8);
    rawBytes.getClass();
    byte[] hashBytes = md.digest(rawBytes);

    String hexString = ArrayUtils3.joinToString(hashBytes, "", null, null, 0, null,
            given0 -> toHexPair((Byte) given0), 30, null);
    // The first 32 hex characters are the first 16 digest bytes.
    String truncatedHex = StringSlices.take(hexString, 32);

    String epochDayStr = String.valueOf(todayEpochDay());
    
    String result = truncatedHex + "|" + epochDayStr;
    return result;
  }

  /**
   * Returns up to two non-empty values, prefs first, then global; the same value stored in both
   * appears twice.
   */
  public final List readReceipts(String key) {
    Iterable filteredList = ListUtils.listOfNotNull(new String[]{getPrefString(key), readGlobalSetting(key)});
    Collection resultList = new ArrayList();
    
    for (Object element : filteredList) {
        String item = (String) element;
        if (item.length() > 0) {
            resultList.add(item);
        }
    }
    
    return (List) resultList;
  }
  /**
   * Null when the setting is absent or the read throws.
   */
  public final String readGlobalSetting(String key) {
    Object result;
    try {
        Outcome.Companion companion = Outcome.Companion;
        ContentResolver resolver = appContext.getContentResolver();
        String settingValue = Settings.Global.getString(resolver, key);
        result = Outcome.wrap(settingValue);
    } catch (Throwable t) {
        Outcome.Companion companion2 = Outcome.Companion;
        result = Outcome.wrap(ResultUtils.wrapFailure(t));
    }
    
    String finalResult = null;
    if (!Outcome.isFailure(result)) {
        finalResult = (String) result;
    }
    
    return finalResult;
  }
  /**
   * Synchronized so concurrent callers do not interleave updates of cachedKey and cachedMask.
   */
  public final synchronized boolean hasFeature(DisplayFeature feature) {
    Object result;
    feature.getClass();
    try {
        Outcome.Companion companion = Outcome.Companion;
        
        boolean hasFeatureMask = false;
        // This call can throw from buildCacheKey; the catch below turns that into false.
        Integer licenseMask = resolveCacheMask();
        
        if (licenseMask != null) {
            int maskValue = licenseMask.intValue();
            int requiredMask = feature.getMask();
            int intersection = maskValue & requiredMask;
            // Any shared bit is enough; for example, license mask 0b000101 and feature mask
            // 0b000100 intersect.
            if (intersection != 0) {
                hasFeatureMask = true;
            }
        }
        
        boolean finalResult;
        // With no matching license bit, the feature is granted only through isAuthorized.
        if (!hasFeatureMask) {
            boolean proofAuth = isAuthorized();
            if (!proofAuth) {
                finalResult = false;
            } else {
                finalResult = true;
            }
        } else {
            finalResult = true;
        }

        result = Outcome.wrap(finalResult);
    } catch (Throwable t) {
        Outcome.Companion companion2 = Outcome.Companion;
        result = Outcome.wrap(ResultUtils.wrapFailure(t));
    }
    
    Throwable error = Outcome.exceptionOrNull(result);
    if (error != null) {
        Logger log = Logger.instance;
        log.warn("license", "Feature proof unreadable", error);
    }
    
    Object finalReturn;
    if (Outcome.isFailure(result)) {
        finalReturn = Boolean.FALSE;
    } else {
        finalReturn = result;
    }
    
    return ((Boolean) finalReturn).booleanValue();
  }
  /**
   * The largest parseable integer across the prefs and global copies; unparseable text is skipped,
   * and null means neither copy holds a number.
   */
  public final Integer readMaxDay() {
    Iterable receiptList = readReceipts("panes_max_day_v1");
    Collection parsedIntegers = new ArrayList();

    Iterator iterator = receiptList.iterator();
    while (iterator.hasNext()) {
        Object element = iterator.next();
        String dayStr = (String) element;
        
        Integer parsedInt = kotlin.text.StringsKt.toIntOrNull(dayStr);
        if (parsedInt != null) {
            parsedIntegers.add(parsedInt);
        }
    }
    
    Integer maxVal = (Integer) ListUtils.maxOrNull((Iterable) parsedIntegers);
    
    return maxVal;
  }

  public final Integer findLicenseMask(List keys, List signatures, int epochDay) {
    // A mismatched signature rejects every key before any verification runs.
    if (getLicenseState() == LicenseState.NOT_AUTHOR) {
        return null;
    }

    // Passed to computeMask as allowFullAccess, so an unreadable signature counts as not genuine.
    boolean isGenuine = (getLicenseState() == LicenseState.GENUINE);
    
    // Tries each key against each machine fingerprint, keys in outer order, and returns the first
    // pair that yields a mask.
    Iterator keysIterator = keys.iterator();
    while (keysIterator.hasNext()) {
        String key = (String) keysIterator.next();
        Iterator sigIterator = signatures.iterator();
        
        while (sigIterator.hasNext()) {
            String sig = (String) sigIterator.next();
            
            // The provider is invoked again for each pair and not once per call.
            List activeFlags = (List) flagsProvider.invoke();
            
            LicenseVerifier.VerificationResult verifyRes = LicenseVerifier.INSTANCE.verifyAgainstKeys(
                    key, sig, activeFlags, LicenseVerifier2.INSTANCE.getRevokedSerials(), epochDay);

            LicenseVerifier.VerificationResult.Valid validRes = null;
            if (verifyRes instanceof LicenseVerifier.VerificationResult.Valid) {
                validRes = (LicenseVerifier.VerificationResult.Valid) verifyRes;
            }
            
            LicenseVerifier.License license = null;
            if (validRes != null) {
                license = validRes.getLicense();
            }
            
            Integer safeMask = null;
            if (license != null) {
                // Only a Valid verification result reaches computeMask, carrying the license's
                // feature bits as the requested mask.
                safeMask = computeMask(key, sig, license.getFeatures(), isGenuine, epochDay);
            }

            Integer validBits = null;
            if (safeMask != null) {
                int maskInt = safeMask.intValue();
                // Keeps the low six bits; for example, 0x7f becomes 0x3f.
                validBits = Integer.valueOf(maskInt & 0x3f);
            }
            
            if (validBits != null) {
                return validBits;
            }
            
        }
    }
    
    return null;
  }
  /**
   * Passes each value in the window where computeMask passes its fixed value, and uses the same
   * signature, machine id, flags and day limit.
   */
  public final boolean hasRecentReceipt(String signature, String machineId, int limit, List flags, int today) {
    List v1Receipts = readReceipts("panes_rcpt_v1");
    List v2Receipts = readReceipts("panes_rcpt_v2");

    // Retries the eight values just below the given limit
    int windowSize = 8;
    int startDay = limit - windowSize;

    // With limit 264 the loop tries 256 through 263 in ascending order.
    for (int i = startDay; i < limit; i++) {
        int currentDay = i;

        if (v2Receipts != null) {
            if (!v2Receipts.isEmpty()) {
                Iterator iterator = v2Receipts.iterator();
                while (iterator.hasNext()) {
                    String v2Item = (String) iterator.next();
                    // For each value, v2 receipts are tried before v1, and the first match returns
                    // true at once.
                    ReceiptVerifier.Receipt parsedReceipt = ReceiptVerifier.instance.parseReceipt(v2Item, signature, machineId, currentDay, flags, today);
                    if (parsedReceipt != null) {
                        return true;
                    }
                }
            }
        }

        if (v1Receipts != null) {
            if (!v1Receipts.isEmpty()) {
                Iterator iterator2 = v1Receipts.iterator();
                while (iterator2.hasNext()) {
                    String v1Item = (String) iterator2.next();
                    boolean isValid = ReceiptVerifier.instance.matchesReceipt(v1Item, signature, currentDay, flags, today);
                    if (isValid) {
                        return true;
                    }
                }
            }
        }
    }

    return false;
  }
}
