package libs;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The files that an intent hands on: reading the streams of an incoming intent as paths, and
 * putting one stream into an outgoing share intent.
 */
public final class IntentUtils {
    private IntentUtils() {
    }

    /**
     * The intent's EXTRA_STREAM URIs (one or a list), then those of its clip data, each once and
     * in that order: a file URI as its path, any other URI as its text. Empty when it has none.
     */
    public static ArrayList getPathList(Intent intent) {
        ArrayList<String> paths = new ArrayList<>();
        if (intent == null) {
            return paths;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        try {
            ArrayList<Parcelable> list = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (list != null) {
                for (Parcelable p : list) {
                    if (p instanceof Uri) {
                        uris.add((Uri) p);
                    }
                }
            }
        } catch (ClassCastException e) {
            // A single stream is stored as one Uri, not a list.
        }
        Uri single = ViewUtils.getStreamUri(intent);
        if (single != null) {
            uris.add(single);
        }
        ClipData clip = intent.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                Uri uri = clip.getItemAt(i).getUri();
                if (uri != null) {
                    uris.add(uri);
                }
            }
        }
        for (Uri uri : uris) {
            String path = "file".equals(uri.getScheme()) ? uri.getPath() : uri.toString();
            if (path != null && !paths.contains(path)) {
                paths.add(path);
            }
        }
        return paths;
    }

    /**
     * Makes the intent carry uri as its stream of the given MIME type; with grant, the receiver
     * gets read access to it through the clip data.
     */
    public static void putStream(Intent intent, Uri uri, String type, boolean grant) {
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        if (type != null) {
            intent.setType(type);
        }
        if (grant && uri != null) {
            ArrayList<Uri> uris = new ArrayList<>();
            uris.add(uri);
            ViewUtils.putClipData(intent, null, uris);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }
}
