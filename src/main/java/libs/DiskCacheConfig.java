package libs;

import android.app.Activity;
import android.graphics.Bitmap;

import com.fenbemex.ProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The image disk cache of the image loader (UsbStorageHelper kind 5): one file per key in the
 * app's cache folder "image_cache", named by the key's SHA-256. Its size is kept at maxSize by
 * deleting the files used longest ago. The FileOperations members: resolveFile gets the file of a
 * key (null when absent), accept stores the bitmap of an ActionTask2 (kind 5: bitmap, options,
 * original path), isValid removes a key, process removes the entries of the listed files (all
 * entries when the list is null).
 */
public final class DiskCacheConfig implements OperationsProvider, FileOperations {
    public final long maxSize;
    public File directory;

    public DiskCacheConfig(long maxSize) {
        this.maxSize = maxSize;
    }

    @Override
    public FileOperations create() {
        File dir = new File(AppUtils4.appContext.getCacheDir(), "image_cache");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            AppLogger.warnTagged("ImageDecoder", "No disk cache folder");
            return null;
        }
        directory = dir;
        return this;
    }

    public File fileFor(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
            StringBuilder name = new StringBuilder(64);
            for (byte b : digest) {
                name.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
            }
            return new File(directory, name.toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public synchronized File resolveFile(String key) {
        File file = fileFor(key);
        if (!file.isFile()) {
            return null;
        }
        // The modified time marks the last use, so trimming drops the files used longest ago.
        file.setLastModified(System.currentTimeMillis());
        return file;
    }

    @Override
    public synchronized boolean accept(String key, ActionTask2 task) {
        Bitmap bitmap = (Bitmap) task.first;
        File file = fileFor(key);
        File temp = new File(directory, file.getName() + ".tmp");
        boolean written;
        try {
            written = ImageCrypto.compressBitmap(bitmap, new FileOutputStream(temp), (Options) task.second);
        } catch (Throwable th) {
            AppLogger.warnTagged("ImageDecoder", StringUtils2.describeMessage(th));
            written = false;
        }
        if (!written || !temp.renameTo(file)) {
            temp.delete();
            return false;
        }
        trimToSize();
        return true;
    }

    @Override
    public synchronized boolean isValid(String key) {
        return fileFor(key).delete();
    }

    @Override
    public void process(Activity activity, List items, ProgressListener listener) {
        File[] files;
        synchronized (this) {
            if (items == null) {
                files = directory.listFiles();
                if (files != null) {
                    for (File file : files) {
                        file.delete();
                    }
                }
            } else {
                for (Object item : items) {
                    String key = ((FileEntry7) item).getKey();
                    isValid(key);
                    isValid(key + ".large");
                }
            }
        }
        if (listener != null) {
            long count = items == null ? 0 : items.size();
            listener.onProgress(count, count);
        }
    }

    public void trimToSize() {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        if (total <= maxSize) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (int i = 0; i < files.length && total > maxSize; i++) {
            long length = files[i].length();
            if (files[i].delete()) {
                total -= length;
            }
        }
    }
}
