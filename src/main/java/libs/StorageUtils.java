package libs;

import android.app.Activity;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.view.View;

import java.io.File;
import java.util.Locale;

/**
 * The name some callers give AppUtils2: every member of AppUtils2 is reached through this name
 * too. The members below are the ones they call under another name.
 */
public abstract class StorageUtils extends AppUtils2 {
    /** Schemes of the network file systems (see VolumeRegistry.registerSchemes). */
    private static final String[] NETWORK_SCHEMES = {"smb://", "ftp://", "ftps://", "ftpes://", "sftp://", "scp://",
            "webdav://", "webdavs://", "dav://", "davs://", "nfs://"};

    public static boolean isNetworkPath(String path) {
        if (path == null) {
            return false;
        }
        String lower = path.toLowerCase(Locale.ROOT);
        for (String scheme : NETWORK_SCHEMES) {
            if (lower.startsWith(scheme)) {
                return true;
            }
        }
        return false;
    }

    /** The title in the given colour, then the text. */
    public static SpannableStringBuilder styledText(String title, int color, String text) {
        return buildTitledText(title, color, text);
    }

    public static void hideKeyboard(Activity activity, View editText, boolean show) {
        toggleKeyboard(activity, editText, show);
    }

    /** Announces the checked state of a toggle to accessibility services. */
    public static void setChanged(boolean checked) {
        announceCheckedState(checked);
    }

    public static String getPath(Uri uri) {
        return uriToPath(uri);
    }

    public static String createTempName() {
        return getTempDir();
    }

    public static String getExternalDir() {
        return getTempDir();
    }

    public static File getCacheDir() {
        return getCacheDirFor(AppUtils4.appContext);
    }
}
