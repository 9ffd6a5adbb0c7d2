/*
 * Captures every argument of a duplicate-task request so the request can run later. prepare does
 * nothing, and release passes the stored values unchanged to connection.startDuplicateTask. The
 * items list is stored by reference, so changes made to it before release are seen by the call.
 */
package libs;

import java.util.ArrayList;

public final class QueuedUpdate implements ControlCallback {
    public final Wrapper2 connection;
    public final java.lang.String key;
    public final ArrayList items;
    public final boolean flag;
    public final long stamp;
    public final java.lang.String label;
    public final long offset;
    public final long length;
    public final java.lang.String suffix;
    public final boolean first;
    public final boolean last;
    public final boolean hidden;
    public final ShowMessageCallback options;
    public final boolean retry;

    /**
     * Parameters are stored as given, without checks, so null values reach startDuplicateTask as
     * they are.
     */
    public QueuedUpdate(Wrapper2 connection, java.lang.String key, ArrayList items, boolean flag, long stamp, java.lang.String label, long offset, long length, java.lang.String suffix, boolean first, boolean last, boolean hidden, ShowMessageCallback options, boolean retry) {
        this.connection = connection;
        this.key = key;
        this.items = items;
        this.flag = flag;
        this.stamp = stamp;
        this.label = label;
        this.offset = offset;
        this.length = length;
        this.suffix = suffix;
        this.first = first;
        this.last = last;
        this.hidden = hidden;
        this.options = options;
        this.retry = retry;
    }

    @Override
    public final void prepare() {}

    @Override
    public final void release() {
        ShowMessageCallback options = this.options;
        boolean retry = this.retry;
        // Arguments go in the same order as the constructor's parameters, without the connection
        // itself.
        this.connection.startDuplicateTask(this.key, this.items, this.flag, this.stamp, this.label, this.offset, this.length, this.suffix, this.first, this.last, this.hidden, options, retry);
    }
}
