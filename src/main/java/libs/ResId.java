package libs;

import java.util.Properties;

/**
 * Kind 1: the key asked for a queued task was entered (DialogClickHandler3 kind 0), so the task
 * starts with it, on a worker thread since giving it a destination may open that folder's file
 * system.
 */
public final class ResId implements Runnable {
	public final TaskExecutor executor;
	public final ArchiveJob job;
	public final String path;
	public final AbstractFileSystem fileSystem;
	public final String key;
	public final Properties properties;
	public final byte kind;

	public ResId(TaskExecutor executor, ArchiveJob job, String path, AbstractFileSystem fileSystem, String key, Properties properties, byte kind) {
		this.executor = executor;
		this.job = job;
		this.path = path;
		this.fileSystem = fileSystem;
		this.key = key;
		this.properties = properties;
		this.kind = kind;
	}

	@Override
	public void run() {
		new InterruptibleThread(new Runnable() {
			@Override
			public void run() {
				try {
					executor.process(job.id, path, fileSystem, key, properties);
				} catch (Throwable e) {
					Logger3.error("ExecuteUtil", StringUtils.stackTrace(e));
					ToastUtils.show(com.fenbemex.beta.R.string.failed);
				}
			}
		}).start();
	}
}
