package libs;

import java.util.Comparator;

/** Orders cookies by name, then domain, then path, so one set holds one cookie of each. */
public final class CookieComparator implements Comparator<Cookie> {
    @Override
    public int compare(Cookie a, Cookie b) {
        int result = a.name.compareTo(b.name);
        if (result == 0) {
            result = a.domain.compareTo(b.domain);
        }
        if (result == 0) {
            result = a.path.compareTo(b.path);
        }
        return result;
    }
}
