/*
 * Base for an SSH transport that prepares its algorithm lists at construction. Key exchange names
 * come from /kex-server.properties plus the built-in classes that pass
 * ConnectionContext.isAvailable. Compression lists start with "none" and add zip.properties, and
 * the cipher, MAC, host key and language lists are taken from the shared RsaKeyFactory. All
 * instances share one lazily built executor, and each instance keeps one object per class in
 * instances for getInstance.
 */
package libs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public abstract class TransportLayer {
    public final ShutdownRegistry owner;
    public boolean started;
    public boolean ready;
    public final RsaKeyFactory config;
    public MediaEventListener listener;

    public final AlgorithmList kexProps;
    public final AlgorithmList cipherProps;
    public final AlgorithmList macProps;
    public final AlgorithmList hostKeyProps;
    public final AlgorithmList compressionProps;
    public final AlgorithmList languageProps;

    public final int bufferSize;
    public static ExecutorService executor;
    public final ArrayList pending;
    public final HashMap instances;
    public final AlgorithmList zipStoreProps;
    public final AlgorithmList zipDeflateProps;

    public TransportLayer(ShutdownRegistry owner, RsaKeyFactory config) {
        try {
            started = false;
            ready = false;
            new ModeHandler((byte) 9);
            Locale.getDefault();
            listener = null;
            bufferSize = 2048;
            pending = new ArrayList();
            instances = new HashMap();

            this.config = config;
            this.kexProps = new AlgorithmList(config);
            this.cipherProps = RsaKeyFactory.getInstance().cipherProps;
            this.macProps = RsaKeyFactory.getInstance().macProps;
            this.hostKeyProps = RsaKeyFactory.getInstance().hostKeyProps;
            this.compressionProps = RsaKeyFactory.getInstance().compressionProps;
            this.languageProps = RsaKeyFactory.getInstance().languageProps;

            try {
                this.zipStoreProps = new AlgorithmList(config);
                this.zipStoreProps.add(AppUtils.class, "none");
                RsaKeyFactory.getInstance().loadProperties("zip.properties", this.zipStoreProps);

                this.zipDeflateProps = new AlgorithmList(config);
                this.zipDeflateProps.add(AppUtils.class, "none");
                RsaKeyFactory.getInstance().loadProperties("zip.properties", this.zipDeflateProps);
            } catch (Throwable ex) {
                // Errors while building the compression lists become an IOException carrying the
                // message, or the class name when there is none; the outer catch rethrows it
                // undeclared.
                java.lang.String msg = ex.getMessage() != null ? ex.getMessage() : ex.getClass().getName();
                throw new IOException(msg);
            }

            // The constructor only completes for a ConnectionContext; for any other subclass this
            // cast throws ClassCastException, which the outer catch rethrows.
            TransportLayer self = (ConnectionContext) this;

            RsaKeyFactory crypto = RsaKeyFactory.getInstance();
            java.lang.String resource = "/kex-server.properties";
            AlgorithmList kexServerProps = self.kexProps;
            crypto.loadProperties(resource, kexServerProps);

            // algClasses and algNames are parallel arrays: the class at index i is registered
            // under the name at index i, so both must keep the same length and order.
            Class<?>[] algClasses = new Class<?>[] {
                    DhGroupExchangeSha256.class, DhGroup14Sha256.class, DhGroup15Sha512.class,
                    Sha512Digest.class, DhGroup17Sha512.class, DhGroup18Sha512.class,
                    DhGroup14Sha1.class, Secp521Sha512Params.class, EcdhNistp384.class, EcdhNistp256.class,
                    Rsa2048Sha256.class, RsaSha1KeyExchange.class, DhGroupExchangeSha1.class, DhGroup1Sha1.class
            };

            java.lang.String[] algNames = new java.lang.String[] {
                    "diffie-hellman-group-exchange-sha256",
                    "diffie-hellman-group14-sha256",
                    "diffie-hellman-group15-sha512",
                    "diffie-hellman-group16-sha512",
                    "diffie-hellman-group17-sha512",
                    "diffie-hellman-group18-sha512",
                    "diffie-hellman-group14-sha1",
                    "ecdh-sha2-nistp521",
                    "ecdh-sha2-nistp384",
                    "ecdh-sha2-nistp256",
                    "rsa2048-sha256",
                    "rsa1024-sha1",
                    "diffie-hellman-group-exchange-sha1",
                    "diffie-hellman-group1-sha1"
            };

            for (int i = 0; i < algClasses.length; i++) {
                Class<?> cls = algClasses[i];
                java.lang.String name = algNames[i];
                // Pairs are added after the properties file is loaded, in array order, and only
                // those that ConnectionContext.isAvailable accepts.
                if (ConnectionContext.isAvailable(cls, name)) {
                    kexServerProps.add(cls, name);
                }
            }

            // These flags turn true only after every list is built; any earlier exception ends
            // construction instead.
            started = true;
            ready = true;
            this.owner = owner;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }



    /**
     * Returns a copy so callers can iterate while other synchronized methods of this object change
     * pending.
     */
    public final synchronized ArrayList snapshotEntries() {
        return new ArrayList(this.pending);
    }


    public final ExecutorService getExecutor() {
        ExecutorService executorService = executor;

        // The executor is static, so the first instance to call this creates the pool that every
        // instance then shares.
        if (executorService == null) {
            NamedThreadFactory threadFactory = new NamedThreadFactory((byte) 2);
            executorService = Executors.newCachedThreadPool(threadFactory);

            // With no owner, cleanup runs as a JVM shutdown hook; otherwise a DispatchRunnable
            // joins the owner's task list.
            if (owner == null) {
                ShutdownHookThread shutdownTask = new ShutdownHookThread(this, (byte) 1);
                Runtime.getRuntime().addShutdownHook(shutdownTask);
            } else {
                DispatchRunnable cleanupTask = new DispatchRunnable(this, (byte) 18);
                owner.tasks.add(cleanupTask);
            }

            // CallerRunsPolicy makes a rejected task run on the submitting thread instead of
            // throwing RejectedExecutionException.
            if (executorService instanceof ThreadPoolExecutor) {
                ((ThreadPoolExecutor) executorService)
                        .setRejectedExecutionHandler(new ThreadPoolExecutor.CallerRunsPolicy());
            }

            this.executor = executorService;
        }

        return executorService;
    }


    /**
     * Returns the ForwardingPermissions this layer keeps in instances, creating it on first use.
     */
    public final ForwardingPermissions getCachedService() {
        return (ForwardingPermissions) getInstance(ForwardingPermissions.class);
    }


    /**
     * Creates an object per class through its no-argument constructor on first request and keeps
     * it in instances, so later calls return the stored one; reflective access or instantiation
     * failures become IllegalArgumentException.
     */
    public final java.lang.Object getInstance(Class cls) {
        HashMap<Class<?>, java.lang.Object> map = this.instances;
        java.lang.Object cached = null;

        try {
            if (!map.containsKey(cls)) {
                map.put(cls, cls.newInstance());
            }

            cached = this.instances.get(cls);
        } catch (InstantiationException ex) {
            throw new IllegalArgumentException(ex);
        } catch (IllegalAccessException ex) {
            throw new IllegalArgumentException(ex);
        }

        return cached;
    }

    // Throws a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
