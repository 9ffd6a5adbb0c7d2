/*
 * Maps path-based file operations onto a remote engine held in `engine`; without an engine many
 * operations throw NoConnectionException unchecked through notConnected, while reads fall back to
 * a plain HTTP fetch in openDirect. Calls made on the main thread are handed to a NetTaskRunner
 * with an operation number, and its future is awaited, so the network work runs on another thread.
 * Before listing, uploading or reading, loadCredentials logs the engine in once from stored
 * account data. Two engine caches are shared: itemCache maps normalized paths to CloudItem2 values
 * and is locked on itself whenever it is iterated here, and an entry cache is filled by attach and
 * cacheEntry. rename, move and delete rewrite or drop the itemCache keys under the path they
 * touch.
 */
package libs;

import android.graphics.Bitmap;

import com.fenbemex.AppImpl;
import com.fenbemex.ProgressListener;

import com.fenbemex.beta.R;
import exceptions.InternalLockException;
import exceptions.NoConnectionException;
import exceptions.NotExistsException;
import exceptions.UnauthorizedException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;

public abstract class NetFileSystem extends AbstractFileSystem {
    /**
     * The connected engine, or null when there is none; most methods copy it into a local first so
     * that one call works against a single value.
     */
    public BaseHttp engine;
    /**
     * Seventeen permits cap how many listEntries calls list at once; the same 17 appears in the
     * wait formula in listEntries, so both must change together.
     */
    public final Semaphore permits = new Semaphore(17);

    /**
     * Three-state switch read by usesNetwork: TRUE forces network use, FALSE forces none, and null
     * lets the engine and the path decide.
     */
    public Boolean networkOverride;
    /**
     * Three-state switch read by isSpecialPath and describe; null lets the kind of path decide.
     */
    public Boolean localOverride;

