/*
 * Checks attestation data against a fixed list of Base64-encoded root keys and an empty
 * revoked-serial set. The check itself is delegated to LicenseVerifier.verifyAgainstKeys along
 * with the expected challenge and minimum security level.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Set;

public final class LicenseVerifier2 {
  // Decodes the Base64 keys on each call and hands them to the verifier.
  public final LicenseVerifier.VerificationResult verifyAttestation(String attestationData, String expectedChallenge, int minSecurityLevel) {
    LicenseVerifier verifier = LicenseVerifier.INSTANCE;
    Base64.Decoder decoder = Base64.getDecoder();
    // The capacity comes from CollectionSizes, with 10 as the fallback.
    ArrayList keys = new ArrayList(CollectionSizes.collectionSizeOrDefault(rootCertificates, 10));
    for (String encoded : (Iterable<String>)rootCertificates) {
      // The basic Base64 decoder throws IllegalArgumentException on malformed input, so a bad
      // entry aborts the whole call.
      keys.add(decoder.decode(encoded));
    }
    return verifier.verifyAgainstKeys(attestationData, expectedChallenge, keys, revokedSerials, minSecurityLevel);
  }

  public final Set getRevokedSerials() {
    return revokedSerials;
  }

  public final List getRootCertificates() {
    return rootCertificates;
  }

  public static final LicenseVerifier2 INSTANCE = new LicenseVerifier2();
  public static final List rootCertificates = CollectionUtils2.listOf(new String[]{"MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEInjftqbLlWdTZXByeSC5GyQUOP3MYvyiP12jHzsZG4yTvRDk51dkSlPT3n/1JxXZpC0cp2Mb+n1cMHhUqeVM+g==", "MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAE5q3uXXH+u9dM+m5iD+cnu5/C49bUZDEf5XnRTBlbRAFkd8NDdZXZlQFABe15sVqdlQErg2FgYSYVWv4Pvsg7zQ=="});
  /**
   * An empty set, passed as the revoked serials to every verification.
   */
  public static final Set revokedSerials = SetFactory.emptySet();
}
