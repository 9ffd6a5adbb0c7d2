package libs;

import android.content.DialogInterface;

import com.fenbemex.AppImpl;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Closing the view options dialog: when an option changed, the bars, pager and grids are laid out
 * again; when thumbnail cropping changed, the folders are reloaded too, so thumbnails are made
 * again in the new shape.
 */
public final class ViewDismissListener implements DialogInterface.OnDismissListener {
	public final BrowseDrawerController controller;
	public final AtomicBoolean changed;
	public final boolean cropThumbs;

	public ViewDismissListener(BrowseDrawerController controller, AtomicBoolean changed, boolean cropThumbs) {
		this.controller = controller;
		this.changed = changed;
		this.cropThumbs = cropThumbs;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		if (!changed.get()) {
			return;
		}
		controller.refreshPager();
		if (AppImpl.storage.isCropThumbs() != cropThumbs) {
			controller.refreshAll();
		}
	}
}
