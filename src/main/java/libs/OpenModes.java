package libs;

import android.os.ParcelFileDescriptor;

/**
 * ParcelFileDescriptor modes the Shizuku user service opens files with.
 */
public final class OpenModes {
    /** Write only, creating the file when it is missing. Append or truncate is chosen per call. */
    public static final int write = ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_CREATE;

    private OpenModes() {
    }
}
