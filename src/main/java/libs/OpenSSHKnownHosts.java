/*
 * Checks SSH server host keys against known-hosts entries and asks the user to accept keys it
 * cannot confirm. The constructor parses each line the scanner yields into an entry, logging and
 * skipping lines that fail. verify looks for an entry matching the key type and host. A matching
 * entry with the same key accepts, while no match or a differing key leads to confirmHostKey.
 * Accepting replaces the host's entries with the new key and rewrites the configured known hosts
 * file from the whole list.
 */
package libs;

import com.fenbemex.activities.BaseActivity;
import com.fenbemex.beta.R;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Scanner;

public final class OpenSSHKnownHosts implements HostKeyVerifier {
    /**
     * Appended after every entry written, so the saved file uses the platform line ending.
     */
    public static final String lineSeparator = System.getProperty("line.separator");
    public final SftpFileSystem config;
    /**
     * Raw list of TagVerifier entries shared by verify, confirmHostKey and writeEntries; after
     * construction only confirmHostKey changes it.
     */
    public final ArrayList entries = new ArrayList();
    public final Logger2 logger = new Logger2(getClass().getSimpleName());
    public final String path;

    public OpenSSHKnownHosts(SftpFileSystem config, String path) {
        this.config = config;
        this.path = path;
        if (! StringUtils2.isEmpty(path)) {
            Wrapper2 wrapper = new Wrapper2(this, (byte) 20);
            try {
                Scanner scanner = new Scanner(path);
                while (scanner.hasNextLine()) {
                    String nextLine = scanner.nextLine();
                    try {
                        this.entries.add(wrapper.parseKeyLine(nextLine));
                    } catch (CodedIOException e) {
                        // A bad line is only logged, and parsing continues with the next line.
                        this.logger.debug("Bad line ({}): {} ", e.toString(), nextLine);
                    } catch (ChainedRuntimeException e2) {
                        this.logger.debug("Failed to process line ({}): {} ", e2.toString(), nextLine);
                    }
                }
            } catch (Throwable th) {
                // Any other failure stops parsing but keeps the entries already read.
                AppLogger.errorFormat("MAX_LOG_FILES", "NH", StringUtils2.stackTraceOf(th));
            }
        }
    }

    @Override
    public final void reset() {
        Collections.emptyList();
    }

    @Override
    public final boolean verify(String host, int port, PublicKey key) {
        VerifyContext keyType = VerifyContext.fromKey(key);
        if (keyType == VerifyContext.UNKNOWN) {
            return false;
        }
        String low = host.toLowerCase();
        // Non-default ports use the bracketed host:port form, so Example.COM on port 2222 becomes
        // [example.com]:2222, while on port 22 it stays example.com.
        if (port != 22) {
            low = "[" + low + "]:" + port;
        }
        boolean changed = false;
        Iterator it = this.entries.iterator();
        while (it.hasNext()) {
            TagVerifier tagVerifier = (TagVerifier) it.next();
            try {
                if (tagVerifier.appliesTo(keyType, low)) {
                    if (tagVerifier.verifyKey(key)) {
                        return true;
                    }
                    // Same host and key type but a different key; the loop goes on in case a later
                    // entry holds this key.
                    changed = true;
                } else {
                    continue;
                }
            } catch (IOException e) {
                this.logger.warn(new Object[]{"Error with {}: {}", tagVerifier, e});
                // An entry that fails to check rejects the key outright, without asking the user.
                return false;
            }
        }
        if (changed) {
            // Whether the host was unknown or its key differed, the user decides.
            return confirmHostKey(key, low);
        }
        return confirmHostKey(key, low);
    }

