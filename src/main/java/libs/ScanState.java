package libs;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Looks for servers of one protocol on the local /24 network: every address beside this
 * device's is probed by a HostScanTask, which reports what answers to the sink. Meanwhile a DIAL
 * search (DispatchRunnable kind 20) gathers the names devices give themselves into hostNames, for
 * hosts whose address has no reverse name.
 */
public final class ScanState extends Scanner2 {
	/** When set, hosts are not probed on further ports to find their names. */
	public static boolean quickScan;
	/** Names gathered during the scan, by IP address. */
	public static final HashMap hostNames = new HashMap();
	/** Host probes running now. */
	public static final AtomicInteger activeTasks = new AtomicInteger();

	/** URL prefix of the protocol looked for, such as "smb://". */
	public final String protocol;

	public ScanState(ResultSink resultSink, String protocol) {
		super(resultSink);
		this.protocol = protocol;
	}

	@Override
	public String getScannerName() {
		return "Lan_Scanner_" + protocol.replace("://", "");
	}

	/** What a found entry carries: the protocol it answers. */
	public Object getData() {
		return protocol;
	}

	@Override
	public void run() {
		Thread names = null;
		ExecutorService pool = Executors.newFixedThreadPool(32);
		try {
			String local = AppUtils3.getLocalIpAddress();
			if (!StringUtils2.isEmpty(local) && local.lastIndexOf('.') > 0) {
				names = new Thread(new DispatchRunnable(this, (byte) 20));
				names.start();
				String prefix = local.substring(0, local.lastIndexOf('.') + 1);
				for (int i = 1; i < 255; i++) {
					pool.execute(new HostScanTask(prefix + i, protocol, local, this, resultSink));
				}
				pool.shutdown();
				while (!pool.awaitTermination(500, TimeUnit.MILLISECONDS)) {
					if (isInterrupted()) {
						break;
					}
				}
			}
		} catch (Throwable th) {
			AppLogger.errorTagged(getScannerName(), StringUtils2.stackTraceOf(th));
		} finally {
			pool.shutdownNow();
			if (names != null) {
				names.interrupt();
			}
			resultSink.onScanFinished(this);
		}
	}
}
