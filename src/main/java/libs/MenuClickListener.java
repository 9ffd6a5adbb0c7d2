/*
 * Runs the action chosen from a viewer's or editor's options menu. onItemClick reads the tapped
 * ListEntry's itemId from the menu adapter and branches first on kind, then on that id. Player and
 * SQLite taps go to two private helpers. Most actions either open a MessageDialog, OptionDialog or
 * ChoiceDialog, whose OK or row handler is a small object built with the activity and the widgets
 * it needs, or start work on a new InterruptibleThread. The code editor closes its popup before
 * acting, while the other screens close their menu after the action; the player also reads and
 * flips state on the shared AppImpl.permissionHelper.
 */
package libs;

import com.fenbemex.addons.Codecs;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.print.PrintAttributes;
import android.text.InputFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.BaseActivity;
import com.fenbemex.activities.CodeEditorActivity;
import com.fenbemex.activities.ContentViewerActivity;
import com.fenbemex.activities.EBookReaderActivity;
import com.fenbemex.activities.HexViewerActivity;
import com.fenbemex.activities.ImageViewerActivity;
import com.fenbemex.activities.PlayerActivity;
import com.fenbemex.activities.PreferenceActivity;
import com.fenbemex.activities.SQLiteEditorActivity;
import com.fenbemex.activities.TextEditorActivity;
import com.fenbemex.beta.R;
import com.fenbemex.providers.FileProvider;
import com.fenbemex.services.PlayerService;
import com.fenbemex.widgets.MiCombo;
import com.fenbemex.widgets.MiEditText;
import com.fenbemex.widgets.MiEditor;
import com.fenbemex.widgets.MiSliderLayout;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

/**
 * Handles a tap on one activity's options menu and runs the chosen action. The kind value picks
 * the activity type: 0 code editor, 1 content viewer, 2 e-book reader, 3 image viewer, 4 player, 5
 * SQLite editor, 7 hex viewer, and any other value the text editor. The activity passed in must be of that type,
 * or the cast in the matching branch throws ClassCastException on the first tap.
 */
public final class MenuClickListener implements AdapterView.OnItemClickListener {
    // Selects which activity's options menu this listener serves.
    public final byte kind;
    /**
     * The screen whose menu was tapped. Each switch branch casts it to the concrete activity type
     * that kind names, then reads or changes that activity's fields directly.
     */
    public final BaseActivity activity;