    /**
     * Renames through engine.createTask with the entry's remote path, the new name and the
     * directory flag, then rekeys itemCache and returns the renamed entry attached to the entry
     * cache. When the engine returns no item, the entry passed in is changed in place: it gets a
     * new path under the same parent and the current time as its modified time. Otherwise a fresh
     * entry is built from the returned item, so its final name is that item's name, which need not
     * be dst.
     */
    @Override
    public FileEntry7 rename(FileEntry7 src, String dst) {
        BaseHttp base = this.engine;

        if (base != null) {
            String findKey = IoUtils.normalize(src.path);
            CloudItem2 remote = base.createTask(getRemotePath(src), dst, src.isDirectory);

            // move cached items of the old path to the new name
            synchronized (base.itemCache) {
                // Moved items are collected here and put back after the loop, because adding keys
                // while iterating the key set would disturb that iteration; removal goes through
                // iterator.remove for the same reason.
                Map<String, CloudItem2> moved = new HashMap<>();
                Iterator iterator = base.itemCache.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    if (VolumeRegistry.isUnderPath(key, findKey)) {
                        CloudItem2 cached = (CloudItem2) base.itemCache.get(key);
                        iterator.remove();
                        // The new key keeps the old key up to and including the last slash of
                        // findKey, then dst, then whatever followed findKey. Example: findKey
                        // "/a/b", dst "x" and cached key "/a/b/c/d" give "/a/" + "x" + "/c/d" =
                        // "/a/x/c/d".
                        moved.put(key.substring(0, findKey.lastIndexOf("/") + 1) + dst + key.substring(findKey.length()), cached);
                    }
                }
                for (String key : moved.keySet()) {
                    base.itemCache.put(key, moved.get(key));
                }
            }

            if (remote == null) {
                src.setPath(StringUtils2.joinPath(src.getParentPath(), dst), this);
                src.setModified(System.currentTimeMillis());
            } else {
                // createItem keeps only the parent of src.path and joins the item's own name to
                // it.
                src = createItem(src.path, remote);
            }
            return attach(src);
        }
        throw notConnected();
    }

    public String getRemotePath(FileEntry7 entry) {
        return entry.remotePath;
    }

    /**
     * Returns a stream that buffers writes in blocks of getBufferSize bytes ahead of a
     * ThreadedOutputStream given the calling thread, the target id, the total size and the start
     * offset; a size of -1 comes from openOutputUnsized. A failure while building the streams is
     * logged and gives null, while a missing engine throws.
     */
    @Override
    public OutputStream openOutput(long size, long start, String id) {
        BaseHttp base = this.engine;
        if (base != null) {
            int bufSize = getBufferSize();
            Thread thread = Thread.currentThread();

            try {
                return new BufferingOutputStream(
                        new ThreadedOutputStream(this, thread, bufSize, size, id, start),
                        getBufferSize());
            } catch (Exception localException) {
                AppLogger.errorFormat("NetExplorer", "NET_TASK", StringUtils2.describe(localException));
                return null;
            }
        } else {
            throw notConnected();
        }
    }

    /**
     * Handles only directories that have no contentHash and whose path isSpecialPath accepts, by
     * calling copyTree with the entry in both entry positions and the calling thread, and then
     * returns true. Every other entry gives false without anything being done.
     */
    @Override
    public final boolean copyInto(FileEntry7 entry, Object flags, Object padding, boolean smokeTest, boolean overwrite, boolean enc) {
        if (isSpecialPath(entry.path) && StringUtils2.isEmpty(entry.contentHash)
                && entry.isDirectory) {
            AbstractFileSystem.copyTree(entry, flags, entry, padding, true, smokeTest, overwrite, Thread.currentThread(), enc);
            return true;
        }
        return false;
    }

    /**
     * True as soon as an engine is set, even before login; isConnected also needs the engine to be
     * logged in.
     */
    @Override
    public final boolean isReady() {
        return this.engine != null;
    }

    /**
     * Lists the children of folder id and returns the first built entry that task.isVpType
     * accepts, or null when none does, the list is empty or the thread is interrupted. On the main
     * thread the work is handed off as operation 2. Every child visited before the match is cached
     * in itemCache under the normalized folder plus its name, and in the entry cache through
     * attach, so a listing cut short still fills both caches.
     */
    public final FileEntry7 findFirstMatch(String id, TypeProbe task)
            throws InternalLockException, NotExistsException, UnauthorizedException, UnsupportedEncodingException, InterruptedException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, ExecutionException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        BaseHttp base = this.engine;
        if (base != null) {
            if (IoUtils.isMainThread()) {
                BackgroundTask2 runner = new NetTaskRunner(this);
                PathUtils.notifyTask(runner, 2, id, task);
                return (FileEntry7) runner.future.get();
            }

            // Logs in first if needed; a missing stored account raises NotExistsException, except
            // in SharedLinkFileSystem.
            loadCredentials(id);

            String key = IoUtils.normalize(id);
            FileEntry7 fileEntry = base.findEntry(id);
            // A cached entry supplies the remote id directly; otherwise resolveId looks it up and
            // throws FileNotFoundException for an unknown path.
            String remotePath = (fileEntry != null) ? getRemotePath(fileEntry) : resolveId(id);
            List<CloudItem2> carray = base.listChildren(remotePath);
            if (carray.size() <= 0) {
                // placeholder key for an empty folder
                synchronized (base.itemCache) {
                    // The marker key with a null value is the only trace in itemCache of a listing
                    // that returned no children.
                    base.itemCache.put(StringUtils2.joinPath(key, "/#%fake%#"), null);
                }
            }

            Thread thread = Thread.currentThread();
            for (CloudItem2 item : carray) {
                // An interrupt ends the scan early with null, and the children seen so far stay
                // cached.
                if (thread.isInterrupted()) {
                    break;
                }
                String name = item.getName();
                // An empty name becomes a single space, as in createItem, so the cache key and the
                // entry path use the same name.
                if (StringUtils2.isEmpty(name)) {
                    name = " ";
                }
                // The "." and ".." items are neither cached nor built into entries.
                if ((".".equals(name)) || ("..".equals(name))) {
                    continue;
                }

                base.cacheItem(StringUtils2.joinPath(key, name), item);

                FileEntry7 fileEntry7 = createItem(StringUtils2.joinPath(id, name), item);

                if (!StringUtils2.isEmpty(item.getLabel())) {
                    fileEntry7.setLabel(item.getLabel());
                }
                if (item.getHash() != null) {
                    fileEntry7.contentHash = item.getHash();
                }

                // Dimensions hold width and height plus an optional Long duration in a third slot;
                // a wrong type inside the array throws within the try and is ignored, leaving
                // mediaInfo as far as it got. Example: {1920, 1080, 5000L} on a file whose MIME
                // type is not image/ gives the resolution "1920 × 1080" in localized digits and a
                // formatted duration of 5000.
                if ((item.getDimensions() != null)) {
                    try {
                        Object[] size = item.getDimensions();
                        if (size.length >= 2) {
                            fileEntry7.mediaInfo = new ContentInfo2();
                            // mediaInfo is created for any array of two or more values, but it is
                            // filled only when both width and height are positive.
                            if ((((Integer) size[0]) > 0) && (((Integer) size[1]) > 0)) {
                                boolean picture_type = fileEntry7.resolveMimeType().startsWith("image/");
                                ContentInfo2 info = fileEntry7.mediaInfo;
                                if (picture_type) {
                                    info.width = LocaleHelper.formatPlainNumber((Integer) size[0]);
                                    fileEntry7.mediaInfo.height = LocaleHelper.formatPlainNumber((Integer) size[1]);
                                } else {
                                    info.resolution = LocaleHelper.localizeDigits(size[0] + " × " + size[1]);
                                    if (size.length >= 3 && (Long) size[2] > 0L) {
                                        fileEntry7.mediaInfo.duration = LocaleHelper.numberFormat.format((Long) size[2]);
                                    }
                                }
                            }
                        }
                    } catch (Throwable ignored) {
                    }
                }

                // attach caches the entry under its normalized path before the probe sees it.
                if (task.isVpType(attach(fileEntry7))) {
                    return fileEntry7;
                }
            }
            return null;
        }
        throw notConnected();
    }

    /**
     * Keeps a built entry in the engine's entry cache under its normalized path and returns it;
     * null passes through, and without an engine nothing is kept.
     */
    public final FileEntry7 attach(FileEntry7 entry) {
        BaseHttp base = this.engine;
        if (base != null && entry != null) {
            base.cacheEntry(IoUtils.normalize(entry.path), entry);
        }
        return entry;
    }

    /**
     * Builds an entry whose path is the parent of id plus the item's own name, so the item and not
     * id decides the last segment. Example: id "/c/a/old.txt" with item name "new.txt" gives
     * "/c/a/new.txt". Text fields the item leaves empty become "", the permissions are parsed
     * together with owner and group, and nothing is cached here.
     */
    public final FileEntry7 createItem(String id, CloudItem2 cItem) {
        String key = cItem.getName();
        StringBuilder builder = new StringBuilder(StringUtils2.getParentPath(id));

        if (StringUtils2.isEmpty(key)) {
            key = " ";
        }

        builder.append("/");
        builder.append(key);
        FileEntry7 a7 = FileEntry7.create(builder.toString(), cItem.getRemotePath(), this, cItem.isDirectory());

        a7.shared = cItem.getFlags();
        a7.setModified(cItem.getModified());

        a7.owner = StringUtils2.isEmpty(cItem.getOwner()) ? "" : cItem.getOwner();
        a7.group = StringUtils2.isEmpty(cItem.getGroup()) ? "" : cItem.getGroup();
        a7.permissions = new Permissions(StringUtils2.isEmpty(cItem.getPermissions()) ? "" : cItem.getPermissions(), a7.owner, a7.group);
        a7.comment = StringUtils2.isEmpty(cItem.getComment()) ? "" : cItem.getComment();
        a7.link = !StringUtils2.isEmpty(cItem.getLink()) ? cItem.getLink() : "";
        a7.setAttributes(cItem.getAttributes());

        if (!a7.isDirectory) {
            // The item's MIME type is kept only when the name has no extension.
            if (a7.extension.length() <= 0) {
                a7.mimeType = cItem.getMimeType();
            }
            // A negative size marks the size as unknown and leaves size untouched; directories
            // take no size from the item.
            if (cItem.getSize() < 0L) {
                a7.sizeUnknown = true;
            } else {
                a7.size = cItem.getSize();
            }
        }
        // The entry stays thumbnailable only if it already was and isSpecialPath accepts its path.
        a7.thumbnailable = (a7.thumbnailable && isSpecialPath(a7.path));

        return a7;
    }

    /**
     * Reports total and free space from the engine's accountQuota, with free being total minus
     * used; for example, total 100 and used 30 give SpaceInfo(100, 70). fix_root logs in and
     * refreshes the account first. On the main thread the call is handed off as operation 3. A
     * failure, a missing engine or a missing quota gives SpaceInfo(0, 0) instead of an error.
     */
    @Override
    public SpaceInfo getStorageSpace(String id, boolean fix_root) {
        BaseHttp base = this.engine;
        try {
            if (base != null) {
                if (IoUtils.isMainThread()) {
                    BackgroundTask2 task = new NetTaskRunner(this);
                    PathUtils.notifyTask(task, 3, id, fix_root);
                    return (SpaceInfo) task.future.get();
                }

                if (fix_root) {
                    loadCredentials(id);
                    base.refreshAccount();
                }

                PointNameProvider quota = base.accountQuota;
                if (quota != null) {
                    return new SpaceInfo(quota.getPointName().total, quota.getPointName().total - quota.getPointName().used);
                }
            }
        } catch (Throwable localThrowable) {
        }

        return new SpaceInfo(0L, 0L);
    }

    /**
     * Uploads stream to path and returns the new entry; on the main thread the work is handed off
     * as operation 10. Every Throwable, checked or not, leaves through rethrow unchanged, which is
     * how the exceptions raised inside escape a method that declares none.
     */
    @Override
    public FileEntry7 upload(ContentSource stream, long size, String path, ProgressListener lst, Properties props, boolean move) {
        try {
            BaseHttp engine = this.engine;
            if (engine != null) {
                if (IoUtils.isMainThread()) {
                    BackgroundTask2 task1 = new NetTaskRunner(this);
                    PathUtils.notifyTask(task1, 10, stream, size, path, lst, props, move);
                    return (FileEntry7) task1.future.get();
                }
                loadCredentials(path);

                // outName is the target folder and name is the normalized full path; correctName
                // is the last segment of that path.
                String outName = StringUtils2.getParentPath(path);
                String name = IoUtils.normalize(path);
                String correctName = StringUtils2.getFileName(name, false, false);
                String resolvedDir;
                // If the folder cannot be resolved and the error is a FileNotFoundException, the
                // folder is created with createFolder and outName takes the created entry's path.
                // Any other error skips the creation, and the second resolveId below runs anyway;
                // a failure there propagates.
                try {
                    resolvedDir = this.resolveId(outName);
                } catch (Throwable exception) {
                    // create the missing target folder, then resolve again
                    if (exception instanceof FileNotFoundException) {
                        try {
                            outName = this.createFolder(outName, null, 755).path;
                        } catch (Throwable exception1) {
                            if (exception1 instanceof Exception) {
                                throw (Exception) exception1;
                            }
                            throw new Exception(exception1);
                        }
                    }

                    resolvedDir = this.resolveId(outName);
                }

                // The value handed to uploadFile in the mimeType slot is the file name after
                // toSafeFileName.
                String mimeType = StringUtils2.toSafeFileName(correctName);
                CloudItem2 uploaded = engine.uploadFile(outName, resolvedDir, mimeType, stream, move, lst);

                FileEntry7 entry = createItem(path, uploaded);

                // The uploaded size goes to clearAccount with true, as in importFile; delete,
                // remove and removeItems pass false.
                engine.clearAccount(entry.size, true);
                // The entry is cached under the normalized requested path and again, through
                // attach, under its own normalized path; the two differ when the returned item's
                // name differs from the requested one.
                engine.cacheEntry(name, entry);

                return attach(entry);
            }
            throw notConnected();
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Logs the engine in from the account stored for path, and does nothing if it is already
     * logged in. A missing stored account ends quietly in SharedLinkFileSystem and raises
     * NotExistsException otherwise. A locked token is decrypted with a key looked up by the
     * account's source, and a missing key raises InternalLockException. Without an engine it
     * throws NoConnectionException.
     */
    public void loadCredentials(String path) throws InternalLockException, NotExistsException, UnauthorizedException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        BaseHttp engine = this.engine;
        if (engine == null) {
            throw notConnected();
        }
        if (engine.isLoggedIn()) {
            return;
        }

        FileEntry9 params = AppImpl.zipHelper.getEntry(14, StringUtils2.resolvePath(path));
        if (params == null) {
            if (this instanceof SharedLinkFileSystem) {
                return;
            }

            throw new NotExistsException();
        }

        // accountName is set before login and stays set even if the login fails.
        this.engine.accountName = path;

        String token = params.shared;
        final String k = "";
        // A locked token starts with the "locked#" marker, whose 7 characters substring(7) strips;
        // the key found for params.source is itself decrypted before it unlocks the rest of the
        // token.
        if (token != null && token.startsWith("locked#")) {
            String key = (String) AppImpl.allowedPatterns.get(k + params.source);
            if (key == null) {
                throw new InternalLockException(path, false);
            }

            key = PathUtils.decryptWithDefault(key, true);
            token = PathUtils.decryptWithPassword(token.substring(7), key);
        }

        AppUtils4.parseLong(-1L, params.getPropertyOrDefault("expires_in", "-1"));

        // The stored "extra" property is passed as the login secret and defaults to the empty
        // string k.
        String secret = params.getPropertyOrDefault("extra", k);
        this.engine.login(path, params.mode, token, secret);
    }

    /**
     * Works only for paths that usesNetwork accepts: the engine serves the thumbnail at the
     * requested size, or, without an engine, the path itself is fetched from offset 0 through
     * openDirect. Every failure, and every other path, gives null.
     */
    @Override
    public InputStream openThumbnail(int dim, int h, String path) {
        if (usesNetwork(path)) {
            try {
                BaseHttp engine = this.engine;
                return (engine != null) ? engine.getThumbnail(path, dim, h) : openDirect(FileEntry7.create(path, "", this, false), 0L);
            } catch (Throwable thrown) {
            }
        }
        return null;
    }

    /**
     * Returns the engine's cached entry when there is one, and otherwise lookup(path, true); on
     * the main thread the work is handed off as operation 1.
     */
    @Override
    public FileEntry7 getEntry(String path)
            throws Exception {

        if (IoUtils.isMainThread()) {
            BackgroundTask2 task = new NetTaskRunner(this);
            PathUtils.notifyTask(task, 1, path);
            return (FileEntry7) task.future.get();
        }

        BaseHttp engine = this.engine;
        if (engine != null) {
            FileEntry7 entry = engine.findEntry(path);
            if (entry != null) {
                return entry;
            }
        }
        // lookup checks the entry cache again before it falls back to the superclass.
        return lookup(path, true);
    }

    /**
     * Asks the engine for a link to src through addEntry, with the entry's remote id and ovr;
     * gives null without an engine.
     */
    @Override
    public String getDownloadUrl(FileEntry7 src, boolean ovr) throws Exception {
        if (engine == null) return null;
        return engine.addEntry(src, this.getRemotePath(src), ovr);
    }

    /**
     * Example: networkOverride FALSE gives false even with an engine; TRUE gives true for any
     * non-empty path; null gives true with an engine, or for a network or cloud path without one.
     * Unlike isSpecialPath, this does not check server paths.
     */
    @Override
    public final boolean usesNetwork(String path) {
        // An empty path never uses the network, whatever the overrides say.
        if (StringUtils2.isEmpty(path)) return false;

        // an explicit setting wins over the path checks
        if (networkOverride != null && networkOverride) {
            return true;
        }

        if (networkOverride == null) {

            if (engine != null) {
                return true;
            }

            if (StorageUtils.isNetworkPath(path) || ItemUtils.isCloudPath(path)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public final void reset() {
        BaseHttp engine = this.engine;
        if (engine != null) engine.reset();
    }

    /**
     * Moves src to dst through engine.getItem, with the source's remote id, the resolved id of
     * dst's parent folder and the directory flag; resolveId throws FileNotFoundException when that
     * folder is unknown. With no returned item, a clone of src is given the dst path; with one,
     * createItem names the result after the item. Cached items under the old path are rekeyed, and
     * the result is attached to the entry cache.
     */
    @Override
    public FileEntry7 move(FileEntry7 src, String dst, ProgressListener lst) throws Exception {
        BaseHttp base = this.engine;

        if (base != null) {
            String destFolder = StringUtils2.getParentPath(dst);
            CloudItem2 item = base.getItem(getRemotePath(src), resolveId(destFolder), src.isDirectory);
            FileEntry7 newFile = item != null ? createItem(dst, item) : src.clone();

            if (item == null) {
                newFile.setPath(dst, this);
            }

            String oldKey = IoUtils.normalize(src.path);
            String newKey = newFile.path;
            synchronized (base.itemCache) {
                Map<String, CloudItem2> moved = new HashMap<>();
                Iterator iterator = base.itemCache.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    if (VolumeRegistry.isUnderPath(key, oldKey)) {
                        CloudItem2 cached = (CloudItem2) base.itemCache.get(key);
                        iterator.remove();
                        // Example: oldKey "/a/b", newKey "/c/b" and cached key "/a/b/x" give
                        // "/c/b/x". newKey is newFile.path as built and is not passed through
                        // normalize.
                        moved.put(newKey + key.substring(oldKey.length()), cached);
                    }
                }
                // putAll runs after the loop so that nothing is added to the key set while it is
                // being iterated.
                base.itemCache.putAll(moved);
            }
            return this.attach(newFile);

        }
        throw notConnected();
    }

    /**
     * Runs findFirstMatch under one of the 17 permits. The wait for a permit is min(15, permits in
     * use) seconds plus 5: with all 17 free it waits 5 s, with 5 free (12 in use) 17 s, and with
     * none free 20 s. On a timeout it logs the free count and returns null. The permit is released
     * in finally, also when findFirstMatch throws, and every Throwable, including an interrupt
     * while waiting, is rethrown unchanged.
     */
    @Override
    public FileEntry7 listEntries(String id, TypeProbe task) {
        try {
            // the wait grows with the number of permits in use
            if (this.permits.tryAcquire(1, Math.min(15, 17 - this.permits.availablePermits()) * 1000L + 5000L,
                    TimeUnit.MILLISECONDS)) {
                try {
                    return this.findFirstMatch(id, task);
                } finally {
                    this.permits.release(1);
                }
            }

            ErrorThrower.logValue
                    (this.permits.availablePermits(), "AvailablePermits: ");
            return null;
        } catch (Throwable exception4) {
            throw rethrow(exception4);
        }
    }

    /**
     * Clears the engine's cookies (disk_cache is passed on), drops every itemCache key except the
     * root "/", and clears the image cache; without an engine it does nothing.
     */
    @Override
    public void clearCache(boolean disk_cache) {
        BaseHttp base = this.engine;
        if (base != null) {
            base.clearCookies(disk_cache);
            synchronized (base.itemCache) {
                Iterator iterator = base.itemCache.keySet().iterator();
                while (iterator.hasNext()) {
                    if (!((String) iterator.next()).equals("/")) {
                        iterator.remove();
                    }
                }
            }
            ImageUtils.clearCache();
        }
    }

    /**
     * Returns the remote id for path after normalizing it. Any failure of engine.findItem,
     * including a null result, becomes a FileNotFoundException carrying the localized not-found
     * text, " > " and the path, thrown unchecked through rethrow; upload depends on that type.
     * Without an engine, the normalized path itself is the id.
     */
    @Override
    public String resolveId(String path) {
        try {
            path = IoUtils.normalize(path);
            BaseHttp engine = this.engine;
            if (engine != null) {
                try {
                    return engine.findItem(path).getRemotePath();
                } catch (Throwable thrown) {
                    throw new FileNotFoundException(
                            LocaleHelper.getString(R.string.not_found) + " > " + path);
                }
            }
            return path;
        } catch (Throwable exception) {
            throw rethrow(exception);
        }
    }

    /**
     * Tests one entry against each search filter in turn and returns at the first one that fails;
     * an entry that passes them all goes to visitor.onEntry and then into engine.entryMap under
     * its path, so an engine must be set. With recursive false, only entries directly inside
     * parentPath pass.
     */
    public final void collectMatches(
            String parentPath,
            String query,
            boolean recursive,
            int matchMode,
            long typeFilter,
            long maxDate,
            long minDate,
            long minSize,
            long maxSize,
            boolean nameFilterDirsOnly,
            TypeProbe visitor,
            FileEntry7 entry,
            Matcher matcher)
            throws InterruptedException {
        if (!recursive && !parentPath.equals(entry.getParentPath()))
            return;
        if (entry.isDirectory && typeFilter == 8192L)
            return;
        if (!entry.isDirectory && typeFilter == 8388608L)
            return;
        // Any typeFilter other than 1048576 also requires entry.kind to equal it, so 8192 passes
        // only non-directories of kind 8192 and 8388608 only directories of that kind.
        if (typeFilter != 1048576L && entry.kind != typeFilter)
            return;
        // Entries without a date (lastModified 0 or less) pass both date checks; maxDate applies
        // only when positive, while minDate always applies, so a minDate of 0 admits every date.
        if (maxDate > 0L && entry.lastModified > 0L && entry.lastModified > maxDate)
            return;
        if (entry.lastModified > 0L && entry.lastModified < minDate)
            return;
        // Folders are compared by folderSize and files by size; maxSize is exclusive and applies
        // only when positive, while minSize is inclusive. Example: minSize 10 and maxSize 100 pass
        // sizes 10 through 99 and reject 100.
        if (entry.isDirectory) {
            if (maxSize > 0L && entry.folderSize >= maxSize)
                return;
            if (entry.folderSize < minSize)
                return;
        } else {
            if (maxSize > 0L && entry.size >= maxSize)
                return;
            if (entry.size < minSize)
                return;
        }

        // The name test is skipped for an empty query, and for files when nameFilterDirsOnly is
        // set.
        if (!StringUtils2.isEmpty(query) && (!nameFilterDirsOnly || entry.isDirectory)) {
            switch (matchMode) {
                // Modes 1, 2 and 3 compare the name with the query lowercased in Locale.ROOT: as a
                // prefix, as a suffix, and as a case-insensitive whole name.
                case 1:
                    if (!entry.getLowerName().startsWith(query.toLowerCase(Locale.ROOT))) {
                        return;
                    }
                    break;
                case 2:
                    if (!entry.getLowerName().endsWith(query.toLowerCase(Locale.ROOT))) {
                        return;
                    }
                    break;
                case 3:
                    if (!entry.getName().equalsIgnoreCase(query.toLowerCase(Locale.ROOT))) {
                        return;
                    }
                    break;
                // Mode 4 ignores query and uses the supplied matcher, reset on each entry's name
                // in its original case, so matcher must be non-null then, and find needs only a
                // partial match.
                case 4:
                    matcher.reset(entry.getName());
                    if (!matcher.find()) {
                        return;
                    }
                    break;
                // Any other mode value runs a substring test.
                default:
                    if (!entry.getLowerName().contains(query.toLowerCase(Locale.ROOT))) {
                        return;
                    }
                    break;
            }
        }
        visitor.onEntry(entry);
        this.engine.entryMap.put(entry.path, entry);
    }

    /**
     * Tries the cached entry first and then the superclass lookup with resolve; on the main thread
     * it hands off operation 1 with the path only, as getEntry does.
     */
    @Override
    public final FileEntry7 lookup(String path, boolean resolve) throws Exception {
        if (IoUtils.isMainThread()) {
            BackgroundTask2 task = new NetTaskRunner(this);
            PathUtils.notifyTask(task, 1, path);
            return (FileEntry7) task.future.get();
        }
        BaseHttp engine = this.engine;
        if (engine != null) {
            FileEntry7 cached = engine.findEntry(path);
            if (cached != null) {
                return cached;
            }
        }
        return super.lookup(path, resolve);
    }

    /**
     * Sends size for src's remote id through engine.postItem and returns the answer, or false
     * without an engine; on the main thread it is handed off as operation 8. Failures are logged
     * with a stack trace and give false.
     */
    @Override
    public boolean markModified(FileEntry7 src, long size, boolean deleting, boolean silence) {
        try {
            if (IoUtils.isMainThread()) {
                BackgroundTask2 task = new NetTaskRunner(this);
                PathUtils.notifyTask(task, 8, src, size, deleting, silence);
                return (Boolean) task.future.get();
            }
            BaseHttp engine = this.engine;
            return engine != null && engine.postItem(size, getRemotePath(src));
        } catch (Throwable thrown) {
            AppLogger.errorFormat("NetExplorer", "MODIFIED", StringUtils2.stackTrace(thrown));
            return false;
        }
    }

    /**
     * Thumbnails come from the superclass only for paths that usesNetwork accepts; other paths
     * give null.
     */
    @Override
    public final Bitmap getThumbnail(int wd, int hv, String path) {
        return usesNetwork(path) ? super.getThumbnail(wd, hv, path) : null;
    }

    /**
     * Opens entry from byte start, and on the main thread hands off operation 0. With an engine it
     * logs in, except in the four subclasses named in the check, opens the remote body, and wraps
     * it for buffering with bufSize and for byte counting from start. Any failure is logged and
     * gives null. Without an engine it reads through openDirect.
     */
    @Override
    public InputStream openInputStream(int bufSize, long start, FileEntry7 entry) {
        BaseHttp base = this.engine;
        if (base != null) {
            try {
                if (IoUtils.isMainThread()) {
                    BackgroundTask2 task = new NetTaskRunner(this);
                    PathUtils.notifyTask(task, 0, entry, start, bufSize);
                    return (InputStream) task.future.get();
                }
                if ((!(this instanceof SharedLinkFileSystem)) && !(this instanceof ContentFileSystem) && !(this instanceof DlnaFileSystem) && !(this instanceof UsbExplorer)) {
                    try {
                        // A failed login is ignored, and the read below is still attempted.
                        loadCredentials(entry.path);
                    } catch (Throwable localThrowable) {

                    }
                }
                CallbackInputStream in = base.openContext(start, getRemotePath(entry)).parseBody();
                if (in != null) {
                    // A size of zero is replaced by the stream's length when that length is
                    // positive, so CountingInputStream gets a real total.
                    if (entry.size == 0L) {
                        long fixedSize = in.length;
                        if (fixedSize > 0L) {
                            entry.size = fixedSize;
                        }
                    }
                    return new CountingInputStream(new BufferedInput(in, bufSize), entry.size, null, start);
                }
            } catch (Throwable exp) {
                AppLogger.errorFormat("NetExplorer", "STREAM", StringUtils2.stackTrace(exp));
            }

            return null;
        }

        return openDirect(entry, start);
    }

    /**
     * Reads an entry without an engine: its path is a web address, fetched with a plain GET from
     * start on. A server that ignores the range sends the whole file, which is then skipped
     * forward to start. Failures are logged and give null, as openStream's do.
     */
    public InputStream openDirect(FileEntry7 entry, long start) {
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            conn = openConnection(entry.path);
            // The Range header asks for the bytes from start onward; a response code of 206 means
            // the server honored it.
            if (start > 0L) {
                conn.setRequestProperty("Range", "bytes=" + start + "-");
            }
            in = conn.getInputStream();
            boolean partial = conn.getResponseCode() == 206;
            if (start > 0L && !partial) {
                long left = start;
                while (left > 0L) {
                    long skipped = in.skip(left);
                    // skip may return 0 before the end, so a single read tells a stall from the
                    // end of the stream; at the end of the stream skipping stops, and the stream
                    // is returned positioned there.
                    if (skipped <= 0L) {
                        if (in.read() < 0) {
                            break;
                        }
                        skipped = 1L;
                    }
                    left -= skipped;
                }
            }
            if (entry.size == 0L && conn.getContentLengthLong() > 0L) {
                // On 206 the content length counts only the bytes from start onward, so start is
                // added back; for example, start 1000 and length 4000 give a size of 5000. On 200
                // the content length already covers the whole file.
                entry.size = (partial ? start : 0L) + conn.getContentLengthLong();
            }
            return in;
        } catch (Throwable exp) {
            AppLogger.errorFormat("NetExplorer", "DIRECT", StringUtils2.describe(exp));
            IoUtils.closeQuietly(in);
            if (conn != null) {
                conn.disconnect();
            }
            return null;
        }
    }

    /** The connection openDirect reads through; a subclass sets its TLS or address rules here. */
    public HttpURLConnection openConnection(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setInstanceFollowRedirects(true);
        return conn;
    }

    /**
     * A size of -1 tells openOutput that the total is unknown.
     */
    @Override
    public OutputStream openOutputUnsized(long start, String id) {
        return openOutput(-1L, start, id);
    }

    /**
     * Default connection settings for this file system; the LinkedHashMap keeps the keys in this
     * insertion order for whoever lists them.
     */
    @Override
    public LinkedHashMap getDefaults() {
        LinkedHashMap m = new LinkedHashMap();
        m.put("trust", "no");
        m.put("encoding", "");
        m.put("keep_alive", "no");
        m.put("keep_alive_seconds", "300");
        m.put("user_agent", "");
        m.put("timeout", "");
        m.put("allow_tls13", "");
        m.put("thumbnail", "");

        return m;
    }

    /**
     * The cast to T is unchecked and erased, and at each call T is inferred as RuntimeException,
     * so any Throwable, checked ones included, leaves without a throws clause. The declared
     * RuntimeException return value is never produced; it lets callers write throw notConnected()
     * so the compiler sees that the path ends there.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /** What operations raise while no engine is connected: a NoConnectionException, unchecked. */
    public static RuntimeException notConnected() {
        return sneakyThrow(new NoConnectionException());
    }

    /** A connected cloud engine can publish links to its entries. */
    @Override
    public boolean isShareable() {
        return engine != null;
    }

    @Override
    public final BaseHttp getEngine() {
        return this.engine;
    }

    /**
     * With an engine that is an OAuthClientConfig, removal runs as one batch: all remote ids go to
     * engine.uploadAll with true in a single call, then callback sees each non-null entry, and the
     * summed sizes go to clearAccount with false. Any other engine, or no engine, hands the list
     * to the superclass. supportsBatch tests the same condition.
     */
    @Override
    public final void removeItems(ArrayList items, VarargsPredicate callback)
            throws Exception {
        BaseHttp engine = this.engine;
        if (engine != null && engine instanceof OAuthClientConfig) {
            ArrayList<NameHolder> tmp = new ArrayList<>();

            for (Object item : items) {
                tmp.add(new NameHolder(getRemotePath((FileEntry7) item)));
            }

            this.engine.uploadAll(tmp, true);

            // Example: entries of 10 and 30 bytes report 40 to clearAccount.
            long statLen = 0L;
            for (Object item : items) {
                FileEntry7 entry = (FileEntry7) item;
                if (entry != null) {
                    callback.test(entry);
                    statLen += entry.size;
                }
            }

            this.engine.clearAccount(statLen, false);

            return;
        }

        super.removeItems(items, callback);
    }

    /**
     * 16384 bytes; openOutput uses this for its buffers, and subclasses may override it.
     */
    @Override
    public int getBufferSize() {
        return 16384;
    }

    @Override
    public final boolean supportsBatch() {
        BaseHttp engine = this.engine;
        return engine != null && engine instanceof OAuthClientConfig;
    }

    /**
     * Example: localOverride FALSE makes every path special, TRUE makes none special, and null
     * accepts network, cloud and server paths. createItem and copyInto depend on the answer.
     */
    @Override
    public final boolean isSpecialPath(String path) {
        if (this.localOverride != null && !this.localOverride)
            return true;

        return this.localOverride == null
                && (StorageUtils.isNetworkPath(path) || ItemUtils.isCloudPath(path) || ItemUtils.isServerPath(path));
    }

    /**
     * Needs an engine that reports itself logged in, whereas isReady needs only the engine.
     */
    @Override
    public boolean isConnected() {
        return this.engine != null && this.engine.isLoggedIn();
    }

    /**
     * Copies or moves srcItem to dstPath on the server when an engine is set, canCopy allows the
     * item's kind, and props asks for no encryption. The destination parent's id comes from the
     * file system that EncryptionChecker returns for it, which need not be this one. Every other
     * case streams the source through TaskDispatcher2 into upload with size 0, moving if isMove is
     * set. The server-side result is cached but not passed through attach.
     */
    @Override
    public final FileEntry7 importFile(FileEntry7 srcItem,
                                       String dstPath,
                                       boolean isMove,
                                       ProgressListener progressListener,
                                       Properties props) {
        BaseHttp engine = this.engine;

        if (engine != null && canCopy(srcItem.isDirectory)) {
            if (props
                    == null ||
                    props.getProperty("encrypt", null) == null) {
                FileEntry7 newFileEntry;
                String parentPath = StringUtils2.getParentPath(dstPath);
                String itemName = IoUtils.normalize(parentPath);
                AbstractFileSystem destinationFileSys = EncryptionChecker.get(parentPath);

                CloudItem2 copied = engine.createFolder(getRemotePath(srcItem),
                        destinationFileSys.resolveId(parentPath),
                        srcItem.isDirectory,
                        isMove);
                // With no returned item, a clone of the source is given dstPath locally.
                if (copied != null) {
                    newFileEntry = createItem(dstPath, copied);
                } else {
                    newFileEntry = srcItem.clone();
                    newFileEntry.setPath(dstPath, this);
                }

                // The new entry's size goes to clearAccount with true, as in upload.
                engine.clearAccount(newFileEntry.size, true);

                // Cached under the normalized parent plus the new entry's name.
                engine.cacheEntry(StringUtils2.joinPath(itemName, newFileEntry.getName()), newFileEntry);

                return newFileEntry;
            }
        }

        TaskDispatcher2 adapter = new TaskDispatcher2(this, srcItem, (byte) 8);

        return upload(new ContentSource(adapter),
                0L,
                dstPath,
                progressListener,
                props,
                isMove);
    }

    /**
     * Without an engine, it returns a new TouchTracker unless localOverride is null or FALSE and
     * the path is a network, cloud or server path; that case gives null. With an engine, it logs
     * in and resolves the path, so an unknown path throws FileNotFoundException, and otherwise
     * returns null.
     */
    @Override
    public final TouchTracker describe(FileEntry7 entry) throws InternalLockException, NotExistsException, UnauthorizedException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        if (this.engine == null) {
            if (this.localOverride == null || !this.localOverride) {
                String path = entry.path;
                if (StorageUtils.isNetworkPath(path) || ItemUtils.isCloudPath(path) || ItemUtils.isServerPath(path)) {
                    return null;
                }
            }
            return new TouchTracker();
        } else {
            this.loadCredentials(entry.path);

            this.resolveId(entry.path);
            return null;
        }
    }

    /**
     * Creates the folder through engine.moveFile, with the parent's resolved id and the normalized
     * last segment as the name. If the engine returns no item, a RemoteEntry with zero sizes, that
     * name, the parent and the directory flag is used instead, so an entry is still built. The
     * entry is cached under the normalized path and again through attach. Without an engine it
     * throws.
     */
    @Override
    public FileEntry7 createFolder(String path, ProgressListener prg, int mode) {
        BaseHttp base = this.engine;
        if (base != null) {
            String parent = StringUtils2.getParentPath(path);
            String k = IoUtils.normalize(path);

            String modifiedName = StringUtils2.getFileName(k, false, false);

            CloudItem2 item = base.moveFile(resolveId(parent), modifiedName);

            if (item == null) {
                item = new RemoteEntry(0L, 0L, modifiedName, parent, true);
            }

            FileEntry7 entry = createItem(path, item);

            base.cacheEntry(k, entry);

            return attach(entry);
        } else {
            throw notConnected();
        }
    }

    /**
     * Deletes through deleteFile with true, drops every itemCache key under the path, and passes
     * the size to clearAccount with false; it returns true whenever it completes, and an exception
     * from deleteFile propagates. Without an engine it throws.
     */
    @Override
    public boolean delete(FileEntry7 path, int flags, ProgressListener lst, boolean save_state)
            throws Exception {
        BaseHttp base = this.engine;
        if (base != null) {
            String key = IoUtils.normalize(path.path);
            base.deleteFile(getRemotePath(path), path.isDirectory, true);
            synchronized (base.itemCache) {
                Iterator iterator = base.itemCache.keySet().iterator();
                while (iterator.hasNext()) {
                    if (VolumeRegistry.isUnderPath((String) iterator.next(), key)) {
                        iterator.remove();
                    }
                }
            }
            base.clearAccount(path.size, false);
            return true;
        } else {
            throw notConnected();
        }
    }

    /**
     * Works like delete but passes false to deleteFile and leaves itemCache untouched; without an
     * engine the superclass removes the entry.
     */
    @Override
    public final boolean remove(FileEntry7 entry) {
        BaseHttp engine = this.engine;
        if (engine != null) {
            engine.deleteFile(getRemotePath(entry), entry.isDirectory, false);
            this.engine.clearAccount(entry.size, false);
            return true;
        } else {
            return super.remove(entry);
        }
    }

    // throws a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Works the same way as sneakyThrow: callers write throw rethrow(x), and the original
        // exception object leaves unwrapped.
        throw (T) thrown;
    }
}
