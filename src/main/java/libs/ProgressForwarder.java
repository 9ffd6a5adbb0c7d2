package libs;

import com.fenbemex.ProgressListener;

// Adapter class that forwards progress updates to a ProgressSink
public final class ProgressForwarder extends ProgressListener {
	public final ProgressSink target;
	
	public ProgressForwarder(ProgressSink target) { super(); this.target = target; }

	/**
	 * Only progress is forwarded; max is dropped, so the sink never sees the total.
	 */
	@Override public final void onProgress(long progress, long max) {
		target.update(progress);
	}
}