    /**
     * Stores both values as given with no check that baseActivity matches kind, so a wrong pairing
     * shows up only when a menu row is tapped.
     */
    public MenuClickListener(BaseActivity baseActivity, byte kind) {
        this.kind = kind;
        this.activity = baseActivity;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // Each case ends with return, so no branch falls through into the next one.
        switch (this.kind) {
            case 0:
                // The code editor's row and its active editor view are both read before the popup
                // closes.
                ListEntry item = (ListEntry) adapterView.getAdapter().getItem(position);
                CodeEditorActivity codeEditorActivity = (CodeEditorActivity) this.activity;
                CodeEditorView codeEditorView = codeEditorActivity.currentEditor;
                // Here the popup closes before the action runs, so any dialog opened below appears
                // with the menu already gone.
                codeEditorActivity.popup.dismiss();
                int codeItemId = item.itemId;
                if (codeItemId == R.id.menu_add_to) {
                    // The shortcut targets CodeEditorActivity with no file entry, only the code
                    // editor's title and icon bitmap.
                    ShortcutHelper.createShortcut(codeEditorActivity, CodeEditorActivity.class, true, null, LocaleHelper.getString(R.string.editor_code), ThemeUtils.decodeResourceBitmap(IconResources.icon_editor_code, null, false), true);
                } else if (codeItemId == R.id.menu_reload) {
                    int selectionStart = codeEditorView.getSelectionStart();
                    // A caret at position 0 is not stored, so the previous pendingSelection stays in
                    // effect after reloading.
                    if (selectionStart > 0) {
                        codeEditorView.getProps().pendingSelection = selectionStart;
                    }
                    // Reloading replays the activity's stored pendingIntent into the same editor,
                    // which is found by its view id, after pendingSelection has been set just
                    // above.
                    codeEditorActivity.handleIntent(codeEditorActivity.pendingIntent, codeEditorView.getId());
                } else if (codeItemId == R.id.execute) {
                    // Runs the editor's source file as a script, passing its display name and full
                    // path.
                    ThreadUtils.executeScript(false, codeEditorView.sourceFile.getDisplayName(), codeEditorView.sourceFile.path);
                } else if (codeItemId == R.id.font_size) {
                    // The saved size is parsed as an int, divided by scaledDensity as a float and
                    // rounded up. A saved "42" with scaledDensity 3.0 starts the slider at 14. A
                    // setting that is not an integer string makes parseInt throw
                    // NumberFormatException before the dialog exists.
                    int fontSize = (int) Math.ceil(Integer.parseInt(CodeEditorActivity.getSetting("fontsize", java.lang.String.valueOf(DisplayUtils.mediumTextSize))) / DisplayUtils.getDisplayMetrics2().scaledDensity);
                    MessageDialog messageDialog = new MessageDialog(codeEditorActivity, LocaleHelper.getString(R.string.font_size), null, 0);
                    // Saving on OK is left to EditorClickListener2 kind 0. FontSizeSeekListener
                    // kind 0 is attached to the seek bar, which is given 60 and the current size.
                    messageDialog.okListener = new EditorClickListener2(codeEditorActivity, (byte) 0);
                    messageDialog.addTextLabel(R.string.font_size, fontSize + "");
                    messageDialog.addSeekBar(R.string.enter_key, 60, fontSize, new FontSizeSeekListener((byte) 0));
                    messageDialog.setPositiveButton(R.string.save);
                    messageDialog.show();
                } else if (codeItemId == R.id.menu_find) {
                    codeEditorActivity.showFindDialog(codeEditorView);
                } else if (codeItemId == R.id.menu_replace) {
                    codeEditorActivity.showReplaceDialog(codeEditorView);
                } else if (codeItemId == R.id.highlight_as) {
                    ArrayList list = new ArrayList();
                    Drawable radioOn = ThemeUtils.getDrawable(IconRes.btn_radio_on, false, false);
                    Drawable radioOff = ThemeUtils.getDrawable(IconRes.btn_radio_off, false, false);
                    // Two fixed rows come first: an empty highlight value stands for Auto and ".."
                    // for None. The on radio icon marks whichever row's value equals the editor's
                    // getHighlightAs result, and each row carries its value in data slot 0.
                    list.add(new ListEntry(0, StringUtils2.isEmpty(codeEditorView.getHighlightAs()) ? radioOn : radioOff, LocaleHelper.getString(R.string.auto), new java.lang.Object[]{""}));
                    list.add(new ListEntry(0, "..".equals(codeEditorView.getHighlightAs()) ? radioOn : radioOff, LocaleHelper.getString(R.string.none), new java.lang.Object[]{".."}));
                    // Each language name from languageExtensions is looked up again for its
                    // extension. A name whose extension is empty maps to the same "" value as
                    // Auto, so both rows show the on icon when that value is current.
                    for (java.lang.String language : (java.util.Set<java.lang.String>) SyntaxHighlighter.languageExtensions().keySet()) {
                        java.lang.String extension = (java.lang.String) SyntaxHighlighter.languageExtensions().get(language);
                        java.lang.String highlightAs;
                        if (!StringUtils2.isEmpty(extension)) {
                            // For example, an extension "py" gives the highlight value ".py".
                            highlightAs = StringBuilders.concat(".", extension);
                        } else {
                            highlightAs = "";
                        }
                        list.add(new ListEntry(0, highlightAs.equals(codeEditorView.getHighlightAs()) ? radioOn : radioOff, language, new java.lang.Object[]{highlightAs}));
                    }
                    OptionDialog optionDialog = new OptionDialog(codeEditorActivity, LocaleHelper.getString(R.string.highlight_as), "");
                    // EditorHolder receives the same list object and the editor view. With the
                    // buttons hidden, tapping a row is the only way to choose.
                    optionDialog.setItems(list, new EditorHolder(codeEditorActivity, list, codeEditorView, (byte) 0), false);
                    optionDialog.setButtonsVisible(false);
                    optionDialog.show();
                } else if (codeItemId == R.id.menu_save_as) {
                    codeEditorActivity.showSaveAsDialog(codeEditorView, false);
                } else if (codeItemId == R.id.menu_share) {
                    // Sharing runs on a new InterruptibleThread, off the UI thread that delivers
                    // this tap.
                    new InterruptibleThread(new EditorActionTask(codeEditorActivity, codeEditorView, (byte) 0)).start();
                } else if (codeItemId == R.id.menu_print) {
                    codeEditorActivity.printDocument(codeEditorView);
                } else if (codeItemId == R.id.menu_insert_color) {
                    // The insert callback is ChromeCallback kind 2, bound to the editor view. No
                    // clear callback is given, so the picker's cancel button has no handler here.
                    PreferenceActivity.showColorPicker(codeEditorActivity, LocaleHelper.getString(R.string.color), -3355444, R.string.insert, R.string.cancel, new ChromeCallback(codeEditorView, (byte) 2), null, false);
                } else if (codeItemId == R.id.menu_open_with) {
                    try {
                        // Any Throwable from building the provider URI or starting the viewer ends
                        // in the no_item toast and a log line instead of propagating.
                        Uri uri = FileProvider.buildUri(codeEditorView.sourceFile);
                        Intent intent = new Intent("android.intent.action.VIEW");
                        // The file is offered as text/html whatever its real type is.
                        ViewUtils.setDataAndType(intent, uri, "text/html", true);
                        ViewUtils.startActivity(codeEditorActivity, intent, null);
                    } catch (Throwable e) {
                        ToastUtils.show(codeEditorActivity, R.string.no_item, 0, false);
                        AppLogger.info("CodeEditorAct", StringUtils2.describeMessage(e));
                    }
                }
                return;
            case 1:
                // The content viewer closes its popup at the end of this case, after every id,
                // matched or not.
                ContentViewerActivity contentViewerActivity = (ContentViewerActivity) this.activity;
                int viewerItemId = ((ListEntry) adapterView.getAdapter().getItem(position)).itemId;
                if (viewerItemId == R.id.menu_fullscreen) {
                    // The new fullscreen flag is saved with savePrefs before finishSafely, so it
                    // is stored even though the activity then finishes.
                    contentViewerActivity.setFullScreen(!contentViewerActivity.fullScreen);
                    contentViewerActivity.savePrefs();
                    contentViewerActivity.finishSafely();
                } else if (viewerItemId == R.id.menu_orientation_by) {
                    // OrientationCallback gets this listener and kind 7; the e-book and image
                    // branches pass 15 and 18 instead.
                    contentViewerActivity.showOrientationMenu(new OrientationCallback(this, (byte) 7));
                } else if (viewerItemId == R.id.menu_enter_url) {
                    MessageDialog urlDialog = new MessageDialog(contentViewerActivity, LocaleHelper.getString(R.string.enter_url), null, 0);
                    urlDialog.setPositiveButton(R.string.ok);
                    // With dismissOnOk false, the dialog stays up after OK. ClickAction kind 2
                    // receives both the dialog itself and the URL field.
                    urlDialog.dismissOnOk = false;
                    MiEditText urlText = urlDialog.addInput(R.string.enter_url, LocaleHelper.getString(R.string.enter_url), true, -1, null, null, null, -1, -1, true, -1, null, false, false);
                    // The keyboard is requested for the URL field before the dialog is shown.
                    AppUtils2.toggleKeyboard(contentViewerActivity, urlText, true);
                    urlDialog.okListener = new ClickAction(contentViewerActivity, urlText, urlDialog, (byte) 2);
                    urlDialog.show();
                } else if (viewerItemId == R.id.menu_add_to) {
                    try {
                        java.lang.String currentPage = contentViewerActivity.currentPage;
                        FileEntry7 entry;
                        java.lang.String title;
                        // With no web page loaded, the shortcut targets the opened entry under its
                        // display name. Otherwise an entry is built from the page URL.
                        if (currentPage == null) {
                            entry = contentViewerActivity.currentEntry;
                            title = entry.getDisplayName();
                        } else {
                            entry = FileEntry7.fromUrl(currentPage, "", EncryptionChecker.get(currentPage), false);
                            if (StringUtils2.isEmpty(entry.getMimeType())) {
                                // A URL entry with no MIME type is given text/html.
                                entry.mimeType = "text/html";
                            }
                            // The web view's title is used unless it is empty or equals
                            // "about:blank" ignoring case; in that case the entry's display name
                            // is used.
                            title = !StringUtils2.isEmpty(contentViewerActivity.webView.getTitle()) && !"about:blank".equalsIgnoreCase(contentViewerActivity.webView.getTitle()) ? contentViewerActivity.webView.getTitle() : entry.getDisplayName();
                        }
                        ShortcutHelper.createShortcut(contentViewerActivity, ContentViewerActivity.class, true, entry, title, ThemeUtils.decodeResourceBitmap(IconResources.icon_html_viewer, null, false), true);
                        // The done toast is reached only when createShortcut returns normally. Any
                        // Throwable instead logs its message and shows it as a toast.
                        ToastUtils.show(contentViewerActivity, R.string.done, 0, false);
                    } catch (Throwable e) {
                        java.lang.String message = StringUtils2.describeMessage(e);
                        AppLogger.info("ContentViewerAct", message);
                        ToastUtils.show(contentViewerActivity, message, 0, false);
                    }
                } else if (viewerItemId == R.id.menu_share) {
                    // ZipTask kind 0 does the sharing on a new thread.
                    new InterruptibleThread(new ZipTask(contentViewerActivity, (byte) 0)).start();
                } else if (viewerItemId == R.id.menu_html_charset) {
                    Charset charset = contentViewerActivity.charset;
                    // The charset is resolved once from the "encoding" setting and cached on the
                    // activity. An unknown name falls back to Charsets.defaultCharset.
                    if (charset == null) {
                        Charset fallback = Charsets.defaultCharset;
                        charset = Charsets.forName(ContentViewerActivity.readPref("encoding", fallback.name()), fallback);
                        contentViewerActivity.charset = charset;
                    }
                    // By this point the charset is never null, so buildList always receives a
                    // concrete charset here.
                    ArrayList charsets = CharsetEntry.buildList(charset, true);
                    OptionDialog charsetDialog = new OptionDialog(contentViewerActivity, LocaleHelper.getString(R.string.charset), null);
                    // ItemClickListener kind 0 gets the same charsets list that the dialog
                    // displays.
                    charsetDialog.setItems(charsets, new ItemClickListener(contentViewerActivity, charsets, (byte) 0), false);
                    charsetDialog.setButtonsVisible(false);
                    charsetDialog.show();
                } else if (viewerItemId == R.id.menu_print) {
                    // On a device where canPrint is false, this item does nothing except close the
                    // menu.
                    if (DeviceInfo.canPrint()) {
                        PrintAttributes.MediaSize mediaSize = PrintAttributes.MediaSize.UNKNOWN_PORTRAIT;
                        // The web view is printed under the current entry's title.
                        PrintHelper.print(contentViewerActivity, contentViewerActivity.webView, contentViewerActivity.currentEntry.getTitle());
                    }
                } else if (viewerItemId == R.id.menu_properties) {
                    // The properties dialog gets a new one-element ArrayList holding the current
                    // entry.
                    contentViewerActivity.showDialog(null, new java.util.ArrayList(java.util.Collections.singletonList(contentViewerActivity.currentEntry)));
                } else if (viewerItemId == R.id.menu_find) {
                    View findLayout = contentViewerActivity.findLayout;
                    // Without a find layout, the item only closes the menu. Otherwise 0
                    // (View.VISIBLE) shows the layout, the find box takes focus, and ZipTask kind
                    // 1 runs on the box's handler 300 ms later.
                    if (findLayout != null) {
                        findLayout.setVisibility(0);
                        contentViewerActivity.findBox.requestFocus();
                        contentViewerActivity.findBox.postDelayed(new ZipTask(contentViewerActivity, (byte) 1), 300L);
                    }
                }
                contentViewerActivity.popup.dismiss();
                return;
            case 2:
                // Only the id is read up front. The table-of-contents test further down fetches
                // the row again to read its data slots.
                int readerItemId = ((ListEntry) adapterView.getAdapter().getItem(position)).itemId;
                if (readerItemId == R.id.menu_fullscreen) {
                    EBookReaderActivity eBookReaderActivity = (EBookReaderActivity) this.activity;
                    // Fullscreen is toggled, saved with saveSettings, and then the activity
                    // finishes, in that order, as in the other viewers.
                    eBookReaderActivity.setFullScreen(!eBookReaderActivity.fullScreen);
                    ((EBookReaderActivity) this.activity).saveSettings();
                    ((EBookReaderActivity) this.activity).finishSafely();
                } else if (readerItemId == R.id.night_mode) {
                    EBookReaderActivity nightReader = (EBookReaderActivity) this.activity;
                    // Night mode flips and is saved first. The UI update, ReaderRunnable kind 2,
                    // is posted to the UI thread only when the activity is not already finishing.
                    nightReader.nightMode = !nightReader.nightMode;
                    nightReader.saveSettings();
                    EBookReaderActivity uiReader = (EBookReaderActivity) this.activity;
                    if (!uiReader.isFinishing()) {
                        uiReader.runOnUiThread(new ReaderRunnable(uiReader, (byte) 2));
                    }
                } else if (readerItemId == R.id.menu_orientation_by) {
                    ((EBookReaderActivity) this.activity).showOrientationMenu(new OrientationCallback(this, (byte) 15));
                } else if (readerItemId == R.id.menu_exit) {
                    ((EBookReaderActivity) this.activity).finish();
                } else if (readerItemId == R.id.menu_export) {
                    EBookReaderActivity exportReader = (EBookReaderActivity) this.activity;
                    // When exportable is true, the choices are JPEG, PNG, TXT and the clipboard;
                    // otherwise they are JPEG, PNG and HTML. ItemClickListener kind 1 receives the
                    // same array, so it sees the labels the dialog shows.
                    java.lang.String[] formats = exportReader.exportable ? new java.lang.String[]{"JPEG", "PNG", "TXT", LocaleHelper.getString(R.string.clipboard)} : new java.lang.String[]{"JPEG", "PNG", "HTML"};
                    OptionDialog exportDialog = new OptionDialog(exportReader, LocaleHelper.getString(R.string.export), null);
                    exportDialog.setTextItems(formats, new ItemClickListener(exportReader, formats, (byte) 1));
                    exportDialog.setButtonsVisible(false);
                    exportDialog.show();
                } else if (readerItemId == R.id.menu_share) {
                    EBookReaderActivity shareReader = (EBookReaderActivity) this.activity;
                    HashSet shareSet = new HashSet();
                    // The book entry is wrapped in a one-element set because the share helper
                    // takes a batch.
                    shareSet.add(shareReader.bookItem);
                    IntentHelper.shareFilesBatch(shareReader, shareSet);
                } else if (readerItemId == R.id.menu_find) {
                    EBookReaderActivity findReader = (EBookReaderActivity) this.activity;
                    // As in the content viewer, a missing find panel makes this item a no-op.
                    // Otherwise the panel is shown, the search field takes focus, and
                    // ReaderRunnable kind 3 follows 300 ms later.
                    View findPanel = findReader.findPanel;
                    if (findPanel != null) {
                        findPanel.setVisibility(0);
                        findReader.searchField.requestFocus();
                        findReader.searchField.postDelayed(new ReaderRunnable(findReader, (byte) 3), 300L);
                    }
                } else if (readerItemId == R.id.menu_properties) {
                    EBookReaderActivity propertiesReader = (EBookReaderActivity) this.activity;
                    // The properties dialog gets a single-entry list, in the same form the content
                    // viewer uses.
                    propertiesReader.showDialog(null, new java.util.ArrayList(java.util.Collections.singletonList(propertiesReader.bookItem)));
                } else if (readerItemId == R.id.menu_print) {
                    EBookReaderActivity printReader = (EBookReaderActivity) this.activity;
                    // Printing needs both a non-null bridge and print support. ReaderRunnable kind
                    // 1 is then posted through mainHandler rather than run inline.
                    if (printReader.bridge != null && DeviceInfo.canPrint()) {
                        printReader.mainHandler.post(new ReaderRunnable(printReader, (byte) 1));
                    }
                } else if (readerItemId == R.id.menu_goto || readerItemId == -1) {
                    // -1 is "Go to…" atop the top bar's table of contents.
                    EBookReaderActivity gotoReader = (EBookReaderActivity) this.activity;
                    gotoReader.showGoToDialog();
                } else if (readerItemId == R.id.menu_metadata) {
                    EBookReaderActivity metadataReader = (EBookReaderActivity) this.activity;
                    // metadataSet holds only the current book, and DispatchFunction kind 0 is the
                    // callback passed with it.
                    FileEntry7 bookItem = metadataReader.bookItem;
                    HashSet metadataSet = new HashSet();
                    metadataSet.add(bookItem);
                    // The metadata of the single book is read by a background job of the metadata helper.
                    new MediaMetadataHelper().openMedia(metadataReader, false, metadataSet, new DispatchFunction((byte) 0));
                } else if (((ListEntry) adapterView.getAdapter().getItem(position)).getDataAt(0) instanceof Integer) {
                    // A chapter of the top bar's table of contents holds its page and anchor.
                    EBookReaderActivity tocReader = (EBookReaderActivity) this.activity;
                    // The Integer in slot 0 is what selected this path. That Integer and the
                    // String in slot 1 go to jumpToPage together with readerObject.
                    ListEntry chapter = (ListEntry) adapterView.getAdapter().getItem(position);
                    tocReader.bridge.jumpToPage((String) chapter.getDataAt(1), (Integer) chapter.getDataAt(0), tocReader.readerObject);
                }
                ((EBookReaderActivity) this.activity).popup.dismiss();
                return;
            case 3:
                // For most ids, the image viewer works on the page its slider currently shows,
                // reached through getCurrentSlider.
                ImageViewerActivity imageViewerActivity = (ImageViewerActivity) this.activity;
                int imageItemId = ((ListEntry) adapterView.getAdapter().getItem(position)).itemId;
                if (imageItemId == R.id.menu_fullscreen) {
                    imageViewerActivity.setFullScreen(!imageViewerActivity.fullScreen);
                    imageViewerActivity.saveSettings();
                    imageViewerActivity.finishSafely();
                } else if (imageItemId == R.id.menu_sharpen) {
                    MiSliderLayout sliderLayout = imageViewerActivity.slider;
                    // The slider's reverse flag flips and is saved before the current page is
                    // reloaded with load(true), so the reload runs with the new flag.
                    sliderLayout.reverse = !sliderLayout.reverse;
                    sliderLayout.getCurrentSlider().getClass();
                    imageViewerActivity.saveSettings();
                    imageViewerActivity.slider.getCurrentSlider().load(true);
                } else if (imageItemId == R.id.menu_background) {
                    // The picker's select and clear buttons map to ChromeCallback kinds 8 and 9,
                    // both bound to the activity.
                    PreferenceActivity.showColorPicker(imageViewerActivity, LocaleHelper.getString(R.string.color), -3355444, R.string.select, R.string.clear, new ChromeCallback(imageViewerActivity, (byte) 8), new ChromeCallback(imageViewerActivity, (byte) 9), false);
                } else if (imageItemId == R.id.menu_edit) {
                    FileEntry7 editEntry = imageViewerActivity.slider.getCurrentSlider().item;
                    // UiTask3 kind 6 gets the entry, a URI built from its path and a FileProvider
                    // URI, and runs on a new thread.
                    new InterruptibleThread(new UiTask3(imageViewerActivity, editEntry, IoUtils.toUri(editEntry.path), FileProvider.buildUri(editEntry), (byte) 6)).start();
                } else if (imageItemId == R.id.menu_refresh) {
                    imageViewerActivity.slider.getCurrentSlider().load(true);
                } else if (imageItemId == R.id.menu_share) {
                    FileEntry7 shareEntry = imageViewerActivity.slider.getCurrentSlider().item;
                    ArrayList selectedItems = imageViewerActivity.items;
                    // The LinkedHashSet copy keeps the selection order and drops duplicates. The
                    // shown image is added only when the selection is empty, so with a selection
                    // it is shared only if it is part of it.
                    LinkedHashSet linkedHashSet = new LinkedHashSet(selectedItems);
                    if (linkedHashSet.size() == 0) {
                        linkedHashSet.add(shareEntry);
                    }
                    IntentHelper.shareFilesBatch(imageViewerActivity, linkedHashSet);
                } else if (imageItemId == R.id.menu_print) {
                    if (DeviceInfo.canPrint()) {
                        // The current page's stream holder supplies the entry and target size for
                        // the request below.
                        ImageSource imageSource = imageViewerActivity.slider.getCurrentSlider().streamHolder;
                        ResultCallback6 printCallback = new ResultCallback6(imageViewerActivity, (byte) 1);
                        int printState = DeviceInfo.sdkInt();
                        // Resume the loader in case it was paused before printing.
                        WorkerLock engine = (WorkerLock) UsbStorageHelper.getInstance().listeners;
                        // paused is cleared before notifyAll, and notifyAll runs inside
                        // synchronized on the same lock object, as Java requires. A thread waiting
                        // on engine.lock therefore wakes and sees paused as false.
                        engine.paused = false;
                        synchronized (engine.lock) {
                            engine.lock.notifyAll();
                        }
                        // The image is requested through the helper's dispatch, and
                        // ResultCallback6 kind 1 receives the result.
                        UsbStorageHelper.getInstance().dispatch(new ThumbnailSource(imageSource.getEntry(), imageSource.getTargetSize()), printCallback);
                    }
                } else if (imageItemId == R.id.menu_rotate) {
                    ImagePage currentSlider = imageViewerActivity.slider.getCurrentSlider();
                    if (currentSlider != null) {
                        GalleryView galleryView = currentSlider.gallery;
                        if (galleryView != null && galleryView.bitmap != null) {
                            // Each tap adds 90 degrees, and % keeps the stored angle below 360:
                            // 270 becomes 360 and then 0. A sum below zero is replaced by 450,
                            // which the modulo turns into 90, so -180 gives -90, then 450, then
                            // 90.
                            float angle = galleryView.rotation + 90.0f;
                            if (angle < 0.0f) {
                                angle = 450.0f;
                            }
                            galleryView.rotation = angle % 360.0f;
                            // After the angle is stored, applyRotation(false) and refresh(0)
                            // redraw the view with it. Without a page, view or bitmap, the tap
                            // does nothing.
                            galleryView.applyRotation(false);
                            galleryView.refresh(0);
                        }
                    }
                } else if (imageItemId == R.id.menu_delete) {
                    // This is the activity's own items list, not a copy. When nothing is selected,
                    // a new list holding only the current image is used, so the activity's
                    // selection stays empty.
                    ArrayList deleteItems = imageViewerActivity.items;
                    if (deleteItems.size() == 0) {
                        deleteItems = new ArrayList();
                        deleteItems.add(imageViewerActivity.slider.getCurrentSlider().item);
                    }
                    // With one item, the message shows its display name. With more, it shows the
                    // num_items plural, so three selected files give the plural form for 3.
                    MessageDialog deleteDialog = new MessageDialog(imageViewerActivity, LocaleHelper.getString(R.string.delete), LocaleHelper.getStringFor(R.string.delete_msg, LocaleHelper.locale, new java.lang.Object[]{deleteItems.size() == 1 ? ((FileEntry7) deleteItems.get(0)).getDisplayName() : LocaleHelper.getPluralOrString(R.plurals.num_items, deleteItems.size())}), 0);
                    deleteDialog.setPositiveButton(R.string.confirm);
                    // ClickHandler kind 13 gets the same list the message was built from,
                    // whichever of the two lists was chosen.
                    deleteDialog.okListener = new ClickHandler(imageViewerActivity, deleteItems, (byte) 13);
                    deleteDialog.show();
                } else if (imageItemId == R.id.menu_rename) {
                    MessageDialog renameDialog = new MessageDialog(imageViewerActivity, LocaleHelper.getString(R.string.rename), null, 0);
                    renameDialog.setPositiveButton(R.string.ok);
                    // Renaming always targets the shown page's entry, never the selection.
                    FileEntry7 renameEntry = imageViewerActivity.slider.getCurrentSlider().item;
                    java.lang.String fileName = renameEntry.fileName;
                    // The preselected range runs from 0 to the name's length, so the whole name is
                    // selected. orEmpty keeps a null name from throwing here.
                    renameDialog.addInputWithWatcher(R.string.enter_name, LocaleHelper.getString(R.string.enter_name), true, 16385, fileName, null, null, 0, IoUtils.orEmpty(fileName).length(), true, true, null);
                    // ClickHandler kind 12 receives the entry whose name filled the field.
                    renameDialog.okListener = new ClickHandler(imageViewerActivity, renameEntry, (byte) 12);
                    renameDialog.show();
                } else if (imageItemId == R.id.menu_move_to) {
                    // The folder browser starts at ChoiceDialog.getLastPath and is shown with
                    // showForced. ClickHandler kind 14 gets the dialog itself.
                    ChoiceDialog browseDialog = new ChoiceDialog(imageViewerActivity, LocaleHelper.getString(R.string.path), ChoiceDialog.getLastPath(), true, false, null);
                    browseDialog.okListener = new ClickHandler(imageViewerActivity, browseDialog, (byte) 14);
                    browseDialog.setPositiveButton(R.string.ok);
                    browseDialog.showForced(false);
                } else if (imageItemId == R.id.menu_set_as) {
                    ImagePage setAsSlider = imageViewerActivity.slider.getCurrentSlider();
                    // Both the page and its entry are null-checked before the entry is passed to
                    // ImageViewerActivity.open.
                    if (setAsSlider != null) {
                        FileEntry7 setAsEntry = setAsSlider.item;
                        if (setAsEntry != null) {
                            ImageViewerActivity.open(imageViewerActivity, setAsEntry, null);
                        }
                    }
                } else if (imageItemId != R.id.menu_show_in_map) {
                    if (imageItemId == R.id.menu_toggle_slide_show) {
                        // A running slide show is stopped and keep-screen-on is cleared.
                        // Otherwise, the remembered choice decides between starting at once and
                        // asking first.
                        if (imageViewerActivity.slider.autoSlide) {
                            imageViewerActivity.setKeepScreenOn(false);
                            imageViewerActivity.stopAutoSlide();
                        } else if (Boolean.parseBoolean(AppImpl.storage.getCustomKey("IMG_SLIDE_OPT_REM", "false"))) {
                            // With shuffled set, the slides are shuffled before startAutoSlide.
                            // Keep-screen-on is set before starting, and hideTopBarIfIdle runs
                            // after.
                            if (imageViewerActivity.shuffled) {
                                imageViewerActivity.slider.shuffle();
                            }
                            imageViewerActivity.setKeepScreenOn(true);
                            imageViewerActivity.slider.startAutoSlide();
                            imageViewerActivity.hideTopBarIfIdle();
                        } else {
                            MessageDialog slideDialog = new MessageDialog(imageViewerActivity, LocaleHelper.getString(R.string.toggle_slide_show), null, 0);
                            slideDialog.setPositiveButton(R.string.go);
                            CheckBox shuffleBox = slideDialog.addCheckBoxResWithListener(R.string.shuffled, imageViewerActivity.shuffled, null);
                            // The length field is prefilled with the current duration turned into
                            // a string.
                            slideDialog.addInput(R.string.meta_length, LocaleHelper.getString(R.string.meta_length), true, 2, StringConcat.joinInto(new StringBuilder(), imageViewerActivity.duration, ""), null, null, -1, -1, false, DisplayUtils.size10 * 10, null, false, false);
                            CheckBox rememberBox = slideDialog.addCheckBoxResWithListener(R.string.remember, false, null);
                            // ClickAction kind 10 gets both check boxes; the length field is not
                            // among its arguments.
                            slideDialog.okListener = new ClickAction(imageViewerActivity, shuffleBox, rememberBox, (byte) 10);
                            slideDialog.show();
                        }
                    } else if (imageItemId == R.id.menu_metadata) {
                        ImagePage metadataSlider = imageViewerActivity.slider.getCurrentSlider();
                        if (metadataSlider != null) {
                            FileEntry7 metadataEntry = metadataSlider.item;
                            if (metadataEntry != null) {
                                // For the shown page, metadata work starts through
                                // TaskRunner.startWaiting with a PaletteQuantizer wrapping a new
                                // MediaMetadataHelper, and null as the last argument.
                                TaskRunner.startWaiting(imageViewerActivity, true, true, new PaletteQuantizer(new MediaMetadataHelper(), metadataEntry, imageViewerActivity, null));
                            }
                        }
                    } else if (imageItemId == R.id.menu_orientation_by) {
                        imageViewerActivity.showOrientationMenu(new OrientationCallback(this, (byte) 18));
                    } else if (imageItemId == R.id.menu_animation) {
                        Drawable radioOn2 = ThemeUtils.getDrawable(IconRes.btn_radio_on, false, false);
                        Drawable radioOff2 = ThemeUtils.getDrawable(IconRes.btn_radio_off, false, false);
                        ArrayList animations = new ArrayList();
                        // Each row's id is an animation number from 0 to 5, and the activity's
                        // animation field is compared with it to pick the on icon. Rows 0, 4 and 5
                        // take their labels from MiSliderLayout.presetName.
                        animations.add(new ListEntry(0, imageViewerActivity.animation == 0 ? radioOn2 : radioOff2, MiSliderLayout.presetName(0)));
                        animations.add(new ListEntry(1, imageViewerActivity.animation == 1 ? radioOn2 : radioOff2, "ACCORDION"));
                        animations.add(new ListEntry(2, imageViewerActivity.animation == 2 ? radioOn2 : radioOff2, "DEPTH_PAGE"));
                        animations.add(new ListEntry(3, imageViewerActivity.animation == 3 ? radioOn2 : radioOff2, "FLIP"));
                        animations.add(new ListEntry(4, imageViewerActivity.animation == 4 ? radioOn2 : radioOff2, MiSliderLayout.presetName(4)));
                        animations.add(new ListEntry(5, imageViewerActivity.animation == 5 ? radioOn2 : radioOff2, MiSliderLayout.presetName(5)));
                        OptionDialog animationDialog = new OptionDialog(imageViewerActivity, LocaleHelper.getString(R.string.animation), null);
                        // ListClickHandler kind 6 gets the dialog and the rows, and
                        // dismissOnSelect closes the dialog after a pick.
                        animationDialog.setItems(animations, new ListClickHandler(imageViewerActivity, animationDialog, animations, (byte) 6), false);
                        animationDialog.dismissOnSelect = true;
                        animationDialog.setButtonsVisible(false);
                        animationDialog.show();
                    } else if (imageItemId == R.id.menu_properties) {
                        // Properties for the image are handled by ErrorPoster kind 20 on a new
                        // thread.
                        new InterruptibleThread(new ErrorPoster(imageViewerActivity, (byte) 20)).start();
                    }
                }
                imageViewerActivity.popup.dismiss();
                return;
            case 4:
                handlePlayerMenu(adapterView, view, position, id);
                return;
            case 5:
                handleSqliteMenu(adapterView, view, position, id);
                return;
            case 7:
                // The hex viewer's one item, print: the rows shown go out as text pages headed by
                // the file's name, as the text editor prints.
                HexViewerActivity hexViewerActivity = (HexViewerActivity) this.activity;
                android.widget.ListAdapter rows = hexViewerActivity.listView.getAdapter();
                // Printing needs the list's adapter; when listView has none, the item only closes
                // the menu.
                if (((ListEntry) adapterView.getAdapter().getItem(position)).itemId == R.id.menu_print && rows != null) {
                    StringBuilder hexText = new StringBuilder();
                    // Every row the adapter counts is appended through
                    // StringBuilder.append(Object), which writes the row's toString or "null",
                    // followed by a newline. Three rows give three lines, each ending in '\n'.
                    for (int row = 0; row < rows.getCount(); row++) {
                        hexText.append(rows.getItem(row)).append('\n');
                    }
                    // The text is printed on ISO A4, with the viewer's file and character width
                    // passed along.
                    PrintHelper.print(hexViewerActivity, hexViewerActivity.file, hexText, hexViewerActivity.getCharWidth(), PrintAttributes.MediaSize.ISO_A4);
                }
                hexViewerActivity.popup.dismiss();
                return;
            default:
                // The text editor reads its row and current editor first and closes the popup only
                // after the action.
                ListEntry textItem = (ListEntry) adapterView.getAdapter().getItem(position);
                TextEditorActivity textEditorActivity = (TextEditorActivity) this.activity;
                MiEditor miEditor = textEditorActivity.currentEditor;
                int textItemId = textItem.itemId;
                if (textItemId == R.id.menu_add_to) {
                    ShortcutHelper.createShortcut(textEditorActivity, TextEditorActivity.class, true, null, LocaleHelper.getString(R.string.editor_text), ThemeUtils.decodeResourceBitmap(IconResources.icon_editor_text, null, false), true);
                } else if (textItemId == R.id.menu_reload) {
                    int editorSelection = miEditor.getSelectionStart();
                    // As with the code editor, a caret at position 0 leaves resultOffset
                    // unchanged.
                    if (editorSelection > 0) {
                        miEditor.resultOffset = editorSelection;
                    }
                    // The editor is emptied before the stored intent is loaded into it again.
                    miEditor.setText("");
                    textEditorActivity.loadFromIntent(textEditorActivity.pendingIntent, miEditor.getId());
                } else if (textItemId == R.id.menu_details) {
                    // computeTotals refreshes lineStats for this editor and must run before the
                    // rows are built. Each row is a label, then ": ", then a count, for example
                    // the lines label followed by ": 120".
                    textEditorActivity.computeTotals(miEditor);
                    MessageDialog detailsDialog = new MessageDialog(textEditorActivity, LocaleHelper.getString(R.string.details), null, 0);
                    StringBuilder pathText = new StringBuilder();
                    StringConcat.appendString(R.string.path, ": ", pathText);
                    detailsDialog.addMessageView(R.string.path, pathText.append(miEditor.path).toString(), false, -1);
                    StringBuilder charsText = new StringBuilder();
                    StringConcat.appendString(R.string.chars, ": ", charsText);
                    detailsDialog.addMessageView(R.string.chars, charsText.append(textEditorActivity.lineStats.chars).toString(), false, -1);
                    StringBuilder lettersText = new StringBuilder();
                    StringConcat.appendString(R.string.letters, ": ", lettersText);
                    detailsDialog.addMessageView(R.string.letters, lettersText.append(textEditorActivity.lineStats.letters).toString(), false, -1);
                    StringBuilder wordsText = new StringBuilder();
                    StringConcat.appendString(R.string.words, ": ", wordsText);
                    detailsDialog.addMessageView(R.string.words, wordsText.append(textEditorActivity.lineStats.words).toString(), false, -1);
                    StringBuilder linesText = new StringBuilder();
                    StringConcat.appendString(R.string.lines, ": ", linesText);
                    detailsDialog.addMessageView(R.string.lines, linesText.append(textEditorActivity.lineStats.lines).toString(), false, -1);
                    StringBuilder whitespaceText = new StringBuilder();
                    StringConcat.appendString(R.string.whitespace, ": ", whitespaceText);
                    detailsDialog.addMessageView(R.string.whitespace, whitespaceText.append(textEditorActivity.lineStats.whitespace).toString(), false, -1);
                    detailsDialog.setCloseable(false);
                    detailsDialog.show();
                } else if (textItemId == R.id.execute) {
                    ThreadUtils.executeScript(false, miEditor.file.getDisplayName(), miEditor.file.path);
                } else if (textItemId == R.id.menu_text_charset) {
                    // When the editor picks its charset automatically, null is passed instead of
                    // the editor's charset. ListClickHandler kind 11 gets the list and the editor.
                    ArrayList editorCharsets = CharsetEntry.buildList(miEditor.autoCharset ? null : miEditor.charset, true);
                    OptionDialog textCharsetDialog = new OptionDialog(textEditorActivity, LocaleHelper.getString(R.string.charset), null);
                    textCharsetDialog.setItems(editorCharsets, new ListClickHandler(textEditorActivity, editorCharsets, miEditor, (byte) 11), false);
                    textCharsetDialog.setButtonsVisible(false);
                    textCharsetDialog.show();
                } else if (textItemId == R.id.go_to) {
                    textEditorActivity.showGoToDialog(miEditor);
                } else if (textItemId == R.id.font_size) {
                    // This uses the same derivation as the code editor: a saved "48" with
                    // scaledDensity 2.0 gives 24. OK goes to ViewClickListener2 kind 10, while
                    // FontSizeSeekListener uses kind 1.
                    int textFontSize = (int) Math.ceil(Integer.parseInt(TextEditorActivity.getSetting("fontsize", java.lang.String.valueOf(DisplayUtils.mediumTextSize))) / DisplayUtils.getDisplayMetrics2().scaledDensity);
                    MessageDialog fontDialog = new MessageDialog(textEditorActivity, LocaleHelper.getString(R.string.font_size), null, 0);
                    fontDialog.okListener = new ViewClickListener2(textEditorActivity, (byte) 10);
                    fontDialog.addTextLabel(R.string.font_size, textFontSize + "");
                    fontDialog.addSeekBar(R.string.enter_key, 60, textFontSize, new FontSizeSeekListener((byte) 1));
                    fontDialog.setPositiveButton(R.string.save);
                    fontDialog.show();
                } else if (textItemId == R.id.menu_find) {
                    textEditorActivity.showFindDialog(miEditor);
                } else if (textItemId == R.id.menu_replace) {
                    textEditorActivity.showReplaceDialog(miEditor);
                } else if (textItemId == R.id.highlight_as) {
                    ArrayList syntaxItems = new ArrayList();
                    Drawable radioOn3 = ThemeUtils.getDrawable(IconRes.btn_radio_on, false, false);
                    Drawable radioOff3 = ThemeUtils.getDrawable(IconRes.btn_radio_off, false, false);
                    int[] syntaxTypes = SyntaxTypeResolver.values();
                    // Exactly the first 13 entries of values() become rows, so the array must hold
                    // at least 13. The row whose type equals the editor's maxHistory shows the on
                    // icon.
                    for (int index = 0; index < 13; index++) {
                        int syntaxType = syntaxTypes[index];
                        java.lang.String syntaxName = SyntaxTypeResolver.nameOf(syntaxType);
                        syntaxItems.add(new ListEntry(syntaxType, miEditor.maxHistory == syntaxType ? radioOn3 : radioOff3, syntaxName));
                    }
                    OptionDialog syntaxDialog = new OptionDialog(textEditorActivity, LocaleHelper.getString(R.string.highlight_as), "");
                    // ItemClickListener kind 8 receives the editor rather than the row list.
                    syntaxDialog.setItems(syntaxItems, new ItemClickListener(textEditorActivity, miEditor, (byte) 8), false);
                    syntaxDialog.setButtonsVisible(false);
                    syntaxDialog.show();
                } else if (textItemId == R.id.menu_save_as) {
                    textEditorActivity.showSaveAsDialog(miEditor, false);
                } else if (textItemId == R.id.menu_share) {
                    // EditorTask3 kind 1 shares on a new thread, like the code editor's share.
                    new InterruptibleThread(new EditorTask3(textEditorActivity, miEditor, (byte) 1)).start();
                } else if (textItemId == R.id.menu_print) {
                    textEditorActivity.printDocument(miEditor);
                }
                textEditorActivity.popup.dismiss();
                return;
        }
    }

