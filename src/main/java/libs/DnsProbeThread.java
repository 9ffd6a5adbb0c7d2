package libs;

/**
 * Probes one host address for DnsScanner (this app's FTP server at port) on a thread of the scan's
 * group; DnsScanner.activeCount counts the probes still running, which the scan waits for.
 */
public final class DnsProbeThread extends Thread {
    public final DnsScanner scanner;
    public final long ipNumber;
    public final NetInfo address;
    public final int port;

    public DnsProbeThread(DnsScanner scanner, String name, ThreadGroup group, long ipNumber, NetInfo address, int port) {
        super(group, name);
        this.scanner = scanner;
        this.ipNumber = ipNumber;
        this.address = address;
        this.port = port;
        DnsScanner.activeCount.incrementAndGet();
    }

    @Override
    public void run() {
        try {
            scanner.probeAddress(ipNumber, address, port);
        } catch (Throwable th) {
            AppLogger.errorFormat(scanner.getScannerName(), "PROBE", StringUtils2.stackTrace(th));
        } finally {
            DnsScanner.activeCount.decrementAndGet();
        }
    }
}
