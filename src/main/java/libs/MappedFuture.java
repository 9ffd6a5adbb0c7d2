/*
 * Wraps a Future so that every get passes the wrapped result through mapper. Cancel, isCancelled
 * and isDone are passed straight through.
 */
package libs;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class MappedFuture implements Future {
    public final Future future;
    public final Chromeless mapper;

    public MappedFuture(final Future future, final Chromeless mapper) {
        this.future = future;
        this.mapper = mapper;
    }

    @Override
    public final boolean cancel(final boolean mayInterruptIfRunning) {
        return future.cancel(mayInterruptIfRunning);
    }

    @Override
    public final java.lang.Object get() throws InterruptedException, ExecutionException {
        // The mapping is redone on each call and not cached; exceptions from the wrapped get
        // propagate before mapper runs.
        return mapper.apply(future.get());
    }

    @Override
    public final boolean isCancelled() {
        return future.isCancelled();
    }

    @Override
    public final boolean isDone() {
        return future.isDone();
    }

    @Override public final java.lang.Object get(final long timeout, final TimeUnit timeUnit) throws InterruptedException, ExecutionException, TimeoutException {
        return mapper.apply(future.get(timeout, timeUnit));
    }
}
