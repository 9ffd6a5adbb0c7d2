package libs;

/**
 * A hierarchical UnsetMarker URI built from its parts: scheme, authority, path, query and
 * fragment. A null scheme makes a relative reference.
 */
public final class FullUri extends UriHostPort {
    public final String scheme;
    public final ParcelValue authority;
    public final RelativePath path;
    public final ParcelValue query;
    public final ParcelValue fragment;

    public FullUri(String scheme, ParcelValue authority, RelativePath path, ParcelValue query, ParcelValue fragment) {
        this.scheme = scheme;
        this.authority = authority;
        this.path = path;
        this.query = query;
        this.fragment = fragment;
    }

    @Override
    public final String getEncodedAuthority() {
        return authority.getEncoded();
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        if (scheme != null) {
            builder.append(scheme).append(':');
        }
        String encodedAuthority = authority.getEncoded();
        if (encodedAuthority != null) {
            builder.append("//").append(encodedAuthority);
        }
        String encodedPath = path.getCanonical();
        if (encodedPath != null) {
            builder.append(encodedPath);
        }
        String encodedQuery = query.getEncoded();
        if (encodedQuery != null && encodedQuery.length() > 0) {
            builder.append('?').append(encodedQuery);
        }
        String encodedFragment = fragment.getEncoded();
        if (encodedFragment != null && encodedFragment.length() > 0) {
            builder.append('#').append(encodedFragment);
        }
        return builder.toString();
    }
}
