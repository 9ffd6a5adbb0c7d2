package libs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.Map;

/**
 * The media tag editor. Tags are read and written by the Tagger add-on, whose methods are called
 * by name (ActionCallback2); the add-on hands back plain maps, so the record read (TagData) is
 * filled here. One instance also holds the state of one tag-edit dialog: the tags shown
 * (tagData), the cover about to be written (artState), the auto-rename views and the callback run
 * once the edit is handed on.
 */
public final class ArtHelper {
	public final ActionCallback2 addon;
	public final FinishCallback finishCallback;
	/** The TagData the edit dialog shows and writes back. */
	public Object tagData;
	/** The ArtState of a cover picked for writing. */
	public Object artState = new ArtState();
	public View autoRenameBox;
	public View patternField;

	public ArtHelper(FinishCallback callback) {
		this.finishCallback = callback;
		this.addon = new ActionCallback2();
	}

	/** The add-on is installed and its command class loaded. */
	public boolean isAvailable() {
		return addon.commandClass != null;
	}

	/** Files whose tags (media) or metadata (epub, pdf) the add-on edits. */
	public static boolean isEditable(FileEntry7 file) {
		String ext = file.extension;
		return !file.isDirectory && (MimeTypes.isAudioExt(ext) || MimeTypes.hasCoverExt(ext) || "wmv".equalsIgnoreCase(ext)
				|| "epub".equalsIgnoreCase(ext) || "pdf".equalsIgnoreCase(ext));
	}

	/** The local file the add-on reads: the file itself, or a temporary copy of a remote one. */
	public Object resolve(FileEntry7 file) {
		return file.toLocalFile(null, null);
	}

	/** Opens the file in the add-on, for reading or for writing; the handle goes to parse. */
	public Object open(FileEntry7 file, boolean write) {
		return addon.invokeMethod("open", new Class[]{Object.class, boolean.class}, new Object[]{resolve(file), write});
	}

