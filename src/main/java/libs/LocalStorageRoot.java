/*
 * Presents an encrypted volume stored under rootPath on another file system (the delegate) as a
 * plain file system. Each incoming plain path is cut to a path relative to rootPath, encrypted by
 * cipherState, re-prefixed with rootPath and handed to the delegate. Entries coming back go
 * through wrapEntry and initEntry, which decrypt names and turn cipher sizes into plain sizes;
 * decodeEntry does the reverse before entries go to the delegate. The volume counts as unlocked
 * while an encoded key sits in AppImpl.cacheMap under mountKey: storeKey sets it, lock clears it,
 * and listEntries can restore it from persistent storage. Config files named gocryptfs.conf or
 * gocryptfs.conf.lnk skip encryption, and static helpers create a new volume from a dialog.
 */
package libs;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fenbemex.AppImpl;
import com.fenbemex.ProgressListener;
import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiCombo;
import com.fenbemex.widgets.MiEditText;

import exceptions.AlreadyExistsException;
import exceptions.EncfsLockedException;
import exceptions.InternalLockException;
import exceptions.NotAllowedException;
import exceptions.NotExistsException;
import exceptions.UnauthorizedException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Collections;
import java.util.Properties;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import lombok.SneakyThrows;

import org.json.JSONException;

public class LocalStorageRoot extends AbstractFileSystem {
    /**
     * Matches a path running through a directory named with an .encfs or .encdroid extension, the
     * extension matched case-insensitively. Groups are the parent path, the volume name, the
     * extension and the rest. For "/sdcard/Docs/vault.ENCFS/a/b.txt" they are "/sdcard/Docs",
     * "vault", "ENCFS" and "a/b.txt". A slash must follow the extension, so the bare volume
     * directory path does not match.
     */
    public static final Pattern ENCFS_PATTERN =
        Pattern.compile("(.*?)/([^/]+)\\.(?i)(encfs|encdroid)/(.*?)$");

    /**
     * File system that holds the encrypted names and bytes; every storage operation of this class
     * ends up here.
     */
    public final AbstractFileSystem delegate;
    /**
     * Key under which the encoded volume key is kept in AppImpl.cacheMap and, optionally, in
     * AppImpl.storage; derived from rootPath so each volume root gets its own slot.
     */
    public final java.lang.String mountKey;
    /**
     * Does all name, path, size and stream encryption and holds the loaded key; getKeyData
     * returning null is what listEntries treats as not yet opened.
     */
    public final CryptoVolume cipherState;
    /**
     * Prefix that every path passed to relativePath must start with, since relativePath strips it
     * by length.
     */
    public final java.lang.String rootPath;
    /**
     * Per-file 8-byte headers read by openInputStream, so later reads of the same file can seek
     * straight past the header without reading it again.
     */
    public final java.util.Map headerCache;

    /**
     * Config file entry found by resolveConfig; once non-null it is reused and not looked up
     * again.
     */
    public FileEntry7 config;

    public LocalStorageRoot(final java.lang.String rootPath, final AbstractFileSystem delegate) {
        this.headerCache = Collections.synchronizedMap(new LruCache((byte) 0));
        this.rootPath = rootPath;
        this.mountKey = "enc-" + StringUtils2.hashString(rootPath);
        this.delegate = delegate;
        this.cipherState = new CryptoVolume();

        // Starting at version 0 means openInputStream reads the uniqueIV flag from the volume
        // config rather than assuming it.
        cipherState.version = 0;
        cipherState.cipherOptions = delegate;
        cipherState.path = rootPath;
    }

    @Override
    public int getBufferSize() {
        return delegate.getBufferSize();
    }

    @Override
    public boolean isSupported() {
        return delegate.isSupported();
    }

    @Override
    public boolean handles(final java.lang.String s) {
        // Guards a null delegate, answering false instead of throwing.
        if (delegate == null) {
            return false;
        }
        return delegate.handles(s);
    }

    @Override
    public boolean canRead(final boolean clear) {
        return delegate.canRead(clear);
    }

    @Override
    public void unmount(final boolean force) {
        // Clearing the stored key first makes isUnmounted true before the cipher state is closed.
        lock();
        cipherState.close2();
    }

    @Override
    public boolean isEnabled() {
        return delegate.isEnabled();
    }

    @Override
    public AbstractFileSystem getBaseFileSystem() {
        return delegate;
    }

