/*
 * FileInputStream over a ParcelFileDescriptor's descriptor; it keeps the descriptor so that
 * closing the stream also closes it.
 */
package libs;

import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.io.IOException;

public final class ParcelFileInputStream2 extends FileInputStream {
    public final ParcelFileDescriptor descriptor;

    public ParcelFileInputStream2(ParcelFileDescriptor pfd) {
        super(pfd.getFileDescriptor());
        this.descriptor = pfd;
    }

    @Override
    public void close() throws IOException {
        // The finally block runs super.close() even if closing the descriptor throws.
        try {
            descriptor.close();
        } finally {
            super.close();
        }
    }
}
