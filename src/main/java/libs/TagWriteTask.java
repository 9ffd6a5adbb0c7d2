package libs;

import android.app.Activity;
import android.graphics.Bitmap;

import com.fenbemex.beta.R;

import java.util.HashSet;
import java.util.LinkedHashSet;

/**
 * Saves the tag editor's fields (DialogClickHandler3 kind 4) behind the waiting dialog: each file
 * is opened for writing in the Tagger add-on and gets the edited tags, or none when tags is null
 * (remove all), with the newly picked cover when there is one. With autoRename each file is then
 * renamed after the pattern, whose %title, %artist, %album, %albumArtist, %year, %track and %disc
 * take the tag values (the extension stays).
 */
public final class TagWriteTask implements ResultListener {
	public final ArtHelper helper;
	public final LinkedHashSet editPaths;
	public final HashSet files;
	public final TagData tags;
	public final boolean extractData;
	public final boolean removeData;
	public final boolean autoRename;
	public final String pattern;
	public final Activity activity;

	public TagWriteTask(ArtHelper helper, LinkedHashSet editPaths, HashSet files, TagData tags, boolean extractData, boolean removeData,
			boolean autoRename, String pattern, Activity activity) {
		this.helper = helper;
		this.editPaths = editPaths;
		this.files = files;
		this.tags = tags;
		this.extractData = extractData;
		this.removeData = removeData;
		this.autoRename = autoRename;
		this.pattern = pattern;
		this.activity = activity;
	}

	@Override
	public final void onResult(ByteProgressListener listener) {
		try {
			ArtState art = (ArtState) helper.artState;
			Bitmap cover = art != null && art.itemFlag ? art.data : null;
			for (Object o : files) {
				if (TaskRunner.isCancelled()) {
					throw new InterruptedException();
				}
				FileEntry7 file = (FileEntry7) o;
				helper.write(helper.open(file, true), tags, removeData, extractData, cover);
				if (autoRename && tags != null && !StringUtils2.isEmpty(pattern)) {
					String name = newName(file);
					if (!StringUtils2.isEmpty(name) && !name.equals(file.getName())) {
						file.getFileSystem().rename(file, name);
					}
				}
			}
			ToastUtils.show(R.string.done);
		} catch (Throwable e) {
			AppLogger.errorFormat("TAG_HELPER", "WRITE", StringUtils2.stackTraceOf(e));
			ToastUtils.show(R.string.failed);
		}
	}

	/** The pattern with the tag values put in, characters a file name can't hold replaced. */
	String newName(FileEntry7 file) {
		String name = pattern.replace("%albumArtist", text(tags.albumArtist)).replace("%album", text(tags.album))
				.replace("%artist", text(tags.artist)).replace("%title", text(tags.title)).replace("%year", text(tags.year))
				.replace("%track", text(tags.track)).replace("%disc", text(tags.disc));
		name = name.replaceAll("[\\\\/:*?\"<>|]", "_").replaceAll("\\s+", " ").trim();
		if (name.isEmpty()) {
			return null;
		}
		return StringUtils2.isEmpty(file.extension) ? name : name + "." + file.extension;
	}

	private static String text(String value) {
		return value == null ? "" : value.trim();
	}
}
