package libs;

import com.fenbemex.ProgressListener;

/**
 * The progress of a background job run on thread. Kinds 0 and 1 report to a PreferenceHost:
 * bytes or items done go to progress, progressMark and total, the item being worked on to message
 * (0 is the archive compression of DispatchTask2, 1 the extraction of ActionRunnable). Kind 2 is
 * the zip the HTTP server streams (BackgroundTask3): it reports nothing and only stops the
 * writing once the session failed or its server thread was interrupted. An interrupted thread
 * ends the job in every kind.
 */
public final class JobCallback extends ProgressListener {
	public final Thread thread;
	public final PreferenceHost job;
	public final StreamSession session;
	public final byte kind;

	public JobCallback(Thread thread, PreferenceHost job, byte kind) {
		this.thread = thread;
		this.job = job;
		this.session = null;
		this.kind = kind;
	}

	public JobCallback(StreamSession session, Thread thread) {
		this.thread = thread;
		this.job = null;
		this.session = session;
		this.kind = 2;
	}

	@Override
	public void interrupted() {
		if ((thread != null && thread.isInterrupted())
				|| (session != null && (session.failed.get() || session.serverThread.isInterrupted()))) {
			throw new java.util.concurrent.CancellationException("interrupted");
		}
	}

	@Override
	public void onProgress(long done, long total) {
		interrupted();
		if (job != null) {
			job.progress = done;
			job.progressMark = done;
			if (total > 0L) {
				job.total = total;
			}
		}
	}

	@Override
	public void onProgressPath(String path, boolean isDirectory) {
		interrupted();
		if (job != null) {
			job.message = path;
		}
	}
}
