/*
 * Runnable that passes a job's id, a path, a listener, a name and properties to an executor's
 * process method, letting a scan run on another thread. Every mode makes the same call, so mode
 * changes nothing at run time.
 */
package libs;

import java.util.Properties;

public final class ScanTask implements Runnable {
	public final byte mode;
	public final TaskExecutor scanner;
	public final ArchiveJob request;
	public final java.lang.String path;
	public final AbstractFileSystem listener;
	public final java.lang.String name;
	public final Properties properties;

	@Override
	public final void run() {
		switch (mode) {
		case 0:
			// The job id is read when the task runs, not when it is built.
			scanner.process(request.id, path, listener, name, properties);
			break;
		case 1:
			scanner.process(request.id, path, listener, name, properties);
			break;
		case 2:
			scanner.process(request.id, path, listener, name, properties);
			break;
		default:
			scanner.process(request.id, path, listener, name, properties);
			break;
		}
	}

	public ScanTask(final TaskExecutor scanner,
			final ArchiveJob request, final java.lang.String oid,
			final AbstractFileSystem listener,
			final java.lang.String subDirs, final Properties properties,
			final byte mode) {
		super();
		this.mode = mode;
		this.scanner = scanner;
		this.request = request;
		path = oid;
		this.listener = listener;
		name = subDirs;
		this.properties = properties;

		return;
	}
}
