package libs;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;

/**
 * The name some callers give AppUtils2: every member of AppUtils2 is reached through this name
 * too, with the one below that they call besides.
 */
public abstract class StorageUtils2 extends AppUtils2 {
    /** The intent's data URI, or else the URI of the stream it shares; null when it has neither. */
    public static Uri getIntentUri(Intent intent) {
        if (intent == null) {
            return null;
        }
        Uri uri = intent.getData();
        if (uri == null) {
            try {
                Parcelable stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (stream instanceof Uri) {
                    uri = (Uri) stream;
                }
            } catch (Throwable e) {
            }
        }
        return uri;
    }
}
