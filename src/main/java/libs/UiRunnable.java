package libs;

import android.app.Activity;
import android.text.SpannableStringBuilder;

import com.fenbemex.beta.R;

import java.util.ArrayList;

/**
 * Work handed to the UI thread, chosen by kind:
 * - MediaMetadataHelper's form (kind 4): shows the tag lines loadSystemTags read with the
 *   system's MediaMetadataRetriever, one a line, then runs the callback. No line found gives the
 *   not-supported toast.
 * - FileListLoader's forms: 0 a listing stopped at its size limit, 1 an interrupted load that
 *   failed, 2 the load finished (the list goes back to where it was, or to the file it was
 *   opened on), 3 a server load starts.
 * - SaveTextTask's form (an activity and the saved path, kind 1): tells where a list meant for a
 *   content URI was saved instead.
 * - BrowseTask3's form (an activity and its confirm flag, kind 1): settings were imported; the
 *   activity is rebuilt with them when confirmed.
 */
public final class UiRunnable implements Runnable {
	public final MediaMetadataHelper helper;
	public final ArrayList<CharSequence> tags;
	public final boolean fillEmpty;
	public final FileEntry7 file;
	public final FinishCallback callback;
	public final byte kind;
	public final Object target;
	public final Object value;

	public UiRunnable(MediaMetadataHelper helper, ArrayList<CharSequence> tags, boolean fillEmpty, FileEntry7 file, FinishCallback callback) {
		this.helper = helper;
		this.tags = tags;
		this.fillEmpty = fillEmpty;
		this.file = file;
		this.callback = callback;
		this.kind = 4;
		this.target = helper;
		this.value = null;
	}

	public UiRunnable(Object target, byte kind) {
		this(target, null, kind);
	}

	public UiRunnable(Object target, Object value, byte kind) {
		this.helper = null;
		this.tags = null;
		this.fillEmpty = false;
		this.file = null;
		this.callback = null;
		this.kind = kind;
		this.target = target;
		this.value = value;
	}

	@Override
	public final void run() {
		if (target instanceof FileListLoader) {
			FileListLoader loader = (FileListLoader) target;
			BrowseGridView view = loader.view;
			switch (kind) {
				case 0:
					// The same text FileListLoader.toErrorMessage gives for a limit error.
					ToastUtils.show("Limit is exceeded.");
					return;
				case 3:
					view.setRefreshingState(true);
					return;
				default:
					view.setRefreshingState(false);
					view.setEmptyVisible(view.getCount() == 0);
					if (kind == 2) {
						loader.model.notifyDataSetChanged();
						loader.drawerController.syncPoint(view, loader.counts, false);
						loader.applyScrollPosition();
					}
					return;
			}
		}
		if (kind != 4) {
			if (value instanceof Boolean) {
				ToastUtils.show(R.string.done);
				if ((Boolean) value) {
					((Activity) target).recreate();
				}
			} else {
				ToastUtils.show(LocaleHelper.getString(R.string.done) + "\n" + value);
			}
			return;
		}
		if (tags.isEmpty()) {
			ToastUtils.show(R.string.not_supported);
		} else {
			SpannableStringBuilder text = new SpannableStringBuilder();
			for (CharSequence line : tags) {
				if (text.length() > 0) {
					text.append("\n");
				}
				text.append(line);
			}
			MediaMetadataHelper.showMetadataDialog(text);
		}
		if (callback != null) {
			callback.onFinished();
		}
	}
}
