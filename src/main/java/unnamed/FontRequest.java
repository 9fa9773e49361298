package unnamed;

import java.util.List;

/**
 * What to ask a downloadable-font provider for: the provider's authority and package, the query
 * it understands, and the certificate sets the provider package may be signed with.
 */
public final class FontRequest {
    public final String providerAuthority;
    public final String providerPackage;
    public final String query;
    public final List<List<byte[]>> certificates;
    /** Authority, package and query joined; FontLoader keys its typeface cache on it. */
    public final String id;

    public FontRequest(String providerAuthority, String providerPackage, String query, List<List<byte[]>> certificates) {
        this.providerAuthority = (String) Preconditions.checkNotNullValue(providerAuthority);
        this.providerPackage = (String) Preconditions.checkNotNullValue(providerPackage);
        this.query = (String) Preconditions.checkNotNullValue(query);
        this.certificates = (List<List<byte[]>>) Preconditions.checkNotNullValue(certificates);
        this.id = providerAuthority + "-" + providerPackage + "-" + query;
    }

    public String getProviderAuthority() {
        return this.providerAuthority;
    }

    public String getProviderPackage() {
        return this.providerPackage;
    }

    public String getQuery() {
        return this.query;
    }

    public List<List<byte[]>> getCertificates() {
        return this.certificates;
    }

    public String getId() {
        return this.id;
    }
}
