package libs;

import android.os.Handler;
import android.os.ParcelFileDescriptor;

import com.fenbemex.AppImpl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * The device's own storage as a file system. FileUtils is the one that does the work; the static
 * helpers here are the names the callers use for its file, folder and stream operations.
 */
public abstract class SdFileSystem extends AbstractFileSystem {
    /**
     * 524288 bytes is 512 KiB and 262144 bytes is 256 KiB, as FileUtils.bufferSize. Not read from
     * FileUtils: its class init runs this one's first.
     */
    public static final int bufferSize = DeviceInfo.hasLargeBuffer() ? 524288 : 262144;
    public static final int modeFlags = bufferSize;
    public static final int openMode = bufferSize;
    public static final int defaultMode = bufferSize;

    /** The parent of the app's external cache folder: paths below it open directly. */
    public static String rootPath() {
        return FileUtils.getExternalRoot();
    }

    public static boolean isRestrictedPath(String path) {
        return AppImpl.volumeRegistry.isRestrictedPath(path, false);
    }

    public static boolean isSupportedPath(String path) {
        return !isRestrictedPath(path);
    }

    public static boolean exists(File file) {
        return FileUtils.existsOnDevice(file);
    }

    // ---- entries

    public static FileEntry7 toEntry(File file) {
        return FileUtils.entryForFile(file);
    }

    public static FileEntry7 fromFile(File file) {
        return FileUtils.entryForFile(file);
    }

    public static FileEntry7 toFileEntry(File file) {
        return FileUtils.entryForFile(file);
    }

    public static FileEntry7 getEntry(File file) {
        return FileUtils.entryForFile(file);
    }

    public static FileEntry7 loadFileEntry(File file) {
        return FileUtils.entryForFile(file);
    }

    public static FileEntry7 wrap(File file) {
        return FileUtils.entryForFile(file);
    }

    public static FileEntry7 toLocation(File file) {
        return FileUtils.entryForFile(file);
    }

    /** The entry of a local copy of the given entry. */
    public static FileEntry7 toModel(File localCopy) {
        return FileUtils.entryForFile(localCopy);
    }

    public static FileEntry7 toModel(FileEntry7 entry) {
        return FileUtils.entryForFile(entry.toLocalFile(null, null));
    }

    public static FileEntry7 User(File localCopy) {
        return FileUtils.entryForFile(localCopy);
    }

    public static FileEntry7 User(FileEntry7 entry) {
        return toModel(entry);
    }

    public static FileEntry7 fromPath(String path) {
        return FileUtils.entryForPath(path);
    }

    public static FileEntry7 getFileEntry(String path) {
        return FileUtils.entryForPath(path);
    }

    public static FileEntry7 toPath(String path) {
        return FileUtils.entryForPath(path);
    }

    public static FileEntry7 toFile(String path) {
        return FileUtils.entryForPath(path);
    }

    public static String toRelative(FileEntry7 entry) {
        return entry.path;
    }

    // ---- streams

    public static BufferingOutputStream openOutput(File file, boolean append) {
        return FileUtils.openOutput(file, append);
    }

    public static BufferingOutputStream openOutputStream(File file, boolean append) {
        return FileUtils.openOutput(file, append);
    }

    public static BufferingOutputStream openFileOutput(File file, boolean append) {
        return FileUtils.openOutput(file, append);
    }

    public static BufferingOutputStream openForWrite(File file, boolean append) {
        return FileUtils.openOutput(file, append);
    }

    public static BufferingOutputStream openWrite(File file, boolean append) {
        return FileUtils.openOutput(file, append);
    }

    public static BufferingOutputStream createOutput(File file, boolean append) {
        return FileUtils.openOutput(file, append);
    }

    public static InputStream openInput(File file, long offset) {
        return FileUtils.openInput(file, offset);
    }

    public static InputStream openFile(File file, long offset) {
        return FileUtils.openInput(file, offset);
    }

    public static InputStream openStream(File file, long offset) {
        return FileUtils.openInput(file, offset);
    }