    private void handlePlayerMenu(AdapterView adapterView, View view, int position, long id) {
        // Every player action depends on the shared AppImpl.permissionHelper. mediaState is its
        // current item, read once and used by several branches.
        PlayerActivity playerActivity = (PlayerActivity) this.activity;
        ListEntry item = (ListEntry) adapterView.getAdapter().getItem(position);
        PermissionHelper permissionHelper = AppImpl.permissionHelper;
        // Without the helper, the method returns at once, before any branch.
        if (permissionHelper == null) {
            return;
        }
        ThemeParams mediaState = permissionHelper.currentItem;
        int itemId = item.itemId;
        int addToId = R.id.menu_add_to;
        // miCombo stays null and becomes the subtitle combo when no track exists.
        MiCombo miCombo = null;
        if (itemId == addToId) {
            // Passes the current entry and its parent path to ThreadUtils.addTo, only when an
            // entry is set.
            ThemeParams current = AppImpl.permissionHelper.currentItem;
            if (current.entry != null) {
                HashSet hashSet = new HashSet();
                hashSet.add(current.entry);
                ThreadUtils.addTo(playerActivity, current.entry.getParentPath(), hashSet, null);
            }
        } else if (itemId == R.id.menu_subtitle) {
            MessageDialog messageDialog = new MessageDialog(playerActivity, LocaleHelper.getString(R.string.subtitle), null, 0);
            messageDialog.setPositiveButton(R.string.ok);
            messageDialog.setNegativeButton(R.string.cancel);
            PermissionHelper helper = AppImpl.permissionHelper;
            // A non-null subtitle on the current item selects the renderer path. hasRenderer is
            // also handed to the OK listener together with the track list.
            boolean hasRenderer = mediaState.subtitle != null;
            ArrayList tracks = new ArrayList();
            int selected;
            // With a subtitle renderer, tracks come from mediaState.subtitles in key order. Each
            // item's id is its position and its tag is the track. The preselected entry is the one
            // matching playerActivity.selectedTrack, and defaults to the first.
            if (hasRenderer) {
                LinkedHashMap subtitles = mediaState.subtitles;
                selected = 0;
                if (subtitles != null) {
                    int index = 0;
                    for (SubtitleTrack track : (java.util.Set<SubtitleTrack>) subtitles.keySet()) {
                        tracks.add(new ListEntry(index, (Drawable) null, track.label, new java.lang.Object[]{track}));
                        if (track.equals(playerActivity.selectedTrack)) {
                            selected = index;
                        }
                        index++;
                    }
                }
            } else {
                // Without a renderer, the track map is requested from the player service through
                // its reflective bridge. A disconnected service, a failure getting the bridge, a
                // null bridge, or a failing or null-returning invoke each ends in an empty map, so
                // the dialog still opens.
                MiXServiceConnection connector = helper.serviceConnection;
                java.util.Map spuTracks = null;
                if (connector.isConnected()) {
                    PlayerService service = (PlayerService) connector.service;
                    Codecs bridge = null;
                    boolean failed = false;
                    try {
                        bridge = service.getPlayback().reflectivePlayer;
                    } catch (Throwable e) {
                        spuTracks = new HashMap();
                        failed = true;
                    }
                    if (!failed && bridge != null) {
                        try {
                            spuTracks = (java.util.Map) bridge.invoke("getSpuTracks", null, null);
                        } catch (Throwable e) {
                            spuTracks = null;
                        }
                    }
                }
                if (spuTracks == null) {
                    spuTracks = new LinkedHashMap();
                }
                int index = 0;
                selected = 0;
                // Each key is a track id and becomes the row id, with its label as text; the id -1
                // never counts as selected. With keys -1, 3 and 5 and currentIndex 5, index 2 is
                // preselected; with no match, the first row is.
                for (Integer trackId : (java.util.Set<Integer>) spuTracks.keySet()) {
                    tracks.add(new ListEntry(trackId.intValue(), (Drawable) null, (CharSequence) spuTracks.get(trackId)));
                    if (trackId.intValue() != -1 && trackId.intValue() == helper.currentIndex) {
                        selected = index;
                    }
                    index++;
                }
            }
            // The subtitle combo is added only when at least one track exists, so the OK listener
            // can receive null for it.
            MiCombo subtitleCombo = tracks.size() > 0 ? messageDialog.addComboList(R.string.subtitle, selected, tracks, -2) : miCombo;
            ArrayList charsets = CharsetEntry.buildList(helper.playlistCharset, true);
            // The charset list is built from playlistCharset. Its combo preselects
            // CharsetEntry.selectedIndex, which is read right after buildList.
            MiCombo charsetCombo = messageDialog.addComboList(R.string.charset, CharsetEntry.selectedIndex, charsets, -2);
            // The size field takes at most two characters, such as "99", and starts at queueIndex
            // as text.
            MiEditText sizeText = messageDialog.addInputWithFilters(R.string.size, StringConcat.joinValue(helper.queueIndex, "", new StringBuilder()), new InputFilter[]{new InputFilter.LengthFilter(2)}, DisplayUtils.size10 * 7);
            ArrayList colors = new ArrayList();
            // Each color row's id is the color value paired with its name, and the list order
            // fixes the combo positions used below.
            colors.add(new ListEntry(0, "Black"));
            colors.add(new ListEntry(8421504, "Gray"));
            colors.add(new ListEntry(12632256, "Silver"));
            colors.add(new ListEntry(16777215, "White"));
            colors.add(new ListEntry(8388608, "Maroon"));
            colors.add(new ListEntry(16711680, "Red"));
            colors.add(new ListEntry(16711935, "Fuchsia"));
            colors.add(new ListEntry(16776960, "Yellow"));
            colors.add(new ListEntry(8421376, "Olive"));
            colors.add(new ListEntry(32768, "Green"));
            colors.add(new ListEntry(32896, "Teal"));
            colors.add(new ListEntry(65280, "Lime"));
            colors.add(new ListEntry(8388736, "Purple"));
            colors.add(new ListEntry(128, "Navy"));
            colors.add(new ListEntry(255, "Blue"));
            colors.add(new ListEntry(65535, "Aqua"));
            // Lookup depends on ListEntry equality against the helper.seekStep id. When no entry
            // matches, index 7 is used, which is "Yellow" in this list.
            int indexOf = colors.indexOf(new ListEntry(helper.seekStep, ""));
            if (indexOf < 0) {
                indexOf = 7;
            }
            MiCombo colorCombo = messageDialog.addComboList(R.string.color, indexOf, colors, DisplayUtils.size10 * 10);
            // The OK listener gets every combo and field together with the backing lists they were
            // built from.
            messageDialog.okListener = new PlayerSettingsClickListener(playerActivity, subtitleCombo, hasRenderer, tracks, charsetCombo, charsets, sizeText, colorCombo);
            messageDialog.setCancelable(true);
            messageDialog.show();
        } else if (itemId == R.id.menu_audio_tracks) {
            PermissionHelper audioHelper = AppImpl.permissionHelper;
            if (audioHelper != null) {
                java.util.Map audioTracks = audioHelper.getAudioTracks();
                // An empty track map only shows a toast; the map is used with no null check.
                if (audioTracks.isEmpty()) {
                    ToastUtils.show(playerActivity, R.string.no_item, 0, false);
                } else {
                    ArrayList trackItems = new ArrayList();
                    for (Integer trackId : (java.util.Set<Integer>) audioTracks.keySet()) {
                        // Each row's id is the track id and its text is the map's label.
                        // ItemClickListener kind 6 gets the same rows.
                        trackItems.add(new ListEntry(trackId.intValue(), (Drawable) null, (CharSequence) audioTracks.get(trackId)));
                    }
                    OptionDialog optionDialog = new OptionDialog(playerActivity, LocaleHelper.getString(R.string.audio_tracks), null);
                    optionDialog.setItems(trackItems, new ItemClickListener(playerActivity, trackItems, (byte) 6), false);
                    optionDialog.setButtonsVisible(false);
                    optionDialog.show();
                }
            }
        } else if (itemId == R.id.menu_rotate) {
            // rotate receives 1 while in landscape and 0 otherwise.
            playerActivity.rotate(playerActivity.landscape ? 1 : 0);
        } else if (itemId == R.id.menu_share) {
            LinkedHashSet linkedHashSet = new LinkedHashSet();
            // The set holds only the current entry, read straight from the helper.
            linkedHashSet.add(AppImpl.permissionHelper.currentItem.entry);
            IntentHelper.shareFilesBatch(playerActivity, linkedHashSet);
        } else if (itemId == R.id.menu_properties) {
            // Properties open only when the current item has an entry.
            FileEntry7 propertiesEntry = mediaState.entry;
            if (propertiesEntry != null) {
                playerActivity.showProperties(propertiesEntry);
            }
        } else if (itemId == R.id.menu_playlist) {
            PermissionHelper playlistHelper = AppImpl.permissionHelper;
            if (playlistHelper != null) {
                Drawable dragHandle = ThemeUtils.getDrawable(IconRes.icon_drag_handle, false, false);
                ArrayList entries = new ArrayList();
                ArrayList queue = playlistHelper.queue;
                int size = queue.size();
                for (int index = 0; index < size; index++) {
                    FileEntry7 entry = (FileEntry7) queue.get(index);
                    // Rows are numbered from 1, while the ids keep the 0-based queue index. Index
                    // 0 holding "a.mp3" shows "#1 a.mp3", with its path as the second text and the
                    // entry in data slot 0.
                    entries.add(new ListEntry(index, dragHandle, StringBuilders.start("#", index + 1, " ").append(entry.getDisplayName()).toString(), entry.path, new java.lang.Object[]{entry}));
                }
                OptionDialog playlistDialog = new OptionDialog(playerActivity, LocaleHelper.getString(R.string.playlist), null);
                // DialogItemClickListener gets both the row list and the helper's queue list
                // itself. Save goes to ViewClickListener2, the copy_to button to ClickHandler kind
                // 16, and DismissHandler kind 2 runs when the dialog closes.
                playlistDialog.setItems(entries, new DialogItemClickListener(playerActivity, entries, queue, playlistDialog, (byte) 4), false);
                playlistDialog.okListener = new ViewClickListener2(playerActivity, playlistDialog);
                playlistDialog.negativeListener = new ClickHandler(playerActivity, playlistDialog, (byte) 16);
                playlistDialog.setOnDismissListener(new DismissHandler(playerActivity, playlistDialog, (byte) 2));
                playlistDialog.enableDragSort();
                playlistDialog.dismissOnSelect = false;
                playlistDialog.setPositiveButton(R.string.save);
                playlistDialog.setNegativeButton(R.string.copy_to);
                playlistDialog.setCloseable(true);
                playlistDialog.show();
                // UiTask2 kind 17 runs on the root view's handler 200 ms after the dialog is
                // shown.
                playerActivity.rootView.postDelayed(new UiTask2(playerActivity, playlistDialog, (byte) 17), 200L);
            }
        } else if (itemId == R.id.menu_orientation_by) {
            playerActivity.showOrientationDialog(new PlayerOrientationCallback(this));
        } else if (itemId == R.id.menu_delete) {
            MessageDialog deleteDialog = new MessageDialog(playerActivity, LocaleHelper.getString(R.string.delete), LocaleHelper.getString(R.string.are_you_sure), 0);
            deleteDialog.okListener = new DeleteConfirmListener(playerActivity, (byte) 1);
            deleteDialog.setPositiveButton(R.string.yes);
            deleteDialog.setNegativeButton(R.string.no);
            deleteDialog.setCloseable(true);
            deleteDialog.show();
        } else if (itemId == R.id.menu_playback_speed) {
            playerActivity.showPlaybackSpeed();
        } else if (itemId == R.id.menu_resume_on_start) {
            // Each of these three toggles flips one helper flag, saves preferences, then announces
            // the new value, so the saved and announced states match.
            permissionHelper.restorePosition = !permissionHelper.restorePosition;
            playerActivity.savePreferences();
            AppUtils2.announceCheckedState(permissionHelper.restorePosition);
        } else if (itemId == R.id.menu_auto_hide_ctrls) {
            permissionHelper.isPlaying = !permissionHelper.isPlaying;
            playerActivity.savePreferences();
            AppUtils2.announceCheckedState(permissionHelper.isPlaying);
        } else if (itemId == R.id.menu_lyrics) {
            permissionHelper.mediaSessionReady = !permissionHelper.mediaSessionReady;
            playerActivity.savePreferences();
            boolean showLyrics = permissionHelper.mediaSessionReady;
            TextView textView = playerActivity.lyricsView;
            // Hiding clears the text and uses 8 (View.GONE). Showing sets the waiting text and 0
            // (View.VISIBLE), then starts UiTask2 kind 16 for mediaState on a new thread.
            if (!showLyrics) {
                textView.setText("");
                playerActivity.setLyricsVisibility(8);
            } else {
                textView.setText(LocaleHelper.getString(R.string.waiting));
                playerActivity.setLyricsVisibility(0);
                new InterruptibleThread(new UiTask2(playerActivity, mediaState, (byte) 16)).start();
            }
        } else if (itemId == R.id.menu_cast) {
            FileEntry7 castEntry = mediaState.entry;
            if (castEntry != null) {
                // Casting needs an entry, and it passes the current playback position and the
                // helper's state listener.
                CastSession.showDialog(playerActivity, castEntry, permissionHelper.getPosition(), permissionHelper.stateListener);
            }
        } else if (itemId == R.id.menu_metadata) {
            // Metadata work uses the helper's current entry, with Dispatcher kind 9 as the
            // callback.
            TaskRunner.startWaiting(playerActivity, true, true, new PaletteQuantizer(new MediaMetadataHelper(), permissionHelper.currentItem.entry, playerActivity, new Dispatcher((byte) 9)));
        }
        // The player closes its optionsMenu field, not a popup field, after every id once the
        // helper exists.
        playerActivity.optionsMenu.dismiss();
    }

