package libs;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Where RootShell finds its helper binary: the app's native library folder holds it as
 * libmixr.so. helperFile is null when it isn't there; helperPath is what the shell runs, and
 * RootShell may point it at a copy. dateFormat writes times the way touch -d reads them.
 */
public final class HelperManager {
    public final byte kind;
    public final File helperFile;
    public Object helperPath;
    public final Object dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);

    public HelperManager(byte kind) {
        this.kind = kind;
        File file = null;
        try {
            File candidate = new File(AppUtils4.appContext.getApplicationInfo().nativeLibraryDir, "libmixr.so");
            if (candidate.isFile()) {
                file = candidate;
            }
        } catch (Throwable th) {
            AppLogger.errorTagged("ROOT", "No helper > " + th);
        }
        this.helperFile = file;
        this.helperPath = file != null ? file.getPath() : null;
    }
}
