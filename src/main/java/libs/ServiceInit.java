package libs;

/**
 * The control callback a server service hands to its server: kind 12 DLNA, 19 FTP, 24 HTTP. As
 * TaggedHolder does for SFTP and SMB, isActive stops the service: getStartMode calls it on a start
 * while the server runs (the notification's stop action), the server once its idle timeout has
 * passed. The server calls cancel once it has stopped.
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
		return false;
	}

	@Override
	public void cancel() {
		AppLogger.infoTagged("MiXService", "Server stopped!");
	}
}
