/*
 * Filename filter that accepts names ending in ".log", case-sensitively, ignoring the directory
 * argument.
 */
package libs;

import java.io.File;
import java.io.FilenameFilter;

public final class LogFileFilter implements FilenameFilter {
    @Override
    public final boolean accept(File file, String str) {
        return str.endsWith(".log");
    }
}