    @Override
    public boolean delete(final FileEntry7 fileEntry,
                          final int n2,
                          final ProgressListener progressListener,
                          final boolean b) throws Exception {
        // Drops any cached header so a later file reusing this key does not get the old header.
        headerCache.remove(fileEntry.cacheKey);
            
            final java.lang.String name = fileEntry.getName();
            // Config files may not be deleted one by one; they go only together with the whole
            // volume below.
            if (isConfigFile(name)) {
                throw new NotAllowedException("");
            }
            final java.lang.String path = fileEntry.getPath();
            // deleting the volume root also removes its config file
            if (rootPath.equals(path)) {
                java.lang.String error;
                boolean b2;

                // Tries gocryptfs.conf first and falls back to the .lnk variant when that delete
                // throws or returns false. The first error is logged only if the second attempt
                // also throws.
                try {
                    final FileEntry7 create = FileEntry7.create(
                        StringUtils2.joinPath(rootPath, "gocryptfs.conf"), "", delegate, false);
                    b2 = delegate.delete(create, n2, null, b);
                    error = "";
                }
                catch (Throwable t) {
                    error = StringUtils2.describe(t);
                    b2 = false;
                }
                if (!b2) {
                    try {
                        final java.lang.String joinPath = StringUtils2.joinPath(rootPath, "gocryptfs.conf.lnk");
                        final FileEntry7 create2 = FileEntry7.create(joinPath, "", delegate, false);
                        delegate.delete(create2, n2, null, b);
                    }
                    catch (Throwable t2) {
                        AppLogger.errorFormat("EncFsExplorer", "DEL", error);
                    }
                }
            }
            // The entry itself is removed through its encrypted delegate path from decodeEntry,
            // after any config cleanup.
            return delegate.delete(this.decodeEntry(fileEntry), n2, progressListener, b);
    }

    @Override
    public FileEntry7 createDir(final java.lang.String s, final ProgressListener progressListener) {
        // Passes 755 to createDirWithMode as the mode argument.
        return this.createDirWithMode(s, progressListener, 755);
    }

    @Override
    public FileEntry7 createFolder(final java.lang.String s, final ProgressListener progressListener, final int n) {
        final java.lang.String relativePath = this.relativePath(s);
        final boolean configFile = isConfigFile(StringUtils2.getFileName(relativePath, false, false));
        final AbstractFileSystem delegate = this.delegate;
        // Config names are created unencrypted at the given path.
        if (configFile) {
            return delegate.createDirWithMode(s, progressListener, n);
        }
        final java.lang.String encryptPath = this.cipherState.encryptPath(relativePath);
        final java.lang.String append = StringBuilders.append(new StringBuilder(), this.rootPath, encryptPath);
        // The new entry is wrapped with its plain parent path, which wrapEntry needs as context to
        // decrypt the name.
        return this.wrapEntry(delegate.createDirWithMode(append, progressListener, n), StringUtils2.getParentPath(relativePath));
    }

    @Override
    public FileEntry7 createFile(final java.lang.String s, final ProgressListener progressListener) {
        final java.lang.String relativePath = this.relativePath(s);
        final boolean configFile = isConfigFile(StringUtils2.getFileName(relativePath, false, false));
        final AbstractFileSystem delegate = this.delegate;
        if (configFile) {
            return delegate.createFile(s, progressListener);
        }
        final java.lang.String encryptPath = this.cipherState.encryptPath(relativePath);
        return this.wrapEntry(delegate.createFile(this.rootPath + encryptPath, progressListener), StringUtils2.getParentPath(relativePath));
    }

    @Override
    @SneakyThrows
    public FileEntry7 upload(final ContentSource contentSource,
                             final long n,
                             final java.lang.String s,
                             final ProgressListener progressListener,
                             final Properties properties,
                             final boolean b) {
            // Refuses uploads while locked, so no plain data reaches the delegate without a key.
            if (isUnmounted()) {
                ErrorThrower.throwIoMessage("unmounted!");
                return null;
            }
            final java.lang.String relativePath = this.relativePath(s);
            if (isConfigFile(StringUtils2.getFileName(relativePath, false, false))) {
                throw new NotAllowedException("");
            }
            final CryptoVolume cipherState = this.cipherState;
            final java.lang.String encryptPath = cipherState.encryptPath(relativePath);
            final java.lang.String target = StringBuilders.append(new StringBuilder(), this.rootPath, encryptPath);
            // The delegate reads from this wrapper built with the volume and the plain relative
            // path, not from the caller's source.
            final ActionTask2 source = new ActionTask2(this, contentSource, relativePath, (byte) 0);
            final ContentSource encryptedSource = new ContentSource(source);
            // The delegate is told the encrypted size; an unknown size (zero or negative) is
            // passed as 0.
            final long size = (n > 0L) ? cipherState.getCipherSize(n) : 0L;
            return this.wrapEntry(this.delegate.upload(
                    encryptedSource,
                    size,
                    target,
                    progressListener,
                    properties,
                    b
            ), StringUtils2.getParentPath(relativePath));
    }

