package libs;

/**
 * The app's own URI type (not android.net.Uri), read back from parcels by ParcelCreator2 kind 0:
 * IdUri holds a URI string parsed on demand, PathUri an opaque URI (scheme:part#fragment) and
 * FullUri a hierarchical one. NOT_SET is the one sentinel for "not computed / absent", compared
 * by identity, so a cached null stays distinct from nothing cached.
 */
public abstract class UnsetMarker implements Comparable {
    public static final String NOT_SET = new String("NOT CACHED");

    public abstract String getHost();

    /** -1 when the URI has no port. */
    public abstract int getPort();

    /** The authority as it stands in the URI text, or null when it has none. */
    public abstract String getEncodedAuthority();

    @Override
    public int compareTo(Object other) {
        return toString().compareTo(other.toString());
    }
}
