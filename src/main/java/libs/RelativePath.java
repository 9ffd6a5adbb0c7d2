/*
 * Pairs an encoded and a decoded path string; of() returns shared instances for null and empty
 * input, ignoring raw then.
 */
package libs;

public final class RelativePath extends DualStringHolder {
    public static final RelativePath NULL_PATH = new RelativePath(null, null);
    public static final RelativePath EMPTY_PATH = new RelativePath("", "");

    public RelativePath(String encodedValue, String decodedValue) {
        super(encodedValue, decodedValue);
    }

    public static RelativePath of(String str, String raw) {
        if (str == null) {
            return NULL_PATH;
        }
        if (str.length() == 0) {
            return EMPTY_PATH;
        }
        return new RelativePath(str, raw);
    }

    public final String getCanonical() {
        // Identity check against the NOT_SET marker: the encoded form is built once with "/" left
        // unescaped, so "a b/c" becomes "a%20b/c", and then cached.
        if (encodedValue == UnsetMarker.NOT_SET) {
            encodedValue = android.net.Uri.encode(decodedValue, "/");
        }
        return encodedValue;
    }
}
