package libs;

import java.io.InputStream;

/**
 * A client key for TLS logins (a storage's key_path and passphrase settings): the key store file
 * at path, opened with passphrase. kind tells the file system that made it (0 FTP, 1 WebDAV).
 */
public final class KeyCredentials implements AuthMethod {
    public final String path;
    public final String passphrase;
    public final byte kind;

    public KeyCredentials(String path, String passphrase, byte kind) {
        this.path = path;
        this.passphrase = passphrase;
        this.kind = kind;
    }

    /** The passphrase of the key store, or null when it has none. */
    @Override
    public String getContentType() {
        return StringUtils2.isEmpty(passphrase) ? null : passphrase;
    }

    @Override
    public boolean isPublicKey() {
        return false;
    }

    /** The key store file, read from its path; null when it can't be opened. */
    @Override
    public InputStream stream() {
        InputStream in = AppUtils3.fetchStream(0L, path);
        return in == null || in.markSupported() ? in : new BufferedInput(in);
    }
}