    private void handleSqliteMenu(AdapterView adapterView, View view, int position, long id) {
        int itemId = ((ListEntry) adapterView.getAdapter().getItem(position)).itemId;
        if (itemId == R.id.menu_custom_query) {
            SQLiteEditorActivity sqliteActivity = (SQLiteEditorActivity) this.activity;
            java.lang.String lastQuery = sqliteActivity.baseQuery;
            // The dialog width is the display width minus three size10 units.
            MessageDialog messageDialog = new MessageDialog(sqliteActivity, LocaleHelper.getString(R.string.custom_query), null, DisplayUtils.getDisplaySize().x - (DisplayUtils.size10 * 3));
            // The field starts with baseQuery and is given at least ten lines.
            TextView queryText = messageDialog.addInput(R.string.enter_command, LocaleHelper.getString(R.string.enter_command), true, 393217, lastQuery, null, null, -1, -1, true, -1, null, false, false);
            queryText.setMinLines(10);
            messageDialog.addSeparator();
            ArrayList list = new ArrayList();
            // The Save control's ClickAction kind 13 gets the same list object that is filled
            // below, so it holds the saved queries added after the control was built.
            messageDialog.createTextView(R.string.save, LocaleHelper.getString(R.string.save), 0, new ClickAction(sqliteActivity, queryText, list, (byte) 13), null, null, 0, 0, 0, 3, DisplayUtils.size10 * 8);
            java.lang.String savedQueries = sqliteActivity.prefs.getString("queries", "");
            if (!StringUtils2.isEmpty(savedQueries.trim())) {
                // Saved queries are stored as one string split on blank lines. The -1 limit keeps
                // trailing empty parts, which the trim test then drops. For "A\n\nB\n\n" the parts
                // are "A", "B" and "", so two entries are added.
                for (java.lang.String query : savedQueries.split("\n\n", -1)) {
                    if (!StringUtils2.isEmpty(query.trim())) {
                        synchronized (list) {
                            list.add(query);
                        }
                    }
                }
            }
            // With two or more queries, a select_all entry goes first, so combo index 0 then means
            // that entry. With exactly one query, index 0 is that query.
            if (list.size() > 1) {
                list.add(0, LocaleHelper.getString(R.string.select_all));
            }
            // The combo opens at index 0, and QuerySelectListener kind 2 gets the list and the
            // query field.
            messageDialog.addComboArray(R.string.custom, 0, list.toArray(new java.lang.Object[0]), -1, false, new QuerySelectListener(sqliteActivity, list, queryText, (byte) 2), true);
            int clearId = R.string.clear;
            // The Clear control's ClickHandler kind 21 shares the same list.
            messageDialog.createTextView(clearId, LocaleHelper.getString(clearId), 0, new ClickHandler(sqliteActivity, list, (byte) 21), null, null, 0, 0, 0, 3, DisplayUtils.size10 * 8);
            messageDialog.currentRow = null;
            messageDialog.addSeparator();
            // Execute goes to ClickAction kind 14 with the field and the dialog. dismissOnOk false
            // and no cancel on outside touch keep the dialog up after a query runs.
            messageDialog.okListener = new ClickAction(sqliteActivity, queryText, messageDialog, (byte) 14);
            messageDialog.negativeListener = new ItemRemoveClickListener((byte) 4);
            messageDialog.setPositiveButton(R.string.execute);
            messageDialog.setCloseable(true);
            messageDialog.setCanceledOnTouchOutside(false);
            messageDialog.dismissOnOk = false;
            messageDialog.show();
        } else if (itemId != R.id.menu_print) {
            if (itemId == R.id.menu_import) {
                SQLiteEditorActivity importActivity = (SQLiteEditorActivity) this.activity;
                QueryState queryState = importActivity.queryState;
                // An empty current query makes the import table name "CustomQuery".
                java.lang.String tableName = StringUtils2.isEmpty(queryState.query) ? "CustomQuery" : queryState.query;
                java.lang.String currentPath;
                java.lang.String defaultPath;
                // The browser opens at the current parent path when it lies on the primary storage,
                // otherwise at that storage's root, and it lists only csv files.
                ChoiceDialog browseDialog = new ChoiceDialog(importActivity, LocaleHelper.getString(R.string.import1), VolumeRegistry.isUnderPath(currentPath = importActivity.currentEntry.getParentPath(), defaultPath = VolumeRegistry.getExternalPath()) ? currentPath : defaultPath, true, false, Collections.singletonList("csv"));
                browseDialog.addSeparator();
                // Both fields accept one character, default to a double quote and a comma, and use
                // ids 101 and 102.
                MiEditText enclosedBy = browseDialog.addInput(101, LocaleHelper.getString(R.string.enclosed_by), true, 1, "\"", new InputFilter[]{new InputFilter.LengthFilter(1)}, null, -1, -1, false, -2, null, false, false);
                MiEditText separator = browseDialog.addInput(102, LocaleHelper.getString(R.string.separator), true, 1, ",", new InputFilter[]{new InputFilter.LengthFilter(1)}, null, -1, -1, false, -2, null, false, false);
                browseDialog.currentRow = null;
                // CsvImportListener gets both fields, the dialog, the table name, and the
                // column-header check box created inline as its last argument.
                browseDialog.callback = new CsvImportListener(importActivity, enclosedBy, separator, browseDialog, tableName, browseDialog.addCheckBoxResWithListener(R.string.ignore_col_headers, false, null));
                browseDialog.setButtonsVisible(false);
                browseDialog.showForced(false);
            } else if (itemId == R.id.menu_export) {
                SQLiteEditorActivity exportActivity = (SQLiteEditorActivity) this.activity;
                ArrayList formats = new ArrayList();
                // CSV is the only format row, with id 0. ListClickHandler kind 8 receives the
                // query and the dialog, which stays open after a pick.
                formats.add(new ListEntry(0, (Drawable) null, "CSV"));
                OptionDialog optionDialog = new OptionDialog(exportActivity, LocaleHelper.getString(R.string.export), null);
                optionDialog.setItems(formats, new ListClickHandler(exportActivity, exportActivity.queryState.query, optionDialog, (byte) 8), false);
                optionDialog.dismissOnSelect = false;
                optionDialog.setButtonsVisible(false);
                optionDialog.show();
            }
        }
        ((SQLiteEditorActivity) this.activity).popup.dismiss();
    }
}
