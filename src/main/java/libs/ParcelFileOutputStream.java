/*
 * File output stream over a raw descriptor that also holds the Android ParcelFileDescriptor it
 * came from.
 */
package libs;

import android.os.ParcelFileDescriptor;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ParcelFileOutputStream extends FileOutputStream {
    public final ParcelFileDescriptor descriptor;

    public ParcelFileOutputStream(FileDescriptor fileDescriptor, ParcelFileDescriptor parcelFileDescriptor) {
        super(fileDescriptor);
        this.descriptor = parcelFileDescriptor;
    }

    @Override
    public final void close() throws IOException {
        ParcelFileDescriptor parcelFileDescriptor = this.descriptor;
        try {
            super.close();
        } finally {
            // In the finally block, so the parcel descriptor is closed even when closing the
            // stream throws.
            IoUtils.closeQuietly(parcelFileDescriptor);
        }
    }
}
