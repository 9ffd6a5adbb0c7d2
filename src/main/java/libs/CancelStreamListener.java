package libs;

import android.os.CancellationSignal;

import java.io.InputStream;

/**
 * Cancel listener to close stream
 */
public final class CancelStreamListener implements CancellationSignal.OnCancelListener {

    /**
     * Source holding the stream
     */
    public final DataSourceCallback source;

    /**
     * Constructor
     */
    public CancelStreamListener(DataSourceCallback source) {
        this.source = source;
    }

    @Override
    public void onCancel() {
        InputStream stream = source.stream;
        if (null != stream) {

            // Close current stream
            IoUtils.closeQuietly(stream);
        }
    }
}
