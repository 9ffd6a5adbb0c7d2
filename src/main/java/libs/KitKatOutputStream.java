package libs;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a file on a secondary volume of Android 4.4, where apps may not write there directly:
 * the file is registered with the media store by its path, and the stream the media store opens
 * for it does the writing.
 */
public final class KitKatOutputStream extends OutputStream {
    public final OutputStream out;

    public KitKatOutputStream(String path, boolean append) throws IOException {
        ContentResolver resolver = AppUtils4.appContext.getContentResolver();
        Uri files = MediaStore.Files.getContentUri("external");
        String[] args = {path};
        Uri uri = null;
        if (append) {
            try (android.database.Cursor cursor = resolver.query(files, new String[]{MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DATA + "=?", args, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    uri = Uri.withAppendedPath(files, String.valueOf(cursor.getLong(0)));
                }
            }
        } else {
            resolver.delete(files, MediaStore.MediaColumns.DATA + "=?", args);
        }
        if (uri == null) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, path);
            uri = resolver.insert(files, values);
        }
        OutputStream stream = uri != null ? resolver.openOutputStream(uri, append ? "wa" : "w") : null;
        if (stream == null) {
            throw new FileNotFoundException(path);
        }
        this.out = stream;
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }

    @Override
    public void close() throws IOException {
        out.close();
    }
}
