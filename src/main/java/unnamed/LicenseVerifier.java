/*
 * Decodes and checks signed license keys. decodeLicenseKey strips whitespace, finds the key prefix
 * and turns 112 Base32 characters into 70 bytes. verifyKey checks an ECDSA signature over the
 * first six bytes, bound to the package name, then reads the feature and day fields and tests
 * expiry. verifyAgainstKeys first looks up the normalized key in a revoke set, then tries every
 * public key and keeps the first Valid result. A separate ten-character machine fingerprint is
 * built by hashing a prefixed platform id and Android id with SHA-256 and encoding the digest in
 * the same Base32 alphabet.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import kotlin.text.CharsKt;
import kotlin.text.Charsets;

// ────────────────────────────────────────────────────────────────────────────
// Key format:  "PANES1-" followed by 112 Base32 chars (dashes ignored)
//
// Decoded layout (70 bytes):
//
//   [version 1]   MUST be 0x01
//   [features 1]
//   [issuedDay 2] big endian
//   [expiry 2]    big endian (0 = no expiry)
//   [sig    64]   ECDSA r || s over UTF-8("panes-lic-v1|<packageName>|") || payload6
//
// Machine fingerprint: Base32(SHA256("panes-mc-v1|<platformId>|<androidId>"))[0..9]
// ────────────────────────────────────────────────────────────────────────────
public final class LicenseVerifier {
  /**
   * Shared stateless instance; verifyAgainstKeys calls verifyKey through it.
   */
  public static final LicenseVerifier INSTANCE = new LicenseVerifier();

  /**
   * Outcome of a check; only Valid carries data, and the other five cases are singletons compared
   * by type alone.
   */
  public interface VerificationResult {
    /**
     * Successful result holding the decoded license; its equality and hash follow the license
     * fields.
     */
    final class Valid implements VerificationResult {
      public final License license;
      public Valid(License license) { if (license == null) throw new NullPointerException("license"); this.license = license; }
      public License getLicense() { return license; }
      public String toString() { return "Valid(license=" + license + ")"; }
      public int hashCode() { return license.hashCode(); }
      public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Valid)) return false;
        Valid other = (Valid) o;
        if (!Equality.sameObject(license, other.license)) return false;
        return true;
      }
    }
    /**
     * Returned when the signature holds but the expiry day is non-zero and earlier than today.
     */
    final class Expired implements VerificationResult {
      public static final Expired INSTANCE = new Expired();
      public String toString() { return "Expired"; }
      public int hashCode() { return -884648480; }
      public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Expired)) return false;
        return true;
      }
    }
    /**
     * Returned by verifyAgainstKeys when the normalized key is in the revoke set, before any
     * signature is checked.
     */
    final class Revoked implements VerificationResult {
      public static final Revoked INSTANCE = new Revoked();
      public String toString() { return "Revoked"; }
      public int hashCode() { return 1524724057; }
      public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Revoked)) return false;
        return true;
      }
    }
    /**
     * Returned whenever signature verification fails or throws, including when the public key
     * bytes cannot be parsed.
     */
    final class WrongDevice implements VerificationResult {
      public static final WrongDevice INSTANCE = new WrongDevice();
      public String toString() { return "WrongDevice"; }
      public int hashCode() { return 242588574; }
      public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof WrongDevice)) return false;
        return true;
      }
    }
    /**
     * Returned when the first decoded byte is not 1; this is checked before the signature.
     */
    final class UnknownVersion implements VerificationResult {
      public static final UnknownVersion INSTANCE = new UnknownVersion();
      public String toString() { return "UnknownVersion"; }
      public int hashCode() { return 1001576979; }
      public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UnknownVersion)) return false;
        return true;
      }
    }
    /**
     * Returned when the key text cannot be decoded into exactly 70 bytes.
     */
    final class Malformed implements VerificationResult {
      public static final Malformed INSTANCE = new Malformed();
      public String toString() { return "Malformed"; }
      public int hashCode() { return -2091636810; }
      public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Malformed)) return false;
        return true;
      }
    }
  }

  // ── Machine fingerprint ──────────────────────────────────────────────────────

  public final String machineFingerprint(String platformId, String androidId) throws NoSuchAlgorithmException {
    if (platformId == null) throw new NullPointerException("platformId");
    if (androidId == null) throw new NullPointerException("androidId");
    // The fixed tag, platform id and Android id are joined with bars, so changing either id
    // changes the fingerprint.
    byte[] canonical = (("panes-mc-v1|" + platformId + "|") + androidId).getBytes(Charsets.UTF_8);
    // The 32 digest bytes encode to 52 characters (256 bits in 5-bit groups); only the first ten
    // are kept, which is 50 bits.
    return StringSlices.take(this.base32Encode(this.sha256(canonical)), 10);
  }

  // ── License verification ─────────────────────────────────────────────────────

  public final VerificationResult verifyKey(String licenseKey, String packageName, byte[] publicKeySpki, int todayIso) {
    if (licenseKey == null) throw new NullPointerException("licenseKey");
    if (packageName == null) throw new NullPointerException("packageName");
    if (publicKeySpki == null) throw new NullPointerException("publicKeySpki");
    byte[] raw = this.decodeLicenseKey(licenseKey);
    if (raw == null) return VerificationResult.Malformed.INSTANCE;
    // Bytes 0 to 5 are the signed payload (version, features, issued day, expiry day); bytes 6 to
    // 69 are the raw signature.
    byte[] payload = ByteRanges.copyOfRange(raw, 0, 6);
    int version = payload[0] & 0xFF;
    if (version != 1) return VerificationResult.UnknownVersion.INSTANCE;
    byte[] sig64 = ByteRanges.copyOfRange(raw, 6, 70);
    boolean verified;
    try {
      // The public key is read from X.509 SubjectPublicKeyInfo bytes as an EC key.
      PublicKey pub = KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(publicKeySpki));
      Signature sig = Signature.getInstance("SHA256withECDSA");
      sig.initVerify(pub);
      // The signed message is the UTF-8 tag with the package name followed by the six payload
      // bytes, so a key signed for one package does not verify for another.
      sig.update(buildSignedPayload(packageName, payload));
      // The JCA verifier expects a DER-encoded signature, so the raw r and s halves are converted
      // first.
      verified = sig.verify(encodeDerSignature(sig64));
    } catch (Throwable e) {
      // Any key or signature error counts as a failed verification
      verified = false;
    }
    if (!verified) return VerificationResult.WrongDevice.INSTANCE;
    int features = payload[1] & 0xFF;
    int issuedDay = readUnsignedShort(payload, 2);
    int expiryDay = readUnsignedShort(payload, 4);
    License license = new License(features, issuedDay, expiryDay);
    // Days are compared as plain integers and an expiry of 0 never expires; with expiry 100, today
    // 100 is still Valid and today 101 is Expired.
    if (license.getExpiryDay() != 0 && todayIso > license.getExpiryDay()) {
      return VerificationResult.Expired.INSTANCE;
    }
    return new VerificationResult.Valid(license);
  }

  public final VerificationResult verifyAgainstKeys(String licenseKey, String packageName, List publicKeysSpkiList, Set revokeList, int todayIso) {
    if (licenseKey == null) throw new NullPointerException("licenseKey");
    if (packageName == null) throw new NullPointerException("packageName");
    if (publicKeysSpkiList == null) throw new NullPointerException("publicKeysSpkiList");
    if (revokeList == null) throw new NullPointerException("revokeList");
    // normalizeKey gives null for an undecodable key, and that null is what gets looked up in the
    // revoke set.
    String normalized = this.normalizeKey(licenseKey);
    if (ListUtils.contains(revokeList, normalized)) return VerificationResult.Revoked.INSTANCE;
    // Every key is tried, even after one has already produced Valid.
    List<VerificationResult> results = new ArrayList<>(CollectionSizes.sizeOrDefault(publicKeysSpkiList, 10));
    for (Object item : publicKeysSpkiList) {
      byte[] key = (byte[]) item;
      results.add(INSTANCE.verifyKey(licenseKey, packageName, key, todayIso));
    }
    VerificationResult result = null;
    for (VerificationResult c : results) {
      if (c instanceof VerificationResult.Valid) { result = c; break; }
    }
    // Without any Valid result, the result from the last key in the list is returned.
    if (result == null) return (VerificationResult) ListUtils.last(results);
    return result;
  }

  public final boolean isValidFormat(String licenseKey) {
    if (licenseKey == null) throw new NullPointerException("licenseKey");
    return this.decodeLicenseKey(licenseKey) != null;
  }

  public final String normalizeKey(String licenseKey) {
    if (licenseKey == null) throw new NullPointerException("licenseKey");
    byte[] raw = this.decodeLicenseKey(licenseKey);
    // Re-encoding the decoded bytes gives one canonical form: 70 bytes are 560 bits, exactly 112
    // characters, so case, whitespace, dashes and look-alike letters all collapse to the same
    // string.
    return (raw != null) ? ("PANES1-" + INSTANCE.base32Encode(raw)) : null;
  }

  // ── Decode and structure check ───────────────────────────────────────────────

  public final byte[] decodeLicenseKey(String licenseKey) {
    StringBuilder stripped = new StringBuilder();
    for (int i = 0; i < licenseKey.length(); i++) {
      char c = licenseKey.charAt(i);
      if (!CharsKt.isWhitespace(c)) {
        stripped.append(c);
      }
    }
    // Locale.ROOT keeps uppercasing independent of the device language.
    String upper = stripped.toString().toUpperCase(Locale.ROOT);
    // The prefix may appear anywhere in the text, and anything before it is ignored.
    int prefixIdx = StringHelpers.indexOf$default(upper, "PANES1-", 0, false, 6, null);
    if (prefixIdx < 0) return null;
    StringBuilder body = new StringBuilder();
    String rest = upper.substring(prefixIdx + 7);
    for (int i = 0; i < rest.length(); i++) {
      char c = rest.charAt(i);
      // Scanning stops after 112 characters, so any trailing text is ignored.
      if (body.length() == 112) break;
      if (c == '-') continue;
      // Map look-alike letters to digits
      if (c == 'I' || c == 'L') {
        c = '1';
      } else if (c == 'O') {
        c = '0';
      }
      // The first character outside the alphabet, such as U, ends the scan; the body is then
      // shorter than 112 and decoding returns null.
      if (!StringHelpers.contains$default("0123456789ABCDEFGHJKMNPQRSTVWXYZ", c, false, 2, null)) break;
      body.append(c);
    }
    if (body.length() != 112) return null;
    byte[] decoded = this.base32Decode(body.toString());
    // 112 characters of 5 bits each give exactly 70 bytes.
    return (decoded != null && decoded.length == 70) ? decoded : null;
  }

  // ── Base32 (Crockford-style alphabet, no padding) ────────────────────────────

  public final String base32Encode(byte[] bytes) {
    StringBuilder sb = new StringBuilder();
    int bits = 0;
    // acc holds pending bits at its low end; bits shifted past the top are never read, because
    // each output takes only the five bits just below position bits.
    int acc = 0;
    for (byte b : bytes) {
      acc = (acc << 8) | (b & 0xFF);
      bits += 8;
      while (bits >= 5) {
        bits -= 5;
        // Bits are emitted five at a time, most significant first; byte 0xFF gives acc 255 and
        // bits 8, so (255 >> 3) & 31 = 31 emits Z and leaves 3 bits.
        sb.append("0123456789ABCDEFGHJKMNPQRSTVWXYZ".charAt(acc >> bits & 0x1F));
      }
    }
    // Leftover bits are padded with zeros on the right; for 0xFF, (255 << 2) & 31 = 28 emits W, so
    // the byte encodes as ZW.
    if (bits > 0) sb.append("0123456789ABCDEFGHJKMNPQRSTVWXYZ".charAt(acc << 5 - bits & 0x1F));
    return sb.toString();
  }

  public final String formatKeyWithDash(String encoded) {
    // Inserts a single dash after the first five characters.
    return StringSlices.take(encoded, 5) + "-" + StringSlices.dropFirst(encoded, 5);
  }

  public final byte[] base32Decode(String s) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    int bits = 0;
    int acc = 0;
    for (int i = 0; i < s.length(); i++) {
      char targetChar = s.charAt(i);
      int idx = StringHelpers.indexOf$default("0123456789ABCDEFGHJKMNPQRSTVWXYZ", targetChar, 0, false, 6, null);
      // Any character outside the alphabet, including a lowercase letter, makes decoding fail with
      // null.
      if (idx < 0) return null;
      acc = (acc << 5) | idx;
      bits += 5;
      if (bits >= 8) {
        bits -= 8;
        // A byte is written as soon as 8 bits are pending, and fewer than 8 leftover bits are
        // dropped; ZW gives acc 1020 with 10 bits, writes (1020 >> 2) & 255 = 255 and drops 2
        // bits.
        out.write(acc >> bits & 0xFF);
      }
    }
    return out.toByteArray();
  }

  // ── SHA256 ───────────────────────────────────────────────────────────────────

  public final byte[] sha256(byte[] data) throws NoSuchAlgorithmException {
    // A new digest is created on each call, so no digest state is shared between callers.
    MessageDigest md = MessageDigest.getInstance("SHA-256");
    return md.digest(data);
  }

  // ── Signed payload ───────────────────────────────────────────────────────────

  public final byte[] buildSignedPayload(String packageName, byte[] payload6) {
    byte[] prefix = ("panes-lic-v1|" + packageName + "|").getBytes(Charsets.UTF_8);
    return ByteRanges.plus(prefix, payload6);
  }

  public static final int readUnsignedShort(byte[] bytes, int offset) {
    // Big-endian unsigned read; bytes 0x01 0x2C give 300.
    return ((bytes[offset] & 0xFF) << 8) | (bytes[offset + 1] & 0xFF);
  }

  // ── DER signature encoding ───────────────────────────────────────────────────

  public final byte[] encodeDerSignature(byte[] sig64) {
    // The first 32 bytes are r and the next 32 are s, each an unsigned big-endian number.
    byte[] r = ByteRanges.copyOfRange(sig64, 0, 32);
    byte[] s = ByteRanges.copyOfRange(sig64, 32, 64);
    byte[] rDer = encodeDerInteger(r);
    byte[] sDer = encodeDerInteger(s);
    byte[] inner = ByteRanges.plus(rDer, sDer);
    // The sequence length is stored in a single byte.
    byte elemCount = (byte) inner.length;
    // Builds a DER SEQUENCE (tag 0x30) of length elemCount that holds the two INTEGERs.
    return ByteRanges.plus(new byte[]{0x30, elemCount}, inner);
  }

  public static final byte[] encodeDerInteger(byte[] value) {
    // Signum 1 reads the bytes as non-negative, and toByteArray gives the minimal two's-complement
    // form: leading zeros are dropped, and a zero byte is added when the top bit is set, so 32
    // bytes starting with 0x80 become 33.
    BigInteger bi = new BigInteger(1, value);
    byte[] bytes = bi.toByteArray();
    byte len = (byte) bytes.length;
    // Prefixes the DER INTEGER tag 0x02 and a one-byte length.
    return ByteRanges.plus(new byte[]{0x02, len}, bytes);
  }

  /**
   * Holds the decoded license fields; the constructor rejects values that do not fit their widths
   * in the key.
   */
  public static final class License {
    public final int features;
    public final int issuedDay;
    public final int expiryDay;
    public License(int features, int issuedDay, int expiryDay) {
      this.features = features;
      this.issuedDay = issuedDay;
      this.expiryDay = expiryDay;
      // The limits match one byte for features and two unsigned bytes for each day, so the values
      // read by verifyKey always pass.
      if (!(features >= 0 && features < 256 && issuedDay >= 0 && issuedDay < 65536 && expiryDay >= 0 && expiryDay < 65536)) {
        throw new IllegalArgumentException("Failed requirement.");
      }
    }
    public final int getFeatures() { return features; }
    public final int getExpiryDay() { return expiryDay; }
    public String toString() { return "License(features=" + features + ", issuedDay=" + issuedDay + ", expiryDay=" + expiryDay + ")"; }
    public int hashCode() { return (Integer.hashCode(features) * 31 + Integer.hashCode(issuedDay)) * 31 + Integer.hashCode(expiryDay); }
    public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof License)) return false;
      License other = (License) o;
      if (features != other.features) return false;
      if (issuedDay != other.issuedDay) return false;
      if (expiryDay != other.expiryDay) return false;
      return true;
    }
  }
}
