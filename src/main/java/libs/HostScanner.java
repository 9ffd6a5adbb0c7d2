package libs;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Finds the address of a host on the local /24 network by its NetBIOS name: one
 * HostReachabilityChecker per address, the first match wins.
 */
public final class HostScanner {
    public final String expectedName;
    public final Thread scanThread;
    public final AtomicReference<String> foundHost = new AtomicReference<>();

    public HostScanner(String expectedName) {
        this.expectedName = expectedName;
        this.scanThread = Thread.currentThread();
    }

    /** The IPv4 address whose NetBIOS name is expectedName, or null after all checks end. */
    public String find() throws InterruptedException {
        String local = AddressParser.getLocalIp();
        if (local == null) {
            return null;
        }
        String prefix = local.substring(0, local.lastIndexOf('.') + 1);
        ExecutorService pool = Executors.newFixedThreadPool(32);
        try {
            for (int i = 1; i < 255; i++) {
                pool.execute(new HostReachabilityChecker(this, prefix + i));
            }
            pool.shutdown();
            while (!pool.awaitTermination(200, TimeUnit.MILLISECONDS)) {
                if (foundHost.get() != null) {
                    break;
                }
            }
        } finally {
            pool.shutdownNow();
        }
        return foundHost.get();
    }
}
