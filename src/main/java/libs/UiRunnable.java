package libs;

import android.text.SpannableStringBuilder;

import com.fenbemex.beta.R;

import java.util.ArrayList;

/**
 * Shows on the UI thread the tag lines MediaMetadataHelper.loadSystemTags read with the system's
 * MediaMetadataRetriever, one a line, then runs the callback. No line found gives the
 * not-supported toast. (The other UiRunnable forms, such as FileListLoader's and BrowseTask3's,
 * are other jobs of part 11 and not written here.)
 */
public final class UiRunnable implements Runnable {
	public final MediaMetadataHelper helper;
	public final ArrayList<CharSequence> tags;
	public final boolean fillEmpty;
	public final FileEntry7 file;
	public final FinishCallback callback;

	public UiRunnable(MediaMetadataHelper helper, ArrayList<CharSequence> tags, boolean fillEmpty, FileEntry7 file, FinishCallback callback) {
		this.helper = helper;
		this.tags = tags;
		this.fillEmpty = fillEmpty;
		this.file = file;
		this.callback = callback;
	}

	@Override
	public final void run() {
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
