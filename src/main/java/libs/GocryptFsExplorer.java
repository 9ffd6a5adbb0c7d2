package libs;

import android.app.Activity;
import android.widget.CheckBox;

import com.fenbemex.widgets.MiCombo;

import java.util.regex.Pattern;

/**
 * The gocryptfs vault file system under the name its callers use; the work is done by
 * RemoteStorageRoot.
 */
public class GocryptFsExplorer extends RemoteStorageRoot {
    public static final Pattern pattern = GOCRYPTFS_DIR_PATTERN;

    public GocryptFsExplorer(String rootPath, AbstractFileSystem delegate) {
        super(rootPath, delegate);
    }

    /** The vault's own control files, which are never encrypted. */
    public static boolean isConfigFile(String name) {
        return isMetadataName(name);
    }

    public static void okListener(Activity activity, MiCombo entropy, MiCombo algorithm, MiCombo encoding, CheckBox chainedName,
                                  CheckBox cacheKey, BrowseGridView grid, ElementBinder binder, MessageDialog dialog, android.view.View view) {
        onCreateVaultClick(activity, entropy, algorithm, encoding, chainedName, cacheKey, grid, binder, dialog, view);
    }
}
