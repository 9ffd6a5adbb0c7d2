package libs;

import android.content.Intent;
import android.util.Patterns;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.regex.Pattern;

/**
 * What a share intent hands over: the URIs of its streams, and the pattern of a web address in
 * shared text.
 */
public final class ShareUtils {
    public static final Pattern PATTERN = Patterns.WEB_URL;

    private ShareUtils() {
    }

    /** The stream URIs of a SEND or SEND_MULTIPLE intent; empty when it carries none. */
    public static HashSet getPaths(Intent intent, boolean localOnly) {
        HashSet paths = new HashSet();
        ArrayList uris = com.fenbemex.activities.BaseActivity.getIntentUris(intent);
        if (uris != null) {
            for (Object uri : uris) {
                if (!localOnly || uri.toString().startsWith("/") || uri.toString().startsWith("file:")) {
                    paths.add(uri);
                }
            }
        }
        return paths;
    }
}