    @Override
    @SneakyThrows
    public FileEntry7 rename(final FileEntry7 fileEntry, final java.lang.String s) {
            final CryptoVolume cipherState = this.cipherState;
            // With external IV chaining, as in EncFS, file content depends on its path, so
            // renaming in place is refused here and in move.
            if (cipherState.hasExternalIvChaining()) {
                throw AbstractFileSystem.createError(LocaleHelper.getString(R.string.external_iv_chaning));
            }
            // Computed before renaming: with chained name IVs a directory's child names depend on
            // its path, so its contents need handling after the rename.
            final boolean b = fileEntry.isDir && cipherState.hasChainedNameIv();
            final FileEntry7 decodeEntry = this.decodeEntry(fileEntry);
            final java.lang.String relativePath = this.relativePath(fileEntry.getLink());
            final java.lang.String fileName = StringUtils2.getFileName(relativePath, false, false);
            // The cached header is removed before the config-name checks, so it is dropped even
            // when the rename is then refused.
            this.headerCache.remove(fileEntry.cacheKey);
            if (isConfigFile(fileName)) {
                throw new NotAllowedException("");
            }
            if (isConfigFile(s)) {
                throw new NotAllowedException("");
            }
            final java.lang.String encryptFileName = cipherState.encryptFileName(s, relativePath, null);
            final AbstractFileSystem delegate = this.delegate;
            final FileEntry7 all = delegate.rename(decodeEntry, encryptFileName);
            final java.lang.String name = all.getName();
            // For such directories the renamed delegate directory is listed through CopyTask,
            // given the old plain path, the new plain path and the delegate listing path.
            if (b) {
                final java.lang.String s2 = decodeEntry.getLink() + "/" + name;
                delegate.listFiles(s2, new CopyTask(this, this.relativePath(fileEntry.cacheKey), StringUtils2.joinPath(relativePath, cipherState.decryptFileName(name, relativePath, null)), s2));
            }
            return this.wrapEntry(all, relativePath);
    }

    @Override
    public FileEntry7 move(final FileEntry7 fileEntry, final java.lang.String s, final ProgressListener progressListener) throws Exception {
        final CryptoVolume cipherState = this.cipherState;
        if (cipherState.hasExternalIvChaining()) {
            throw AbstractFileSystem.createError(LocaleHelper.getString(R.string.external_iv_chaning));
        }
        // Same chained-IV rule as in rename: the flag is taken before the move changes anything.
        final boolean b = fileEntry.isDir && cipherState.hasChainedNameIv();
        final FileEntry7 decodeEntry = this.decodeEntry(fileEntry);
        final java.lang.String relativePath = this.relativePath(s);
        if (isConfigFile(StringUtils2.getFileName(relativePath, false, false))) {
            throw new NotAllowedException("");
        }
        final java.lang.String encryptPath = cipherState.encryptPath(relativePath);
        final java.lang.String target = StringBuilders.append(new StringBuilder(), this.rootPath, encryptPath);
        final AbstractFileSystem delegate = this.delegate;
        final FileEntry7 moved = delegate.move(decodeEntry, target, progressListener);
        // CopyTask receives the old plain path, the new plain relative path and the moved delegate
        // path.
        if (b) {
            final java.lang.String movedPath = moved.getPath();
            delegate.listFiles(movedPath, new CopyTask(this, this.relativePath(fileEntry.cacheKey), relativePath, movedPath));
        }
        return this.wrapEntry(moved, StringUtils2.getParentPath(relativePath));
    }

    @Override
    @SneakyThrows
    public FileEntry7 listEntries(final java.lang.String starting, final TypeProbe probe) {

        final CryptoVolume cipherState = this.cipherState;
        final java.lang.String rootPath = this.rootPath;
        // No key loaded yet: the persistent key is tried first, then the session cache. b
        // remembers that it came from storage, so storeKey writes it back there.
        if (cipherState.getKeyData() == null) {
            java.lang.String key = AppImpl.storage.getCustomKey(this.mountKey, null);
            final boolean isEmpty = StringUtils2.isEmpty(key);
            final boolean b = !isEmpty;
            if (isEmpty) {
                key = (java.lang.String) AppImpl.cacheMap.get(this.mountKey);
            }
            boolean unlocked = false;
            if (!StringUtils2.isEmpty(key)) {
                try {
                    this.resolveConfig();
                    // decodeKey with mode 2 reverses the encodeKey(2, ...) done in storeKey.
                    cipherState.open(this.config, null, ThreadUtils.decodeKey(2, key));
                    this.storeKey(b, cipherState.getKeyData());
                    unlocked = true;
                } catch (Throwable t) {
                    // A stored key that fails to open the volume is forgotten, so later calls do
                    // not retry it.
                    this.lock();
                    AppLogger.errorTagged("EncFsExplorer", StringUtils2.formatThrowable(t));
                }
            }
            if (!unlocked) {
                throw new EncfsLockedException((EncfsExplorer) this, rootPath);
            }
        }
        final java.lang.String relativePath = this.relativePath(starting);
        // The root is listed as given; any other path is encrypted first.
        final java.lang.String sb = starting.equals(rootPath) ? starting : StringBuilders.of(rootPath)
            .append(cipherState.encryptPath(relativePath))
            .toString();
        // The filter gets the plain relative path and the caller's path so it can decrypt and
        // re-path each listed entry.
        return this.delegate.listFiles(sb, new EncFsListFilter(this, relativePath, starting, probe));
    }

