/*
 * Runs one of three UI actions chosen by the mode byte, getting its inputs by casting seven Object
 * fields to the types that action expects. Mode 0 hands the fields to
 * TaggedWrapper.showDuplicateDialog. Mode 1, which the typed constructor sets, creates a link in
 * the grid's current folder: EncryptionChecker's symlink is tried first and a link file second,
 * and the result goes to ThreadUtils.completeAdd. Any other mode builds and shows a tag-editing
 * dialog for one file from the TagData held by an ArtHelper, and leaves the OK action to
 * DialogClickHandler3. The fields are final and set only in the constructors, so a task runs the
 * same action each time it is run.
 */
package libs;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.BaseActivity;
import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiEditText;
import com.fenbemex.widgets.MiImageView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public final class MetaTagTask implements Runnable {
    /**
     * Selects the branch in run: 0, 1, or any other value for the tag editor.
     */
    public final byte mode;
    /**
     * Each Object field carries a different type depending on the mode. A value of the wrong type
     * throws ClassCastException inside run. In mode 1 that exception is logged; in the other modes
     * it reaches the caller.
     */
    public final Object request;
    public final Object tag;
    public final Object checkBox;
    public final Object adapter;
    public final Object album;
    public final Object view;
    public final Object dialog;

    /**
     * Stores arguments by position: obj into request, obj2 into tag, obj3 into checkBox, obj4 into
     * adapter, obj5 into album, obj6 into view and obj7 into dialog. The caller must choose b and
     * the argument types to match one branch of run.
     */
    public MetaTagTask(Object obj, Object obj2, Object obj3, Object obj4, Object obj5, Object obj6, Object obj7, byte b) {
        this.mode = b;
        this.request = obj;
        this.tag = obj2;
        this.checkBox = obj3;
        this.adapter = obj4;
        this.album = obj5;
        this.view = obj6;
        this.dialog = obj7;
    }

    /**
     * The argument order differs from the generic constructor: s goes to tag and s2 to album. In
     * run, album is joined to the grid's path, and tag is passed with it to createSymlink and
     * createLinkFile.
     */
    public MetaTagTask(final BrowseDrawerController currentActivity, final CheckBox checkBox, final BrowseGridView browseGridView, final String s, final String s2, final View view, final MessageDialog messageDialog) {
        this.mode = (byte) 1;
        this.request = currentActivity;
        this.checkBox = checkBox;
        this.adapter = browseGridView;
        this.tag = s;
        this.album = s2;
        this.view = view;
        this.dialog = messageDialog;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case (byte) 0:
                // Casts used here: request BrowseDrawerController, tag String, checkBox ArrayList,
                // adapter LinkedHashMap, album Point, view ShowMessageCallback and dialog
                // AtomicBoolean. The AtomicBoolean is read with get() when the task runs, so a
                // flag set after construction is still seen.
                TaggedWrapper.showDuplicateDialog(((BrowseDrawerController) this.request).activity, (String) this.tag, (ArrayList) this.checkBox, (LinkedHashMap) this.adapter, (Point) this.album, (ShowMessageCallback) this.view, ((AtomicBoolean) this.dialog).get());
                return;
            case (byte) 1: {
                try {
                    FileEntry7 fileEntry;
                    // The check box is read when the task runs, not when it was built.
                    boolean isChecked = ((CheckBox) this.checkBox).isChecked();
                    String path = ((BrowseGridView) this.adapter).getIAdapter().path;
                    // For a URL location no symlink is tried, and control goes straight to the
                    // link-file attempt below.
                    if (((BrowseGridView) this.adapter).getIAdapter().isUrl) {
                        fileEntry = null;
                    } else {
                        ActionNames cacheManager = AppImpl.cacheManager;
                        // Path of the new entry: the grid's current path joined with the name held
                        // in album.
                        String arg = StringUtils2.joinPath(path, (String) this.album);
                        try {
                            // The helper is picked by folder path. A null result, or any
                            // Throwable, leaves fileEntry null so the link-file fallback runs.
                            FileEntry7 linkEntry = EncryptionChecker.get(path).createSymlink(arg, (String) this.tag, isChecked);
                            if (linkEntry != null) {
                                // Only a symlink result is registered with the cache manager; a
                                // fallback entry is added to the grid adapter instead.
                                cacheManager.addEntry(linkEntry);
                                fileEntry = linkEntry;
                            } else {
                                fileEntry = null;
                            }
                        } catch (Throwable th) {
                            AppLogger.errorFormat("OPERATION", "MK_SYM", StringUtils2.stackTraceOf(th));
                            fileEntry = null;
                        }
                    }
                    // Reached with null after a URL location, a null symlink result or a failed
                    // symlink.
                    if (fileEntry == null) {
                        try {
                            // A failure here is logged and leaves fileEntry null; completeAdd
                            // still receives that null.
                            fileEntry = EncryptionChecker.createLinkFile(path, (String) this.album, (String) this.tag, isChecked);
                            if (fileEntry != null) {
                                ((BrowseGridView) this.adapter).getIAdapter().addItem(fileEntry);
                            }
                        } catch (Throwable th3) {
                            AppLogger.errorTagged("HUB", StringUtils2.stackTraceOf(th3));
                        }
                    }
                    // The worker starts only if an entry was made, the flag is on and the path
                    // equals the stored home folder ignoring case, e.g. path "/Music" against home
                    // "/music".
                    if (fileEntry != null && FeatureFlags2.isEnabled() && path.equalsIgnoreCase(AppImpl.storage.getHomeFolder())) {
                        MapHelper.startWorkerThread();
                    }
                    // Runs whether or not an entry was created, receiving null as the entry when
                    // both attempts failed.
                    ThreadUtils.completeAdd(((BrowseDrawerController) this.request).activity, (View) this.view, fileEntry, (MessageDialog) this.dialog, (BrowseDrawerController) this.request, (BrowseGridView) this.adapter, null, true);
                } catch (Throwable th2) {
                    // Any Throwable, including a ClassCastException from a field that does not fit
                    // this mode, is logged and not rethrown.
                    AppLogger.errorTagged("HUB", StringUtils2.stackTraceOf(th2));
                }
                return;
            }
            default: {
                // Casts used here: request ArtHelper, tag Activity, adapter TagData, album
                // HashSet, view LinkedHashSet and dialog FileEntry7. checkBox is kept as an
                // untyped source that may be null.
                ArtHelper artHelper = (ArtHelper) this.request;
                Activity activity = (Activity) this.tag;
                TagData artState = (TagData) this.adapter;
                HashSet hashSet = (HashSet) this.album;
                LinkedHashSet linkedHashSet = (LinkedHashSet) this.view;
                FileEntry7 fileEntry = (FileEntry7) this.dialog;
                Object source = this.checkBox;
                BaseAddon addon = (BaseAddon) artHelper.addon;
                AppLogger.debugTagged("TAG_HELPER", "EditTag > " + fileEntry.name);
                // Set before any field is built, because every later read goes through
                // artHelper.tagData and the handlers created below receive artHelper, not
                // artState.
                artHelper.tagData = artState;
                // The addon's methods are called by name
                boolean isVideo = false;
                if (ArtHelper.isValidSource(source)) {
                    try {
                        // A null or non-Boolean result fails on the cast or unboxing; that failure
                        // is swallowed and isVideo stays false. An invalid source skips the call.
                        isVideo = (Boolean) addon.invokeMethod("isVideo", new Class[]{Object.class}, new Object[]{source});
                    } catch (Throwable ignored) {
                    }
                }
                String extension = fileEntry.extension;
                boolean isAudioExt = MimeTypes.isAudioExt(extension);
                boolean isMkv = extension.equalsIgnoreCase("mkv");
                boolean hasCoverExt = MimeTypes.hasCoverExt(extension);
                boolean isWmv = extension.equalsIgnoreCase("wmv");
                // m4a counts as mp4 here, which later lets the iTunes section appear even for a
                // valid source.
                boolean isMp4 = extension.equalsIgnoreCase("mp4") || extension.equalsIgnoreCase("m4a");
                BrowseGridView currentGrid = BaseActivity.browseGrid;
                // Dialog width is the minimum dialog width plus two size10 margins.
                MessageDialog messageDialog = new MessageDialog(AppUtils4.mainActivity != null ? AppUtils4.mainActivity : null, LocaleHelper.getString(R.string.edit_tag), "", (DisplayUtils.minDialogWidth + (DisplayUtils.size10 * 2)));
                messageDialog.setOkTextRes(R.string.save);
                // OK is not tied to dismissal; the okListener assigned at the end handles the
                // press.
                messageDialog.dismissOnOk = false;
                // Only mp3 files get the version selector, filled from the tag's major and minor
                // version.
                if ("mp3".equalsIgnoreCase(fileEntry.extension)) {
                    TagData versionState = (TagData) artHelper.tagData;
                    messageDialog.addComboArray(R.string.meta_version, versionState.majorVersion, versionState.minorVersion, DisplayUtils.size10 * 12, false, null, false);
                }
                messageDialog.addSeparator();
                MiImageView imageView;
                // The cover button is left out only for a video whose extension is not a cover,
                // audio or wmv type. imageView then stays null, which later also drops the
                // remove-covers box.
                if (isVideo && !hasCoverExt && !isAudioExt && !isWmv) {
                    imageView = null;
                } else {
                    // The square side is the smaller of 27 size5 units and a third of the oriented
                    // width; e.g. size5 = 5 and width 300 give min(135, 100) = 100.
                    int size = Math.min(DisplayUtils.size5 * 27, DisplayUtils.getOrientedSize().x / 3);
                    Bitmap coverArt = ((TagData) artHelper.tagData).coverArt;
                    // Missing cover art passes null as the image; clicks go to a ClickAction built
                    // with mode 19.
                    imageView = messageDialog.addImageButton(R.string.media_image, new ColorDrawable(-16777216), coverArt != null ? ViewUtils.toDrawable(coverArt) : null, size, size, new ClickAction(artHelper, activity, fileEntry, (byte) 19));
                    imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                }
                // The read-only data block is added only when a source object exists. It shows the
                // uppercased extension, the audio line and the length, plus video, extra-audio and
                // extra-text lines for videos whose fields are non-empty.
                if (source != null) {
                    Editable editable = Editable.Factory.getInstance().newEditable("");
                    int themeColor = ThemeUtils.getColor("TEXT_POPUP_SECONDARY", "#000000");
                    Editable append = editable.append(AppUtils2.buildTitledText(extension.toUpperCase(Locale.ROOT), themeColor, "")).append("\n").append("\n");
                    append.append(AppUtils2.buildSpannedTitle(ErrorUtils.appendInt(R.string.media_audio, ": ", new StringBuilder()), ArtHelper.describeAudio((TagData) artHelper.tagData, isVideo), themeColor, DisplayUtils.primaryTextSize, DisplayUtils.mediumTextSize, null));
                    if (isVideo && !StringUtils2.isEmpty(((TagData) artHelper.tagData).videoDetails)) {
                        editable.append("\n").append(AppUtils2.buildSpannedTitle(ErrorUtils.appendInt(R.string.media_video, ": ", new StringBuilder()), ArtHelper.describeVideo((TagData) artHelper.tagData), themeColor, DisplayUtils.primaryTextSize, DisplayUtils.mediumTextSize, null));
                    }
                    if (isVideo && !StringUtils2.isEmpty(((TagData) artHelper.tagData).extraAudio)) {
                        editable.append("\n").append(AppUtils2.buildSpannedTitle(" ", ArtHelper.describeOther((TagData) artHelper.tagData), themeColor, DisplayUtils.primaryTextSize, DisplayUtils.mediumTextSize, null));
                    }
                    if (isVideo && !StringUtils2.isEmpty(((TagData) artHelper.tagData).extraText)) {
                        editable.append(AppUtils2.buildSpannedTitle(" ", ((TagData) artHelper.tagData).extraText, themeColor, DisplayUtils.primaryTextSize, DisplayUtils.mediumTextSize, null));
                    }
                    editable.append("\n").append(AppUtils2.buildSpannedTitle(ErrorUtils.appendInt(R.string.meta_length, ": ", new StringBuilder()), ((TagData) artHelper.tagData).length, themeColor, DisplayUtils.primaryTextSize, DisplayUtils.mediumTextSize, null));
                    messageDialog.addMessageView(R.string.data, editable, true, -2);
                }
                messageDialog.currentRow = null;
                messageDialog.addSeparator();
                messageDialog.addTextWithIcon(R.string.descr, null, null, true, DisplayUtils.size10, DisplayUtils.size10 * 15);
                int search = R.string.search;
                Object[] formatArgs = {""};
                // The search label is formatted with a single empty argument.
                String formatString = LocaleHelper.getStringFor(search, LocaleHelper.currentLocale, formatArgs);
                // ClickListener2 receives imageView, which is null when the cover button was left
                // out.
                messageDialog.createTextView(search, formatString, 1001, new ClickListener2(artHelper, activity, messageDialog, imageView, fileEntry), null, null, 0, 0, DisplayUtils.size10, 5, DisplayUtils.size10 * 10);
                messageDialog.currentRow = null;
                // Title and artist inputs are capped at 500 characters, and each stored value
                // passes through normalizeText before it is shown.
                messageDialog.addInputWithWatcher(R.string.meta_title, ErrorUtils.appendInt(R.string.meta_title, "", new StringBuilder()), true, 16385, artHelper.normalizeText(((TagData) artHelper.tagData).title), new InputFilter[]{new InputFilter.LengthFilter(500)}, null, -1, -1, false, true, null);
                messageDialog.addInputWithWatcher(R.string.meta_artist, ErrorUtils.appendInt(R.string.meta_artist, "", new StringBuilder()), true, 16385, artHelper.normalizeText(((TagData) artHelper.tagData).artist), new InputFilter[]{new InputFilter.LengthFilter(500)}, null, -1, -1, false, true, null);
                // A stored comment of exactly "0" is shown as an empty field; any other value goes
                // through normalizeText.
                messageDialog.addMessageAt(R.string.meta_comment, 409601, -1, -1, "0".equals(((TagData) artHelper.tagData).comment) ? "" : artHelper.normalizeText(((TagData) artHelper.tagData).comment), false);
                messageDialog.addPlainMessage(R.string.meta_lyrics, 409601, artHelper.normalizeText(((TagData) artHelper.tagData).lyrics));
                if (source != null) {
                    messageDialog.addSeparator();
                    messageDialog.addTextWithIcon(R.string.media, null, null, true, DisplayUtils.size10, DisplayUtils.size10 * 15);
                    messageDialog.currentRow = null;
                } else {
                    messageDialog.addTextWithIcon(R.string.media, null, null, true, DisplayUtils.size10, -1, null);
                }
                messageDialog.addPlainMessage(R.string.meta_album, 8193, artHelper.normalizeText(((TagData) artHelper.tagData).album));
                messageDialog.addPlainMessage(R.string.meta_album_artist, 8193, artHelper.normalizeText(((TagData) artHelper.tagData).albumArtist));
                messageDialog.addSeparator();
                messageDialog.addLengthInput(R.string.meta_year, ((TagData) artHelper.tagData).year, false, 4, DisplayUtils.size10 * 9);
                int metaGenre = R.string.meta_genre;
                messageDialog.addInput(metaGenre, LocaleHelper.getString(metaGenre), true, 8193, ((TagData) artHelper.tagData).genre, null, null, -1, -1, false, -2, null, true, false);
                messageDialog.currentRow = null;
                // Season and episode inputs are added only for videos that are not wmv.
                if (isVideo && !isWmv) {
                    messageDialog.addSeparator();
                    messageDialog.addLengthInput(R.string.meta_season, artHelper.normalizeText(((TagData) artHelper.tagData).season), true, 2, DisplayUtils.size10 * 7);
                    messageDialog.addLengthInput(R.string.meta_episode, artHelper.normalizeText(((TagData) artHelper.tagData).episode), true, 3, DisplayUtils.size10 * 7);
                    messageDialog.currentRow = null;
                }
                messageDialog.addSeparator();
                int metaDisc = R.string.meta_disc;
                // Disc accepts at most 4 characters, e.g. "1/2"; the string "0123456789/" passed
                // with it lists the digits and the slash.
                messageDialog.addInput(metaDisc, LocaleHelper.getString(metaDisc), true, 2, ((TagData) artHelper.tagData).disc, new InputFilter[]{new InputFilter.LengthFilter(4)}, "0123456789/", -1, -1, false, DisplayUtils.size10 * 7, null, true, true);
                int metaTrack = R.string.meta_track;
                // Track allows 6 characters, so a value such as "12/120" fits.
                messageDialog.addInput(metaTrack, LocaleHelper.getString(metaTrack), true, 2, ((TagData) artHelper.tagData).track, new InputFilter[]{new InputFilter.LengthFilter(6)}, "0123456789/", -1, -1, false, DisplayUtils.size10 * 7, null, true, true);
                messageDialog.currentRow = null;
                messageDialog.addTextWithIcon(R.string.origin, null, null, true, DisplayUtils.size10, -1, null);
                // Director and writer appear only for mkv files.
                if (isMkv) {
                    messageDialog.addPlainMessage(R.string.meta_director, 16385, artHelper.normalizeText(((TagData) artHelper.tagData).director));
                    messageDialog.addPlainMessage(R.string.meta_writer, 8193, artHelper.normalizeText(((TagData) artHelper.tagData).writer));
                }
                messageDialog.addPlainMessage(R.string.meta_composer, 16385, artHelper.normalizeText(((TagData) artHelper.tagData).composer));
                messageDialog.addPlainMessage(R.string.meta_encoder, 16385, artHelper.normalizeText(((TagData) artHelper.tagData).encoder));
                messageDialog.addPlainMessage(R.string.meta_publisher, 16385, artHelper.normalizeText(((TagData) artHelper.tagData).publisher));
                messageDialog.addPlainMessage(R.string.meta_copyright, 16385, artHelper.normalizeText(((TagData) artHelper.tagData).copyright));
                // The iTunes section needs NORM or SMPB to be non-empty, and also either no valid
                // source or an mp4/m4a extension. Each of the two inputs is added only when its
                // own value is non-empty.
                if ((!StringUtils2.isEmpty(((TagData) artHelper.tagData).itunesNorm) || !StringUtils2.isEmpty(((TagData) artHelper.tagData).itunesSmpb)) && (!ArtHelper.isValidSource(source) || isMp4)) {
                    messageDialog.addTextWithIcon(R.string.meta_itunes, null, null, true, DisplayUtils.size10, -1, null);
                    if (!StringUtils2.isEmpty(((TagData) artHelper.tagData).itunesNorm)) {
                        messageDialog.addInputWithWatcher(R.id.meta_itunes_norm, "NORM", true, 409601, ((TagData) artHelper.tagData).itunesNorm, null, null, -1, -1, false, true, null);
                    }
                    if (!StringUtils2.isEmpty(((TagData) artHelper.tagData).itunesSmpb)) {
                        messageDialog.addInputWithWatcher(R.id.meta_itunes_smpb, "SMPB", true, 409601, ((TagData) artHelper.tagData).itunesSmpb, null, null, -1, -1, false, true, null);
                    }
                }
                String customTag = "";
                // Custom tag is offered only without a valid source. A null stored value is
                // replaced by "" in the TagData itself, so later readers see an empty string, not
                // null.
                if (!ArtHelper.isValidSource(source)) {
                    TagData tagState = (TagData) artHelper.tagData;
                    String currentTag = tagState.customTag;
                    if (currentTag == null) {
                        tagState.customTag = "";
                    } else {
                        customTag = currentTag;
                    }
                    messageDialog.addPlainMessage(R.string.meta_custom_tag, 409601, artHelper.normalizeText(customTag));
                }
                // The clear action gets the dialog through a ClickHandler built with mode 25.
                messageDialog.createTextView(R.string.clear, LocaleHelper.getString(R.string.clear), 1001, new ClickHandler(artHelper, messageDialog, (byte) 25), null, null, 0, DisplayUtils.size5, DisplayUtils.size5, 5, -1);
                // The auto-rename box and the pattern field are stored on artHelper, where
                // handlers holding artHelper, such as this CheckListener, can reach them.
                artHelper.autoRenameBox = messageDialog.addCheckBoxResWithListener(R.string.meta_auto_rename, false, new CheckListener(artHelper, (byte) 1));
                // If storage has no auto_rename_tag value, the pattern falls back to "%album
                // %artist %track %title".
                String pattern = AppImpl.storage.getString("auto_rename_tag", "%album %artist %track %title");
                MiEditText patternField = messageDialog.addInputLine(R.string.pattern, pattern);
                artHelper.patternField = patternField;
                // Starts disabled, matching the auto-rename box, which starts unchecked.
                patternField.setEnabled(false);
                if (isMkv) {
                    boolean hasData = false;
                    try {
                        // Called even when source is null or invalid. Any failure, including a
                        // null result, leaves hasData false and no extract box.
                        hasData = (Boolean) addon.invokeMethod("hasData", new Class[]{Object.class}, new Object[]{source});
                    } catch (Throwable ignored) {
                    }
                    if (hasData) {
                        messageDialog.addCheckBoxToggle(R.string.extract_data, false, null);
                    }
                }
                if (source == null) {
                    // Without a source, remove-covers exists only if the cover button does, so the
                    // remove-all handler may receive null.
                    CheckBox removeCovers = imageView == null ? null : messageDialog.addCheckBoxResWithListener(R.string.meta_remove_covers, false, null);
                    messageDialog.addCheckBoxToggle(R.string.remove_all, false, new CheckedChangeHandler(removeCovers, (byte) 2));
                }
                messageDialog.setOnDismissListener(new EmptyDismissListener((byte) 0));
                // The OK handler receives the file, the activity, the dialog and both sets taken
                // from album and view.
                messageDialog.okListener = new DialogClickHandler3(artHelper, fileEntry, activity, messageDialog, hashSet, linkedHashSet);
                // A touch outside cannot cancel, so a stray tap does not discard edits; the
                // visible cancel button is the way to leave.
                messageDialog.setCanceledOnTouchOutside(false);
                messageDialog.setCancelVisible(true);
                messageDialog.show();
                return;
            }
        }
    }
}