    public final boolean confirmHostKey(PublicKey key, String host) {
        ArrayList list = this.entries;
        SftpFileSystem config = this.config;
        try {
            BrowseGridView grid = BaseActivity.browseGrid;
            BaseActivity baseActivity = AppUtils4.mainActivity;
            if (baseActivity == null) {
                baseActivity = null;
            }
            // The dialog text shows the key type and an MD5 hash of the encoded key.
            String key2 =
                    LocaleHelper.getString(R.string.type) + ": " + VerifyContext.fromKey(key).name() + "\n\nMD5: " + HashUtils.hashBytes("MD5", key.getEncoded());
            boolean ok = MessageDialog.confirm(baseActivity, LocaleHelper.getString(R.string.key), key2, LocaleHelper.getString(R.string.confirm), LocaleHelper.getString(R.string.cancel), null);
            if (!ok) {
                return false;
            }
            // Walks backwards so that removing an index does not shift entries still to be
            // visited.
            for (int i = list.size() - 1; i >= 0; i--) {
                try {
                    // An entry whose host check throws is kept and skipped, so one bad entry
                    // cannot stop the rest.
                    if (((TagVerifier) list.get(i)).matchesHost(host)) {
                        list.remove(i);
                    }
                } catch (Throwable th) {
                }
            }
            PublicKeyEntry publicKeyEntry = new PublicKeyEntry(0, host, VerifyContext.fromKey(key), key, "");
            // Relies on PublicKeyEntry equality to avoid adding the same entry twice.
            if (!list.contains(publicKeyEntry)) {
                list.add(publicKeyEntry);
                FileEntry7 rp = config.knownHostsFile;
                if (rp != null) {
                    File file = null;
                    try {
                        // A generated known hosts file is written directly instead of through a
                        // temporary copy.
                        if (config.knownHostsGenerated) {
                            String str = rp.path;
                            int i2 = SdFileSystem.bufferSize;
                            writeEntries(
                                    SdFileSystem.openOutputStream(
                                            new File(str),
                                            false));
                            if (file != null) {
                                SdFileSystem.delete(file, false);
                                return ok;
                            }
                            return ok;
                        }
                        // Write to a temporary file first, then copy it over the known hosts file
                        file = new File(AppUtils2.getTempDir(), "temp-" + System.currentTimeMillis());
                        writeEntries(SdFileSystem.openOutputStream(file, false));
                        AppUtils3.copyToPath(SdFileSystem.loadFileEntry(file), config.knownHostsFile.path, true);
                        if (file != null) {
                            SdFileSystem.delete(file, false);
                            return ok;
                        }
                        return ok;
                    } catch (Throwable th2) {
                        try {
                            // A failed save is only logged; the key stays accepted in memory and
                            // the method still returns true.
                            AppLogger.warnTagged("SFTPExplorer", "known hosts file is not accessible!");
                            if (file != null) {
                                SdFileSystem.delete(file, false);
                                return ok;
                            }
                            return ok;
                        } catch (Throwable th33) {
                            if (file != null) {
                                SdFileSystem.delete(file, false);
                            }
                            throw th33;
                        }
                    }
                }
            }
            return ok;
        } catch (Throwable th) {
            // Any other failure, including one in the dialog, rejects the key.
            AppLogger.warnFormat("SFTPExplorer", "VERIFY", StringUtils2.stackTraceOf(th));
            return false;
        }
    }

    public final void writeEntries(BufferingOutputStream bufferingOutputStream) throws IOException {
        // Buffers up to 16384 bytes; closing it in finally also closes the stream passed in.
        OutputStream bufferedOutputStream = new BufferedOutputStream(bufferingOutputStream, 16384);
        try {
            Iterator it = this.entries.iterator();
            while (it.hasNext()) {
                // Each entry's line is encoded with Charsets2.DEFAULT and followed by the platform
                // separator.
                bufferedOutputStream.write(StringUtils2.getBytesOrNull(((TagVerifier) it.next()).getLine() + lineSeparator, Charsets2.DEFAULT));
            }
        } finally {
            bufferedOutputStream.close();
        }
    }

    @Override
    public String toString() {
        return "OpenSSHKnownHosts{khFile='" + this.path + "'}";
    }
}
