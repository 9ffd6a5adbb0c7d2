package libs;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.util.Xml;

import com.fenbemex.beta.R;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads, behind the waiting dialog, the details MediaMetadataHelper.openMedia shows for a file
 * that has no tags to edit, and shows them in the metadata dialog: kind 0 the title-info of a
 * FictionBook (fb2) e-book, kind 1 the entries, unpacked size and comment of a zip archive.
 */
public final class PermissionTask2 implements ResultListener {
	public final MediaMetadataHelper helper;
	public final FileEntry7 file;
	public final Activity activity;
	public final byte kind;

	public PermissionTask2(MediaMetadataHelper helper, FileEntry7 file, Activity activity, byte kind) {
		this.helper = helper;
		this.file = file;
		this.activity = activity;
		this.kind = kind;
	}

	@Override
	public final void onResult(ByteProgressListener listener) {
		try {
			ArrayList<CharSequence> lines = kind == 0 ? readBook() : readArchive();
			if (TaskRunner.isCancelled()) {
				throw new InterruptedException();
			}
			if (lines.isEmpty()) {
				ToastUtils.show(R.string.not_supported);
				return;
			}
			final SpannableStringBuilder text = new SpannableStringBuilder();
			for (CharSequence line : lines) {
				text.append(line).append("\n");
			}
			activity.runOnUiThread(() -> MediaMetadataHelper.showMetadataDialog(text));
		} catch (Throwable e) {
			AppLogger.errorFormat("META_HELPER", "INFO", StringUtils2.stackTraceOf(e));
			ToastUtils.show(R.string.failed);
		}
	}

	/** book-title, author names, genres, annotation, date and publisher of the description. */
	private ArrayList<CharSequence> readBook() throws Exception {
		ArrayList<CharSequence> lines = new ArrayList<>();
		StringBuilder authors = new StringBuilder();
		StringBuilder genres = new StringBuilder();
		InputStream in = file.openStream(0L);
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, null);
			boolean inTitleInfo = false;
			int event;
			while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
				String name = parser.getName();
				if (event == XmlPullParser.END_TAG && "title-info".equals(name)) {
					break;
				}
				if (event != XmlPullParser.START_TAG) {
					continue;
				}
				if ("title-info".equals(name)) {
					inTitleInfo = true;
				} else if (!inTitleInfo) {
					continue;
				} else if ("book-title".equals(name)) {
					line(lines, parser.nextText(), R.string.meta_title);
				} else if ("first-name".equals(name) || "middle-name".equals(name) || "last-name".equals(name)) {
					// A first name starts the next author.
					String separator = authors.length() == 0 ? "" : "first-name".equals(name) ? ", " : " ";
					authors.append(separator).append(parser.nextText().trim());
				} else if ("genre".equals(name)) {
					genres.append(genres.length() == 0 ? "" : ", ").append(parser.nextText().trim());
				} else if ("annotation".equals(name)) {
					StringBuilder annotation = new StringBuilder();
					int depth = parser.getDepth();
					while (!((event = parser.next()) == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
						if (event == XmlPullParser.TEXT) {
							annotation.append(parser.getText());
						}
					}
					line(lines, annotation.toString(), R.string.descr);
				} else if ("date".equals(name)) {
					line(lines, parser.nextText(), R.string.meta_year);
				}
			}
		} finally {
			IoUtils.closeQuietly(in);
		}
		line(lines, authors.toString(), R.string.author);
		line(lines, genres.toString(), R.string.meta_genre);
		return lines;
	}

	private ArrayList<CharSequence> readArchive() throws Exception {
		ArrayList<CharSequence> lines = new ArrayList<>();
		ZipFile zip = new ZipFile(file.toLocalFile(null, null));
		try {
			int count = 0;
			long size = 0;
			for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
				ZipEntry entry = e.nextElement();
				if (!entry.isDirectory()) {
					count++;
					size += Math.max(0L, entry.getSize());
				}
			}
			line(lines, String.valueOf(count), R.string.files);
			line(lines, DisplayUtils.formatSize(size), R.string.size);
			line(lines, zip.getComment(), R.string.meta_comment);
		} finally {
			zip.close();
		}
		return lines;
	}

	private void line(ArrayList<CharSequence> lines, String value, int label) {
		if (!StringUtils2.isEmpty(value)) {
			MediaMetadataHelper.addTagLine(lines, value.trim(), label, helper.secondaryTextColor);
		}
	}
}
