package libs;

import android.os.Handler;

import java.util.TimerTask;

/**
 * FileExistsDialog's countdown: each second of its timer posts one tick (ErrorPoster kind 12) to
 * the main thread, which counts the dialog's seconds down and, at zero, answers for the user and
 * cancels this task.
 */
public final class CountdownTask extends TimerTask {
	public final FileExistsDialog owner;
	public final Handler handler;

	public CountdownTask(FileExistsDialog owner, Handler handler) {
		this.owner = owner;
		this.handler = handler;
	}

	@Override
	public final void run() {
		handler.post(new ErrorPoster(this, (byte) 12));
	}
}
