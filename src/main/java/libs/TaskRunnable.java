package libs;

/**
 * Background stop of a local streaming server, by kind, run when that server's stream handler
 * (DualModeCodec) is cancelled: 13 the pending server, 14 the main one, 15 the fallback one.
 */
public final class TaskRunnable implements Runnable {
	public final byte kind;

	public TaskRunnable(byte kind) {
		this.kind = kind;
	}

	@Override
	public void run() {
		switch (kind) {
			case 13:
				stopQuietly(LocalServer.pendingInstance);
				return;
			case 14:
				// The main server is dropped so that the next obtain creates and starts a new one.
				synchronized (LocalServer.instanceLock) {
					LocalServer server = LocalServer.instance;
					LocalServer.instance = null;
					LocalServer.startRequested = false;
					stopQuietly(server);
				}
				return;
			case 15:
				stopQuietly(LocalServer.fallbackInstance);
				return;
			default:
				return;
		}
	}

	private static void stopQuietly(LocalServer server) {
		if (server == null) return;
		try {
			server.stop();
			AppLogger.debugTagged("LocalServer", "Stopped. Port: " + server.port);
		} catch (Throwable t) {
			AppLogger.errorTagged("LocalServer", StringUtils2.stackTrace(t));
		}
	}
}
