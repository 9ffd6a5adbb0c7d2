package libs;

import com.fenbemex.widgets.MiEditor;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The text editor's file stream: counts the bytes read or skipped into the loadedBytes of the
 * editor that the holder (MiEditor.repaintTask) carries. A new stream starts at the file start,
 * so the count starts at zero.
 */
public final class TaggedInputStream extends FilterInputStream {
    public final TaggedHolder holder;

    public TaggedInputStream(InputStream in, TaggedHolder holder) {
        super(in);
        this.holder = holder;
        ((MiEditor) holder.state).loadedBytes = 0L;
    }

    private void count(long n) {
        if (n > 0) {
            ((MiEditor) holder.state).loadedBytes += n;
        }
    }

    @Override
    public int read() throws IOException {
        int b = super.read();
        if (b >= 0) {
            count(1);
        }
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int n = super.read(b, off, len);
        count(n);
        return n;
    }

    @Override
    public long skip(long n) throws IOException {
        long skipped = super.skip(n);
        count(skipped);
        return skipped;
    }
}
