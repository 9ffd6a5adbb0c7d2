/*
 * Refreshes a UpnpDevice in a loop, sleeping a randomized interval before each refresh, until the
 * thread field no longer points at the running thread.
 */
package libs;

public final class JitterTask extends ThreadCore {
    public final UpnpDevice sampler;

    public JitterTask(UpnpDevice upnpClient) {
        this.sampler = upnpClient;
    }

    @Override
    public final void run() {
        UpnpDevice upnpClient = this.sampler;
        long interval = upnpClient.getRefreshInterval();
        while (Thread.currentThread() == this.thread) {
            try {
                // With an interval of 60 the sleep is 15 seconds plus a random 0 to 15 seconds,
                // converted to milliseconds; an interrupt only cuts the sleep short, and refresh
                // still runs.
                Thread.sleep((interval / 4 + ((long) (((double) ((float) interval)) * (Math.random() * 0.25d)))) * 1000);
            } catch (InterruptedException e) {
            }
            upnpClient.refresh();
        }
    }
}
