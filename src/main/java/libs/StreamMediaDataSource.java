/*
 * Feeds a CountingDataInput to MediaDataSource readers, remembering the current offset so
 * sequential reads need no seek. The size is reported as unknown (-1). readAt seeks only when j
 * differs from position, and refuses offsets at or beyond position plus the available bytes. An
 * I/O error or end of stream sets position to -1, so the next read always seeks.
 */
package libs;

import android.media.MediaDataSource;

import java.io.IOException;

public final class StreamMediaDataSource extends MediaDataSource {
    public long position;
    public final CountingDataInput stream;

    public StreamMediaDataSource(CountingDataInput bufferedDataInput) {
        this.stream = bufferedDataInput;
    }

    public final void close() {
    }

    public final long getSize() {
        return -1;
    }

    public final int readAt(long j, byte[] bArr, int i, int i2) {
        if (i2 == 0) {
            return 0;
        }
        try {
            if (j < 0) {
                return -1;
            }
            if (this.position != j) {
                if (this.position >= 0 && j >= this.position + ((long) this.stream.available())) {
                    return -1;
                }
                this.stream.seek(j);
                this.position = j;
            }
            if (i2 > this.stream.available()) {
                i2 = this.stream.available();
            }
            int read = this.stream.read(bArr, i, i2);
            if (read >= 0) {
                this.position += (long) read;
                return read;
            }
        } catch (IOException e) {
        }
        this.position = -1;
        return -1;
    }
}
