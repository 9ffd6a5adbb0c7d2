package libs;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;

/**
 * Keeps a granted document tree across restarts.
 */
public final class UriPermissions {
    private UriPermissions() {
    }

    public static void takePersistable(ContentResolver resolver, Uri treeUri) {
        resolver.takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }
}
