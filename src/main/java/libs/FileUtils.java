/*
 * Local-disk backend of an SdFileSystem that lists, looks up, opens, copies, moves, renames,
 * creates and deletes files and reports free space. For each path it tries several access routes
 * in turn. VolumeRegistry sorts each path into a class: the app's own cache and data roots,
 * external volumes, or restricted areas. That class sets the order among plain java.io calls,
 * document-tree access through ExternalStorageMap, the ShizukuManager binder, root commands
 * through RootAccess and, for one folder case, the media provider. Static helpers such as
 * openOutput, entryForFile and createFile serve the overrides, and wrapEntry turns .lnk shortcut
 * files into link entries before they are returned. Shared state is the lazily cached root paths,
 * VolumeRegistry's free-space cache and the per-instance timestampSupported flag.
 */
package libs;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;
import android.system.Os;
import android.system.StructStatVfs;

import com.fenbemex.AppImpl;
import com.fenbemex.ProgressListener;
import com.fenbemex.activities.BaseActivity;
import com.fenbemex.libs.MixBox;

import exceptions.CorruptedException;
import exceptions.InvalidArgumentException;
import exceptions.LongFileNameException;
import exceptions.NotAllowedException;
import exceptions.NotExistsException;
import exceptions.PermissionDeniedException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public final class FileUtils extends SdFileSystem {
    /**
     * Buffer size in bytes for output buffering and stream copies. It is 524288 (512 KiB) when
     * DeviceInfo.hasLargeBuffer() is true and 262144 (256 KiB) otherwise, and it is fixed when the
     * class loads.
     */
    public static final int bufferSize = DeviceInfo.hasLargeBuffer() ? 524288 : 262144;
    /**
     * Filled lazily by getExternalRoot and reused after that; null means it has not been computed
     * yet.
     */
    public static String externalRoot;
    /**
     * Filled lazily by getDataRoot and reused after that; null means it has not been computed yet.
     */
    public static String dataRoot;
    /**
     * Null until the first setLastModified call reaches File.setLastModified; it then holds
     * whether that first attempt succeeded. Once it is false, later calls skip java.io and go
     * straight to the root touch path.
     */
    public AtomicBoolean timestampSupported;
    /**
     * Primary external path, read once per instance. setLastModified uses it to keep the root
     * touch out of one app-data folder.
     */
    public final String sdRootPath = VolumeRegistry.getExternalPath();

    /**
     * Creates dir together with any missing parents. The mkdirs result is ignored, and a null dir
     * does nothing.
     */
    public static void ensureDirectory(File dir) {
        if (dir != null) {
            dir.mkdirs();
        }
    }

    /**
     * A path that StringUtils2.isEmpty judges empty gives null. Any other path gets an entry built
     * from java.io.File by entryForFile, whether or not the path exists.
     */
    public static FileEntry7 entryForPath(String str) {
        if (StringUtils2.isEmpty(str)) {
            return null;
        }
        return FileUtils.entryForFile(new File(str));
    }

    /**
     * Opens a descriptor through ExternalStorageMap.openParcelFd when
     * DeviceInfo.supportsDocuments() is true; obj is passed on only when it is a
     * CancellationSignal. Every failure ends as FileNotFoundException: a null descriptor, an
     * unsupported device or any other exception. In the last case the original message is kept.
     */
    public static ParcelFileDescriptor openFileDescriptor(String str, String str2, Object obj, boolean z) throws FileNotFoundException {
        try {
            ParcelFileDescriptor pfd = null;
            if (DeviceInfo.supportsDocuments()) {
                pfd = ExternalStorageMap.openParcelFd(str, str2, obj instanceof CancellationSignal ? (CancellationSignal) obj : null, z);
            }
            if (pfd != null) {
                return pfd;
            }
            throw new FileNotFoundException();
        } catch (Throwable e) {
            if (e instanceof FileNotFoundException) {
                throw ((FileNotFoundException) e);
            }
            throw new FileNotFoundException(StringUtils.messageOf(e));
        }
    }

    /**
     * Tries once to create the file and swallows every error. Because createFile retries
     * internally, the file may still be created under a shortened or cleaned name.
     */
    public static void createQuietly(File file) {
        try {
            FileUtils.createFile(file, false);
        } catch (Throwable th) {
        }
    }

    /**
     * Creates an empty file. With z false the result is null when the first try works, and a File
     * only when a retry under a changed name was made. The retry passes z true, so it returns the
     * file it used and cannot retry again. An error whose message holds neither marker falls
     * through to null. createNewFile returning false for an existing file is not treated as an
     * error.
     */
    public static File createFile(File file, boolean z) {
        try {
            file.createNewFile();
            if (z) {
                return file;
            }
            return null;
        } catch (Throwable th) {
            String lowerCase = StringUtils.messageOf(th).toLowerCase(Locale.ROOT);
            if (lowerCase.contains("enametoolong")) {
                byte[] bytesOrNull = StringUtils2.getBytesOrNull(file.getName(), Charsets2.DEFAULT);
                // A name shorter than 127 bytes is not shortened, and a retry (z true) cannot
                // loop, so both cases are logged and end as LongFileNameException.
                if (z || bytesOrNull.length < 127) {
                    AppLogger.errorFormat("SDExplorer", "LONG_FILENAME", file.getName());
                    throw new LongFileNameException(lowerCase + " > " + file.getName());
                }
                // Retry once with the name cut down to 125 bytes
                File file2 = new File(file.getParent(), StringUtils2.decodeSafe(AppUtils3.copyRange(125L, 0, bytesOrNull), Charsets2.DEFAULT) + "\u2026");
                // The retry's file is returned to the caller, so openOutput sees the shortened
                // name and writes to that file instead.
                return FileUtils.createFile(file2, true);
            } else if (lowerCase.contains("invalid argument")) {
                if (z) {
                    AppLogger.errorFormat("SDExplorer", "ILLEGAL_CHAR", file.getName());
                    throw new InvalidArgumentException(lowerCase + " > " + file.getName());
                }
                File file3 = new File(file.getParent(), file.getName().replaceAll("[^\\p{L}\\p{M}\\p{N}\\p{P}\\p{Z}\\p{Cf}\\p{Cs}\\s]", "\ufe56"));
                return FileUtils.createFile(file3, true);
            }
        }
        return null;
    }

    /**
     * Moves fi to targetFile with root commands. A missing target directory is created with mode
     * 755 and filled by recursing into each child, and a file is copied with copyNode. The source
     * node is deleted only after its copy finished, or for a directory after all its children did.
     * A null copy result goes to LongReducer.throwNullPointer and returns before the delete.
     */
    public static void copyTree(FileEntry7 fi, File targetFile) {
        if (fi.isDir) {
            if (!targetFile.exists()) {
                RootAccess.getInstance().createDirectory(755, targetFile.getPath());
            }
            ArrayList children = fi.listChildren();
            int size = children.size();
            for (int i = 0; i < size; i++) {
                FileEntry7 fi2 = (FileEntry7) children.get(i);
                FileUtils.copyTree(fi2, new File(targetFile.getPath(), fi2.getName()));
            }
        } else if (RootAccess.getInstance().copyNode(fi, targetFile.getPath()) == null) {
            LongReducer.throwNullPointer("Copy Null!");
            return;
        }
        RootAccess.getInstance().deletePath(fi.path, fi.isDir, fi.needsRootAccess());
    }

    /**
     * Removes the file through MixBox.rm, passing z as its last flag. A null file or any thrown
     * error yields false instead of propagating.
     */
    public static boolean removeFile(File file, boolean z) {
        if (file == null) {
            return false;
        }
        try {
            return MixBox.rm(file.getPath(), true, false, z);
        } catch (Throwable th) {
            return false;
        }
    }

    /**
     * Lazily caches the parent of the app's cache directory. When external storage is "mounted"
     * the directory comes from AppUtils2.getCacheDirFor, otherwise it is the internal Context
     * cache dir. The first call fixes the value even if the storage state changes later.
     */
    public static String getExternalRoot() {
        if (FileUtils.externalRoot == null) {
            FileUtils.externalRoot = StringUtils2.getParentPath("mounted".equals(Environment.getExternalStorageState()) ? AppUtils2.getCacheDirFor(AppUtils4.appContext).getAbsolutePath() : AppUtils4.appContext.getCacheDir().getAbsolutePath());
        }
        return FileUtils.externalRoot;
    }

    /**
     * Treats each package name as a child folder of str and returns the first entry that
     * queryContext.accept takes, or null. Names the filter rejects are skipped. With z true an
     * entry counts only if it shows some data, cache or disk size, is a directory, or the device
     * uses legacy storage. Each counted entry increments atomicInteger and is marked scanned,
     * which lets listEntries run a second pass with z false only when nothing was counted.
     */
    public static FileEntry7 searchPackageDirs(QueryContext queryContext, String str, Set set, boolean z, AtomicInteger atomicInteger) {
        TypeProbe zipNode = (TypeProbe) queryContext.filter;
        for (String pkg : (Set<String>) set) {
            String joinPath = StringUtils.joinPath(str, "/", pkg);
            if (!zipNode.hasFilter() || zipNode.accepts(joinPath, true)) {
                FileEntry7 fi2 = FileUtils.entryForPath(joinPath);
                if (fi2 != null && (!z || fi2.dataSize > 0 || fi2.cacheSize > 0 || fi2.diskSize > 0 || fi2.isDir || DeviceInfo.isLegacyStorage())) {
                    atomicInteger.incrementAndGet();
                    fi2.setScanned(true);
                    if (queryContext.accept(fi2)) {
                        return fi2;
                    }
                }
            }
        }
        return null;
    }

    public static void removeFileByPath(String str) {
        FileUtils.removeFile(new File(str), false);
    }

    public static void makeDirs(String str) {
        new File(str).mkdirs();
    }

    /**
     * For a directory, each direct child goes to removeFile and the directory itself stays in
     * place; a directory whose listFiles returns null is left untouched. A plain file is removed
     * directly.
     */
    public static void removeRecursively(File file) {
        if (file != null) {
            if (file.isDirectory()) {
                File[] listFiles = file.listFiles();
                if (listFiles != null) {
                    for (File removeFile : listFiles) {
                        FileUtils.removeFile(removeFile, false);
                    }
                    return;
                }
                return;
            }
            FileUtils.removeFile(file, false);
        }
    }

    /**
     * Stores j and i as the "ts" and "tc" properties of the entry that
     * AppImpl.zipHelper.getEntry(14, str) finds. It then saves all of that entry's properties to
     * the "uris" row whose id is the entry's type. Nothing happens when str is empty, when no
     * entry is found or when both values already match.
     */
    public static void updateUriProps(long j, String str, int i) {
        if (!StringUtils2.isEmpty(str)) {
            FileEntry9 uriFile = AppImpl.zipHelper.getEntry(14, str);
            if (uriFile != null) {
                String valueOf = String.valueOf(j);
                String valueOf2 = String.valueOf(i);
                if (!valueOf.equals(uriFile.getProperty("ts")) || !valueOf2.equals(uriFile.getProperty("tc"))) {
                    uriFile.setProperty("ts", valueOf);
                    uriFile.setProperty("tc", valueOf2);
                    // The database write runs under the zipHelper lock. Without a database the
                    // write is skipped while the in-memory properties stay changed, and update
                    // errors are only logged.
                    synchronized (AppImpl.zipHelper) {
                        if (UriDatabase.database != null) {
                            try {
                                ContentValues values = new ContentValues();
                                // The stored column is "##" followed by AppUtils3.encodeProperties
                                // of the entry's content.
                                values.put("properties", "##" + AppUtils3.encodeProperties(uriFile.content));
                                UriDatabase.database.update("uris", values, "id=?", new String[]{String.valueOf(uriFile.type)});
                            } catch (Throwable th2) {
                                AppLogger.errorFormat("DB", "Update props", StringUtils.messageOf(th2));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Lazily caches the parent of the folder that holds AppUtils2.getFilesFile("xxx"); the "xxx"
     * child name only serves to reach that folder.
     */
    public static String getDataRoot() {
        if (FileUtils.dataRoot == null) {
            FileUtils.dataRoot = StringUtils2.getParentPath(AppUtils2.getFilesFile("xxx").getParent());
        }
        return FileUtils.dataRoot;
    }

    /**
     * Spot-checks a copy larger than 1048576 bytes (1 MiB). When the source stream is a
     * CountingInputStream with a buffer, that buffer is compared with the same number of bytes
     * read back from fi, ending at offset j. Example: a 524288-byte buffer and j of 10000000 read
     * fi from offset 9475712. A mismatch or a read error is only logged under CHECK_SIZE; the
     * method neither throws nor returns a result.
     */
    public static void verifyCopiedSize(FileEntry7 fi, InputStream inputStream, long j) {
        InputStream in = null;
        if (fi.size > 1048576L && (inputStream instanceof CountingInputStream)) {
            try {
                byte[] bArr = ((CountingInputStream) inputStream).buffer;
                if (bArr != null) {
                    int length = bArr.length;
                    byte[] written = new byte[length];
                    in = fi.openStream(j - length);
                    IoUtils3.readRange(in, written, 0, length);
                    IoUtils.closeQuietly(in);
                    for (int i = 0; i < length; i++) {
                        if (bArr[i] != written[i]) {
                            throw new CorruptedException();
                        }
                    }
                }
            } catch (Throwable th) {
                try {
                    AppLogger.errorFormat("SDExplorer", "CHECK_SIZE", StringUtils.messageOf(th));
                } finally {
                    IoUtils.closeQuietly(in);
                }
                return;
            }
            IoUtils.closeQuietly(in);
        }
    }

    /**
     * Tests existence according to the path's class. A path under "/storage/emulated/999" that is
     * not a registered external path is remapped: the 21-character prefix is dropped and
     * "/storage/ace-999" is put in front, so "/storage/emulated/999/DCIM" is checked as
     * "/storage/ace-999/DCIM". Other external paths go to ExternalStorageMap and the rest to
     * File.exists.
     */
    public static boolean existsOnDevice(File file) {
        if (VolumeRegistry.isUnderPath(file.getPath(), "/storage/emulated/999")) {
            if (AppImpl.volumeRegistry.isExternalPath(file.getPath())) {
                return ExternalStorageMap.exists(file.getPath());
            }
            return ExternalStorageMap.exists("/storage/ace-999" + file.getPath().substring(21));
        } else if (AppImpl.volumeRegistry.isExternalPath(file.getPath())) {
            return ExternalStorageMap.exists(file.getPath());
        } else {
            return file.exists();
        }
    }

    /**
     * Grants read, write and execute. z is File's ownerOnly flag, so true limits the grant to the
     * owner. This runs only when DeviceInfo.supportsPermissions() is true, and failures and false
     * results are ignored.
     */
    public static void setAllPermissions(File file, boolean z) {
        try {
            if (DeviceInfo.supportsPermissions()) {
                file.setReadable(true, z);
                file.setWritable(true, z);
                file.setExecutable(true, z);
            }
        } catch (Throwable th) {
        }
    }

    /**
     * Opens a buffered output for file, appending when z is true. The routes, in order: a plain
     * FileOutputStream if the file is writable afterwards, the ShizukuManager binder, root for
     * restricted paths, document URIs on KitKat, and document-tree files for external paths. When
     * no route applies it throws FileNotFoundException, and checked exceptions leave unchecked
     * through sneakyThrow.
     */
    public static BufferingOutputStream openOutput(File file, boolean z) {
        try {
            int bs = bufferSize;
            OutputStream stream = null;
            if (file != null) {
                boolean restricted = AppImpl.volumeRegistry.isRestrictedPath(file.getPath(), false);
                // The file is created beforehand only when overwriting outside restricted paths.
                // If createFile had to shorten or clean the name, writing continues on that
                // renamed file.
                if (!z && !restricted) {
                    File created = FileUtils.createFile(file, false);
                    if (created != null) {
                        file = created;
                    }
                }
                FileOutputStream fileStream = null;
                boolean writable = false;
                try {
                    // Writability is judged by canWrite after the open, not by the open
                    // succeeding. An open that throws also leaves writable false.
                    fileStream = new FileOutputStream(file, z);
                    writable = file.canWrite();
                } catch (Throwable th) {
                }
                if (!writable) {
                    // The plain stream is closed before any fallback. A non-null
                    // ShizukuManager.openFile result becomes the stream used at the end.
                    IoUtils.closeQuietly(fileStream);
                    if (!ShizukuManager.isBinderAlive() || (fileStream = ShizukuManager.openFile(file.getPath(), z)) == null) {
                        String path = file.getPath();
                        if (restricted) {
                            // A restricted path is written through RootFileOutputStream only on a
                            // rooted device. Without root it falls through to the final
                            // FileNotFoundException.
                            if (RootAccess.getInstance().isRooted()) {
                                return new BufferingOutputStream(new RootFileOutputStream(path, z), bs);
                            }
                        } else {
                            if (DeviceInfo.isKitKat()) {
                                // On KitKat the document URI is built from the entry's tree root
                                // and path, or taken from the media attributes URI when none is
                                // built. If the content stream cannot be opened,
                                // KitKatOutputStream is used instead.
                                FileEntry7 entry = FileUtils.entryForFile(new File(StringUtils2.normalizePath(path, false)));
                                Uri uri = FileUrlCheck.buildDocUri(entry.treeRoot, entry.path);
                                BufferingOutputStream docStream = ContentFileSystem.openOutputStream(z, uri == null ? FileUrlCheck.getAttributesUri(entry) : uri);
                                if (docStream != null) {
                                    return new BufferingOutputStream(docStream, bs);
                                }
                                AppLogger.debugDefault("Os KitKat");
                                return new BufferingOutputStream(new KitKatOutputStream(path, z), bs);
                            }
                            if (DeviceInfo.supportsDocuments() && AppImpl.volumeRegistry.isExternalPath(path)) {
                                // App-data folders on external storage are written through the
                                // binder. NamedOutputStream carries the parent path joined with
                                // the file name, so upload can report the name the file ended up
                                // with.
                                if (ExternalStorageMap.isAppDataPath(path)) {
                                    ParcelFileOutputStream safStream = ShizukuManager.openFile(path, z);
                                    if (safStream == null) {
                                        AppLogger.debugTagged("DOC", "Output NULL!! --> " + path);
                                    }
                                    if (safStream == null) {
                                        throw new FileNotFoundException();
                                    }
                                    String name = StringUtils2.joinPath(StringUtils2.getParentPath(path), StringUtils2.getFileName(path, false, false));
                                    return new BufferingOutputStream(new NamedOutputStream(safStream, name), bs);
                                }
                                TreeDocument doc = ExternalStorageMap.resolveDocument(path, true, null, null);
                                // Only a document with docSize above 0 is replaced. An empty
                                // existing document is reused, and an append (z true) keeps the
                                // existing one.
                                if (doc != null && !z && doc.docSize > 0L) {
                                    // Overwriting: drop the old document and create it again
                                    Context context = AppUtils4.appContext;
                                    Uri uri = doc.documentUri;
                                    if (DeviceInfo.hasDocumentApi()) {
                                        try {
                                            DocumentsContract.deleteDocument(context.getContentResolver(), uri);
                                        } catch (Throwable th) {
                                        }
                                    }
                                    // The 1000 ms pause follows the delete whether or not the
                                    // delete succeeded, because its errors are swallowed.
                                    try {
                                        Thread.sleep(1000L);
                                    } catch (Throwable th) {
                                    }
                                    doc = null;
                                }
                                TreeDocument parentDoc = ExternalStorageMap.resolveDocument(StringUtils2.getParentPath(path), true, null, null);
                                if (parentDoc != null) {
                                    if (doc == null) {
                                        // A new document is created in the parent's tree when none
                                        // exists or the old one was dropped; an unresolved parent
                                        // ends in FileNotFoundException.
                                        doc = ExternalStorageMap.createFile(parentDoc.documentUri, path);
                                    }
                                    if (doc != null) {
                                        BufferingOutputStream docStream = ContentFileSystem.openOutputStream(z, doc.documentUri);
                                        if (docStream == null) {
                                            AppLogger.debugTagged("DOC", "Output NULL!! --> " + path);
                                        }
                                        if (docStream != null) {
                                            // The stream's name uses the document's displayName,
                                            // because the provider can choose a different name
                                            // than the one requested.
                                            String name = StringUtils2.joinPath(StringUtils2.getParentPath(path), doc.displayName);
                                            return new BufferingOutputStream(new NamedOutputStream(docStream, name), bs);
                                        }
                                    }
                                }
                                AppLogger.debugTagged("DOC", "Doc NULL!! --> " + path);
                                throw new FileNotFoundException();
                            }
                        }
                        AppLogger.debugDefault("Os Why?! > " + path);
                        throw new FileNotFoundException();
                    }
                }
                stream = fileStream;
            }
            return new BufferingOutputStream(stream, bs);
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Opens a ParcelFileDescriptor in the given mode string. With the document API, a handler and
     * a listener, the descriptor gets the close listener. A failure of either plain open moves to
     * the outer catch. There, external paths fall back to the binder service for app-data folders,
     * or to openFileDescriptor through the document tree; other paths rethrow as
     * FileNotFoundException.
     */
    public static ParcelFileDescriptor openDescriptor(String path, String mode, Object signal, Handler handler, CloseListenerAdapter listener) throws FileNotFoundException {
        try {
            if (DeviceInfo.hasDocumentApi() && handler != null && listener != null) {
                try {
                    return ParcelFileDescriptor.open(new File(path), IoUtils3.parseMode(mode), handler, (ParcelFileDescriptor.OnCloseListener) listener);
                } catch (Throwable e) {
                    if (e instanceof FileNotFoundException) {
                        throw (FileNotFoundException) e;
                    }
                    throw new FileNotFoundException(StringUtils.messageOf(e));
                }
            }
            return ParcelFileDescriptor.open(new File(path), IoUtils3.parseMode(mode));
        } catch (Throwable e) {
            if (DeviceInfo.supportsDocuments() && AppImpl.volumeRegistry.isExternalPath(path)) {
                if (ExternalStorageMap.isAppDataPath(path)) {
                    ParcelFileDescriptor descriptor = null;
                    // For app data the service opens writable descriptors directly. A read-only
                    // request instead opens the path that service.resolvePath returns for it,
                    // given the temp directory. The result is null when the service is not
                    // connected or absent, and a service error becomes FileNotFoundException.
                    if (ShizukuManager.ensureConnected()) {
                        IUserService service = ShizukuManager.service;
                        if (service != null) {
                            boolean readOnly = "r".equalsIgnoreCase(mode);
                            try {
                                ParcelState state = new ParcelState();
                                descriptor = !readOnly ? service.openFile(path, ShizukuManager.openMode, false)
                                        : ParcelFileDescriptor.open(new File(service.resolvePath(path, AppUtils2.getTempDir(), state)), 268435456);
                            } catch (Throwable e1) {
                                throw new FileNotFoundException();
                            }
                        }
                    }
                    return descriptor;
                }
                // Other external paths try the document-tree descriptor with the last flag set to
                // true.
                return openFileDescriptor(path, mode, signal, true);
            }
            if (e instanceof FileNotFoundException) {
                throw (FileNotFoundException) e;
            }
            throw new FileNotFoundException(StringUtils.messageOf(e));
        }
    }

    /**
     * Opens file positioned at byte j. A FileInputStream is tried first. On any failure it is
     * closed, and external paths retry through the binder for app data, which takes the offset
     * itself. Otherwise they use the document found by the entry's documentUri or, failing that,
     * by its path, then skip forward. Returns null when nothing opens.
     */
    public static InputStream openInput(File file, long j) {
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            if (j > 0) {
                IoUtils3.skipFully(fileInputStream, j);
            }
            return fileInputStream;
        } catch (Throwable th) {
            IoUtils.closeQuietly(fileInputStream);
            if (AppImpl.volumeRegistry.isExternalPath(file.getPath())) {
                try {
                    if (ExternalStorageMap.isAppDataPath(file.getPath())) {
                        return ShizukuManager.openFileDescriptor(j, file.getPath());
                    }
                    FileEntry7 entry = FileUtils.entryForFile(file);
                    TreeDocument byUri = entry.documentUri != null ? ExternalStorageMap.findDocument(entry.documentUri) : null;
                    if (byUri == null) {
                        byUri = ExternalStorageMap.resolveDocument(entry.path, false, null, null);
                    }
                    InputStream openInputStream = byUri != null ? AppUtils4.resolver.openInputStream(byUri.documentUri) : null;
                    if (j <= 0) {
                        return openInputStream;
                    }
                    IoUtils3.skipFully(openInputStream, j);
                    return openInputStream;
                } catch (Throwable th2) {
                }
            }
            return null;
        }
    }

    /**
     * Reports whether the storage at str accepts writes. Under scoped storage, once
     * AppUtils4.ready is set, a process without all-files access logs the path and returns true.
     * The write probe runs when str is not the primary external path, or when statvfs is missing
     * and DeviceInfo.canSetModified() holds; every other case returns true.
     */
    public static boolean checkWritable(String str) {
        boolean isExternalStorageManager;
        if (AppUtils4.ready && DeviceInfo.isScopedStorage()) {
            try {
                isExternalStorageManager = DeviceInfo.isScopedStorage() ? Environment.isExternalStorageManager() : false;
            } catch (Throwable th) {
                isExternalStorageManager = false;
            }
            if (!isExternalStorageManager) {
                AppLogger.errorFormat("SDExplorer", "WRITE", "Not writable > " + str);
                return true;
            }
        }
        boolean equals = VolumeRegistry.getExternalPath().equals(str);
        if (!DeviceInfo.hasStatvfs() && DeviceInfo.canSetModified() || !equals) {
            File file = new File(str, ".disk");
            // Probe result is cached per storage: "1" writable, "0" denied
            String str2 = "st" + file.getPath();
            FileOutputStream fileOutputStream = null;
            String value = AppImpl.storage.getCustomKey(str2, null);
            if ("1".equals(value)) {
                return true;
            }
            if ("0".equals(value)) {
                return false;
            }
            boolean written;
            // The probe writes one byte to .disk, overwriting any earlier probe file. An exception
            // in open or write means denied, and that verdict is cached, so the probe does not run
            // again for this storage.
            try {
                fileOutputStream = new FileOutputStream(file, false);
                try {
                    Thread.sleep(10);
                } catch (Throwable th2) {
                }
                fileOutputStream.write(new byte[]{46});
                written = true;
            } catch (Throwable th5) {
                written = false;
            }
            if (!written) {
                try {
                    AppLogger.errorFormat("SDExplorer", "Permission denied", " > " + str);
                    AppImpl.storage.setCustomKey(str2, "0");
                } finally {
                    IoUtils.closeQuietly(fileOutputStream);
                    try {
                        Thread.sleep(10);
                    } catch (Throwable th6) {
                    }
                }
                return false;
            }
            // Short 10 ms pauses separate write, close and delete. A failed delete is only logged
            // as a slow system, and the storage is still recorded as writable.
            try {
                Thread.sleep(10);
            } catch (Throwable th3) {
            }
            IoUtils.closeQuietly(fileOutputStream);
            try {
                Thread.sleep(10);
            } catch (Throwable th4) {
            }
            boolean delete;
            try {
                delete = file.delete();
            } catch (Throwable th7) {
                delete = false;
            }
            if (!delete) {
                AppLogger.warnFormat("SDExplorer", "WRITE", "Slow System! Storage: " + str);
            }
            AppImpl.storage.setCustomKey(str2, "1");
            return true;
        }
        return true;
    }

    /** Flushes a folder's entries to the storage (fsync of the folder), so a file just written there survives a crash. */
    public static void syncFolder(String folder) {
        try {
            // Opening the folder read-only gives the descriptor that fsync needs. The descriptor
            // is closed in finally even when fsync throws, and any error is only logged.
            java.io.FileDescriptor fd = Os.open(folder, android.system.OsConstants.O_RDONLY, 0);
            try {
                Os.fsync(fd);
            } finally {
                Os.close(fd);
            }
        } catch (Throwable th) {
            AppLogger.debugTagged("SYNC", StringUtils2.describeMessage(th));
        }
    }

    /**
     * Builds a snapshot of file as a local entry. Under scoped storage the read and write flags
     * are set to true instead of asking File. Size is filled in only for non-directories, and a
     * length failure leaves the default. A missing file still yields an entry with whatever File
     * reports.
     */
    public static FileEntry7 entryForFile(File file) {
        if (file == null) {
            return null;
        }
        FileEntry7 create = FileEntry7.create(file.getPath(), "", EncryptionChecker.localRoot, file.isDirectory());
        if (DeviceInfo.isScopedStorage()) {
            create.canRead = true;
            create.canWrite = true;
        } else {
            boolean canRead = file.canRead();
            boolean canWrite = file.canWrite();
            create.canRead = canRead;
            create.canWrite = canWrite;
        }
        create.setModified(file.lastModified());
        if (!create.isDir) {
            try {
                create.size = file.length();
            } catch (Throwable th) {
            }
        }
        return create;
    }

    @Override
    public final FileEntry7 renameSafely(FileEntry7 fi, String str) {
        String joinPaths = StringUtils2.joinPath(fi.getParentPath(), str);
        if (!fi.path.equals(joinPaths) && fi.path.equalsIgnoreCase(joinPaths)) {
            // Case-only rename goes through a temporary name
            FileEntry7 renameInPlace = renameInPlace(fi, StringBuilders.builderFor(joinPaths).append(System.currentTimeMillis()).toString());
            if (renameInPlace != null) {
                fi = renameInPlace;
            }
        }
        return wrapEntry(renameInPlace(fi, joinPaths));
    }

    @Override
    public final Map getAttributes(String str) {
        return FileUrlCheck.getAttributes(str);
    }

    @Override
    public final SpaceInfo getSpaceInfo(String str, boolean z) {
        if (!StringUtils2.isEmpty(str) && StringUtils2.isRelativePath(str)) {
            String a = str;
            if ("/".equals(str)) {
                a = "/system";
            }
            try {
                if (a.startsWith(VolumeRegistry.getExternalPath())) {
                    a = a.substring(0, VolumeRegistry.getExternalPath().length());
                }
                // A result cached for the same path is reused when this check last ran less than
                // 500 ms ago. The finally stamps lastScan on every check, so calls 300 ms apart
                // keep reusing the cache, while a call 600 ms after the previous check recomputes.
                if (VolumeRegistry.spaceInfo != null && a.equalsIgnoreCase(VolumeRegistry.cachedTitle)) {
                    long currentTimeMillis = System.currentTimeMillis();
                    try {
                        long lastTime = VolumeRegistry.lastScan;
                        if (lastTime > 0 && currentTimeMillis < lastTime + 500) {
                            return VolumeRegistry.spaceInfo;
                        }
                    } finally {
                        VolumeRegistry.lastScan = currentTimeMillis;
                    }
                }
                long blockSize;
                long free;
                long total;
                if (DeviceInfo.supportsDocuments()) {
                    StructStatVfs statvfs;
                    // Outside the app's cache root, an external path under scoped storage is
                    // matched against each StorageVolume's path or its /mnt/media_rw/ twin, and
                    // that volume's directory reports the space. This result skips the cache, and
                    // no match gives SpaceInfo(0, 0). Without scoped storage statvfs is used, or
                    // fstatvfs on a document descriptor when statvfs is unavailable.
                    if (!VolumeRegistry.isUnderPath(a, getExternalRoot()) && AppImpl.volumeRegistry.isExternalPath(a)) {
                        if (DeviceInfo.isScopedStorage()) {
                            for (StorageVolume storageVolume : ((StorageManager) AppUtils4.appContext.getSystemService("storage")).getStorageVolumes()) {
                                String a2 = ExternalStorageMap.getVolumePath(storageVolume);
                                if (StringUtils2.isEmpty(a2)) {
                                    continue;
                                }
                                if (VolumeRegistry.isUnderPath(a, a2)) {
                                    long freeSpace = storageVolume.getDirectory().getFreeSpace();
                                    long totalSpace = storageVolume.getDirectory().getTotalSpace();
                                    return new SpaceInfo(totalSpace, freeSpace);
                                }
                                if (VolumeRegistry.isUnderPath(a, a2.replace("/storage/", "/mnt/media_rw/"))) {
                                    long freeSpace = storageVolume.getDirectory().getFreeSpace();
                                    long totalSpace = storageVolume.getDirectory().getTotalSpace();
                                    return new SpaceInfo(totalSpace, freeSpace);
                                }
                            }
                            return new SpaceInfo(0L, 0L);
                        }
                        if (DeviceInfo.hasStatvfs()) {
                            statvfs = Os.statvfs(a);
                        } else {
                            ParcelFileDescriptor openFileDescriptor = openFileDescriptor(a, "r", null, false);
                            try {
                                statvfs = Os.fstatvfs(openFileDescriptor.getFileDescriptor());
                            } finally {
                                IoUtils.closeQuietly(openFileDescriptor);
                            }
                        }
                    } else {
                        statvfs = Os.statvfs(a);
                    }
                    // Sizes are block counts times block size, and free uses f_bavail, the blocks
                    // available to unprivileged callers. Example: 4096-byte blocks, 1000000 blocks
                    // and 250000 available give 4096000000 total and 1024000000 free.
                    blockSize = statvfs.f_bsize;
                    long availableBlocks = statvfs.f_bavail;
                    total = statvfs.f_blocks * blockSize;
                    free = availableBlocks * blockSize;
                } else {
                    StatFs statFs = new StatFs(a);
                    long availableBlocks;
                    long blockCount;
                    // The StatFs path serves devices without document support. It uses the long
                    // getters when DeviceInfo.hasLongBlockCount() is true and the int getters
                    // otherwise. Implausible numbers are logged but still returned.
                    if (DeviceInfo.hasLongBlockCount()) {
                        blockSize = statFs.getBlockSizeLong();
                        availableBlocks = statFs.getAvailableBlocksLong();
                        blockCount = statFs.getBlockCountLong();
                    } else {
                        blockSize = statFs.getBlockSize();
                        availableBlocks = statFs.getAvailableBlocks();
                        blockCount = statFs.getBlockCount();
                    }
                    total = blockCount * blockSize;
                    free = availableBlocks * blockSize;
                    if (total <= 0 || free < 0 || free > total) {
                        AppLogger.warnFormat("STORAGE", "NO-STAT", blockSize + "," + availableBlocks + "," + blockCount + " - " + a);
                    }
                }
                SpaceInfo spaceInfo = new SpaceInfo(total, free, blockSize);
                // Only a result with positive total and free is cached with its path. Any other
                // result clears the cache, so a full or unreadable volume is measured again on the
                // next call.
                if (total > 0 && free > 0) {
                    VolumeRegistry.spaceInfo = spaceInfo;
                    VolumeRegistry.cachedTitle = a;
                    return spaceInfo;
                }
                VolumeRegistry.spaceInfo = null;
                VolumeRegistry.cachedTitle = null;
                return spaceInfo;
            } catch (Throwable th) {
                return new SpaceInfo(0L, 0L);
            }
        }
        return new SpaceInfo(0L, 0L);
    }

    @Override
    public final boolean isRecycleSupported(boolean z) {
        return false;
    }

    @Override
    public final FileEntry7 findRootEntry(String str, String str2, boolean z) {
        return RootAccess.getInstance().createSymlink(str, str2);
    }

    @Override
    public final FileEntry7 upload(ContentSource contentSource, long j, String str, ProgressListener progressListener, Properties properties, boolean z) {
        BoundedStream openRange = null;
        long j2;
        long copyStream;
        try {
            openRange = contentSource.open(j);
            j2 = openRange.offset;
            if (progressListener != null) {
                progressListener.onProgressOffset(j, j2);
            }
            File file = new File(str);
            BufferingOutputStream out = FileUtils.openOutput(file, j > 0);
            OutputStream target = out.out;
            if (target instanceof NamedOutputStream) {
                str = ((NamedOutputStream) target).name;
            }
            copyStream = IoUtils3.copyStream(openRange.input, out, j, openRange.offset, bufferSize, progressListener, true);
        } catch (Throwable th) {
            IoUtils.closeQuietly(openRange);
            throw sneakyThrow(th);
        }
        IoUtils.closeQuietly(openRange);
        // Success needs the copy count to equal the source's reported offset, or that offset to be
        // 0. An upload with an "encrypt" property is accepted either way. A failed check logs both
        // counts and returns null.
        boolean z2 = copyStream == j2 || j2 == 0;
        boolean z3 = properties != null && properties.getProperty("encrypt") != null;
        if (!z2 && !z3) {
            AppLogger.warnTagged("SDExplorer", "NULL or Dst " + copyStream + " != Src " + j2 + " > " + str);
            return null;
        }
        // After the write, verifyCopiedSize spot-checks the entry and it gets the "modified"
        // property as its time. Unparsable text becomes 0, which setLastModified ignores.
        // Permissions are then fixed through root.
        FileEntry7 entry = getEntry(str, true);
        if (entry != null) {
            FileUtils.verifyCopiedSize(entry, openRange.input, copyStream);
            if (properties != null) {
                String property = properties.getProperty("modified");
                if (property != null) {
                    setLastModified(entry, AppUtils4.parseLongOr(0L, "" + property), false, false);
                }
            }
            RootAccess.getInstance().fixPermissions(entry);
        }
        return wrapEntry(entry);
    }

    @Override
    public final boolean exists(String str) {
        if (!FileUrlCheck.isVirtualPath(str)) {
            File file = new File(str);
            if (VolumeRegistry.isUnderPath(file.getPath(), FileUtils.getExternalRoot())) {
                return file.exists();
            }
            if (VolumeRegistry.isUnderPath(file.getPath(), FileUtils.getDataRoot())) {
                return file.exists();
            }
            if (AppImpl.storage.isAllowRoot()) {
                return RootAccess.getInstance().isAccessible(file.getPath());
            }
            if (AppImpl.volumeRegistry.isExternalPath(file.getPath())) {
                return ExternalStorageMap.exists(file.getPath());
            }
            if (!file.exists() && (!ShizukuManager.isBinderAlive() || !ShizukuManager.isPermissionGranted(file.getPath()))) {
                if (AppImpl.volumeRegistry.isRestrictedPath(file.getPath(), false)) {
                    return RootAccess.getInstance().isAccessible(file.getPath());
                }
                return false;
            }
        }
        return true;
    }

    @Override
    public final boolean isArchiveSupported(boolean z) {
        return false;
    }

    @Override
    public final FileEntry7 move(FileEntry7 fi, String toPath, ProgressListener callback) {
        FileEntry7 entry;
        File source = new File(fi.path);
        File target = new File(toPath);
        if (AppImpl.storage.isAllowRoot()) {
            entry = RootAccess.getInstance().moveNode(fi.path, toPath);
        } else if (VolumeRegistry.isUnderPath(fi.path, FileUtils.getExternalRoot()) && source.renameTo(target)) {
            entry = getEntry(target.getPath(), true);
        } else if (AppImpl.volumeRegistry.isExternalPath(fi.path)) {
            if (DeviceInfo.supportsMoveDocument()) {
                if (ExternalStorageMap.isAppDataPath(fi.path)) {
                    entry = ShizukuManager.execSimple(fi.path, target.getPath());
                } else {
                    TreeDocument doc = fi.documentUri != null ? ExternalStorageMap.findDocument(fi.documentUri) : null;
                    if (doc == null) {
                        doc = ExternalStorageMap.resolveDocument(fi.path, true, null, null);
                    }
                    if (doc == null) {
                        entry = null;
                    } else {
                        TreeDocument srcParent = ExternalStorageMap.resolveDocument(fi.getParentPath(), true, null, null);
                        if (srcParent == null) {
                            entry = null;
                        } else {
                            TreeDocument newParent = ExternalStorageMap.resolveDocument(target.getParent(), true, null, null);
                            if (newParent == null) {
                                entry = null;
                            } else {
                                boolean sameName = fi.getName().equals(target.getName());
                                // A renamed move first gets a unique name so it can't clash in the target folder
                                if (sameName || doc.rename(doc.displayName + "-" + System.currentTimeMillis())) {
                                    // The document, its old parent and its new parent must all
                                    // resolve, or the move returns null. After the move the
                                    // document's URI and uriHash are updated before the final
                                    // rename, so that rename addresses the moved document.
                                    Uri srcParentUri = srcParent.documentUri;
                                    Uri newParentUri = newParent.documentUri;
                                    Context context = doc.context;
                                    Uri docUri = doc.documentUri;
                                    Uri newUri;
                                    try {
                                        if (DeviceInfo.supportsMoveDocument()) {
                                            newUri = DocumentsContract.moveDocument(context.getContentResolver(), docUri, srcParentUri, newParentUri);
                                        } else {
                                            newUri = null;
                                        }
                                    } catch (Exception e) {
                                        newUri = null;
                                    }
                                    if (newUri != null) {
                                        doc.documentUri = newUri;
                                        doc.uriHash = HashUtils.uriHash(newUri);
                                        if (!sameName) {
                                            doc.rename(target.getName());
                                        }
                                        entry = ExternalStorageMap.toFileEntry(target.getPath(), doc);
                                    } else {
                                        entry = null;
                                    }
                                } else {
                                    entry = null;
                                }
                            }
                        }
                    }
                }
            } else {
                FileEntry7 rentry = RootAccess.getInstance().moveNode(fi.path, toPath);
                // A successful root move is looked up again through
                // ExternalStorageMap.getFileEntry; a null root result gives null.
                entry = rentry != null ? ExternalStorageMap.getFileEntry(rentry.path, false) : null;
            }
        } else if (source.renameTo(target)) {
            entry = getEntry(target.getPath(), true);
        } else if (AppImpl.volumeRegistry.isRestrictedPath(fi.path, false)) {
            entry = RootAccess.getInstance().moveNode(fi.path, toPath);
        } else {
            FileEntry7 rentry2 = RootAccess.getInstance().moveNode(fi.path, toPath);
            if (rentry2 != null) {
                // An entry from a root move outside restricted paths has its securityInfo cleared.
                rentry2.securityInfo = null;
                entry = rentry2;
            } else {
                try {
                    AppLogger.debugTagged("SDExplorer", "COPY/DELETE");
                    FileUtils.copyTree(fi, target);
                    entry = getEntry(toPath, true);
                } catch (Throwable th) {
                    entry = null;
                }
            }
        }
        return wrapEntry(entry);
    }

    /**
     * The app's shortcut files (.lnk) hold "[/]name/target" packed by AppUtils4.compressString, in
     * the file or after '#' in its name; a leading '/' marks an external target. The shortcut's
     * entry, pointing at its target.
     */
    public static FileEntry7 resolveShortcut(String path) throws IOException {
        File file = new File(path);
        String name = file.getName();
        int hash = name.indexOf('#');
        String data;
        if (hash >= 0) {
            // A name such as "x#DATA.lnk" yields "DATA": the part after '#', minus the four
            // characters of ".lnk". Without '#', the whole file content is read instead.
            data = name.substring(hash + 1, name.length() - 4);
        } else {
            try (InputStream in = new FileInputStream(file)) {
                data = ThreadUtils.readAll(in);
            }
        }
        String decoded = AppUtils4.decompressString(data.trim());
        boolean external = decoded.startsWith("/");
        if (external) {
            decoded = decoded.substring(1);
        }
        // The first '/' after the optional external marker splits display name from target:
        // "Docs/a/b" gives the name "Docs" and the target "a/b". Text without '/' makes substring
        // throw, which wrapEntry logs as not a shortcut.
        int slash = decoded.indexOf('/');
        FileEntry7 entry = FileUtils.entryForFile(file);
        entry.linkTarget = decoded.substring(slash + 1);
        entry.setDisplayName(decoded.substring(0, slash));
        entry.setExternal(external);
        // The directory flag follows the external marker, so external shortcuts are shown as
        // folders.
        entry.setDirectory(external);
        return entry;
    }

    // A local shortcut file comes back resolved to its target; any other entry as it is.
    public static FileEntry7 wrapEntry(FileEntry7 entry) {
        // An entry that already has a linkTarget is returned unchanged, so an already resolved
        // shortcut is not parsed again.
        if (entry != null && !entry.isDirectory && "lnk".equalsIgnoreCase(entry.extension) && StringUtils2.isEmpty(entry.linkTarget)) {
            try {
                return resolveShortcut(entry.path);
            } catch (Throwable th) {
                AppLogger.debugTagged("SDExplorer", "Not a shortcut > " + entry.path);
            }
        }
        return entry;
    }

    /**
     * Renames fi to toPath. Root mode uses root. The app's cache root, and then any other path,
     * try File.renameTo. External paths hand only the new name to ExternalStorageMap.resolveChild,
     * so they stay in their folder. After a failed rename, non-restricted paths on non-KitKat
     * devices also go to resolveChild, and the rest go to root.
     */
    public final FileEntry7 renameInPlace(FileEntry7 fi, String toPath) {
        File target = new File(toPath);
        if (AppImpl.storage.isAllowRoot()) {
            return RootAccess.getInstance().renameNode(fi.path, target.getPath());
        }
        if (VolumeRegistry.isUnderPath(fi.path, FileUtils.getExternalRoot()) && new File(fi.path).renameTo(target)) {
            return getEntry(target.getPath(), true);
        }
        if (AppImpl.volumeRegistry.isExternalPath(fi.path)) {
            return ExternalStorageMap.resolveChild(fi, target.getName());
        }
        if (new File(fi.path).renameTo(target)) {
            return getEntry(target.getPath(), true);
        }
        if (!AppImpl.volumeRegistry.isRestrictedPath(fi.path, false) && !DeviceInfo.isKitKat()) {
            return ExternalStorageMap.resolveChild(fi, target.getName());
        }
        return RootAccess.getInstance().renameNode(fi.path, target.getPath());
    }

    @Override
    public final FileEntry7 listEntries(String fullPath, TypeProbe fileExtractor) {
        try {
            String path = fullPath;
            Cursor cursor = null;
            if (BaseActivity.shutdown) {
                return null;
            }
            QueryContext queryContext = new QueryContext(this, fileExtractor);
            Thread currentThread = Thread.currentThread();
            // The index is used only when the "files" table has a row whose pid is the hash of
            // fullPath; a failed probe counts as not indexed. Rows give name, size and modified
            // time, and a size of -1 marks a folder.
            if (AppImpl.storage.isIndexEnabled() && !fileExtractor.skipsIndex()) {
                int pid = StringUtils2.hashString(fullPath);
                Cursor pidCursor = null;
                boolean indexed;
                try {
                    pidCursor = UriDatabase.database.query("files", new String[]{"pid"}, "pid=?", new String[]{"" + pid}, null, null, null);
                    indexed = pidCursor.moveToNext();
                } catch (Throwable th) {
                    indexed = false;
                }
                IoUtils.closeQuietly(pidCursor);
                if (indexed) {
                    Cursor query = UriDatabase.database.query("files", new String[]{"name", "size", "modified"}, "pid=?", new String[]{StringBuilders.concat(StringUtils2.hashString(fullPath), "")}, null, null, null);
                    try {
                        while (query.moveToNext() && !currentThread.isInterrupted()) {
                            String string = query.getString(0);
                            long j = query.getLong(1);
                            long j2 = query.getLong(2);
                            boolean z = j == -1L;
                            if (((TypeProbe) queryContext.filter).hasFilter() && !((TypeProbe) queryContext.filter).accepts(string, z)) {
                                continue;
                            }
                            FileEntry7 newEntry = FileEntry7.create(string, "", EncryptionChecker.localRoot, z);
                            if (!z) {
                                newEntry.size = j;
                            }
                            newEntry.setModified(j2);
                            if (queryContext.accept(newEntry)) {
                                return newEntry;
                            }
                        }
                        return null;
                    } finally {
                        IoUtils.closeQuietly(query);
                    }
                }
            }
            // Virtual paths are answered by FileUrlCheck.queryFiles, which gets the URI's text,
            // type and idx parameters; type defaults to 0 and idx to -1. A null cursor gives null,
            // and the cursor is closed on every exit.
            if (FileUrlCheck.isVirtualPath(fullPath)) {
                long k;
                try {
                    k = FileUrlCheck.getFileId(fullPath);
                    QueryRequest dd = (QueryRequest) AppImpl.zipHelper.lookup(8192L, fullPath, 2);
                    dd.includeHidden = false;
                    Uri b = IoUtils.parseUri(fullPath, false);
                    cursor = FileUrlCheck.queryFiles(k, dd, null, SearchDialog.getSearchParams(), b.toString(), b.getQueryParameter("text"), AppUtils4.parseLongOr(0L, b.getQueryParameter("type")), AppUtils4.parseIntOr(-1, b.getQueryParameter("idx")), 4000, new HashSet<>(), null);
                } catch (Throwable th2) {
                    IoUtils.closeQuietly(cursor);
                    throw th2;
                }
                if (cursor == null) {
                    IoUtils.closeQuietly(cursor);
                    return null;
                }
                try {
                    boolean startsWith = fullPath.startsWith(FileUrlCheck.archivePrefix(8388608L));
                    while (cursor.moveToNext() && !currentThread.isInterrupted()) {
                        boolean isFolderRow = CursorPager.isDirectory(cursor);
                        String fileNameOf = StringUtils2.getFileName(CursorPager.getPath(cursor), false, false);
                        if (((TypeProbe) queryContext.filter).hasFilter() && !((TypeProbe) queryContext.filter).accepts(fileNameOf, isFolderRow)) {
                            continue;
                        }
                        FileEntry7 carbonFile = CursorPager.buildEntry(cursor, startsWith, k);
                        if (queryContext.accept(carbonFile)) {
                            return carbonFile;
                        }
                    }
                    return null;
                } finally {
                    IoUtils.closeQuietly(cursor);
                }
            }
            // A shortcut path is listed as its target: path switches to the linkTarget while
            // fullPath keeps the shortcut. An unreadable shortcut keeps the original path.
            if (fullPath.endsWith(".lnk")) {
                FileEntry7 lnfi = null;
                try {
                    lnfi = resolveShortcut(fullPath);
                } catch (Throwable th4) {
                }
                if (lnfi != null) {
                    FileEntry7 fi = wrapEntry(lnfi);
                    if (fi != null && !StringUtils2.isEmpty(fi.linkTarget)) {
                        path = fi.linkTarget;
                    }
                }
            }
            // The app's cache root and the two app home roots are listed by MixBox.ls, with
            // CipherStreamFactory storing the chosen entry in the AtomicReference. A failure is
            // logged and the later branches run.
            if (VolumeRegistry.isUnderPath(path, FileUtils.getExternalRoot()) || VolumeRegistry.isUnderPath(path, VolumeRegistry.appHomeRoot) || VolumeRegistry.isUnderPath(path, VolumeRegistry.appHomeFallback)) {
                try {
                    AtomicReference atomicReference = new AtomicReference<>();
                    MixBox.ls(path, new CipherStreamFactory(currentThread, path, queryContext, atomicReference), false, true);
                    return (FileEntry7) atomicReference.get();
                } catch (Throwable th5) {
                    AppLogger.errorTagged("SDExplorer", StringUtils.messageOf(th5) + " > " + path);
                }
            }
            if (!AppImpl.storage.isAllowRoot() && !AppImpl.volumeRegistry.isRestrictedPath(path, true)) {
                VolumeRegistry storePathRegistry = AppImpl.volumeRegistry;
                CallerInfo voinfo;
                // The refresh and the lookup happen under the registry's own lock, so both see the
                // same registry state.
                synchronized (storePathRegistry) {
                    storePathRegistry.refresh();
                    voinfo = storePathRegistry.lookup(storePathRegistry.volumesByPath, path, false, false, false, true);
                }
                boolean external = AppImpl.volumeRegistry.isExternalPath(path);
                // d marks the volume's top Android/data or Android/obb folder, the only place the
                // package-name search below runs.
                boolean d = voinfo != null && (path.equals(voinfo.path + "/Android/data") || path.equals(voinfo.path + "/Android/obb"));
                Throwable error;
                try {
                    AtomicReference fr0 = new AtomicReference<>();
                    MixBox.ls(path, new FileScanFilter(currentThread, queryContext, path, external, voinfo, fr0), false, false);
                    return (FileEntry7) fr0.get();
                } catch (Throwable th6) {
                    error = th6;
                }
                // Failures inside Android/data are not logged.
                if (!path.contains("/Android/data")) {
                    AppLogger.errorFormat("SDExplorer", "LS", StringUtils.messageOf(error) + " > " + path);
                }
                // After a failed plain listing, the document tree is searched for external paths,
                // and under scoped storage for the Android/data and Android/obb trees of a known
                // volume.
                if (external || voinfo != null && DeviceInfo.isScopedStorage()
                        && (VolumeRegistry.isUnderPath(path, voinfo.path + "/Android/data") || VolumeRegistry.isUnderPath(path, voinfo.path + "/Android/obb"))) {
                    try {
                        return ExternalStorageMap.findChild(path, queryContext, voinfo);
                    } catch (Exception e) {
                        // If that search fails too, legacy storage raises
                        // PermissionDeniedException. At the top data or obb folder where package
                        // queries are needed, a missing query permission raises
                        // NotAllowedException; otherwise searchPackageDirs probes installed
                        // package names, first only those with sizes, then all of them if none
                        // counted. Every other case ends as NotExistsException.
                        if (DeviceInfo.isLegacyStorage()) {
                            throw new PermissionDeniedException();
                        }
                        if (d && DeviceInfo.needsPackageQuery()) {
                            if (!PackageHelper.checkQueryPermission("QUERY_PKG_LIST_REM_KEY")) {
                                throw new NotAllowedException("");
                            }
                            // Build the listing from installed package names
                            FileEntry7 found = null;
                            try {
                                Set pkgList = PackageHelper.getApplicationInfoMap().keySet();
                                AtomicInteger scanned = new AtomicInteger(0);
                                FileEntry7 firstEntry = searchPackageDirs(queryContext, path, pkgList, true, scanned);
                                if (firstEntry != null) {
                                    found = firstEntry;
                                } else if (scanned.get() == 0) {
                                    FileEntry7 anyEntry = searchPackageDirs(queryContext, path, pkgList, false, scanned);
                                    if (anyEntry != null) {
                                        found = anyEntry;
                                    }
                                }
                            } catch (Throwable e2) {
                            }
                            return found;
                        }
                    }
                }
                throw new NotExistsException();
            }
            return RootAccess.getInstance().listEntries(path, queryContext);
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    @Override
    public final void resetState(boolean list) {
        // The cached free-space result is dropped only on devices without statvfs.
        if (!DeviceInfo.hasStatvfs()) {
            VolumeRegistry.spaceInfo = null;
        }
    }

    @Override
    public final String getCanonicalPath(String str) {
        return str;
    }

    @Override
    public final FileEntry7 getEntry(String str, boolean z) {
        FileEntry7 carbonFile;
        if (FileUrlCheck.isVirtualPath(str)) {
            carbonFile = FileEntry7.create(str, "", this, true);
        } else {
            File file = new File(str);
            if (VolumeRegistry.isUnderPath(str, FileUtils.getExternalRoot()) || VolumeRegistry.isUnderPath(str, FileUtils.getDataRoot())) {
                carbonFile = file.exists() ? FileUtils.entryForFile(file) : null;
            } else if (AppImpl.storage.isAllowRoot()) {
                carbonFile = RootAccess.getInstance().getNode(file.getPath());
            } else if (AppImpl.volumeRegistry.isExternalPath(str)) {
                carbonFile = ExternalStorageMap.getFileEntry(str, z);
                if (carbonFile == null && file.canRead()) {
                    carbonFile = FileUtils.entryForFile(file);
                }
            } else if (AppImpl.volumeRegistry.isRestrictedPath(str, false)) {
                carbonFile = RootAccess.getInstance().getNode(file.getPath());
            } else {
                carbonFile = file.exists() ? FileUtils.entryForFile(file) : null;
            }
        }
        // A volume's Android/data folder, with or without a trailing U+200E mark, that no route
        // could see is still returned as an entry built from File.
        if (carbonFile == null && (str.endsWith("/Android/data") || str.endsWith("/Android/data\u200e"))) {
            for (CallerInfo voinfo : (List<CallerInfo>) AppImpl.volumeRegistry.getVolumes(true)) {
                if (str.equals(voinfo.path + "/Android/data") || str.equals(voinfo.path + "/Android/data\u200e")) {
                    return FileUtils.entryForFile(new File(str));
                }
            }
        }
        return carbonFile;
    }

    @Override
    public final boolean setLastModified(FileEntry7 fi, long j, boolean z, boolean z2) {
        try {
            if (j > 0 && (z || AppImpl.storage.isKeepLastModified())) {
                if (DeviceInfo.canSetModified()) {
                    AtomicBoolean supported = this.timestampSupported;
                    if ((supported == null || supported.get()) && !AppImpl.volumeRegistry.isRestrictedPath(fi.path, false)) {
                        boolean z3;
                        try {
                            z3 = new File(fi.path).setLastModified(j);
                        } catch (Throwable th) {
                            try {
                                // If setLastModified throws, it is retried with whole seconds:
                                // 123456 becomes 123000.
                                z3 = new File(fi.path).setLastModified((j / 1000) * 1000);
                            } catch (Throwable th2) {
                                z3 = false;
                            }
                        }
                        // The flag records only the first attempt's result. A false here makes
                        // later calls skip java.io, and this call returns false without trying the
                        // root touch.
                        if (this.timestampSupported == null) {
                            this.timestampSupported = new AtomicBoolean(z3);
                        }
                        if (z3) {
                            fi.setModified(j);
                        }
                        return z3;
                    }
                }
                // The root touch is skipped for paths longer than 30 characters inside the
                // app-data folder named here under sdRootPath.
                if ((fi.path.length() <= 30 || !fi.path.startsWith(this.sdRootPath + "/Android/data/com.fenbemex"))
                        && RootAccess.getInstance().touchFile(fi.path, z, j)) {
                    fi.setModified(j);
                    return true;
                }
            }
            return false;
        } catch (Throwable th3) {
            AppLogger.errorTagged("SDExplorer", StringUtils2.describeThrowable(th3));
            return false;
        }
    }

    @Override
    public final String[] runBinary(String args, String pathExec) {
        AppLogger.debugTagged("SDExplorer", "Using system binary\u2026");
        StringBuilder stdout = new StringBuilder();
        StringBuilder stderr = new StringBuilder();
        RootAccess.getInstance().runScriptSafely(pathExec, stdout, stderr);
        return new String[]{stdout.toString(), stderr.toString()};
    }

    @Override
    public final InputStream openInputStream(int bufferSize2, long startOffset, FileEntry7 fi) {
        InputStream inputStream = null;
        try {
            String path = fi.path;
            File file = new File(path);
            try {
                inputStream = new FileInputStream(file);
            } catch (Throwable th) {
            }
            // Set when the stream already starts at startOffset
            boolean ok;
            if (inputStream == null && ShizukuManager.isBinderAlive() && (inputStream = ShizukuManager.openFileDescriptor(startOffset, path)) != null) {
                ok = true;
            } else {
                ok = false;
            }
            if (inputStream == null) {
                if (AppImpl.volumeRegistry.isRestrictedPath(path, false)) {
                    if (RootAccess.getInstance().isRooted()) {
                        inputStream = new LocalSocketInputStream(path, startOffset, fi.size - startOffset, bufferSize);
                        ok = true;
                    }
                } else if (AppImpl.volumeRegistry.isExternalPath(file.getPath())) {
                    TreeDocument doc = fi.documentUri != null ? ExternalStorageMap.findDocument(fi.documentUri) : null;
                    if (doc == null) {
                        doc = ExternalStorageMap.resolveDocument(fi.path, false, null, null);
                    }
                    inputStream = doc != null ? AppUtils4.resolver.openInputStream(doc.documentUri) : null;
                }
            }
            if (inputStream == null) {
                inputStream = ContentFileSystem.openInputStream(FileUrlCheck.buildDocUri(fi.treeRoot, fi.path));
            }
            if (inputStream == null) {
                inputStream = new FileInputStream(file);
            }
            CountingInputStream counting = new CountingInputStream(new BufferedInput(inputStream, bufferSize2), fi.size, null, 0L);
            inputStream = counting;
            counting.mark(1);
            // Reading one byte forces the stream to open now, so a bad source fails here and
            // returns null rather than on the first real read. mark(1) and reset() put that byte
            // back. An empty file has no byte to read and opens as it is.
            if (fi.size > 0) {
                IoUtils3.readRange(counting, new byte[1], 0, 1);
            }
            counting.reset();
            // A stream not already at startOffset is skipped forward after the probe byte has been
            // reset.
            if (!ok) {
                IoUtils3.skipFully(counting, startOffset);
            }
            return counting;
        } catch (Throwable th2) {
            IoUtils.closeQuietly(inputStream);
            AppLogger.errorFormat("SDExplorer", "SD", StringUtils.messageOf(th2));
            return null;
        }
    }

    @Override
    public final OutputStream openOutputStream(long length, String path) {
        try {
            return FileUtils.openOutput(new File(path), Math.max(0L, length) > 0L);
        } catch (Throwable th) {
            AppLogger.errorTagged("OUTPUT", StringUtils.messageOf(th));
            return null;
        }
    }

    @Override
    public final InputStream openStream(FileEntry7 fi, long j) {
        return openInputStream(bufferSize, j, fi);
    }

    @Override
    public final int getBufferSize() {
        return bufferSize;
    }

    @Override
    public final boolean checkAccess(String str, int mode, boolean entry) {
        return RootAccess.getInstance().chmodFile(str, mode, entry);
    }

    @Override
    public final boolean changeAccess(String str, int mode, boolean entry) {
        return RootAccess.getInstance().chownGroup(str, mode, entry);
    }

    @Override
    public final boolean verifyAccess(String str, int uid, boolean entry) {
        return RootAccess.getInstance().chownUser(str, uid, entry);
    }

    @Override
    public final FileEntry7 copy(FileEntry7 fi, String toPath, boolean z, ProgressListener progressListener, Properties properties) {
        File newFile = new File(toPath);
        boolean enc = properties != null && properties.getProperty("encrypt") != null;
        boolean restricted = AppImpl.volumeRegistry.isRestrictedPath(toPath, false);
        long copied = 0L;
        boolean ok;
        FileEntry7 entry;
        if (!fi.isDir && (enc || !restricted)) {
            // With z false the copy resumes after what the target already holds: a 4194304-byte
            // target starts reading fi at 4194304 and appends. With z true it starts at 0 and
            // overwrites.
            long start = z ? 0L : newFile.length();
            if (progressListener != null) {
                progressListener.onProgress(start, fi.size);
            }
            int bs = bufferSize;
            InputStream input = openInputStream(bs, start, fi);
            copied = IoUtils3.copyStream(input, FileUtils.openOutput(newFile, start > 0L), start, fi.size, bs, progressListener, true);
            // A copy also counts as complete when fi.expectedId equals AppLogger.fileId.
            // verifyCopiedSize then spot-checks the tail of the new file.
            ok = copied == fi.size || fi.expectedId == AppLogger.fileId;
            if (!ok && !enc) {
                entry = null;
            } else {
                entry = getEntry(newFile.getPath(), true);
                FileUtils.verifyCopiedSize(entry, input, copied);
            }
        } else {
            if (fi.needsRootAccess()) {
                entry = RootAccess.getInstance().createSymlink(newFile.getPath(), fi.linkTarget);
                ok = entry != null;
                if (ok) {
                    copied = entry.size;
                }
            } else {
                entry = RootAccess.getInstance().copyNode(fi, newFile.getPath());
                ok = entry != null;
                if (ok) {
                    copied = entry.size;
                }
            }
            if (progressListener != null) {
                progressListener.onProgress(fi.size, fi.size);
            }
        }
        if (!ok && !enc) {
            AppLogger.warnFormat("SDExplorer", "C", "NULL or Dst " + copied + " != Src " + fi.size);
            return null;
        }
        // When the target lookup returned nothing, a clone of fi is used and moved to the new
        // path.
        if (entry == null) {
            entry = fi.clone();
        }
        entry.setPath(newFile.getPath(), this);
        entry.size = copied;
        if (setLastModified(entry, fi.lastModified, false, false)) {
            entry.setModified(fi.lastModified);
        }
        return wrapEntry(entry);
    }

    @Override
    public final FileEntry7 createFolder(String fullPath, ProgressListener callback, int mode) {
        FileEntry7 createdEntry = null;
        if (fullPath.length() > 1) {
            int end = fullPath.length();
            while (fullPath.charAt(end - 1) == ' ') {
                end--;
            }
            if (end < fullPath.length()) {
                fullPath = fullPath.substring(0, end);
            }
        }
        File f = new File(fullPath);
        if (AppImpl.storage.isAllowRoot()) {
            createdEntry = RootAccess.getInstance().createDirectory(mode, f.getPath());
        } else if (VolumeRegistry.isUnderPath(fullPath, FileUtils.getExternalRoot()) || VolumeRegistry.isUnderPath(fullPath, FileUtils.getDataRoot())) {
            // An existing folder is not an error: no entry is made here, and getEntry returns the
            // folder at the end.
            if (!f.exists() && f.mkdir()) {
                createdEntry = FileUtils.entryForFile(f);
            }
        } else if (AppImpl.volumeRegistry.isExternalPath(fullPath)) {
            if (ExternalStorageMap.isAppDataPath(fullPath)) {
                createdEntry = ShizukuManager.execCommand(fullPath);
            } else {
                String parent = StringUtils2.getParentPath(fullPath);
                String name = StringUtils2.getFileName(fullPath, false, false);
                // The parent URI comes from ExternalStorageMap's cache, or from resolving the
                // parent document.
                Uri sdUri = ExternalStorageMap.getCachedUri(parent);
                if (sdUri == null) {
                    TreeDocument parentDoc = ExternalStorageMap.resolveDocument(parent, true, null, null);
                    if (parentDoc != null) {
                        sdUri = parentDoc.documentUri;
                    }
                }
                if (sdUri != null) {
                    TreeDocument directory;
                    try {
                        Context context = AppUtils4.appContext;
                        directory = DeviceInfo.supportsDocuments() ? LibUtils.createDocument(context, sdUri, "vnd.android.document/directory", name) : null;
                    } catch (Throwable th) {
                        // A NullPointerException from creation leads to a lookup of the folder,
                        // which may exist anyway; other errors give no folder. The entry's name is
                        // the displayName the provider used.
                        if (th instanceof NullPointerException) {
                            directory = ExternalStorageMap.resolveDocument(fullPath, true, null, null);
                        } else {
                            directory = null;
                        }
                    }
                    if (directory != null) {
                        createdEntry = ExternalStorageMap.toFileEntry(parent + "/" + directory.displayName, directory);
                    } else {
                        AppLogger.debugTagged("DOC", "Couldn't create folder " + name + " in " + parent + " > " + sdUri);
                    }
                }
            }
        } else if (!f.exists()) {
            if (AppImpl.volumeRegistry.isRestrictedPath(fullPath, false)) {
                createdEntry = RootAccess.getInstance().createDirectory(mode, fullPath);
            } else if (f.mkdir()) {
                createdEntry = FileUtils.entryForFile(f);
            } else if (DeviceInfo.hasDocumentApi()) {
                if (AppImpl.storage.isAllowRoot() && RootAccess.getInstance().shell != null) {
                    createdEntry = RootAccess.getInstance().createDirectory(mode, fullPath);
                } else if (!DeviceInfo.isScopedStorage()) {
                    // Let the media provider create the folder by pointing an album art entry into it
                    boolean created = false;
                    File song;
                    try {
                        // A small audio file is written once into the temp directory from
                        // AbstractBase.data and reused on later calls; if writing it fails, this
                        // fallback is skipped.
                        song = new File(AppUtils2.getTempDir(), "temp-kitkat.mp3");
                        if (!song.exists()) {
                            IoUtils3.copyStream(new ByteStream(AbstractBase.data), FileUtils.openOutput(song, false), 0L, 2509L, 4096, null, true);
                        }
                    } catch (Throwable th) {
                        song = null;
                    }
                    if (song != null) {
                        boolean check = false;
                        try {
                            Uri audioUri = FileUrlCheck.getAttributesUri(FileUtils.entryForFile(song));
                            // The temp file's media row gets a fixed album id and the audio media
                            // type, and its actual album id is then read back by _data.
                            if (audioUri != null && DeviceInfo.canUpdateMedia()) {
                                ContentValues cv = new ContentValues();
                                cv.put("album_id", Integer.valueOf(1324231));
                                cv.put("media_type", Integer.valueOf(2));
                                AppUtils4.resolver.update(audioUri, cv, null, null);
                            }
                            Cursor c = IoUtils.query(AppUtils4.resolver, FileUrlCheck.getMediaUri(32768L, "EXTERNAL"), new String[]{"album_id"}, "_data=?", new String[]{song.getPath()});
                            if (c != null) {
                                boolean found;
                                int albumId = 0;
                                try {
                                    found = c.moveToFirst();
                                    if (found) {
                                        albumId = c.getInt(0);
                                    }
                                } finally {
                                    IoUtils.closeQuietly(c);
                                }
                                if (found) {
                                    ContentValues cv = new ContentValues();
                                    // The album-art row for that album is pointed at a timestamped
                                    // .mp3 path inside the target folder, and a row is inserted
                                    // when the update changed none. The row is deleted after the
                                    // descriptor is opened and closed, and also when opening
                                    // throws.
                                    cv.put("_data", f.getPath() + "/" + System.currentTimeMillis() + ".mp3");
                                    Uri albumArtUri = FileUrlCheck.albumArtUri;
                                    Uri albumUri = ContentUris.withAppendedId(albumArtUri, albumId);
                                    if (AppUtils4.resolver.update(albumUri, cv, null, null) == 0) {
                                        cv.put("album_id", Integer.valueOf(albumId));
                                        AppUtils4.resolver.insert(albumArtUri, cv);
                                    }
                                    ParcelFileDescriptor parcelFileDescriptor;
                                    try {
                                        parcelFileDescriptor = AppUtils4.resolver.openFileDescriptor(albumUri, "r");
                                    } catch (Throwable th) {
                                        AppUtils4.resolver.delete(albumUri, null, null);
                                        throw th;
                                    }
                                    IoUtils.closeQuietly(parcelFileDescriptor);
                                    AppUtils4.resolver.delete(albumUri, null, null);
                                    check = true;
                                }
                            }
                        } catch (Throwable th2) {
                            AppLogger.errorFormat("MediaHelper", "MkDirKK", StringUtils2.describeThrowable(th2));
                            // Errors still lead to the existence check, since the folder may have
                            // been created before the failure.
                            check = true;
                        }
                        if (check) {
                            created = f.exists();
                        }
                    }
                    if (created) {
                        createdEntry = FileUtils.entryForFile(f);
                    }
                    // When the folder still does not exist, root creation is the last attempt.
                    if (createdEntry == null) {
                        createdEntry = RootAccess.getInstance().createDirectory(mode, fullPath);
                    }
                } else {
                    AppLogger.errorTagged("SDExplorer", "Couldn't create dir > " + fullPath);
                }
            }
        }
        // A created folder is reported to callback, path first and then entry, before it is
        // returned.
        if (createdEntry != null) {
            if (callback != null) {
                callback.onProgressPath(createdEntry.path, true);
                callback.onProgressFi(createdEntry);
            }
            return wrapEntry(createdEntry);
        }
        return getEntry(fullPath, true);
    }

    @Override
    public final boolean delete(FileEntry7 fi, int mode, ProgressListener listener, boolean recycle) {
        if (recycle) {
            AppLogger.debugTagged("SDExplorer", "Recycle not supported!");
            return false;
        }
        File f = new File(fi.path);
        if (mode != 4 || !fi.isDir || !DeviceInfo.isRooted() || !RootFileProvider.isOutsideMounts(fi.path)) {
            if (mode == 2 && !fi.isDir) {
                // Secure delete: overwrite the content before removing it
                String ctx = null;
                // For an entry with securityInfo, root sets the file and its parent to mode 777,
                // and the parent's securityInfo is kept so restoreContext can put it back on the
                // parent after the wipe.
                if (fi.securityInfo != null) {
                    RootAccess.getInstance().setMode(777, fi.path);
                    FileEntry7 parent = AppUtils3.getParentEntry(fi.getParentPath());
                    if (parent != null) {
                        ctx = (String) parent.securityInfo;
                        RootAccess.getInstance().setMode(777, fi.getParentPath());
                    }
                }
                boolean wiped;
                try {
                    AppUtils3.overwriteEntry(fi, listener);
                    // The result is whether fi.wipe(0) succeeded after overwriteEntry; an error
                    // gives false.
                    wiped = fi.wipe(0);
                } catch (Throwable th) {
                    wiped = false;
                    AppLogger.errorThrowable("SECURE_DELETE", th);
                } finally {
                    if (!StringUtils2.isEmpty(ctx)) {
                        RootAccess.getInstance().restoreContext(fi.getParentPath(), ctx);
                    }
                    AppLogger.debugDefault("Secure delete done.");
                }
                return wiped;
            }
            if (!AppImpl.storage.isAllowRoot() || !RootAccess.getInstance().deletePath(fi.path, fi.isDir, fi.needsRootAccess())) {
                if (VolumeRegistry.isUnderPath(fi.path, FileUtils.getExternalRoot()) || VolumeRegistry.isUnderPath(fi.path, FileUtils.getDataRoot())) {
                    return FileUtils.removeFile(f, false);
                }
                if (fi.isSecured || AppImpl.volumeRegistry.isExternalPath(fi.path)) {
                    return ExternalStorageMap.deleteFile(fi);
                }
                if (!FileUtils.removeFile(f, fi.needsRootAccess()) && (!ShizukuManager.isBinderAlive() || !ShizukuManager.hasPermission(fi.path))) {
                    if (AppImpl.volumeRegistry.isRestrictedPath(fi.path, false)) {
                        return RootAccess.getInstance().deletePath(fi.path, fi.isDir, fi.needsRootAccess());
                    }
                    boolean failed;
                    if (DeviceInfo.hasDocumentApi()) {
                        if (AppImpl.storage.isAllowRoot() && RootAccess.getInstance().shell != null) {
                            failed = !RootAccess.getInstance().deletePath(fi.path, fi.isDir, fi.needsRootAccess());
                        } else {
                            // Without a root shell, KitKat removes the media entry first; then the
                            // document tree is tried, then the media entry again. failed is true
                            // only when every route tried has failed.
                            failed = (!DeviceInfo.isKitKat() || !ExternalStorageMap.removeMediaEntry(fi)) && !ExternalStorageMap.deleteFile(fi) && !ExternalStorageMap.removeMediaEntry(fi);
                        }
                    } else {
                        failed = !RootAccess.getInstance().deletePath(fi.path, fi.isDir, fi.needsRootAccess());
                    }
                    if (failed) {
                        // Once every fallback has failed, success is judged by whether the file is
                        // gone, and the read and write flags are logged alongside.
                        boolean exists = f.exists();
                        AppLogger.debugDefault("Not deleted. Exists: " + exists + ", Can read: " + f.canRead() + ", Can write: " + f.canWrite());
                        return !exists;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Rethrows thrown unchanged, including checked exceptions, because the cast to T is erased at
     * runtime. Callers write "throw sneakyThrow(th)" so the compiler sees the method end there,
     * although it never returns.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
