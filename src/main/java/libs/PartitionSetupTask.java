package libs;

import java.util.ArrayList;

/**
 * Posted by a USB scan to the main thread: registers the partitions it read with the helper (kind
 * 8), unless a newer scan has replaced the scan thread meanwhile.
 */
public final class PartitionSetupTask implements Runnable {
    public final UsbStorageHelper helper;
    public final Thread thread;
    public final ArrayList partitions;
    public final boolean open;
    public final boolean notifyRead;

    public PartitionSetupTask(UsbStorageHelper helper, Thread thread, ArrayList partitions, boolean open, boolean notifyRead) {
        this.helper = helper;
        this.thread = thread;
        this.partitions = partitions;
        this.open = open;
        this.notifyRead = notifyRead;
    }

    @Override
    public void run() {
        helper.registerPartitions(thread, partitions, open, notifyRead);
    }
}
