package libs;

import android.os.ParcelFileDescriptor;

import java.io.IOException;

/**
 * A descriptor that FileProvider opened, either on the file itself or on a proxy callback that
 * streams it. Closing a plain descriptor that has no close listener ends its session; the proxy
 * and the listener end theirs themselves.
 */
public final class FileHandle extends ParcelFileDescriptor {
    public final ProxyFileCallback proxy;
    public final long size;
    public final ProviderSession session;

    public FileHandle(ParcelFileDescriptor descriptor, ProxyFileCallback proxy, long size, ProviderSession session) {
        super(descriptor);
        this.proxy = proxy;
        this.size = size;
        this.session = session;
    }

    @Override
    public void close() throws IOException {
        try {
            super.close();
        } finally {
            if (proxy == null && !DeviceInfo.supportsDocuments()) {
                session.handleClose();
            }
        }
    }
}
