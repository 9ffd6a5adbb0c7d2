package libs;

import android.content.pm.PackageManager;
import android.content.pm.SharedLibraryInfo;

import java.util.List;

/** Package manager calls of API 26 and later, kept apart so older devices never load them. */
public abstract class PackageManagerHelper {
    /** The shared libraries installed on the device. */
    public static List<SharedLibraryInfo> getSharedLibraries(PackageManager pm) {
        return pm.getSharedLibraries(0);
    }
}
