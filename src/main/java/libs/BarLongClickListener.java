package libs;

import android.view.View;

import com.fenbemex.AppImpl;

/**
 * Long press on an action bar button; kind picks the button: 0 search recursively (shows its
 * description), 1 the path spinner (opens the path menu), 2 the tasks button (does what a click
 * does not: opens the first task when tasks open from the list, the list otherwise), 3 a
 * confirmable selection action (runs it through onClickAction with the long-press flag).
 */
public final class BarLongClickListener implements View.OnLongClickListener {
	public final ActionBarController controller;
	public final byte kind;

	public BarLongClickListener(ActionBarController controller, byte kind) {
		this.controller = controller;
		this.kind = kind;
	}

	@Override
	public final boolean onLongClick(View view) {
		switch (kind) {
			case 0:
				if (view.getTag() == null) {
					return false;
				}
				ToastUtils.show(view.getTag());
				return true;
			case 1:
				controller.showNavigationMenu(view);
				return true;
			case 2:
				if (AppImpl.storage.openTasksDirectly() || !controller.runFirstTask()) {
					controller.showTasksMenu(view);
				}
				return true;
			default:
				controller.onClickAction(view.getId(), view, true);
				return true;
		}
	}
}
