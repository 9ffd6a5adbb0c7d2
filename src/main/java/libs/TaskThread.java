package libs;

/** kind 2: stops an SFTP server's engine off the calling (main) thread. */
public final class TaskThread extends Thread {
    public final ServerCore core;
    public final byte kind;

    public TaskThread(ServerCore core, byte kind) {
        this.core = core;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 2) {
            core.shutdown();
        }
    }
}
