package libs;

import android.content.ContentProvider;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

/**
 * Writes a pipe's data for FileProvider.openPipeHelper off the calling thread, then closes the
 * write end so that the reader sees the end of the data.
 */
public final class PipeWriterTask extends BackgroundTask2 {
    public final ContentProvider.PipeDataWriter writer;
    public final ParcelFileDescriptor[] fds;
    public final Uri uri;
    public final String mime;
    public final Bundle opts;
    public final java.lang.Object args;

    public PipeWriterTask(ContentProvider.PipeDataWriter writer, ParcelFileDescriptor[] fds, Uri uri, String mime, Bundle opts, java.lang.Object args) {
        this.writer = writer;
        this.fds = fds;
        this.uri = uri;
        this.mime = mime;
        this.opts = opts;
        this.args = args;
    }

    @Override
    public java.lang.Object doInBackground(java.lang.Object... params) {
        try {
            writer.writeDataToPipe(fds[1], uri, mime, opts, args);
        } finally {
            IoUtils.closeQuietly(fds[1]);
        }
        return null;
    }
}
