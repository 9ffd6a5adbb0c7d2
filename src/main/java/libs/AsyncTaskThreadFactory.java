/*
 * Wraps each runnable in an InterruptibleThread named "AsyncTask #n", where n counts up from 1.
 */
package libs;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class AsyncTaskThreadFactory implements ThreadFactory
{
    /**
     * Atomic, so concurrent newThread calls never hand out the same number.
     */
    public final AtomicInteger threadCount = new AtomicInteger(1);

    @Override
    public final Thread newThread(Runnable runnable)
    {
        return new InterruptibleThread(runnable, "AsyncTask #" + threadCount.getAndIncrement());
    }
}
