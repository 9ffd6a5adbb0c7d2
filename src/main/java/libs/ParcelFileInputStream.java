/*
 * A FileInputStream that also holds the ParcelFileDescriptor behind its fd.
 */
package libs;

import android.os.ParcelFileDescriptor;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

public final class ParcelFileInputStream extends FileInputStream {
    public final ParcelFileDescriptor descriptor;

    public ParcelFileInputStream(FileDescriptor fd,
                                 ParcelFileDescriptor descriptor) {
        super(fd);
        this.descriptor = descriptor;
    }

    @Override
    public final void close() throws IOException {
        final ParcelFileDescriptor pfd = descriptor;
        try {
            super.close();
        } finally {
            IoUtils.closeQuietly(pfd);
        }
    }

}
