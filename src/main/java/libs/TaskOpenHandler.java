package libs;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenbemex.AppImpl;

/**
 * The action bar's auto-open queue: a message whose what is a task id opens that task's progress
 * view when it comes due (ActionBarController.updateOverflow queues it, opening the task by hand
 * removes it). A task that is gone by then is skipped.
 */
public final class TaskOpenHandler extends Handler {
	public final ActionBarController controller;

	public TaskOpenHandler(ActionBarController controller, Looper looper) {
		super(looper);
		this.controller = controller;
	}

	@Override
	public final void handleMessage(Message msg) {
		ActionNames manager = AppImpl.cacheManager;
		if (manager == null || ((Registry) manager.registry).findTask(msg.what) == null) {
			return;
		}
		BrowseDrawerController host = controller.activityHost;
		if (host.activity.destroyed) {
			return;
		}
		host.runTaskOn(msg.what, host.activity.getCurrentGrid());
	}
}
