package libs;

import android.app.Activity;
import android.widget.CheckBox;

import com.fenbemex.widgets.MiCombo;
import com.fenbemex.widgets.MiEditText;

import java.util.regex.Pattern;

/**
 * The EncFS volume file system under the name its callers use; the work is done by
 * LocalStorageRoot.
 */
public class EncfsExplorer extends LocalStorageRoot {
    public static final Pattern pattern = ENCFS_PATTERN;
    public static final Pattern encfsPattern = ENCFS_PATTERN;

    public EncfsExplorer(String rootPath, AbstractFileSystem delegate) {
        super(rootPath, delegate);
    }

    /** Names that are stored unencrypted inside the volume. */
    public static boolean isPlainName(String name) {
        return isConfigFile(name);
    }

    public static void okListener(Activity activity, MiCombo keySize, MiCombo encoding, CheckBox externalIv, CheckBox chainedName,
                                  CheckBox uniqueIv, CheckBox allowHoles, MiEditText iterations, int defaultIterations,
                                  BrowseGridView grid, ElementBinder binder, MessageDialog dialog, android.view.View view) {
        // onCreateClick reads its boxes as allow holes, external IV chaining, unique IV, chained
        // name IV.
        onCreateClick(activity, keySize, encoding, allowHoles, externalIv, uniqueIv, chainedName, iterations, defaultIterations, grid, binder, dialog, view);
    }
}