    public static InputStream openInputStream(File file) {
        return FileUtils.openInput(file, 0L);
    }

    public static ParcelFileDescriptor openDescriptor(String path, String mode, Object signal, Handler handler, CloseListenerAdapter listener) throws FileNotFoundException {
        return FileUtils.openDescriptor(path, mode, signal, handler, listener);
    }

    public static ParcelFileDescriptor openFileDescriptor(String path, String mode, Object signal, Handler handler, CloseListenerAdapter listener) throws FileNotFoundException {
        return FileUtils.openDescriptor(path, mode, signal, handler, listener);
    }

    // ---- creating

    public static void ensureDirectory(File dir) {
        FileUtils.ensureDirectory(dir);
    }

    public static void ensureDirectory(String dir) {
        FileUtils.makeDirs(dir);
    }

    public static void ensureDir(File dir) {
        FileUtils.ensureDirectory(dir);
    }

    public static void ensureDir(String dir) {
        FileUtils.makeDirs(dir);
    }

    public static void createDirs(File dir) {
        FileUtils.ensureDirectory(dir);
    }

    public static void createDir(File dir) {
        FileUtils.ensureDirectory(dir);
    }

    public static void touch(File dir) {
        FileUtils.ensureDirectory(dir);
    }

    public static void mkdirs(String dir) {
        FileUtils.makeDirs(dir);
    }

    public static void createDirPath(String dir) {
        FileUtils.makeDirs(dir);
    }

    public static void createFile(File file) {
        FileUtils.createQuietly(file);
    }

    public static void createFileIfAbsent(File file) {
        FileUtils.createQuietly(file);
    }

    public static void prepareFile(File file) {
        FileUtils.createQuietly(file);
    }

    public static void prepare(File file) {
        FileUtils.createQuietly(file);
    }

    public static void touchFile(File file) {
        FileUtils.createQuietly(file);
    }

    /** Creates the file; see FileUtils.createFile for the shortened or cleaned name it may take. */
    public static File prepareFile(File file, boolean retried) {
        return FileUtils.createFile(file, retried);
    }

    public static File setExecutable(File file, boolean retried) {
        return FileUtils.createFile(file, retried);
    }

    public static void markHidden(File file, boolean ownerOnly) {
        FileUtils.setAllPermissions(file, ownerOnly);
    }

    public static void setPermissions(File file, boolean ownerOnly) {
        FileUtils.setAllPermissions(file, ownerOnly);
    }

    public static void refreshPath(long time, String uri, int count) {
        FileUtils.updateUriProps(time, uri, count);
    }

    // ---- deleting

    public static boolean removeFile(File file, boolean secure) {
        return FileUtils.removeFile(file, secure);
    }

    public static boolean delete(File file, boolean secure) {
        return FileUtils.removeFile(file, secure);
    }

    public static boolean deleteFile(File file, boolean secure) {
        return FileUtils.removeFile(file, secure);
    }

    public static boolean deleteFileSafe(File file, boolean secure) {
        return FileUtils.removeFile(file, secure);
    }

    public static boolean cleanup(File file, boolean secure) {
        return FileUtils.removeFile(file, secure);
    }

    public static boolean release(File file, boolean secure) {
        return FileUtils.removeFile(file, secure);
    }

    public static boolean install(File file, boolean secure) {
        return FileUtils.removeFile(file, secure);
    }

    public static boolean reload(File file, boolean secure) {
        return FileUtils.removeFile(file, secure);
    }

    public static boolean deleteQuietly(File file) {
        return FileUtils.removeFile(file, false);
    }

    public static void clearCache(String path) {
        FileUtils.removeFileByPath(path);
    }

    public static void prepareDir(String path) {
        FileUtils.removeFileByPath(path);
    }

    /** Removes what a folder holds; the folder itself stays. */
    public static void cleanDir(File dir) {
        FileUtils.removeRecursively(dir);
    }

    public static void deleteTree(File dir) {
        FileUtils.removeRecursively(dir);
    }

    public static void load(File dir) {
        FileUtils.removeRecursively(dir);
    }
}
