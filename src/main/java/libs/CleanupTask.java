/*
 * Deferred cleanup for an open SMB file: execute closes the held context quietly and then removes
 * it from OpenFileRegistry under args[0] and target. Every kind value, whether 0, 1 or anything
 * else, takes the same two steps in the same order.
 */
package libs;

public final class CleanupTask {
    public final byte kind;
    public final SmbOpenFile context;
    public final java.lang.String[] args;
    public final java.lang.String target;

    public CleanupTask(SmbOpenFile context, java.lang.String[] args, java.lang.String target, byte kind) {
        this.kind = kind;
        this.context = context;
        this.args = args;
        this.target = target;
    }

    /**
     * args must hold at least one element; otherwise args[0] throws ArrayIndexOutOfBoundsException
     * after the file has already been closed.
     */
    public final void execute() {
        switch (this.kind) {
            case 0:
            default:
                SmbOpenFile taskContext = this.context;
                IoUtils.closeQuietly(taskContext);
                OpenFileRegistry.unregisterOpen(this.args[0], this.target, taskContext);
                break;
            case 1:
                SmbOpenFile taskContext2 = this.context;
                IoUtils.closeQuietly(taskContext2);
                OpenFileRegistry.unregisterOpen(this.args[0], this.target, taskContext2);
                break;
        }
    }
}
