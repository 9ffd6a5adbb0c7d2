package libs;

/**
 * The control callback a server service hands to its server: kind 12 DLNA, 19 FTP, 24 HTTP. The
 * server calls isActive when it must end (a second start request or an exceeded limit), which asks
 * the service to stop itself, and cancel once it has stopped.
 */
public final class ServiceInit implements TaskControl {
	public final ManagedService service;
	public final byte kind;

	public ServiceInit(ManagedService service, byte kind) {
		this.service = service;
		this.kind = kind;
	}

	@Override
	public boolean isActive() {
		service.stopSelfSafely();
		return true;
	}

	@Override
	public void cancel() {
		AppLogger.infoTagged("MiXService", "Server stopped!");
	}
}
