/*
 * Copies archive entries whose paths start with prefix into the theme directory, one entry per
 * call. Each call maps the entry path to a destination under that directory and skips destinations
 * that resolve outside it. It then creates directories or streams file contents, counts copied
 * files and reports progress against total to the activity. Every path through isVpType returns
 * false.
 */
package libs;

import com.fenbemex.activities.BrowseActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ThemeCopyTask extends TypeProbe {
    public final String prefix;
    public final BrowseActivity activity;
    public final long total;
    public long copiedCount;
    /**
     * Destination of the most recent entry, kept on the instance between calls.
     */
    public String destPath;

    public ThemeCopyTask(
                                        String prefix, BrowseActivity activity, long total) {
        this.prefix = prefix;
        this.activity = activity;
        this.total = total;
    }


    @Override
    public final boolean isVpType(FileEntry7 entry) {
        // Cancellation is checked first, so nothing is written for an entry once the task is
        // cancelled.
        if (TaskRunner.isCancelled()) {
            LongReducer.throwInterrupted();
            return false;
        }

        String themeDirPath = (ThemeUtils.getThemeDir()).getPath();
        // The prefix is cut off by length, so every entry path must begin with it. Prefix "/t" and
        // path "/t/a.png" leave "/a.png" to join onto the theme directory.
        destPath = StringUtils2.joinPath(themeDirPath,
                entry.path.substring(prefix.length()));

        // A remainder containing ".." could resolve outside the theme directory. Such entries are
        // skipped.
        if (!isWithin(themeDirPath, destPath)) {
            AppLogger.debugFormat("PrefAct", "THEME", "skipped entry outside theme dir");
            return false;
        }

        if (entry.isDirectory) {
            SdFileSystem.mkdirs(destPath);
            return false;
        }

        InputStream input = entry.openStream(0L);
        int openMode = SdFileSystem.openMode;
        OutputStream output = SdFileSystem.openOutput(new File(destPath), false);
        if (IoUtils3.copyToStream(input, output,
                entry.getBufferSize()) != entry.size) {
            AppLogger.debugFormat("PrefAct", "THEME", "copied != size");
        }

        // Directories return earlier, so only files add to the count.
        copiedCount++;
        TaskRunner.updateProgress(this.activity, this.copiedCount, this.total);
        return false;
    }

    private static boolean isWithin(String basePath, String path) {
        try {
            String base = new File(basePath).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The trailing separator stops a sibling such as /themes2 from matching base /themes.
            // Failing canonicalisation counts as outside.
            String prefixDir = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefixDir);
        } catch (IOException e) {
            return false;
        }
    }
}
