/*
 * Runs one deferred piece of work whose kind is chosen by taskType and whose object is held in
 * payload. Kind 0 runs a Runnable, and kind 1 cancels an OperationTask and stops its service. Kind
 * 2 publishes a finished-operation event; when the owner has no listeners, it then drops the
 * pooled connection for that address. Any other kind waits a second, writes a TextChannel's text
 * and closes the channel.
 */
package libs;

import java.io.BufferedWriter;
import java.io.IOException;
import java.lang.Object;
import java.lang.String;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public final class BackgroundTask4 extends Headers {
    public final byte taskType;

    /**
     * Its type depends on taskType: Runnable, OperationTask, ActionRunnable6 or TextChannel; a
     * mismatch fails with ClassCastException in execute.
     */
    public final Object payload;

    public BackgroundTask4(Object payload, Predicate3 source, byte b) {
        super(source);
        this.taskType = b;
        this.payload = payload;
    }

    /**
     * Shortcut for kind 0, wrapping a plain Runnable.
     */
    public BackgroundTask4(Predicate3 source, Runnable runnable) {
        super(source);
        this.taskType = (byte) 0;
        this.payload = runnable;
    }

    @Override
    public final void execute() {
        switch (this.taskType) {
            case 0:
                ((Runnable) this.payload).run();
                return;
            case 1:
                OperationTask operationTask = (OperationTask) this.payload;
                if (LimbOps.isLoggable(6)) {
                    LimbOps.log("Cleaning up operations");
                }
                operationTask.cancel();
                operationTask.service.stopService(false);
                return;
            case 2:
                EventBus eventBus = EventBus.getInstance();
                // The event carries this task as its source, together with the connection, the
                // target's startedAt time and the current time as the finish.
                Event errorInfo = new Event(this, -16776961, true);
                errorInfo.extras.put("CONNECTION", this.source);
                errorInfo.extras.put("OP_STARTED", ((ErrorCodes) ((ActionRunnable6) this.payload).target).startedAt);
                errorInfo.extras.put("OP_FINISHED", new Date());
                eventBus.publish(errorInfo);
                ErrorCodes errorCodes = (ErrorCodes) ((ActionRunnable6) this.payload).target;
                Iterator iterator = errorCodes.owner.listeners.iterator();
                // With no listeners left, the connection is torn down while holding the pool's
                // lock, so its entry and its log file are removed together for any code that locks
                // the same pool.
                if (!iterator.hasNext()) {
                    ErrorCodes finished = (ErrorCodes) ((ActionRunnable6) this.payload).target;
                    finished.owner.getClass();
                    ConnectionPool pool = ConnectionRegistry.pool;
                    synchronized (pool) {
                        PooledConnection connection = (PooledConnection) pool.entries.remove(finished.address.toString());
                        // The removed connection is marked closed, and its pending work and
                        // callbacks are dropped.
                        connection.closed = true;
                        connection.pending.clear();
                        connection.callbacks.clear();
                        LogFile logFile = (LogFile) pool.logs.files.remove(connection);
                        // A connection may have no log file, or a file without an open writer; a
                        // failing close is ignored so that removal still completes.
                        if (logFile != null) {
                            BufferedWriter writer = logFile.writer;
                            if (writer != null) {
                                try {
                                    writer.close();
                                } catch (IOException e) {
                                }
                            }
                        }
                    }
                    ((ErrorCodes) ((ActionRunnable6) this.payload).target).status.setResult(true);
                    return;
                }
                // Listeners of this type are never created, so any entry fails here.
                if (iterator.next() != null) {
                    throw new ClassCastException();
                }
                ConnectionPool registeredPool = ConnectionRegistry.pool;
                String address = errorCodes.address.toString();
                HashMap entries = registeredPool.entries;
                if (address != null && entries.containsKey(address)) {
                    PooledConnection existing = (PooledConnection) entries.get(address);
                }
                throw null;
            default:
                TextChannel textChannel = (TextChannel) this.payload;
                // Waits one second before writing; an interrupt only cuts the wait short, and the
                // write still happens.
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                }
                try {
                    // The text is encoded with the platform default charset and written whole. The
                    // channel is closed even if the write fails, and I/O errors are logged rather
                    // than thrown.
                    byte[] bytes = textChannel.text.getBytes();
                    try {
                        textChannel.writeRange(0, bytes.length, bytes);
                    } finally {
                        textChannel.close(false);
                    }
                    return;
                } catch (IOException e) {
                    LimbOps.logError(2, "Channel I/O error", e);
                    return;
                }
        }
    }
}
