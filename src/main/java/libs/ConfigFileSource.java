package libs;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The files of a gocryptfs vault as they lie in the file system that holds it: the config, the
 * per-folder gocryptfs.diriv files and the long-name .name files. Paths are full paths on that
 * file system; rootPath is the vault folder. The volume's callbacks name the CryptoVolume whose
 * path and file system (cipherOptions) are used.
 */
public final class ConfigFileSource {
    public final CryptoVolume volume;
    public final String rootPath;

    public ConfigFileSource(ErrorReporter2 callbacks) {
        this.volume = (CryptoVolume) callbacks.owner;
        this.rootPath = volume.path;
    }

    public String getConfigPath() {
        return rootPath + "/gocryptfs.conf";
    }

    /** The file at path, or null when there is none; resolvePath() and suffix give its path. */
    public ResourcePath findFile(String path) {
        FileEntry7 entry;
        try {
            entry = volume.cipherOptions.findFile(path);
        } catch (Throwable th) {
            return null;
        }
        if (entry == null) {
            return null;
        }
        return new ResourcePath(StringUtils2.getFileName(path, false, false), path, StringUtils.getParent(path), (byte) 1);
    }

    public InputStream openStream(String path) throws IOException {
        AbstractFileSystem fs = volume.cipherOptions;
        FileEntry7 entry = fs.findFile(path);
        InputStream in = entry == null ? null : fs.openInputStream(fs.getBufferSize(), 0L, entry);
        if (in == null) {
            throw new FileNotFoundException(path);
        }
        return in;
    }

    /** Writes the whole stream to path, replacing what is there; a write error is thrown on. */
    public void writeFile(InputStream in, String path) {
        try {
            byte[] data = ThreadUtils.readAll(in, 4096);
            OutputStream out = volume.cipherOptions.openOutputStream(data.length, path);
            if (out == null) {
                throw new IOException("Cannot write " + path);
            }
            try {
                out.write(data);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
