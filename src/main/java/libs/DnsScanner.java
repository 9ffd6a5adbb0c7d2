package libs;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Scans every host address of each local network entry, starting one probe thread per address in
 * this node's thread group, and releases itself from the holder when done.
 */
public final class DnsScanner extends Scanner2 {
    public final AtomicBoolean ready = new AtomicBoolean(false);

    public static final AtomicInteger activeCount = new AtomicInteger(0);

    /** The probe threads of this scan. */
    public final ThreadGroup group = new ThreadGroup("DNS_SCANNER");

    public DnsScanner(ResultSink dnsManager) {
        super(dnsManager);
    }

    @Override
    public final String getScannerName() {
        return "DNS_SCANNER";
    }

    public final void probeAddress(long ipNumber, NetInfo addr, int priority) {
        String deviceIP = "";
        // Turns the number into dotted form with a trailing dot, e.g. 0x0A000105 gives "10.0.1.5."
        // and -1 gives "255.255.255.255." before formatting.
        for (int i = 3; i > -1; i--) {
            deviceIP += (ipNumber >> 8 * i) & 255;
            deviceIP += '.';
        }
        deviceIP = StringUtils.formatAddress(1, 0, deviceIP);
        // An address equal to addr.name is never probed.
        if (addr.name.equals(deviceIP)) {
            return;
        }
        // Result is not used; a match on the second address is still probed
        addr.buffer.equals(deviceIP);
        final String[] lookup = FtpFileSystem.probe(priority, deviceIP);
        if (lookup == null) {
            return;
        }
        String vendor = lookup[0].trim();
        String category = lookup[1].trim();
        // The model field loses its first character, while the other fields are trimmed; lookup
        // must hold at least four entries.
        String deviceModel = lookup[2].substring(1);
        String osVersion = lookup[3].trim();
        ListEntry e = new ListEntry(0, null, vendor, deviceIP, new Object[]{category, deviceModel, osVersion, getScannerName()});
        resultSink.publish(this, e, -1);
    }

    public final void startProbe(long ipNumber, NetInfo addr, int priority) {
        try {
            new DnsProbeThread(this, "DNS" + ipNumber, group, ipNumber, addr, priority).start();
        } catch (final Throwable e) {
            AppLogger.errorFormat(getScannerName(), "NEW", StringUtils2.stackTrace(e));
        }
    }

    @Override
    public final void run() {
        final ResultSink mgr = resultSink;
        final ThreadGroup threadGroup = group;
        AtomicBoolean isReady = ready;
        isReady.set(false);
        try {
            try {
                // The FTP port that each host is probed on (the send-to dialog resets it first).
                int priority = ServerWidgetHelper.ftpState.port;
                Thread thread = Thread.currentThread();
                if (DeviceInfo.isSupported()) {
                    isReady.set(true);
                } else {
                    isReady.set(true);
                }
                while (!isReady.get()) {
                    try {
                        Thread.sleep(1000);
                    } catch (Throwable ignored) {
                    }
                    if (thread.isInterrupted()) {
                        throw new InterruptedException();
                    }
                }
                if (thread.isInterrupted()) {
                    throw new InterruptedException();
                }

                LinkedHashMap<String, String> browser = AddressParser.getAddresses();
                if (browser == null) {
                    throw new Exception("InetAddress null");
                }
                // A non-daemon group stays alive even when every probe started so far has
                // finished, so later threads can still be created in it.
                threadGroup.setDaemon(false);
                startProbe(-1, new NetInfo("10.5.0.2", ""), priority);
                for (Map.Entry<String, String> addr : browser.entrySet()) {
                    String deviceIP = addr.getKey();
                    NetInfo addressInfo = new NetInfo(deviceIP, addr.getValue());
                    String[] deviceParts = deviceIP.split("\\.");
                    long deviceNumber = Integer.parseInt(deviceParts[0]) * (256 * 256 * 256) + Integer.parseInt(deviceParts[1]) * (256 * 256) + Integer.parseInt(deviceParts[2]) * 256 + Integer.parseInt(deviceParts[3]);

                    int shift = 32 - addressInfo.blockSize;
                    long start;
                    long end;
                    if (addressInfo.blockSize < 31) {
                        start = (deviceNumber >> shift << shift) + 1;
                        end = start | ((1L << shift) - 1);
                        end--;
                    } else {
                        start = (deviceNumber >> shift << shift);
                        end = start | ((1L << shift) - 1);
                    }
                    for (long i = start; i < end + 1; i++) {
                        if (thread.isInterrupted()) {
                            // Returns without waiting for running probes; the finally block still
                            // releases this node.
                            return;
                        }
                        // Pauses 3 s whenever the address is a multiple of 300 so threads are not
                        // started in one burst.
                        if (i % 300 == 0) {
                            try {
                                Thread.sleep(3000);
                            } catch (Throwable ignored) {
                            }
                        }
                        startProbe(i, addressInfo, priority);
                    }
                }
                // From here the group goes away on its own once its last probe thread ends.
                threadGroup.setDaemon(true);
                // Waits until activeCount falls to zero, checking for interrupts once a second.
                while (activeCount.get() > 0) {
                    try {
                        Thread.sleep(1000);
                    } catch (Throwable ignored) {
                    }
                    AppLogger.debugTagged(getScannerName(), "waiting...");
                    if (thread.isInterrupted()) {
                        throw new InterruptedException();
                    }
                }
                try {
                    if (!threadGroup.isDestroyed()) {
                        threadGroup.interrupt();
                    }
                } catch (Throwable ignored) {
                }
                if (thread.isInterrupted()) {
                    throw new InterruptedException();
                }
                try {
                    Thread.sleep(1000);
                } catch (Throwable ignored) {
                }
                AppLogger.debugTagged(getScannerName(), "Done!");
            } catch (Throwable th) {
                AppLogger.errorTagged(getScannerName(), StringUtils2.stackTraceMessage(th));
            }
        } finally {
            // Runs on normal end, early return and any error alike.
            mgr.onFinished(this);
        }
    }
}
