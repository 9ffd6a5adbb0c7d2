package libs;

/**
 * The control callback a server service hands to its server: kind 12 DLNA, 19 FTP, 24 HTTP. The
 * server asks isActive whether it must end, which is so once its service has marked the server
 * as stopped, and calls cancel once it has stopped.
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
		switch (kind) {
			case 12:
				return !ServerWidgetHelper.dlnaRunning;
			case 19:
				return !ServerWidgetHelper.ftpRunning;
			default:
				return !HttpServerWidget.httpServerActive;
		}
	}

	@Override
	public void cancel() {
		AppLogger.infoTagged("MiXService", "Server stopped!");
	}
}
