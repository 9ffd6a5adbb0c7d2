package libs;

/**
 * An opaque UnsetMarker URI such as "mailto:a@b.c": a scheme, a scheme-specific part and a
 * fragment. It has no authority, host or port.
 */
public final class PathUri extends UnsetMarker {
    public final String scheme;
    public final ParcelValue schemeSpecificPart;
    public final ParcelValue fragment;

    public PathUri(String scheme, ParcelValue schemeSpecificPart, ParcelValue fragment) {
        this.scheme = scheme;
        this.schemeSpecificPart = schemeSpecificPart;
        this.fragment = fragment;
    }

    @Override
    public final String getHost() {
        return null;
    }

    @Override
    public final int getPort() {
        return -1;
    }

    @Override
    public final String getEncodedAuthority() {
        return null;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder(scheme).append(':').append(schemeSpecificPart.getEncoded());
        String encodedFragment = fragment.getEncoded();
        if (encodedFragment != null && encodedFragment.length() > 0) {
            builder.append('#').append(encodedFragment);
        }
        return builder.toString();
    }
}
