/*
 * HashMap of header names to values that, on every put, also stores the value in the owning
 * response's responseHeaders under the lower-cased name, while this map keeps the name's original
 * case.
 */
package libs;

import java.util.HashMap;
import java.util.Locale;

public final class HeaderMap extends HashMap {
    public final HttpResponse response;

    public HeaderMap(HttpResponse httpResponse) {
        this.response = httpResponse;
    }

    @Override
    public final java.lang.Object put(java.lang.Object obj, java.lang.Object obj2) {
        java.lang.String str = (java.lang.String) obj;
        java.lang.String str2 = (java.lang.String) obj2;
        // Locale.ROOT keeps the lower-casing the same on every device locale; a null key stays
        // null.
        this.response.responseHeaders.put(str == null ? null : str.toLowerCase(Locale.ROOT), str2);
        return (java.lang.String) super.put(str, str2);
    }
}
