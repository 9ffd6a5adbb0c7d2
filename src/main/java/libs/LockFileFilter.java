/*
 * Accepts every file except one named exactly MultiDex.lock (case-sensitive).
 */
package libs;

import java.io.File;
import java.io.FileFilter;

public final class LockFileFilter implements FileFilter {
    @Override
    public final boolean accept(File file) {
        return !file.getName().equals("MultiDex.lock");
    }
}
