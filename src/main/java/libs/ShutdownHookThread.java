package libs;

/**
 * kind 1: the JVM shutdown hook of a transport without an owner; it stops the shared executor.
 */
public final class ShutdownHookThread extends Thread {
    public final TransportLayer transport;
    public final byte kind;

    public ShutdownHookThread(TransportLayer transport, byte kind) {
        this.transport = transport;
        this.kind = kind;
    }

    @Override
    public void run() {
        java.util.concurrent.ExecutorService executor = TransportLayer.executor;
        if (executor != null) {
            executor.shutdownNow();
        }
    }
}