    @Override
    public boolean accepts(final java.lang.String s) {
        // Answers true for any path.
        return true;
    }

    @Override
    public FileEntry7 getFile(final java.lang.String s) throws Exception {
        return this.lookupFile(s, true);
    }

    @Override
    public FileEntry7 findFile(final java.lang.String s) {
        // Same lookup as getFile, but any failure yields null instead of an exception.
        try {
            return this.lookupFile(s, true);
        }
        catch (Throwable t) {
            return null;
        }
    }

    @Override
    public FileEntry7 lookupFile(final java.lang.String s, final boolean b) throws Exception {
        // The boolean argument does not change the lookup.
        if (!isUnmounted()) {
            final java.lang.String relativePath = this.relativePath(s);
            final boolean configFile = isConfigFile(StringUtils2.getFileName(relativePath, false, false));
            final java.lang.String rootPath = this.rootPath;
            final AbstractFileSystem delegate = this.delegate;
            if (configFile) {
                return delegate.getFile(rootPath + relativePath);
            }
            final java.lang.String encryptPath;
            // A NullPointerException from path encryption is reported as not found (null) rather
            // than thrown.
            try {
                encryptPath = this.cipherState.encryptPath(relativePath);
            }
            catch (NullPointerException e) {
                return null;
            }
            return this.wrapEntry(delegate.getFile(rootPath + encryptPath), StringUtils2.getParentPath(relativePath));
        }
        ErrorThrower.throwIoMessage("unmounted!");
        return null;
    }

    @Override
    public InputStream openStream(final int n, final int n2, final java.lang.String s) {
        // Ignores both int arguments and opens the found file from offset 0 with the delegate's
        // buffer size; null if locked or not found.
        if (!isUnmounted()) {
            final FileEntry7 fileEntry = this.findFile(s);
            if (fileEntry != null) {
                return this.openInputStream(this.delegate.getBufferSize(), 0L, fileEntry);
            }
        }
        return null;
    }

    @Override
    public boolean setPermission(final java.lang.String s, final int n, final boolean b) {
        // Paths are encrypted before reaching the delegate; any failure yields false. The same
        // holds for setGroup and setOwner.
        try {
            return this.delegate.setPermission(this.encodePath(s), n, b);
        }
        catch (Throwable t) {
            return false;
        }
    }

    @Override
    public boolean setGroup(final java.lang.String s, final int n, final boolean b) {
        try {
            return this.delegate.setGroup(this.encodePath(s), n, b);
        }
        catch (Throwable t) {
            return false;
        }
    }

    @Override
    public boolean setOwner(final java.lang.String s, final int n, final boolean b) {
        try {
            return this.delegate.setOwner(this.encodePath(s), n, b);
        }
        catch (Throwable t) {
            return false;
        }
    }

    @Override
    public boolean isAvailable() {
        return delegate.isAvailable();
    }

