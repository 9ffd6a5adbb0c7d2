package libs;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a package's bundled "Android" folder (obb and data files) into the primary storage: each
 * entry keeps its path below the package's folder (the first prefixLength characters are cut).
 */
public final class AndroidDirVisitor extends TypeProbe {
    public final String targetRoot;
    public final int prefixLength;

    public AndroidDirVisitor(String targetRoot, int prefixLength) {
        this.targetRoot = targetRoot;
        this.prefixLength = prefixLength;
    }

    /** Hands each entry below folder to isVpType, folders before their content. */
    public void visit(String folder) {
        for (Object o : AppUtils3.listFiles(folder)) {
            FileEntry7 entry = (FileEntry7) o;
            if (!isVpType(entry) && entry.isDirectory) {
                visit(entry.path);
            }
        }
    }

    @Override
    public boolean isVpType(FileEntry7 entry) {
        String target = StringUtils2.joinPath(targetRoot, entry.path.substring(prefixLength));
        try {
            if (entry.isDirectory) {
                EncryptionChecker.get(target).createDirectory(target);
                return false;
            }
            InputStream in = null;
            OutputStream out = null;
            try {
                in = entry.openStream(0L);
                out = AppUtils3.openOutput(0L, target);
                IoUtils.copy(in, out);
            } finally {
                IoUtils.closeQuietly(in);
                IoUtils.closeQuietly(out);
            }
        } catch (Throwable t) {
            AppLogger.errorTagged("RLI", target + " " + StringUtils2.describeError(t));
        }
        return false;
    }
}
