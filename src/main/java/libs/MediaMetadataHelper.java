/*
 * Reads media and document metadata and turns it into styled text, value lists and dialogs. Tag
 * values come from three sources: MediaMetadataRetriever, ArtHelper's parsed TagData, and the tag
 * maps that ActionCallback2 returns. Each value is turned into a label-plus-colored-value line
 * through colorText and the shared secondaryTextColor. openMedia routes a selected file to a
 * background task by document extension or file category. showMetadataEditor builds XMP or Exif
 * input dialogs from tag tables fetched by method name. loadSystemTags reads retriever tags and
 * then posts the collected lines to the UI thread.
 */
package libs;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.os.ParcelFileDescriptor;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.DigitsKeyListener;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbemex.activities.BaseActivity;
import com.fenbemex.beta.R;
import com.fenbemex.providers.FileProvider;
import com.fenbemex.widgets.MiEditText;
import com.fenbemex.widgets.MiImageView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public final class MediaMetadataHelper {

	/**
	 * Not assigned anywhere in this class, so it is null unless code elsewhere sets it.
	 */
	public static MediaMetadataHelper instance;
	/**
	 * Resolved once, when an instance is created, from the theme key, with black as the fallback.
	 * A later theme change does not update an existing instance.
	 */
	public final int secondaryTextColor =  ThemeUtils.getColor("TEXT_POPUP_SECONDARY", "#000000");

	/**
	 * Appends a line only when the retriever returns a non-empty value for metadataKey. Any throw
	 * from the retriever is swallowed and reported as false. That boolean lets loadSystemTags try
	 * AUTHOR when ARTIST yields nothing.
	 */
	public static boolean addExtractedTag(ArrayList<CharSequence> tags, MediaMetadataRetriever mmr, int labelId, int text_color, int metadataKey) {
		try {
			String val = mmr.extractMetadata(metadataKey);
			if (!StringUtils.isEmpty(val)) {
				addTagLine(tags, val, labelId, text_color);
				return true;
			}
		} catch (Throwable e) {}
		return false;
	}

	/**
	 * With labelId 0 or negative, no label is looked up, so the line starts directly with ": ".
	 * Only the value part carries the color span.
	 */
	public static void addTagLine(ArrayList<CharSequence> tags, String val, int labelId, int text_color) {
		Editable tag = Editable.Factory.getInstance().newEditable("");
		if (labelId > 0) tag.append(ResourceStrings.getString(labelId));
		tag.append(": ").append(colorText(text_color, val));
		tags.add(tag);
	}

	/**
	 * Returns a fixed five-slot array: 0 title, 1 album, 2 artist, 3 duration, 4 mime type. A slot
	 * stays null when its key is empty, when extraction fails partway, or when the retriever is
	 * unsupported.
	 */
	public static String[] extractBasicMetadata(FileEntry7 rp) {
		String[] metaData = new String[5];
		if (FeatureFlags2.supportsRetriever()) {
			MediaMetadataRetriever mmr = null;
			ParcelFileDescriptor pfd = null;
			try {
				mmr = new MediaMetadataRetriever();
				// The file is opened through FileProvider rather than by path, so entries without
				// a plain filesystem path can still be read. The descriptor must stay open until
				// all extraction is done.
				pfd = FileProvider.openDescriptor(rp, "r", null, null);
				mmr.setDataSource(pfd.getFileDescriptor());

				// get title
				String metaTitle = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
				if (!StringUtils.isEmpty(metaTitle)) metaData[0] = metaTitle;
				// get album
				String metaAlbum = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
				if (!StringUtils.isEmpty(metaAlbum)) metaData[1] = metaAlbum;
				// get artist
				String metaArtist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
				if (!StringUtils.isEmpty(metaArtist)) metaData[2] = metaArtist;
				// get duration
				String metaDuration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				if (!StringUtils.isEmpty(metaDuration)) metaData[3] = metaDuration;
				// get mime type
				String metaMimeType = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
				if (!StringUtils.isEmpty(metaMimeType)) metaData[4] = metaMimeType;
			} catch (Throwable e) {
				// A failure after some slots were filled leaves those slots set; later slots stay
				// null.
				AppLogger.errorFormat("META_HELPER", "EXTRACT_METADATA", StringUtils.toStackTrace(e));
			} finally {
				// Descriptor and retriever are released independently, so a failing release()
				// cannot leak the descriptor.
				if (pfd != null) IoUtils.closeQuietly(pfd);
				try {
					if (mmr != null) mmr.release();
				} catch (Throwable ignore) {}
			}
		}
		return metaData;
	}

	/**
	 * Output order is fixed by the checks below, not by the order of keys. For example, keys
	 * [ARTIST, TITLE] with an empty title and fillEmpty true give ["", artist]. With fillEmpty
	 * false the result would be just [artist], so callers relying on positions must pass true.
	 */
	public static ArrayList<String> collectMetadataValues(FileEntry7 rp, ArrayList<Integer> keys, boolean fillEmpty) {
		ArrayList<String> info = new ArrayList<String>();
		ArtHelper helper = new ArtHelper(null);
		// The file is parsed once here; every branch below reads fields of this single TagData.
		TagData art = helper.parse(helper.open(rp, false), false);

		// An empty key list switches to "everything non-empty" mode, where fillEmpty is ignored
		// and the result has no fixed positions.
		if (keys.size() > 0) {
			if (keys.contains(MediaMetadataRetriever.METADATA_KEY_TITLE)) {
				if (!StringUtils.isEmpty(art.title)) info.add(helper.normalizeText(art.title));
				else if (fillEmpty) info.add("");
			}

			if (keys.contains(MediaMetadataRetriever.METADATA_KEY_ARTIST)) {
				if (!StringUtils.isEmpty(art.artist)) info.add(helper.normalizeText(art.artist));
				else if (fillEmpty) info.add("");
			}

			if (keys.contains(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST)) {
				if (!StringUtils.isEmpty(art.albumArtist)) info.add(helper.normalizeText(art.albumArtist));
				else if (fillEmpty) info.add("");
			}

			if (keys.contains(MediaMetadataRetriever.METADATA_KEY_ALBUM)) {
				if (!StringUtils.isEmpty(art.album)) info.add(helper.normalizeText(art.album));
				else if (fillEmpty) info.add("");
			}

			if (keys.contains(MediaMetadataRetriever.METADATA_KEY_YEAR)) {
				if (!StringUtils.isEmpty(art.year)) info.add(helper.normalizeText(art.year));
				else if (fillEmpty) info.add("");
			}

			if (keys.contains(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER)) {
				if (!StringUtils.isEmpty(art.track)) info.add(helper.normalizeText(art.track));
				else if (fillEmpty) info.add("");
			}

			if (keys.contains(MediaMetadataRetriever.METADATA_KEY_DISC_NUMBER)) {
				if (!StringUtils.isEmpty(art.disc)) info.add(helper.normalizeText(art.disc));
				else if (fillEmpty) info.add("");
			}
		} else {
			if (!StringUtils.isEmpty(art.title)) info.add(helper.normalizeText(art.title));
			if (!StringUtils.isEmpty(art.artist)) info.add(helper.normalizeText(art.artist));
			if (!StringUtils.isEmpty(art.albumArtist)) info.add(helper.normalizeText(art.albumArtist));
			if (!StringUtils.isEmpty(art.album)) info.add(helper.normalizeText(art.album));
			if (!StringUtils.isEmpty(art.genre)) info.add(helper.normalizeText(art.genre));
			if (!StringUtils.isEmpty(art.comment)) info.add(helper.normalizeText(art.comment));
			if (!StringUtils.isEmpty(art.year)) info.add(helper.normalizeText(art.year));
			if (!StringUtils.isEmpty(art.composer)) info.add(helper.normalizeText(art.composer));
			if (!StringUtils.isEmpty(art.publisher)) info.add(helper.normalizeText(art.publisher));
			if (!StringUtils.isEmpty(art.authorUrl)) info.add(helper.normalizeText(art.authorUrl));
			if (!StringUtils.isEmpty(art.encoder)) info.add(helper.normalizeText(art.encoder));
			if (!StringUtils.isEmpty(art.copyright)) info.add(helper.normalizeText(art.copyright));
			if (!StringUtils.isEmpty(art.lyrics)) info.add(helper.normalizeText(art.lyrics));
			if (!StringUtils.isEmpty(art.customTag)) info.add(helper.normalizeText(art.customTag));
			if (!StringUtils.isEmpty(art.track)) info.add(helper.normalizeText(art.track));
			if (!StringUtils.isEmpty(art.disc)) info.add(helper.normalizeText(art.disc));
			if (!StringUtils.isEmpty(art.director)) info.add(helper.normalizeText(art.director));
			if (!StringUtils.isEmpty(art.writer)) info.add(helper.normalizeText(art.writer));
		}

		return info;
	}

	public static SpannableStringBuilder colorText(int color, String string) {
		SpannableStringBuilder text = new SpannableStringBuilder(string);
		text.setSpan(new ForegroundColorSpan(color), 0, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return text;
	}

	/**
	 * Reads tags by stream. Only the map keys title, artist, album, year, track and disc are
	 * looked up.
	 */
	public static ArrayList<String> getTagValues(FileEntry7 rp, ArrayList<Integer> keys, boolean fillEmpty) {
		Map<String, String> tags = new ActionCallback2().readTags(rp.openStream(0L), rp.size);
		if (keys.size() > 0) {
			ArrayList<String> info = new ArrayList<String>();
			if (keys.contains(MediaMetadataRetriever.METADATA_KEY_TITLE)) {
				if (tags.containsKey("title")) info.add(tags.get("title"));
				else if (fillEmpty) info.add("");
			}

			if (keys.contains(MediaMetadataRetriever.METADATA_KEY_ARTIST)) {
				if (tags.containsKey("artist")) info.add(tags.get("artist"));
				else if (fillEmpty) info.add("");
			}

			// ALBUMARTIST and ALBUM share the single "album" tag, so asking for both still yields
			// one entry, not two.
			if (keys.contains(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST)
					|| keys.contains(MediaMetadataRetriever.METADATA_KEY_ALBUM)) {
				if (tags.containsKey("album")) info.add(tags.get("album"));
				else if (fillEmpty) info.add("");
			}

			if (keys.contains(MediaMetadataRetriever.METADATA_KEY_YEAR)) {
				if (tags.containsKey("year")) info.add(tags.get("year"));
				else if (fillEmpty) info.add("");
			}

			if (keys.contains(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER)) {
				if (tags.containsKey("track")) info.add(tags.get("track"));
				else if (fillEmpty) info.add("");
			}

			if (keys.contains(MediaMetadataRetriever.METADATA_KEY_DISC_NUMBER)) {
				if (tags.containsKey("disc")) info.add(tags.get("disc"));
				else if (fillEmpty) info.add("");
			}
			return info;
		}
		// With no keys, all map values are returned in the map's own iteration order, with no
		// placeholders.
		return new ArrayList<String>(tags.values());
	}

	/**
	 * Unlike the other readers, this one sets the data source by rp.path, so it needs a real path.
	 */
	public static ArrayList<String> extractMetadataValues(FileEntry7 rp, ArrayList<Integer> keys, boolean fillEmpty) {
		ArrayList<String> info = new ArrayList<String>();
		if (FeatureFlags2.supportsRetriever()) {
			MediaMetadataRetriever mmr = null;
			try {
				mmr = new MediaMetadataRetriever();
				mmr.setDataSource(rp.path);
				if (keys.size() > 0) {
					// Order follows the keys list, and a repeated key yields a repeated value. A
					// key whose extraction throws adds nothing even with fillEmpty, which shifts
					// later positions.
					for (int key : keys) {
						try {
							String metaTmp = mmr.extractMetadata(key);
							if (!StringUtils.isEmpty(metaTmp)) {
								info.add(metaTmp);
							} else if (fillEmpty) {
								info.add("");
							}
						} catch (Throwable ignore) {}
					}
					return info;
				}

				// no keys given: read every known key
				for (int key = MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER;
					 key <= MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE; key++) {
					// Walks the inclusive key range between the two constants, skipping keys that
					// throw or come back empty, so the list carries no position information.
					try {
						String metaTmp = mmr.extractMetadata(key);
						if (!StringUtils.isEmpty(metaTmp)) info.add(metaTmp);
					} catch (Throwable ignore) {}
				}
			} catch (Throwable ignore) {
			} finally {
				try {
					if (mmr != null) mmr.release();
				} catch (Throwable ignore) {}
			}
		}
		return info;
	}

	/**
	 * The dialog cannot be dismissed by back or by an outside touch; it closes only through its
	 * buttons. The input accepts the key, and the positive ClickAction receives the callback.
	 */
	public static void showPasswordDialog(Activity activity, VarargsPredicate callback) {
		MessageDialog dialog = new MessageDialog(activity, ResourceStrings.getString(R.string.encrypted), null, 0);
		dialog.cancelable = false;
		dialog.addLengthLimitedInput(R.string.enter_key, 129, 200, true);
		dialog.positiveListener = new ClickAction(activity, dialog, callback, (byte) 12);
		dialog.negativeListener = new ButtonClickListener(dialog, (byte) 8);
		dialog.closeListener = new ButtonClickListener(dialog, (byte) 9);
		dialog.cancelable = false;
		dialog.setNegativeButton(R.string.cancel);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelVisible(true);
		dialog.show();
	}

	/**
	 * Joins the text of every TextView in the dialog, one per line with a trailing newline. The
	 * view whose id equals R.string.copy is skipped, so the copy button's own label is not copied.
	 */
	public static void copyDialogText(MessageDialog dlg) {
		StringBuilder sb = new StringBuilder();
		for (Object view : dlg.getTextViews()) {
			TextView txt = (TextView) view;
			if (txt.getId() != R.string.copy) sb.append(txt.getText()).append("\n");
		}
		String text = sb.toString();
		Pattern pattern = AppUtils2.appDataPattern;
		ViewUtils.copyToClipboard(text, null);
		ToastUtils.show(R.string.text_copied);
	}

	public static void showApplyDialog(Activity activity, long runnable, VarargsPredicate callback) {
		// The date picker is shown with the given long passed through and an ApplyListener holding
		// the callback.
		AppDialog.showDatePicker(activity, R.string.apply, runnable, new ApplyListener(callback, (byte) 1), null, 0, false);
	}

	/**
	 * The copy action is a neutral button and OK is hidden, so the dialog offers copy plus its
	 * default close.
	 */
	public static void showMetadataDialog(CharSequence metadata) {
		BrowseGridView registry = BaseActivity.browseGrid;
		MessageDialog dialog = new MessageDialog(AppUtils4.mainActivity, ResourceStrings.getString(R.string.metadata), null, 0);
		dialog.setNeutralButton(R.string.copy, new ButtonClickListener(dialog, (byte) 5));
		dialog.addMessageView(R.string.metadata, metadata, true, -1);
		dialog.setOkVisible(false);
		dialog.show();
	}

	/**
	 * Any failure in showing the list is logged under "RSA2" and reported only by a failure toast.
	 */
	public static void showCertificates(ArrayList certList) {
		try {
			BrowseGridView registry = BaseActivity.browseGrid;
			SigningUtils.showCertificateInfo(AppUtils4.mainActivity, certList, ResourceStrings.getString(R.string.certificate));
		} catch (Throwable e) {
			AppLogger.errorFormat("META_HELPER", "RSA2", StringUtils.toMessage(e));
			ToastUtils.show(R.string.failed);
		}
	}

	/**
	 * Parses the raw bytes into a certificate list first. A parse error lands in the same catch as
	 * a display error, so both end in the failure toast.
	 */
	public static void showCertificate(byte[] rsaBytes) {
		try {
			ByteStream bs = new ByteStream(rsaBytes);
			ArrayList certList = ByteOrder2.parseCertificates(bs);
			BrowseGridView registry = BaseActivity.browseGrid;
			SigningUtils.showCertificateInfo(AppUtils4.mainActivity, certList, ResourceStrings.getString(R.string.certificate));
		} catch (Throwable e) {
			AppLogger.errorFormat("META_HELPER", "RSA2", StringUtils.toMessage(e));
			ToastUtils.show(R.string.failed);
		}
	}

	public final void setCoverImage(Activity activity, MessageDialog dialog, MediaHolder holder, boolean showingCover) {
		// The image is square, with both sides equal to 23 times DisplayUtils.size10. For example,
		// a size10 of 20 px gives a 460×460 px button.
		int imageSize = DisplayUtils.size10 * 23;
		// A null cover leaves only the black drawable visible. Clicks go to DialogClickHandler
		// along with showingCover and the holder.
		MiImageView iv = dialog.addImageButton(R.string.media_image, new ColorDrawable(Color.BLACK), holder.cover != null ? ViewUtils.toDrawable(holder.cover) : null,
				imageSize, imageSize, new DialogClickHandler(this, showingCover, activity, holder));
		iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		((ViewGroup.MarginLayoutParams) iv.getLayoutParams()).setMargins(0, 0, 0, DisplayUtils.spacing);
	}

	public final void showEditTagDialog(MessageDialog dialog, FileEntry7 rp, FinishCallback callback, boolean metadata, boolean mediaTrack) {
		// The positive button appears when at least one of these holds: the file is tag-editable,
		// metadata is true, or mediaTrack is true. Otherwise OK is hidden and nothing else is
		// changed.
		boolean supportEditable = ArtHelper.isEditable(rp);
		if (!supportEditable && !metadata && !mediaTrack) {
			dialog.setOkVisible(false);
			return;
		}

		dialog.positiveListener = new ExportDialogClickListener(this, dialog, supportEditable, rp, metadata, mediaTrack, callback);
		dialog.setPositiveButton(R.string.edit_tag);
	}

	public final void openMedia(Activity activity, boolean edit, HashSet<FileEntry7> mediaSet, FinishCallback callback) {
		// Only one entry is used. For a set of one that is the entry itself; for larger sets it is
		// whichever entry the HashSet iterates first.
		FileEntry7 rp = mediaSet.iterator().next();
		if (MimeTypes.isDocument(rp.extension)) {
			Addon addonSetup = Addons.tagger;
			// Editing needs the tagger addon installed and not flagged for an update. Viewing
			// still proceeds without it, with canEdit passed on as false.
			boolean canEdit = addonSetup.checkInstalled(null) && !addonSetup.updateAvailable;
			if (edit && !canEdit) {
				addonSetup.promptUpdate();
				return;
			}
			boolean hasMetadata = ArtHelper.isEditable(rp);
			// fb2 is tested before the generic e-book check, so an fb2 file always takes this task
			// whatever isEbookFormat returns for it.
			if ("fb2".equalsIgnoreCase(rp.extension)) {
				TaskRunner.startWaiting(activity,true,true, new PermissionTask2(this, rp, activity, (byte) 0));
			} else if (MimeTypes.isEbookFormat(rp.extension)) {
				if (edit) {
					TaskRunner.startWaiting(activity,true,true, new BookLoadTask(this, mediaSet, rp, activity, callback, (byte) 1));
				} else {
					TaskRunner.startWaiting(activity,true,true, new EditTask(this, rp, activity, canEdit, hasMetadata, callback, (byte) 1));
				}
			} else if ("epub".equalsIgnoreCase(rp.extension)) {
				if (edit) {
					TaskRunner.startWaiting(activity,true,true, new BookLoadTask(this, mediaSet, rp, activity, callback, (byte) 0));
				} else {
					TaskRunner.startWaiting(activity,true,true, new EditTask(this, rp, activity, canEdit, hasMetadata, callback, (byte) 0));
				}
			} else if ("pdf".equalsIgnoreCase(rp.extension)) {
				if (edit) {
					TaskRunner.startWaiting(activity,true,true, new PdfEditTask(this, mediaSet, rp, null, activity, callback));
					return;
				}
				Addon addonPdf = Addons.pdf;
				if (!addonPdf.checkInstalled(null)) {
					addonPdf.promptUpdate();
				} else {
					TaskRunner.startWaiting(activity,true,true, new PdfMetadataLoader(this, rp, activity, null, canEdit, hasMetadata, callback));
				}
			}
		} else if (edit) {
			// Tag editing of non-documents is allowed only for local files or paths the volume
			// registry marks as remote. Any other entry only gets a "not supported" toast, with
			// the earlier toast cancelled first.
			if (rp.isLocal || VolumeRegistry.isRemotePath(rp.path)) {
				ArtHelper dialog = new ArtHelper(callback);
				if (!dialog.isAvailable()) {
					Addons.tagger.promptUpdate();
				} else {
					TaskRunner.startWaiting(activity,true,true, new ActionTask3(this, mediaSet, rp, dialog, activity));
				}
			} else {
				ToastUtils.cancel();
				ToastUtils.show(R.string.not_supported);
			}
		} else if (rp.category == 524288L) {
			TaskRunner.startWaiting(activity,true,true, new CertificateTask(rp, activity, (byte) 1));
		} else if (rp.category == 262144L) {
			TaskRunner.startWaiting(activity,true,true, new PermissionTask2(this, rp, activity, (byte) 1));
		} else if ("torrent".equalsIgnoreCase(rp.extension)) {
			TaskRunner.startWaiting(activity,true,true, new CertificateTask(rp, activity, (byte) 2));
		} else if ("rsa".equalsIgnoreCase(rp.extension) || "dsa".equalsIgnoreCase(rp.extension)) {
			TaskRunner.startWaiting(activity,true,true, new CertificateTask(rp, activity, (byte) 0));
		} else if (rp.category == 32768L || rp.category == 65536L || rp.category == 16384L) {
			TaskRunner.startWaiting(activity,true,true, new PaletteQuantizer(this, rp, activity, callback));
		} else {
			ToastUtils.show(R.string.not_supported);
		}
	}

	/**
	 * Dispatches on the menu item id: 1501 opens the XMP editor, 1502 the Exif editor, and 1503
	 * the tag editor task; other ids do nothing. The callback runs after the switch in every case,
	 * as soon as the dialog is shown or the task is started, not when editing ends.
	 */
	public final void showMetadataEditor(ListEntry entry, FileEntry7 rp, FinishCallback callback) {
		MessageDialog dlg;
		switch (entry.itemId) {
			case 1501: {
				ActionCallback2 syncExecutor2 = new ActionCallback2();
				BrowseGridView registry = BaseActivity.browseGrid;
				MessageDialog dlg1 = new MessageDialog(AppUtils4.mainActivity, "XMP", null, 0);
				InputStream in1 = null;
				try {
					Map<Integer, String> xmpVals;
					in1 = rp.openStream(0L);
					try {
						// Read by method name through ActionCallback2. If the call fails, the
						// value map is empty and every field opens blank instead of the dialog
						// being skipped.
						xmpVals = (Map) syncExecutor2.invoke("readXMP", new Class[]{InputStream.class, long.class, Object.class}, new Object[]{in1, Long.valueOf(rp.size), syncExecutor2.host});
					} catch (Throwable e2) {
						xmpVals = new HashMap();
					}
					// Closed right after reading because only the reader needs the stream. The
					// finally block closes it again, which closeQuietly tolerates.
					IoUtils.closeQuietly(in1);
					Map<Integer, String> allTags;
					try {
						allTags = (Map) syncExecutor2.invoke("getXmpTagTitles", null, null);
					} catch (Throwable e3) {
						allTags = new HashMap();
					}
					int row = 0;
					// Rows come from the full title table, not just the file's values, so tags
					// absent from the file still get an empty input.
					for (Integer xmpTag : allTags.keySet()) {
						String tagTitle = (String) allTags.get(xmpTag);
						MiEditText xmpVal = dlg1.addInput(row, tagTitle, true, 1, (String) xmpVals.get(xmpTag), null, null, -1, -1, false, -1, null, true, false);
						// The XMP key is stored on each input so the save listener can map edited
						// text back to its tag.
						xmpVal.setTag(xmpTag);
						row++;
					}
					CheckBox encryptCb1 = null;
					// The encrypt checkbox is offered only for jxl files; otherwise null goes to
					// the save listener.
					if ("jxl".equalsIgnoreCase(rp.extension)) {
						encryptCb1 = dlg1.addCheckBoxWithListener(R.string.encrypt, "BROB", true, null);
					}
					dlg1.setNeutralButton(R.string.clear, new ButtonClickListener(dlg1, (byte) 12));
					dlg1.positiveListener = new ClickListener(dlg1, encryptCb1, syncExecutor2, rp, (byte) 1);
					dlg1.setPositiveButton(R.string.save);
					dlg1.setCancelVisible(true);
					dlg1.cancelable = false;
					dlg1.setCanceledOnTouchOutside(false);
					dlg1.show();
				} catch (Throwable e4) {
					AppLogger.errorTagged("XMP", StringUtils.toStackTrace(e4));
				} finally {
					IoUtils.closeQuietly(in1);
				}
				break;
			}
			case 1502: {
				// The flags value is read but not passed to anything in this branch.
				int flags = ExifWriter.DEFAULT_FLAGS;
				ActionCallback2 syncExecutor = new ActionCallback2();
				BrowseGridView registry = BaseActivity.browseGrid;
				dlg = new MessageDialog(AppUtils4.mainActivity, "Exif", null, 0);
				InputStream in = null;
				try {
					Map<String, Map<Integer, Object>> exifInfo;
					in = rp.openStream(0L);
					try {
						// Value map keyed by group name, then by tag id. A failed call falls back
						// to an empty map, so all fields start blank.
						exifInfo = (Map) syncExecutor.invoke("readEditableExif", new Class[]{InputStream.class, long.class, Object.class}, new Object[]{in, Long.valueOf(rp.size), syncExecutor.host});
					} catch (Throwable e2) {
						exifInfo = new HashMap();
					}
					IoUtils.closeQuietly(in);
					Map<String, Map<Integer, Object[]>> allTags;
					try {
						allTags = (Map) syncExecutor.invoke("getEditableTags", null, null);
					} catch (Throwable e3) {
						allTags = new HashMap();
					}
					int row = 0;
					String lastGroup = null;
					// A group name appears once in keySet, so this test adds exactly one header
					// row before each group's tags. row is shared by headers and inputs, keeping
					// them in sequence.
					for (String group : allTags.keySet()) {
						// one header row per tag group
						if (!group.equals(lastGroup)) {
							dlg.addLabelView(row, "\u2726 " + group.toUpperCase(Locale.ROOT), false, -1, DisplayUtils.size5);
							row++;
							lastGroup = group;
						}
						for (Integer exifTag : allTags.get(group).keySet()) {
							// Each table entry is [value class, display name]; the class decides
							// the input setup below.
							Object[] infos = allTags.get(group).get(exifTag);
							Class<?> cls = (Class) infos[0];
							String name = (String) infos[1];
							Map<Integer, Object> groupInfo = exifInfo.get(group);
							String tagStr = "";
							Object info;
							// A group with no values yields "" for each of its tags. A present
							// group missing a tag gives null, which the check below also leaves as
							// "".
							if (groupInfo != null && groupInfo.size() > 0) {
								info = groupInfo.get(exifTag);
							} else {
								info = "";
							}
							if (info != null) {
								tagStr = String.valueOf(info);
							}
							MiEditText exifVal = dlg.addInput(row, name, true, 1, tagStr, null, null, -1, -1, false, -1, null, true, false);
							// Group and tag id are stored under two separate tag keys so the save
							// listener can find the exact Exif entry.
							exifVal.setTag(R.string.name, group);
							exifVal.setTag(R.string.edit_tag, exifTag);
							// Filters and key listener are cleared first so the branch below sets
							// them from scratch. setInputType then installs its own key listener,
							// which is why DigitsKeyListener is set after it for the array types.
							exifVal.setFilters(new InputFilter[0]);
							exifVal.setKeyListener(null);
							if (cls == String.class) {
								exifVal.setInputType(1);
							} else if (cls == Long.class) {
								// 4098 is TYPE_CLASS_NUMBER with TYPE_NUMBER_FLAG_SIGNED. The
								// length caps fit a sign plus the largest magnitude: a long has 19
								// digits, giving 20; an int has 10, giving 11; a short has 5,
								// giving 6.
								exifVal.setInputType(4098);
								exifVal.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
							} else if (cls == Integer.class) {
								exifVal.setInputType(4098);
								exifVal.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
							} else if (cls == Short.class) {
								exifVal.setInputType(4098);
								exifVal.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
							} else if (cls == long[].class) {
								exifVal.setInputType(1);
								// Long arrays accept digits, '/' and '-' up to 23 characters. Int
								// and short arrays accept digits, spaces and '-' up to 100 and 50
								// characters.
								exifVal.setKeyListener(DigitsKeyListener.getInstance("0123456789/-"));
								exifVal.setFilters(new InputFilter[]{new InputFilter.LengthFilter(23)});
							} else if (cls == int[].class) {
								exifVal.setInputType(1);
								exifVal.setKeyListener(DigitsKeyListener.getInstance("0123456789 -"));
								exifVal.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
							} else if (cls == short[].class) {
								exifVal.setInputType(1);
								exifVal.setKeyListener(DigitsKeyListener.getInstance("0123456789 -"));
								exifVal.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
							} else {
								exifVal.setInputType(1);
							}
							row++;
						}
					}
					CheckBox encryptCb = null;
					if ("jxl".equalsIgnoreCase(rp.extension)) {
						encryptCb = dlg.addCheckBoxWithListener(R.string.encrypt, "BROB", true, null);
					}
					dlg.setNeutralButton(R.string.clear, new ButtonClickListener(dlg, (byte) 1));
					dlg.positiveListener = new ClickListener(dlg, encryptCb, syncExecutor, rp, (byte) 0);
					dlg.setPositiveButton(R.string.save);
					dlg.setCancelVisible(true);
					dlg.cancelable = false;
					dlg.setCanceledOnTouchOutside(false);
					dlg.show();
				} catch (Throwable e4) {
					AppLogger.errorTagged("EXIF", StringUtils.toStackTrace(e4));
				} finally {
					IoUtils.closeQuietly(in);
				}
				break;
			}
			case 1503: {
				// The single file is wrapped in a set because ActionTask3 takes a set, the same
				// shape openMedia passes.
				HashSet<FileEntry7> mediaSet = new HashSet<>();
				mediaSet.add(rp);
				BrowseGridView registry = BaseActivity.browseGrid;
				Activity activity = AppUtils4.mainActivity;
				ArtHelper dialog = new ArtHelper(callback);
				if (!dialog.isAvailable()) {
					Addons.tagger.promptUpdate();
					break;
				} else {
					TaskRunner.startWaiting(activity,true,true, new ActionTask3(this, mediaSet, rp, dialog, activity));
					break;
				}
			}
			default:
				break;
		}
		if (callback != null) callback.onFinished();
	}

	/**
	 * Builds one colored line per non-empty field from a single ArtHelper parse. Order: technical
	 * lines for the two media categories, then title through lyrics.
	 */
	public final Editable buildMetadataText(FileEntry7 rp) {
		Editable tags = Editable.Factory.getInstance().newEditable("");
		ArtHelper helper = new ArtHelper(null);
		TagData art = helper.parse(helper.open(rp, false), false);
		int text_color = this.secondaryTextColor;
		if (rp.category == 32768L || rp.category == 65536L) {
			// The boolean tells describeAudio whether the file is in the 65536 category, the one
			// that also gets video lines.
			String formatedCodec = helper.normalizeText(ArtHelper.describeAudio(art, rp.category == 65536L));
			MiscUtils.appendLevel(R.string.media_audio, tags, ": ");
			tags.append(colorText(text_color, formatedCodec));
			tags.append("\n");

			MiscUtils.appendLevel(R.string.meta_length, tags, ": ");
			// The length line is added for both media categories without an emptiness check,
			// unlike the tag lines below.
			tags.append(colorText(text_color, art.length));
			tags.append("\n");
			if (rp.category == 65536L) {
				if (!StringUtils.isEmpty(art.videoDetails)) {
					tags.append(ResourceStrings.getString(R.string.media_video)).append(": ");
					tags.append(colorText(text_color, ArtHelper.describeVideo(art)));
					tags.append("\n");
				}
				// The extra line has no label and starts with a space. The extra text is appended
				// only when extra audio is present.
				if (!StringUtils.isEmpty(art.extraAudio)) {
					String dimension = ArtHelper.describeOther(art);
					tags.append(colorText(text_color, " ".concat(dimension)));
					if (!StringUtils.isEmpty(art.extraText)) {
						tags.append(colorText(text_color, " " + art.extraText));
					}
					tags.append("\n");
				}
			}
		}
		if (!StringUtils.isEmpty(art.title)) {
			MiscUtils.appendLevel(R.string.meta_title, tags, ": ");
			tags.append(colorText(text_color, helper.normalizeText(art.title)));
			tags.append("\n");
		}
		if (!StringUtils.isEmpty(art.artist)) {
			MiscUtils.appendLevel(R.string.meta_artist, tags, ": ");
			tags.append(colorText(text_color, helper.normalizeText(art.artist)));
			tags.append("\n");
		}
		if (!StringUtils.isEmpty(art.albumArtist)) {
			MiscUtils.appendLevel(R.string.meta_album_artist, tags, ": ");
			tags.append(colorText(text_color, helper.normalizeText(art.albumArtist)));
			tags.append("\n");
		}
		if (!StringUtils.isEmpty(art.album)) {
			MiscUtils.appendLevel(R.string.meta_album, tags, ": ");
			tags.append(colorText(text_color, helper.normalizeText(art.album)));
			tags.append("\n");
		}
		if (!StringUtils.isEmpty(art.genre)) {
			MiscUtils.appendLevel(R.string.meta_genre, tags, ": ");
			tags.append(colorText(text_color, helper.normalizeText(art.genre)));
			tags.append("\n");
		}
		if (!StringUtils.isEmpty(art.comment)) {
			MiscUtils.appendLevel(R.string.meta_comment, tags, ": ");
			tags.append(colorText(text_color, helper.normalizeText(art.comment)));
			tags.append("\n");
		}
		if (!StringUtils.isEmpty(art.year)) {
			MiscUtils.appendLevel(R.string.meta_year, tags, ": ");
			tags.append(colorText(text_color, helper.normalizeText(art.year)));
			tags.append("\n");
		}
		if (!StringUtils.isEmpty(art.composer)) {
			MiscUtils.appendLevel(R.string.meta_composer, tags, ": ");
			tags.append(colorText(text_color, helper.normalizeText(art.composer)));
			tags.append("\n");
		}
		if (!StringUtils.isEmpty(art.publisher)) {
			MiscUtils.appendLevel(R.string.meta_publisher, tags, ": ");
			tags.append(colorText(text_color, helper.normalizeText(art.publisher)));
			tags.append("\n");
		}
		if (!StringUtils.isEmpty(art.encoder)) {
			MiscUtils.appendLevel(R.string.meta_encoder, tags, ": ");
			tags.append(colorText(text_color, helper.normalizeText(art.encoder)));
			tags.append("\n");
		}
		if (!StringUtils.isEmpty(art.copyright)) {
			MiscUtils.appendLevel(R.string.meta_copyright, tags, ": ");
			tags.append(colorText(text_color, helper.normalizeText(art.copyright)));
			tags.append("\n");
		}
		if (!StringUtils.isEmpty(art.director)) {
			MiscUtils.appendLevel(R.string.meta_director, tags, ": ");
			tags.append(colorText(text_color, helper.normalizeText(art.director)));
			tags.append("\n");
		}
		if (!StringUtils.isEmpty(art.writer)) {
			MiscUtils.appendLevel(R.string.meta_writer, tags, ": ");
			tags.append(colorText(text_color, helper.normalizeText(art.writer)));
			tags.append("\n");
		}
		if (!StringUtils.isEmpty(art.authorUrl)) {
			MiscUtils.appendLevel(R.string.meta_author_url, tags, ": ");
			tags.append(colorText(text_color, helper.normalizeText(art.authorUrl)));
			tags.append("\n");
		}
		if (!StringUtils.isEmpty(art.lyrics)) {
			MiscUtils.appendLevel(R.string.meta_lyrics, tags, ": ");
			tags.append(colorText(text_color, helper.normalizeText(art.lyrics)));
			tags.append("\n");
		}
		return tags;
	}

	/**
	 * Needs an array of at least eight entries. Indices 0, 1 and 2 give title, author and subject,
	 * 6 and 7 give created and modified dates, and 5 or else 4 gives producer. Index 3 is not
	 * read.
	 */
	public final Editable buildSummary(String[] basicTags) {
		Editable tags = Editable.Factory.getInstance().newEditable("");
		int text_color = this.secondaryTextColor;
		if (!StringUtils.isEmpty(basicTags[0])) {
			MiscUtils.appendLevel(R.string.meta_title, tags, ": ");
			tags.append(colorText(text_color, ViewUtils.cleanText(basicTags[0])));
			tags.append("\n");
		}
		if (!StringUtils.isEmpty(basicTags[1])) {
			MiscUtils.appendLevel(R.string.author, tags, ": ");
			tags.append(colorText(text_color, ViewUtils.cleanText(basicTags[1])));
			tags.append("\n");
		}
		if (!StringUtils.isEmpty(basicTags[2])) {
			MiscUtils.appendLevel(R.string.meta_subject, tags, ": ");
			tags.append(colorText(text_color, ViewUtils.cleanText(basicTags[2])));
			tags.append("\n");
		}
		if (!StringUtils.isEmpty(basicTags[6])) {
			MiscUtils.appendLevel(R.string.created, tags, ": ");
			try {
				// The stored date string is parsed and then reformatted as a smart date. If
				// parsing fails, the value is skipped but its label has already been appended.
				tags.append(colorText(text_color, ResourceStrings.formatSmartDate(BinaryMath.parseDate(basicTags[6]).getTimeInMillis(), true, true)));
				tags.append("\n");
			} catch (Exception e) {
			}
		}
		if (!StringUtils.isEmpty(basicTags[7])) {
			MiscUtils.appendLevel(R.string.modified, tags, ": ");
			try {
				tags.append(colorText(text_color, ResourceStrings.formatSmartDate(BinaryMath.parseDate(basicTags[7]).getTimeInMillis(), true, true)));
				tags.append("\n");
			} catch (Exception e) {
			}
		}
		// Index 5 wins when both are set. For example, [5] empty and [4] "X" gives producer X.
		// This line is last and has no trailing newline.
		if (!StringUtils.isEmpty(basicTags[5]) || !StringUtils.isEmpty(basicTags[4])) {
			MiscUtils.appendLevel(R.string.producer, tags, ": ");
			tags.append(colorText(text_color, ViewUtils.cleanText(basicTags[StringUtils.isEmpty(basicTags[5]) ? 4 : 5])));
		}
		return tags;
	}

	/**
	 * Does the retriever work on the calling thread and hands the finished list to UiRunnable on
	 * the UI thread, so it can be called from a background task. If the retriever is unsupported,
	 * it returns at once and the callback is never reached.
	 */
	public final void loadSystemTags(Activity activity, FileEntry7 rp, boolean fillEmpty, FinishCallback callback) {
		if (!FeatureFlags2.supportsRetriever()) return;

		MediaMetadataRetriever mmr = null;
		ArrayList<CharSequence> tagsList = new ArrayList<>();
		ParcelFileDescriptor pfd = null;
		try {
			mmr = new MediaMetadataRetriever();
			// Opened by path through SdFileSystem, unlike extractBasicMetadata, which goes through
			// FileProvider.
			pfd = SdFileSystem.openFileDescriptor(rp.path, "r", null, null, null);
			mmr.setDataSource(pfd.getFileDescriptor());

			int text_color = this.secondaryTextColor;

			if (rp.category == 32768L || rp.category == 65536L) {
				String bitrate = null;
				if (FeatureFlags2.supportsExtendedKeys()) {
					// bitrate
					try {
						bitrate = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
					} catch (Throwable ignore) {}
				}

				String frameRate = null;
				if (FeatureFlags2.supportsCaptureFramerate()) {
					try {
						frameRate = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE);
					} catch (Throwable ignore) {}
				}

				String codecName = "";
				// The audio line's bitrate is used only for the 32768 category; for 65536 it goes
				// into the video line instead. A number that fails to parse counts as 0.
				if (rp.category != 65536L && !StringUtils.isEmpty(bitrate)) {
					int state = AppContext.initState;
					double bitrateValue;
					try {
						if (!StringUtils.isEmpty(bitrate)) {
							bitrateValue = Double.parseDouble(bitrate);
						} else {
							bitrateValue = 0.0;
						}
					} catch (NumberFormatException ignore) {
						bitrateValue = 0.0;
					}
					// The raw value is divided by 1024 before formatting. For example, "320000"
					// becomes 312.5 before formatBitrate.
					codecName = ArtHelper.formatBitrate(bitrateValue / 1024.0);
				}
				if (!StringUtils.isEmpty(frameRate)) {
					// When there is no bitrate text, the frame rate line starts with a space.
					codecName += " " + frameRate;
				}
				if (!StringUtils.isEmpty(codecName)) {
					addTagLine(tagsList, codecName, R.string.media_audio, text_color);
				}

				// duration
				String durationTmp = null;
				try {
					durationTmp = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				} catch (Throwable ignore) {}
				if (!StringUtils.isEmpty(durationTmp)) {
					// The duration string is parsed as a long, with 0 if parsing fails, then
					// formatted and converted to localized digits.
					addTagLine(tagsList, ResourceStrings.localizeDigits(ResourceStrings.formatDuration(AppContext.parseLongOr(0L, durationTmp))),
							R.string.meta_length, text_color);
				}

				if (rp.category == 65536L && FeatureFlags2.supportsExtendedKeys()) {
					// video width
					String width = null;
					try {
						width = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
					} catch (Throwable ignore) {}
					// video height
					String height = null;
					try {
						height = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
					} catch (Throwable ignore) {}

					String dimension = "";
					// Dimensions appear only when both sides are present. For example, 1920 and
					// 1080 with bitrate "2048000" give "1920×1080 " followed by
					// formatBitrate(2000.0).
					if (!StringUtils.isEmpty(width) && !StringUtils.isEmpty(height)) {
						dimension = width + "×" + height;
					}
					if (!StringUtils.isEmpty(bitrate)) {
						int state = AppContext.initState;
						double bitrateValue = 0.0;
						try {
							if (!StringUtils.isEmpty(bitrate)) {
								bitrateValue = Double.parseDouble(bitrate);
							}
						} catch (NumberFormatException ignore) {}
						bitrateValue /= 1024.0;
						dimension += " " + ArtHelper.formatBitrate(bitrateValue);
					}
					if (!StringUtils.isEmpty(dimension)) {
						addTagLine(tagsList, dimension, R.string.media_video, text_color);
					}
				}
			}

			// metadata
			// get title
			addExtractedTag(tagsList, mmr, R.string.meta_title, text_color, MediaMetadataRetriever.METADATA_KEY_TITLE);
			// get number of tracks
			addExtractedTag(tagsList, mmr, R.string.meta_track, text_color, MediaMetadataRetriever.METADATA_KEY_NUM_TRACKS);
			// get disc number
			addExtractedTag(tagsList, mmr, R.string.meta_disc, text_color, MediaMetadataRetriever.METADATA_KEY_DISC_NUMBER);
			// get album
			addExtractedTag(tagsList, mmr, R.string.meta_album, text_color, MediaMetadataRetriever.METADATA_KEY_ALBUM);
			// get artist, falling back to author
			if (!addExtractedTag(tagsList, mmr, R.string.meta_artist, text_color, MediaMetadataRetriever.METADATA_KEY_ARTIST)) {
				addExtractedTag(tagsList, mmr, R.string.meta_artist, text_color, MediaMetadataRetriever.METADATA_KEY_AUTHOR);
			}
			// get composer
			addExtractedTag(tagsList, mmr, R.string.meta_composer, text_color, MediaMetadataRetriever.METADATA_KEY_COMPOSER);
			// get genre
			addExtractedTag(tagsList, mmr, R.string.meta_genre, text_color, MediaMetadataRetriever.METADATA_KEY_GENRE);
			// get year
			addExtractedTag(tagsList, mmr, R.string.meta_year, text_color, MediaMetadataRetriever.METADATA_KEY_YEAR);
		} catch (Throwable e) {
			// A failure partway keeps the lines already collected, and that partial list is still
			// posted below.
			AppLogger.errorFormat("META_HELPER", "SYS_TAGS", StringUtils.toStackTrace(e));
		} finally {
			IoUtils.closeQuietly(pfd);
			try {
				if (mmr != null) mmr.release();
			} catch (Throwable ignore) {}
		}

		// Posting happens after cleanup, so the UI side never touches the retriever or descriptor.
		activity.runOnUiThread(new UiRunnable(this, tagsList, fillEmpty, rp, callback));
	}

	/**
	 * Shows the certificates in bytes (DER encodings one after another, or a PKCS#7 block as an
	 * APK's META-INF holds it): for each its subject, issuer, serial number, validity and SHA-256
	 * fingerprint.
	 */
	public static void showCertificateBytes(byte[] bytes) {
		// Final so the UI-thread lambda can read the finished text.
		final StringBuilder text = new StringBuilder();
		try {
			// generateCertificates handles a run of DER certificates and a PKCS#7 block alike,
			// yielding each certificate in order.
			for (java.security.cert.Certificate certificate : java.security.cert.CertificateFactory.getInstance("X.509")
					.generateCertificates(new java.io.ByteArrayInputStream(bytes))) {
				java.security.cert.X509Certificate x509 = (java.security.cert.X509Certificate) certificate;
				// Certificates after the first are separated from the previous one by a blank
				// line.
				if (text.length() > 0) {
					text.append("\n\n");
				}
				text.append(x509.getSubjectX500Principal().getName()).append('\n');
				text.append(x509.getIssuerX500Principal().getName()).append('\n');
				// The serial is written as lowercase hex without leading zeros.
				text.append(x509.getSerialNumber().toString(16)).append('\n');
				text.append(x509.getNotBefore()).append(" - ").append(x509.getNotAfter()).append('\n');
				for (byte b : java.security.MessageDigest.getInstance("SHA-256").digest(x509.getEncoded())) {
					// The mask maps a signed byte to 0–255, so -1 becomes "FF". The 32-byte
					// SHA-256 digest becomes 64 hex characters with no separators.
					text.append(String.format(Locale.ROOT, "%02X", b & 255));
				}
			}
		} catch (Throwable t) {
			// On failure the error message follows whatever certificates were already written, so
			// partial output is still shown.
			text.append(StringUtils2.describeMessage(t));
		}
		final Activity activity = BaseActivity.getInstance();
		// The dialog is shown only when BaseActivity has a current instance; otherwise the text is
		// dropped.
		if (activity != null) {
			activity.runOnUiThread(() -> new MessageDialog(activity, LocaleHelper.getString(R.string.certificate), text.toString(), 0).show());
		}
	}
}
