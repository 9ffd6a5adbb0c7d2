package libs;

import android.content.ClipData;
import android.net.Uri;
import android.provider.MediaStore;

/** Platform calls that need a newer API level, kept apart so older devices never load them. */
public abstract class MediaCompat {
    /** The first item of a clip, or null when it holds none. */
    public static ClipData.Item getFirstItem(ClipData data) {
        return data.getItemCount() > 0 ? data.getItemAt(0) : null;
    }

    /** The media store table of all files on external storage. */
    public static Uri filesUri() {
        return MediaStore.Files.getContentUri("external");
    }
}