	/**
	 * Reads the tags of an opened file into a TagData: each String field takes the add-on's value
	 * under the field's name, "cover" the embedded picture's bytes. full also reads the stream
	 * details (length, audioDetails, videoDetails, extraAudio, extraText). A null handle gives an
	 * empty record.
	 */
	public TagData parse(Object source, boolean full) {
		TagData tags = new TagData();
		if (source == null) {
			return tags;
		}
		Map values = (Map) addon.invokeMethod("getTags", new Class[]{Object.class, boolean.class}, new Object[]{source, full});
		if (values == null) {
			return tags;
		}
		try {
			for (Field field : TagData.class.getFields()) {
				if (field.getType() == String.class && values.get(field.getName()) != null) {
					field.set(tags, String.valueOf(values.get(field.getName())));
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		Object cover = values.get("cover");
		if (cover instanceof byte[]) {
			tags.coverArt = BitmapFactory.decodeByteArray((byte[]) cover, 0, ((byte[]) cover).length);
		}
		return tags;
	}

	/**
	 * Writes tags to an opened file: each non-null String field of tags under its name (null tags
	 * write none), the cover as PNG bytes when one is given; removeData drops the tags and covers
	 * already in the file first, extractData keeps the container's other streams as files.
	 */
	public void write(Object handle, TagData tags, boolean removeData, boolean extractData, Bitmap cover) {
		java.util.HashMap values = new java.util.HashMap();
		try {
			for (Field field : TagData.class.getFields()) {
				if (tags != null && field.getType() == String.class && field.get(tags) != null) {
					values.put(field.getName(), field.get(tags));
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		byte[] coverBytes = null;
		if (cover != null) {
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			cover.compress(Bitmap.CompressFormat.PNG, 100, out);
			coverBytes = out.toByteArray();
		}
		addon.invokeMethod("setTags", new Class[]{Object.class, Map.class, boolean.class, boolean.class, byte[].class},
				new Object[]{handle, values, removeData, extractData, coverBytes});
	}

	/**
	 * Takes state as the cover to write for the file opened as handle (ResultCallback6 kind 0, a
	 * picture picked as art): picked marks it as a new picture, cleared drops the picture so that
	 * saving removes the file's cover.
	 */
	public void applyState(Object handle, ArtState state, boolean picked, boolean cleared) {
		state.itemFlag = picked || cleared;
		if (cleared) {
			state.data = null;
		}
		this.artState = state;
	}

	/**
	 * Writes cover into file: the file is opened again for writing (handle was opened to read it)
	 * and, with tags null, only the picture changes; removeData and extractData as in write.
	 */
	public void updateArt(FileEntry7 file, Object handle, boolean removeData, Object tags, boolean extractData, Bitmap cover) {
		write(open(file, true), tags instanceof TagData ? (TagData) tags : null, removeData, extractData, cover);
	}

	/**
	 * Writes an auto-tag match (AutoTagThread) over the tags read from the file: the match's
	 * title, artist, album, album artist, year, genre, track and disc replace the read values,
	 * its front cover (keyEight) is fetched and embedded, then the file is renamed after pattern
	 * as the tag editor's auto-rename does. Gives the file as it is now named.
	 */
	public FileEntry7 writeTags(Object tags, FileEntry7 file, CacheKey key, String pattern) {
		TagData data = tags instanceof TagData ? (TagData) tags : new TagData();
		data.title = key.keyOne != null ? key.keyOne : data.title;
		data.artist = key.keyTwo != null ? key.keyTwo : data.artist;
		data.album = key.keyThree != null ? key.keyThree : data.album;
		data.albumArtist = key.keyFour != null ? key.keyFour : data.albumArtist;
		data.year = key.keyFive != null ? key.keyFive : data.year;
		data.genre = key.keySix != null ? key.keySix : data.genre;
		data.disc = key.keySeven != null ? key.keySeven : data.disc;
		data.track = key.keyTen != null ? key.keyTen : data.track;
		Bitmap cover = key.keyEight != null ? fetchCover(key.keyEight) : null;
		write(open(file, true), data, false, false, cover);
		String name = new TagWriteTask(this, null, null, data, false, false, true, pattern, null).newName(file);
		if (StringUtils2.isEmpty(pattern) || StringUtils2.isEmpty(name) || name.equals(file.getName())) {
			return file;
		}
		FileEntry7 renamed = file.getFileSystem().rename(file, name);
		return renamed != null ? renamed : file;
	}

	/** The picture at url, following the redirects of the cover archive; null when it can't be had. */
	private static Bitmap fetchCover(String url) {
		try {
			for (int i = 0; i < 5; i++) {
				java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
				try {
					connection.setInstanceFollowRedirects(false);
					int status = connection.getResponseCode();
					String location = connection.getHeaderField("Location");
					if (status / 100 == 3 && location != null) {
						url = new java.net.URL(new java.net.URL(url), location).toString();
						continue;
					}
					if (status != 200) {
						return null;
					}
					java.io.InputStream in = connection.getInputStream();
					try {
						return BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				} finally {
					connection.disconnect();
				}
			}
		} catch (java.io.IOException e) {
			AppLogger.errorTagged("AutoTag", url + " > " + StringUtils2.describe(e));
		}
		return null;
	}

	/** The embedded picture of a file (a java.io.File or an add-on handle), or null. */
	public byte[] readArtwork(Object source) {
		return (byte[]) addon.invokeMethod("readArtwork", new Class[]{Object.class}, new Object[]{source});
	}

	/** A tag value as a field shows it: null gives "", NUL padding and outer blanks go. */
	public String normalizeText(String text) {
		return text == null ? "" : text.replace("\u0000", "").trim();
	}

	/**
	 * A search term from a tag: bracketed parts such as "(Remastered)" or "[Live]" and a
	 * "feat. ..." tail are dropped and runs of blanks and underscores become one space; null stays
	 * null.
	 */
	public static String cleanTag(String tag) {
		if (tag == null) {
			return null;
		}
		String s = tag.replaceAll("\\([^)]*\\)|\\[[^\\]]*\\]|\\{[^}]*\\}", " ");
		s = s.replaceAll("(?i)\\s(feat\\.?|ft\\.|featuring)\\s.*$", " ");
		return s.replaceAll("[\\s_]+", " ").trim();
	}

	/** The add-on gave a handle for one file (several files are edited with none). */
	public static boolean isValidSource(Object source) {
		return source != null;
	}

	/** The audio stream line: codec, rate and channels as the add-on describes them. */
	public static String describeAudio(TagData tags, boolean video) {
		return tags.audioDetails == null ? "" : tags.audioDetails;
	}

	/** The video stream line. */
	public static String describeVideo(TagData tags) {
		return tags.videoDetails == null ? "" : tags.videoDetails;
	}

	/** The other streams of a video (further audio tracks). */
	public static String describeOther(TagData tags) {
		return tags.extraAudio == null ? "" : tags.extraAudio;
	}

	/** A bitrate in kbit/s, such as "125 kbps". */
	public static String formatBitrate(double kbps) {
		return String.format(Locale.ROOT, "%d kbps", Math.round(kbps));
	}
}
