/*
 * Creates threads according to the kind byte. Kinds 0 and 1 get named InterruptibleThreads, and
 * kind 1 also runs at minimum priority. Every other kind gets a daemon thread from the default
 * factory.
 */
package libs;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {
    public final byte kind;

    public NamedThreadFactory(byte kind) {
        this.kind = kind;
    }

    @Override
    public final Thread newThread(final Runnable r) {
        Thread t;
        switch (kind) {
            case 0 -> t = new InterruptibleThread(r, "MediaDBUpdate");
            case 1 -> {
                t = new InterruptibleThread(r, "ItemLayout-IO");
                t.setPriority(Thread.MIN_PRIORITY);
            }
            default -> {
                t = Executors.defaultThreadFactory().newThread(r);
                t.setDaemon(true);
            }
        }
        return t;
    }
}