    @Override
    public TouchTracker openTracker(final FileEntry7 fileEntry) throws
        InternalLockException, NotExistsException, UnauthorizedException, InvalidAlgorithmParameterException,
        InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException,
        IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        return this.delegate.openTracker(this.decodeEntry(fileEntry));
    }

    @Override
    public boolean setLastModified(final FileEntry7 fileEntry, final long n, final boolean full, final boolean b) {
        try {
            // Passes the encrypted-path clone; any failure yields false.
            return this.delegate.setLastModified(this.decodeEntry(fileEntry), n, full, false);
        }
        catch (Throwable t) {
            return false;
        }
    }

    @Override
    public boolean canWrite(final boolean b) {
        return this.delegate.canWrite(b);
    }

    @Override
    public java.lang.String mapPath(final java.lang.String s) {
        // Paths are returned unchanged.
        return s;
    }

    @Override
    public java.util.Map getInfo(final java.lang.String s) {
        return this.delegate.getInfo(s);
    }

    @Override
    public SpaceInfo getSpace(final java.lang.String s, final boolean b) {
        try {
            // Any failure, including an encryption failure, yields null.
            return this.delegate.getSpace(this.encodePath(s), b);
        }
        catch (Throwable t) {
            return null;
        }
    }

    @Override
    @SneakyThrows
    public FileEntry7 copy(final FileEntry7 fileEntry, final java.lang.String s, final boolean b, final ProgressListener progressListener, final Properties properties) {
            // When the boolean is true, any header cached under the plain target path is dropped
            // first.
            if (b) {
                this.headerCache.remove(s);
            }
            final FileEntry7 decodeEntry = this.decodeEntry(fileEntry);
            final java.lang.String relativePath = this.relativePath(s);
            // Copying onto a config file name is refused.
            if (isConfigFile(StringUtils2.getFileName(relativePath, false, false))) {
                throw new NotAllowedException("");
            }
            final CryptoVolume cipherState = this.cipherState;
            return this.wrapEntry(this.delegate.copy(decodeEntry, StringBuilders.append(new StringBuilder(), this.rootPath, cipherState.encryptPath(relativePath)), b, progressListener, properties), StringUtils2.getParentPath(relativePath));
    }

    public FileEntry7 wrapEntry(final FileEntry7 fileEntry, final java.lang.String s) {
        // Null from the delegate passes through as null.
        if (fileEntry == null) {
            return null;
        }
        // The encrypted name is decrypted with the plain parent s as context and joined under
        // rootPath, so a file in plain folder "/docs" comes back as rootPath + "/docs/" + plain
        // name.
        return this.initEntry(fileEntry, this.rootPath + StringUtils2.joinPath(s, this.cipherState
            .decryptFileName(fileEntry.getName(), s, null)));
    }

    public FileEntry7 decodeEntry(final FileEntry7 fileEntry) {
        // A corrupted entry whose raw name starts with "*" is handed back unchanged, without path
        // encryption or size conversion.
        if ("corrupted".equals(fileEntry.type) && fileEntry.rawName.startsWith("*")) {
            return fileEntry;
        }
        final java.lang.String encodePath = this.encodePath(fileEntry.getPath());
        // Works on a clone so the caller's plain entry keeps its plain path and size.
        final FileEntry7 clone = fileEntry.clone();
        if (!clone.isDir) {
            if (isConfigFile(fileEntry.fileName)) {
                clone.size = clone.size;
            }
            else {
                // Files get the encrypted size the delegate sees; directories and config files
                // keep their size.
                clone.size = this.cipherState.getCipherSize(clone.size);
            }
        }
        clone.setPath(encodePath, this);
        return clone;
    }

    public FileEntry7 initEntry(final FileEntry7 fileEntry, final java.lang.String s) {
        final FileEntry7 clone = fileEntry.clone();
        if (!clone.isDir) {
            if (isConfigFile(fileEntry.fileName)) {
                clone.size = clone.size;
            }
            else {
                // Inverse of decodeEntry: delegate cipher sizes become plain sizes, and the clone
                // is registered through addEntry.
                clone.size = this.cipherState.getPlainSize(clone.size);
            }
        }
        clone.setPath(s, this);
        addEntry(clone);
        return clone;
    }

    public java.lang.String encodePath(final java.lang.String systemIndependentName) {
        final java.lang.String relativePath = this.relativePath(systemIndependentName);
        if (isConfigFile(StringUtils2.getFileName(relativePath, false, false))) {
            // Config paths go to the delegate unencrypted.
            return systemIndependentName;
        }
        final java.lang.String encryptPath = this.cipherState.encryptPath(relativePath);
        // The encrypted relative path is split into parent and file name and rejoined under
        // rootPath.
        return StringUtils2.joinPath(this.rootPath + StringUtils2.getParentPath(encryptPath), StringUtils2.getFileName(encryptPath, false, false));
    }

    public static boolean isConfigFile(final java.lang.String s) {
        return "gocryptfs.conf".equalsIgnoreCase(s) || "gocryptfs.conf.lnk".equalsIgnoreCase(s);
    }

    public java.lang.String relativePath(final java.lang.String s) {
        // Precondition: s starts with rootPath. For rootPath "/sdcard/v.encfs" and s
        // "/sdcard/v.encfs/docs" the result is "/docs", and the root itself gives "". A shorter s
        // makes substring throw.
        return s.substring(this.rootPath.length());
    }

    public boolean isUnmounted() {
        // Only the session cache counts; a key kept only in persistent storage still reads as
        // unmounted until listEntries restores it.
        return StringUtils2.isEmpty(this.mountKey) || !AppImpl.cacheMap.containsKey(this.mountKey);
    }

    @Override
    public InputStream openInputStream(final int n, final long n2, final FileEntry7 fileEntry) {
            final CryptoVolume cipherState = this.cipherState;
            try {
                if (this.isUnmounted()) {
                    throw new IOException("unmounted!");
                }
                final FileEntry7 decodeEntry = this.decodeEntry(fileEntry);
                final boolean b = isConfigFile(fileEntry.fileName);
                final AbstractFileSystem delegate = this.delegate;
                if (b) {
                    return delegate.openInputStream(n, n2, decodeEntry);
                }
                final java.lang.String cacheKey = fileEntry.cacheKey;
                boolean b2;
                try {
                    // Version 1 is taken to use unique IVs; otherwise the flag comes from the
                    // EncFS config. Any failure reading it becomes a RuntimeException, which the
                    // outer catch logs before returning null.
                    if (cipherState.version == 1) {
                        b2 = true;
                    }
                    else {
                        b2 = ((EncFsConfig) cipherState.volume).config.uniqueIV;
                    }
                }
                catch (Throwable t) {
                    throw new RuntimeException();
                }
                final java.util.Map headerCache = this.headerCache;
                byte[] array = null;
                // A cached header is used only when files carry unique IVs.
                if (b2) {
                    array = (byte[]) headerCache.get(cacheKey);
                }
                final int blockSize = cipherState.getBlockSize();
                // with unique IVs every file starts with an 8-byte header
                final long plain_size = (int) cipherState.getPlainSize(blockSize + (b2 ? 8 : 0));
                // n3 is the whole plain blocks before offset n2, n4 the bytes into the next block,
                // and n5 the matching cipher offset. If plain_size were 1024 with blockSize 1024,
                // n2 = 2500 gives n3 = 2, n4 = 452 and n5 = 2048.
                final long n3 = n2 / plain_size;
                final long n4 = n2 % plain_size;
                final long n5 = blockSize * n3;
                InputStream inputStream;
                if (b2) {
                    // Header not cached: open at 0 and read 8 bytes. A read of 0 falls back to a
                    // single-byte read, and fewer than 8 bytes before end of stream fails as a
                    // truncated header.
                    if (array == null) {
                        inputStream = delegate.openInputStream(n, 0L, decodeEntry);
                        if (inputStream == null) {
                            return null;
                        }
                        array = new byte[8];
                        int i;
                        int read;
                        for (i = 0; i < 8; i += read) {
                            read = inputStream.read(array, i, 8 - i);
                            if (read == -1) {
                                break;
                            }
                            if (read != 0) {
                                continue;
                            }
                            final int read2 = inputStream.read();
                            if (read2 == -1) {
                                break;
                            }
                            array[i] = (byte) read2;
                            read = 1;
                        }
                        if (i < 8) {
                            inputStream.close();
                            throw new IOException("Truncated header");
                        }
                        headerCache.put(cacheKey, array);
                        // After the header is read and cached, the stream is skipped forward to
                        // the start of block n3.
                        if (n5 > 0L) {
                            StreamCopier.skipFully(inputStream, n5);
                        }
                    }
                    else {
                        // Header already known: open directly past the 8 header bytes at block n3.
                        inputStream = delegate.openInputStream(n, 8L + n5, decodeEntry);
                    }
                }
                else {
                    // Without unique IVs there is no header, so block n3 starts at cipher offset
                    // n5.
                    inputStream = delegate.openInputStream(n, n5, decodeEntry);
                }
                if (inputStream == null) {
                    return null;
                }
                // Decryption gets the plain relative path, the header (null without unique IVs)
                // and the starting block index n3, so it resumes at that block.
                final InputStream openCipherStream = this.cipherState
                    .openCipherStream(inputStream, this.relativePath(cacheKey), array, n3);

                final InputStream bufferedInput = new BufferedInput(openCipherStream, n);
                final long size = fileEntry.size;
                // Counting starts at n2 - n4, the block-aligned plain offset, and is bounded by
                // the plain file size. Skipping n4 then lands exactly on the requested offset n2.
                final CountingInputStream mRemaining = new CountingInputStream(bufferedInput, size, null, n2 - n4);
                if (n4 > 0L) {
                    StreamCopier.skipFully(mRemaining, n4);
                }
                return mRemaining;
            }
            catch (Throwable t) {
                AppLogger.errorFormat("EncFsExplorer", "STREAM", StringUtils2.describe(t));
                return null;
            }
    }

    @Override
    public OutputStream openOutputStream(final long n, final java.lang.String s) {
        final java.lang.String rootPath = this.rootPath;
        final CryptoVolume cipherState = this.cipherState;
        boolean b = false;
        final java.lang.String normalizeSeparators = StringUtils2.getFileName(s, false, false);
        try {
            if (this.isUnmounted()) {
                throw new IOException("unmounted!");
            }
            // Config files are written unencrypted through the delegate.
            if (isConfigFile(normalizeSeparators)) {
                b = true;
            }
            final AbstractFileSystem delegate = this.delegate;
            if (b) {
                return delegate.openOutputStream(n, s);
            }
            final java.lang.String target = rootPath + cipherState.encryptPath(this.relativePath(s));
            // Any header cached under this plain path is dropped, since writing the file gives it
            // new content.
            this.headerCache.remove(s);

            // A known plain size is passed on as the cipher size; an unknown one as 0.
            final OutputStream dest = delegate.openOutputStream((n > 0L) ? cipherState.getCipherSize(n) : 0L, target);

            // Plain bytes written here are encrypted with the plain relative path as context and
            // buffered with the delegate's buffer size.
            return new BufferingOutputStream(
                cipherState.openEncryptStream(dest, this.relativePath(s))
                , delegate.getBufferSize());
        }
        catch (Throwable t) {
            AppLogger.errorFormat("EncFsExplorer", "STREAM", StringUtils2.describe(t));
            return null;
        }
    }

    public void resolveConfig() throws NotExistsException {
        FileEntry7 map = this.config;
        final CryptoVolume cipherState = this.cipherState;
        final AbstractFileSystem delegate = this.delegate;
        // Looks for the main config path first, then the link path, caching whichever is found.
        if (map == null) {
            map = delegate.findFile(cipherState.getConfigPath());
            this.config = map;
        }
        if (map == null) {
            map = delegate.findFile(cipherState.getConfigLinkPath());
            this.config = map;
        }
        if (map == null) {
            throw new NotExistsException("EncFS config file not found!");
        }
    }

    public void storeKey(final boolean b, final byte[] array) {
        final java.lang.String encodeKey = ThreadUtils.encodeKey(2, array);
        // Persistent storage is written only when b is true; the session cache, which decides
        // mounted state, is written on every call.
        if (b) {
            AppImpl.storage.putString(this.mountKey, encodeKey);
        }
        AppImpl.cacheMap.put(this.mountKey, encodeKey);
    }

    public void mountVolume(final java.lang.String starting, final boolean decrypt) {
        if (StringUtils2.isEmpty(starting)) {
            // An empty password only closes the cipher state; stored keys are left alone.
            this.cipherState.close2();
            return;
        }
        TraceLog.beginTrace("EncFsExplorer");
        TraceLog.beginSection("EncFsExplorer");
        try {
            this.resolveConfig();
            // Opens with the password rather than a stored key, then stores the derived key in the
            // session cache and, if decrypt is true, in storage. Failures are swallowed, so
            // callers learn the outcome through isUnmounted.
            this.cipherState.open(this.config, starting, null);
            this.storeKey(decrypt, this.cipherState.getKeyData());
        }
        catch (Throwable t) {
            // a failed unlock forgets any stored key
            this.lock();
        }
        finally {
            TraceLog.endSection("EncFsExplorer");
            TraceLog.endTrace("EncFsExplorer");
        }
    }

    public void lock() {
        final java.lang.String mountKey = this.mountKey;
        // The persistent entry is overwritten only if one exists; the session entry is always
        // removed.
        if (!StringUtils2.isEmpty(AppImpl.storage.getCustomKey(mountKey, null))) {
            AppImpl.storage.putString(mountKey, null);
        }
        AppImpl.cacheMap.remove(mountKey);
    }

    @SneakyThrows
    public void initVolume(final EncfsConfig encfsConfig, final java.lang.String s) {
        final CryptoVolume cipherState = this.cipherState;
        TraceLog.beginTrace("EncFsExplorer");
        TraceLog.beginSection("EncFsExplorer");
        try {
            // Writes a new config protected by password s; the resulting key goes only to the
            // session cache. On failure any stored key is cleared and the error rethrown.
            cipherState.createConfig(encfsConfig, s);
            this.storeKey(false, cipherState.getKeyData());
        }
        catch (Throwable t) {
            this.lock();
            throw t;
        }
        finally {
            TraceLog.endSection("EncFsExplorer");
            TraceLog.endTrace("EncFsExplorer");
        }
    }

    public static void createVolume(final BrowseGridView browseGridView, final EditText editText, final EncfsConfig encfsConfig, final EditText editText2, final ElementBinder elementBinder, final android.view.View view, final MessageDialog messageDialog, final Activity activity) {
        try {
            // The volume directory is the entered name plus ".encfs", placed in the folder shown
            // by the grid.
            final java.lang.String string = editText.getText() + ".encfs";
            final java.lang.String joinPath = StringUtils2.joinPath(browseGridView.getIAdapter().path, string);
            if (EncryptionChecker.get(joinPath).exists(joinPath)) {
                throw new AlreadyExistsException();
            }
            // Folder creation runs under a cancel token; a cancellation seen after it or after
            // initVolume aborts with InterruptedException.
            final ArchiveJob token = ActionNames.newCancelToken();
            final FileEntry7 resolveEntry = AppImpl.cacheManager.createFolder(browseGridView.getIAdapter().path, editText.getText() + ".encfs", false, 755, token);
            token.finish();
            if (TaskRunner.isCancelled()) {
                throw new InterruptedException();
            }
            // A null folder entry from createFolder is turned into an error.
            if (resolveEntry == null) {
                throw new NullPointerException();
            }
            ((LocalStorageRoot) EncryptionChecker.open(resolveEntry.getPath(), null, true, true)).initVolume(encfsConfig, editText2.getText().toString());
            if (TaskRunner.isCancelled()) {
                throw new InterruptedException();
            }
            // On success the new volume is opened as if clicked, and the dialog is dismissed on
            // the UI thread.
            elementBinder.onItemClick(view, resolveEntry, messageDialog);
            activity.runOnUiThread(() -> messageDialog.dismiss());
        }
        catch (Throwable t) {
            // Any failure, including cancellation, is shown as an error on the UI thread;
            // runOnUiThread keeps UI work off whichever thread runs this method.
            activity.runOnUiThread(new ShowErrorRunnable(t, activity, (byte) 0));
        }
    }

    public static void onCreateClick(final Activity activity,
                                     final MiCombo miCombo,
                                     final MiCombo miCombo2,
                                     final CheckBox checkBox,
                                     final CheckBox checkBox2,
                                     final CheckBox checkBox3,
                                     final CheckBox checkBox4,
                                     final MiEditText miEditText,
                                     final int n,
                                     final BrowseGridView browseGridView,
                                     final ElementBinder elementBinder,
                                     final MessageDialog messageDialog,
                                     final android.view.View view) {
        final EditText editText = (EditText) BaseDialog.findSiblingView(view, R.string.enter_name);
        // validateNotEmpty returns true when the field is empty, which ends the click without
        // action.
        if (BaseDialog.validateNotEmpty(activity, editText, R.string.enter_name)) {
            return;
        }

        final EditText editText2 = (EditText) BaseDialog.findSiblingView(view, R.string.enter_key);
        if (BaseDialog.validateNotEmpty(activity, editText2, R.string.enter_key)) {
            return;
        }

        final EditText editText3 = (EditText) BaseDialog.findSiblingView(view, R.string.reenter);
        if (BaseDialog.validateNotEmpty(activity, editText3, R.string.key_not_matched)) {
            return;
        }

        // Both key entries must match exactly; otherwise focus moves to the second field and a
        // toast is shown.
        if (!editText2.getText().toString().equals(editText3.getText().toString())) {
            editText3.requestFocus();
            editText3.requestFocusFromTouch();
            ToastUtils.show(activity, R.string.key_not_matched, 0, false);
            return;
        }

        // Without the encrypt add-on installed, the user is asked to update it instead.
        if (!Addons.encrypt.checkInstalled(null)) {
            Addons.encrypt.promptUpdate();
            return;
        }

        new CryptoVolume();
        final int selectedIndex = miCombo.getSelectedIndex();
        // Key size from the first combo: index 0 gives 128, index 1 gives 192, and any other index
        // gives 256.
        int key_size = 256;
        if (selectedIndex == 0) {
            key_size = 128;
        }
        else {
            if (miCombo.getSelectedIndex() == 1) {
                key_size = 192;
            }
        }
        final int selectedIndex2 = miCombo2.getSelectedIndex();
        final boolean checked = checkBox.isChecked();
        final boolean checked2 = checkBox2.isChecked();
        final boolean checked3 = checkBox3.isChecked();
        final boolean checked4 = checkBox4.isChecked();
        // The iteration count is parsed from the text field, with n as the fallback value.
        final int int1 = AppUtils4.parseIntOr(n, "" + miEditText.getText());
        EncfsConfig config = null;
        try {
            config = new EncfsConfig();
            // Block size is fixed at 1024 and block MAC bytes at 0; the checkboxes set hole
            // support, external IV chaining, unique IVs and chained name IVs.
            config.blockSize = 1024;
            config.keySize = key_size;
            config.nameAlgorithm = selectedIndex2;
            config.externalIVChaining = checked2;
            config.uniqueIV = checked3;
            config.kdfIterations = int1;
            config.chainedNameIV = checked4;
            config.blockMACBytes = 0;
            config.blockMACRandBytes = 0;
            config.allowHoles = checked;
        }
        catch (Throwable t) {
            config = null;
        }
        // config is null only if building it threw, which is also answered with an add-on update
        // prompt.
        if (config == null) {
            Addons.encrypt.promptUpdate();
            return;
        }

        ToastUtils.cancel();
        // Volume creation runs as CreateVolumeTask while TaskRunner shows a waiting state.
        TaskRunner.startWaiting(activity, true, false, new CreateVolumeTask(browseGridView, editText, config, editText2, elementBinder, view, messageDialog, activity));
    }
}
