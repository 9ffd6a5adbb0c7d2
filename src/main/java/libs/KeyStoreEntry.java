/*
 * Holds a private key, its certificate and an optional Connection. close destroys the key and then
 * closes and drops the connection. isConnected reads the connection under lock and reports true
 * only when it exists, is open and is ready.
 */
package libs;

import java.io.Closeable;
import java.io.IOException;
import java.security.PrivateKey;
import java.security.cert.Certificate;

public final class KeyStoreEntry implements Closeable {
    public final Certificate certificate;
    public java.lang.String alias;
    public Connection connection;
    public final java.lang.Object lock;
    public final PrivateKey privateKey;

    public KeyStoreEntry(PrivateKey privateKey, Certificate certificate) {
        this.privateKey = privateKey;
        this.certificate = certificate;
        this.lock = new java.lang.Object();
    }

    @Override // java.io.Closeable, java.lang.AutoCloseable
    public final void close() throws IOException {
        try {
            // Any failure is ignored, including keys whose Destroyable default rejects destroy, so
            // the connection below is still closed.
            this.privateKey.destroy();
        } catch (Throwable ignored) {
        }
        Connection connection = this.connection;
        if (connection != null) {
            connection.close();
            // Clearing the field makes isConnected report false afterward.
            this.connection = null;
        }
    }

    public final boolean isConnected() {
        boolean connected;
        synchronized (this.lock) {
            Connection current = this.connection;
            connected = current != null && current.isOpen() && current.ready;
        }
        return connected;
    }
}
