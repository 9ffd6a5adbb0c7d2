/*
 * A single View.OnClickListener that runs one of many dialog and menu actions for the editor,
 * browser, viewer, SQLite and scanner screens. The six-argument constructor and the BrowseActivity
 * constructor fill context to extra, and onClick sends those to onFieldsClick. The four-argument
 * constructor fills ref1 to ref3 and goes through the switch in onClick. Because of this, the same
 * kind number means different actions in the two families, and refs, not kind, picks the family.
 * Most branches find an input in a sibling view, check that it is not empty, dismiss their dialog
 * and hand the work to a task, thread or the UI handler.
 */
package libs;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.BrowseActivity;
import com.fenbemex.activities.CodeEditorActivity;
import com.fenbemex.activities.ContentViewerActivity;
import com.fenbemex.activities.ImageViewerActivity;
import com.fenbemex.activities.SQLiteEditorActivity;
import com.fenbemex.activities.TextEditorActivity;
import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiCombo;
import com.fenbemex.widgets.MiEditText;
import com.fenbemex.widgets.MiEditor;

import java.io.File;
import java.lang.Object;
import java.lang.String;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

/**
 * kind chooses the action. Fields are read as different types in each branch.
 *
 * Shared click listener that does one of twenty-odd actions picked by kind. ref1, ref2 and ref3
 * mean different things for each kind, and each branch casts them to its own types, so a
 * mismatched tuple fails with ClassCastException on click.
 */
public final class ClickAction implements View.OnClickListener {

    /**
     * Set only by the first two constructors; the four-argument constructor leaves them null.
     */
    public final Object context;
    public final KeyEvent.Callback dialog;
    public final Object target;
    public final Object checkBox;
    public final Object extra;
    // Selects which action onClick performs
    public final byte kind;

	/**
	 * Set only by the four-argument constructor; they stay null otherwise.
	 */
	public final Object ref1;
	public final Object ref2;
	public final Object ref3;

	// True when built with ref1 to ref3, false when built with context to extra
	public final boolean refs;

    /**
     * The caller's extra must be Comparable, as the String key of kind 0 and the String path of
     * the default branch are; it is stored as Object and cast again in onFieldsClick.
     */
    public ClickAction(Object context, KeyEvent.Callback dialog, Object target,
                       Object checkBox, Comparable extra, byte kind) {
        this.kind = kind;
        this.context = context;
        this.dialog = dialog;
        this.target = target;
        this.checkBox = checkBox;
        this.extra = extra;
        this.ref1 = this.ref2 = this.ref3 = null;
        this.refs = false;
    }

    /**
     * Fixes kind to 2, so onFieldsClick takes its key-entry branch; the file system goes into
     * target and the grid into extra.
     */
    public ClickAction(BrowseActivity activity, CheckBox checkBox, MessageDialog dialog, AbstractFileSystem fileSystem, BrowseGridView gridView) {
    	kind = 2;
        this.context = activity;
        this.checkBox = checkBox;
        this.dialog = dialog;
        this.target = fileSystem;
        this.extra = gridView;
        this.ref1 = this.ref2 = this.ref3 = null;
        this.refs = false;
    }
    

	public ClickAction(Object ref1, Object ref2, Object ref3, byte kind) {
		this.kind = kind;
		this.ref1 = ref1;
		this.ref2 = ref2;
		this.ref3 = ref3;
		this.context = this.target = this.checkBox = this.extra = null;
		this.dialog = null;
		this.refs = true;
	}

	@Override
	public final void onClick(final View v) {
		// Instances from the first two constructors never reach the switch below, so the kind
		// values there are numbered apart from those in onFieldsClick.
		if (!refs) {
			onFieldsClick(v);
			return;
		}
		switch (kind) {
			// Code editor go-to-line: the number typed into sibling view 1234 is posted to the UI
			// handler as ActionTask4 kind 1. Text that is not a number throws
			// NumberFormatException, and the empty catch turns that into a no-op.
			case 0: {
				CodeEditorActivity _this = (CodeEditorActivity) ref1;
				final CheckGroup dialog2 = (CheckGroup) ref2;
				final CodeEditorView editor = (CodeEditorView) ref3;
				try {
					final int line = Integer.parseInt("" + ((TextView) BaseDialog.findSiblingView(v, 1234)).getText());
					_this.uiHandler.post(new ActionTask4(dialog2, line, editor, (byte) 1));
				} catch (Throwable e) {
				}
				break;
			}
			// Code editor options popup. Each ListEntry id is the value ConfigDialogAction kind 0
			// acts on, and checkon marks a setting that is on. Read-only is inverted, so it is
			// checked when props.editable is false.
			case 1: {
				CodeEditorActivity _this = (CodeEditorActivity) ref1;
				final Drawable checkon = (Drawable) ref2;
				final Drawable checkoff = (Drawable) ref3;
				try {
					_this.popup.setItemClickListener(new ConfigDialogAction(_this, (byte) 0));
					final ArrayList<ListEntry> list = new ArrayList<>();
					list.add(new ListEntry(0, !_this.currentEditor.props.editable ? checkon : checkoff, LocaleHelper.getString(R.string.read_only)));
					list.add(new ListEntry(12, _this.currentEditor.props.showWhitespace ? checkon : checkoff, LocaleHelper.getString(R.string.show_whitespace)));
					list.add(new ListEntry(1, _this.currentEditor.props.wrap ? checkon : checkoff, LocaleHelper.getString(R.string.line_wrap)));
					list.add(new ListEntry(2, _this.currentEditor.props.autoIndent ? checkon : checkoff, LocaleHelper.getString(R.string.auto_indent)));
					list.add(new ListEntry(3, _this.currentEditor.props.lineNumbers ? checkon : checkoff, LocaleHelper.getString(R.string.line_numbers)));
					list.add(new ListEntry(4, _this.showCharsView ? checkon : checkoff, LocaleHelper.getString(R.string.key_bar)));
					list.add(new ListEntry(5, _this.fullscreen ? checkon : checkoff, LocaleHelper.getString(R.string.fullscreen)));
					list.add(new ListEntry(7, _this.currentEditor.props.autoComplete ? checkon : checkoff, LocaleHelper.getString(R.string.auto_complete)));
					// The no-keyboard entry (id 6) is listed only when
					// DeviceInfo.canHideKeyboard() is true, so the list has 12 or 13 entries.
					if (DeviceInfo.canHideKeyboard()) list.add(new ListEntry(6, _this.noKeyboard ? checkon : checkoff, LocaleHelper.getString(R.string.no_keyboard)));
					list.add(new ListEntry(8, _this.startWithKeyboard ? checkon : checkoff, LocaleHelper.getString(R.string.start_with_keyboard)));
					list.add(new ListEntry(9, _this.startAtEnd ? checkon : checkoff, LocaleHelper.getString(R.string.start_at_end)));
					list.add(new ListEntry(11, _this.saveOffsets ? checkon : checkoff, LocaleHelper.getString(R.string.start_at_last_pos)));
					list.add(new ListEntry(10, _this.currentEditor.props.tabAsSpace ? checkon : checkoff, LocaleHelper.getString(R.string.tab_space)));

					final MenuItemAdapter adapter = new MenuItemAdapter(_this, list, Dimens2.popup_item_height, 0);
					_this.popup.setAdapter(adapter);
					_this.popup.show(v);
				} catch (final Throwable e) {
				}
				break;
			}
			// Open-URL dialog. validateNotEmpty returns true on empty input, and the early return
			// leaves the dialog open.
			case 2: {
				ContentViewerActivity _this = (ContentViewerActivity) ref1;
				EditText urlEdit = (MiEditText) ref2;
				MessageDialog dialog2 = (MessageDialog) ref3;
				if (BaseDialog.validateNotEmpty(_this, urlEdit, R.string.enter_url)) return;
				final String url = urlEdit.getText().toString();
				try {
					FileEntry7 entry = FileEntry7.create(url, "", EncryptionChecker.get(url), false);
					entry.mimeType = MimeTypes.fromName(url);
					// When no MIME type comes from the URL's name, the entry is opened as
					// text/html.
					if (StringUtils2.isEmpty(entry.mimeType)) {
						entry.mimeType = "text/html";
					}
					// The new intent copies the current one and is bound to this app's package,
					// then it is handled in place, and currentPage moves to the entry's location.
					Intent newIntent = new Intent(_this.getIntent());
					newIntent.setPackage(AppUtils4.getPackageName());
					ViewUtils.setDataAndType(newIntent, entry.getUri(), entry.mimeType, true);
					_this.handleIntent(newIntent);
					_this.currentPage = entry.location;
					// The dialog is dismissed only on success; on any throw it stays open and a
					// "failed" toast is shown.
					dialog2.dismiss();
				} catch (final Throwable e) {
					AppLogger.error("ContentViewerAct", "ENTER_URL", "URL: " + url + "\n" + StringUtils2.stackTrace(e));
					ToastUtils.show(_this, R.string.failed, 0, false);
				}
				break;
			}
			// Date picker seeded from cal; DatePickerDialog takes the zero-based Calendar.MONTH as
			// it is.
			case 3: {
				Activity _this = (Activity) ref1;
				DateClickListener dateListener = (DateClickListener) ref2;
				Calendar cal = (Calendar) ref3;
				try {
					DatePickerDialog dlg = new DatePickerDialog(_this, dateListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
					dlg.show();
				} catch (final Throwable ex) {
					AppLogger.error("DATE_PICKER", "DATE_PICKER", StringUtils2.stackTrace(ex));
				}
				break;
			}
			// Time picker with the same listener type as case 3; the final true selects 24-hour
			// display.
			case 4: {
				Activity _this = (Activity) ref1;
				DateClickListener timeListener = (DateClickListener) ref2;
				Calendar cal = (Calendar) ref3;
				try {
					TimePickerDialog dlg = new TimePickerDialog(_this, timeListener, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true);
					dlg.show();

				} catch (final Throwable ex) {
					AppLogger.error("DATE_PICKER", "TIME_PICKER", StringUtils2.stackTrace(ex));
				}
				break;
			}
			// Toggles the drawer hub between history (tab 1) and bookmarks (tab 0). History is
			// chosen only when recent entries exist and tab 1 is not already shown, so with no
			// history every click lands on bookmarks.
			case 5: {
				BrowseDrawerController _this = (BrowseDrawerController) ref1;
				View btnBookmark = (View) ref2;
				TextView title = (TextView) ref3;

				_this.historyChanged = true;

				if (AppImpl.settings.hasRecent() && AppImpl.settings.getHubTab() != 1) {
					AppImpl.settings.setHubTab(1);
					title.setText(LocaleHelper.getString(R.string.history));
					_this.setupSimpleDrawer(btnBookmark);
				} else {
					AppImpl.settings.setHubTab(0);
					title.setText(LocaleHelper.getString(R.string.bookmarks));

					_this.setupSwipeDrawer(btnBookmark);
				}
				break;
			}
			// Add-art action: it closes the drawer and asks for a tagger update when the helper is
			// unavailable. Otherwise it parses the tags of entry and queues a thumbnail job for
			// destDir whose result goes to DocumentHandler kind 10.
			case 6: {
				BrowseDrawerController _this = (BrowseDrawerController) ref1;
				FileEntry7 entry = (FileEntry7) ref2;
				FileEntry7 destDir = (FileEntry7) ref3;

				_this.drawer.animateDrawer(true, false);

				final ArtHelper tagHelper = new ArtHelper(null);

				if (!tagHelper.isAvailable()) {
					Addons.tagger.promptUpdate();
					return;
				}

				try {
					final Object tagger = tagHelper.open(entry, false);
					tagHelper.parse(tagger, false);

					DocumentHandler handler = new DocumentHandler(tagHelper, destDir, tagger, (Object) entry, (byte) 10);

					ThumbnailSource q = new ThumbnailSource(destDir, DisplayUtils.getScreenSize());
					ResultCallback6 p = new ResultCallback6(handler, (byte) 0);

					// Resume the task queue before adding the job
					WorkerLock sjSignal = (WorkerLock) UsbStorageHelper.getInstance().listeners;
					sjSignal.paused = false;

					// paused is cleared before notifyAll, so a worker woken from waiting on this
					// lock already sees the queue running when the job is dispatched.
					synchronized (sjSignal.lock) {
						sjSignal.lock.notifyAll();
					}
					UsbStorageHelper.getInstance().dispatch(q, p);

				} catch (final Throwable e) {
					AppLogger.error("TAG_HELPER", "ADD_ART", StringUtils2.stackTrace(e));
					ToastUtils.showMessage(R.string.failed);
				}
				break;
			}
			// Create-database dialog: the dialog is dismissed first, then the database is created
			// in the grid adapter's current path under the typed name.
			case 7: {
				BrowseDrawerController _this = (BrowseDrawerController) ref1;
				MessageDialog dialog2 = (MessageDialog) ref2;
				BrowseGridView gridView = (BrowseGridView) ref3;
				EditText nameEdit = (EditText) BaseDialog.findSiblingView(v, R.id.enter_name);

				BrowseActivity activity = _this.activity;

				if (BaseDialog.validateNotEmpty(activity, nameEdit, R.string.enter_name)) return;

				dialog2.dismiss();

				SQLiteEditorActivity.createDatabase(activity, gridView.getIAdapter().path, "" + nameEdit.getText());

				break;
			}
			// Add-path dialog: the typed path is normalized and created when local and missing,
			// then loaded by HubTask kind 3 on a worker thread, into the current tab when add_to
			// is checked.
			case 8: {
				BrowseDrawerController _this = (BrowseDrawerController) ref1;
				EditText pathEdit = (MiEditText) ref2;
				MessageDialog dialog2 = (MessageDialog) ref3;
				final BrowseActivity activity = _this.activity;

				if (BaseDialog.validateNotEmpty(activity, pathEdit, R.string.enter_path)) return;

				CheckBox chkAddToCurrent = (CheckBox) BaseDialog.findSiblingView(v, R.id.add_to);
				boolean toCurrent = chkAddToCurrent.isChecked();

				final String path = pathEdit.getText().toString();

				try {
					String data = path;

					if (StringUtils2.isRelativePath(path)) {
						int ndx = path.toLowerCase(Locale.ROOT).indexOf("file://");

						if (ndx > 0) {
							data = path.substring(ndx);
						}

						while (data.contains("//")) {
							data = data.replace("//", "/");
						}

						data = StringUtils2.normalizePath(data, false);
					} else if (!PathChecks.isUri(path)) {
						data = IoUtils.toFile(path, false).toString();
					}

					if (StringUtils2.isRelativePath(data) && !new File(data).exists()) {
						SdFileSystem.mkdirs(data);
					}

					new WorkerThread(new HubTask(_this, data, toCurrent, (byte) 3)).start();

					// The dialog is dismissed only after the worker has started; a throw leaves it
					// open with a not_supported toast.
					dialog2.dismiss();
				} catch (final Throwable e) {
					AppLogger.error("HUB", "ENTER_PATH", "Path: " + path + "\n" + StringUtils2.stackTrace(e));
					ToastUtils.show(activity, R.string.not_supported, 0, false);
				}
				break;
			}
			// Password dialog for a file system: the key is set on entry before OneTask kind 16
			// runs behind a waiting indicator.
			case 9: {
				BrowseDrawerController _this = (BrowseDrawerController) ref1;
				AbstractFileSystem entry = (AbstractFileSystem) ref2;
				MessageDialog dialog2 = (MessageDialog) ref3;
				EditText pathEdit = (EditText) BaseDialog.findSiblingView(v, R.string.enter_key);

				final BrowseActivity activity = _this.activity;

				if (BaseDialog.validateNotEmpty(activity, pathEdit, R.string.enter_key)) return;

				entry.setPassword("" + pathEdit.getText());

				TaskRunner.startWaiting(activity, true, true, new OneTask(entry, (byte) 16));

				dialog2.dismiss();
				break;
			}
			case 10: {
				ImageViewerActivity _this = (ImageViewerActivity) ref1;
				CheckBox chkRandom = (CheckBox) ref2;
				CheckBox chkOpt = (CheckBox) ref3;
				EditText lengthEdit = (EditText) BaseDialog.findSiblingView(v, R.string.meta_length);
				if (BaseDialog.validateNotEmpty(_this, lengthEdit, R.string.meta_length)) return;
				// Math.max and then Math.min keep the slide duration between 500 and 100000: 100
				// becomes 500, 250000 becomes 100000, and 3000 stays 3000.
				_this.duration = Math.min(100000L, Math.max(AppUtils4.parseLong(3200L, "" + lengthEdit.getText()), 500L));

				_this.shuffled = chkRandom.isChecked();

				_this.saveSettings();

				// The checkbox can only set IMG_SLIDE_OPT_REM to "true"; leaving it unchecked does
				// not clear an earlier value.
				if (chkOpt.isChecked()) {
					AppImpl.settings.setCustomKey("IMG_SLIDE_OPT_REM", "true");
				}

				_this.slider.setDuration(_this.duration);

				// The order matters: the duration is set and the shuffle applied before
				// startAutoSlide begins.
				if (_this.shuffled) {
					_this.slider.shuffle();
				}

				_this.setKeepScreenOn(true);
				_this.slider.startAutoSlide();
				_this.hideTopBarIfIdle();
				break;
			}
			// Remove-art for a MediaHolder: cover and source are cleared and cleared is set, then
			// the media_image view next to dTagView is blanked.
			case 11: {
				ChoiceDialog _this = (ChoiceDialog) ref1;
				MediaHolder art = (MediaHolder) ref2;
				View dTagView = (View) ref3;
				_this.dismiss();

				art.cover = null;
				art.cleared = true;
				art.source = null;

				ImageView img = (ImageView) BaseDialog.findSiblingView(dTagView, R.id.media_image);
				img.setImageBitmap(null);
				break;
			}
			// Generic key prompt: the dialog is dismissed, then the text is handed to the
			// predicate, and its boolean result is ignored.
			case 12: {
				Activity _this = (Activity) ref1;
				MessageDialog dialog = (MessageDialog) ref2;
				VarargsPredicate listener = (VarargsPredicate) ref3;
				EditText editText = (EditText) BaseDialog.findSiblingView(v, R.string.enter_key);

				if (BaseDialog.validateNotEmpty(_this, editText, R.string.enter_key)) return;

				dialog.dismiss();

				listener.test("" + editText.getText());

				break;
			}
			case 13:
				saveQueries(v);
				break;
			// Run-query action: an empty editor does nothing, and the dialog is passed to
			// QueryTask instead of being dismissed here.
			case 14: {
				SQLiteEditorActivity _this = (SQLiteEditorActivity) ref1;
				MiEditText codeEdit = (MiEditText) ref2;
				MessageDialog runQueryDialog = (MessageDialog) ref3;

				String query = codeEdit.getText() + "";

				if (StringUtils2.isEmpty(query)) return;

				TaskRunner.startWaiting(_this, true, true, new QueryTask(_this, query, runQueryDialog));

				break;
			}
			// Empties a table with DELETE FROM on the quoted name. A null result from
			// execStatement is treated as success; any other text is toasted and the dialog stays
			// open.
			case 15: {
				SQLiteEditorActivity _this = (SQLiteEditorActivity) ref1;
				String table = (String) ref2;
				MessageDialog delTableDialog = (MessageDialog) ref3;

				String result = _this.execStatement("DELETE FROM " + SQLiteEditorActivity.quoteIdentifier(table), null);

				TaskRunner.show(_this, 0, false);

				if (result == null) {
					ToastUtils.show(_this, R.string.done, 0, false);
					_this.findTableIndex(null);
					delTableDialog.dismiss();
					_this.reloadTable();
				} else {
					ToastUtils.show(_this, result, 0, false);
				}

				break;
			}
			// Port dialog: only 1 to 65535 is taken, so 0, 70000 or the -1 fallback leave the
			// dialog open with no message. The raw text is what gets stored, so "021" is saved as
			// "021" while the port becomes 21.
			case 16: {
				MiEditText portEdit = (MiEditText) ref1;
				MessageDialog dlg = (MessageDialog) ref2;
				ScannerDialog _this = (ScannerDialog) ref3;
				String port = portEdit.getText() + "";

				if (StringUtils2.isEmpty(port)) return;

				int int_port = AppUtils4.parseInt(-1, port);

				if (int_port > 0 && int_port <= 65535) {
					ServerWidgetHelper.ftpState.port = int_port;
					AppImpl.settings.setCustomKey("SEND_CONFIG_KEY", port);
					dlg.dismiss();
					_this.setMessage(LocaleHelper.getString(R.string.port) + ": " + port + "  \n");
					// A running scan is restarted: each Scanner2 that is not yet interrupted is
					// interrupted, then startScanning runs with the new port.
					if (_this.scanning) {
						for (Object o : _this.scanners) {
							Scanner2 t = (Scanner2) o;
							if (!t.isInterrupted()) t.interrupt();
						}
						_this.startScanning();
					}
				}

				break;
			}
			// Remove button made by case 19: the art data and link are cleared and itemFlag is set
			// on the helper's ArtState, then the media_image view next to the clicked art view is
			// blanked.
			case 17: {
				ArtHelper helper = (ArtHelper) ref1;
				ChoiceDialog _this = (ChoiceDialog) ref2;
				View dTagView = (View) ref3;

				_this.dismiss();

				Object art = helper.artState;

				((ArtState) art).data = null;
				((ArtState) art).itemFlag = true;
				((ArtState) art).link = null;

				ImageView img = (ImageView) BaseDialog.findSiblingView(dTagView, R.id.media_image);
				img.setImageBitmap(null);
				break;
			}
			// Export button made by case 19: the art is written on a new thread, using destDir's
			// extension.
			case 18: {
				ArtHelper helper = (ArtHelper) ref1;
				ChoiceDialog _this = (ChoiceDialog) ref2;
				FileEntry7 destDir = (FileEntry7) ref3;
				_this.dismiss();
				String ext = destDir.getExtension();
				new Thread(new ArtExportTask(helper, ext, destDir)).start();
				break;
			}
			// Art picker: a file-mode ChoiceDialog on external storage, limited to jpeg, jpg and
			// png. Remove (kind 17) is always added, Export (kind 18) only when art data exists. v
			// is passed on as ref3 so kind 17 can find the image next to this view.
			case 19: {
				ArtHelper helper = (ArtHelper) ref1;
				Activity context = (Activity) ref2;
				FileEntry7 destDir = (FileEntry7) ref3;

				ChoiceDialog browseDialog = new ChoiceDialog(context, LocaleHelper.getString(R.string.path), VolumeRegistry.getExternalPath(), false, false, Arrays.asList("jpeg", "jpg", "png"));

				browseDialog.callback = new TagCallback(helper, v, context, browseDialog, (byte) 8);
				browseDialog.setFileMode();

				browseDialog.addButtonRes(R.string.remove, new ClickAction(helper, browseDialog, v, (byte) 17));

				final Object art = helper.artState;

				if (((ArtState) art).data != null) {
					browseDialog.addButtonRes(R.string.export, new ClickAction(helper, browseDialog, destDir, (byte) 18));
				}

				browseDialog.secondaryRow = null;
				browseDialog.setShowCheckboxes(false);
				browseDialog.showForced(false);

				break;
			}
			// Text editor options popup, a shorter set than case 1. The ids must match what
			// EditorItemClickListener kind 1 handles, and read-only is again inverted.
			case 20: {
				TextEditorActivity _this = (TextEditorActivity) ref1;
				final Drawable checkon = (Drawable) ref2;
				final Drawable checkoff = (Drawable) ref3;

				try {
					_this.popup.setItemClickListener(new EditorItemClickListener(_this, (byte) 1));

					final ArrayList<ListEntry> list = new ArrayList<>();

					list.add(new ListEntry(0, !_this.currentEditor.editable ? checkon : checkoff, LocaleHelper.getString(R.string.read_only)));
					list.add(new ListEntry(1, _this.currentEditor.wrapEnabled ? checkon : checkoff, LocaleHelper.getString(R.string.line_wrap)));
					list.add(new ListEntry(3, _this.currentEditor.showLineNumbers ? checkon : checkoff, LocaleHelper.getString(R.string.line_numbers)));
					list.add(new ListEntry(5, _this.fullscreen ? checkon : checkoff, LocaleHelper.getString(R.string.fullscreen)));
					if (DeviceInfo.canHideKeyboard()) list.add(new ListEntry(6, _this.noKeyboard ? checkon : checkoff, LocaleHelper.getString(R.string.no_keyboard)));
					list.add(new ListEntry(8, _this.startWithKeyboard ? checkon : checkoff, LocaleHelper.getString(R.string.start_with_keyboard)));
					list.add(new ListEntry(9, _this.startAtEnd ? checkon : checkoff, LocaleHelper.getString(R.string.start_at_end)));
					list.add(new ListEntry(11, _this.saveOffsets ? checkon : checkoff, LocaleHelper.getString(R.string.start_at_last_pos)));

					final MenuItemAdapter adapter = new MenuItemAdapter(_this, list, Dimens2.popup_item_height, 0);
					_this.popup.setAdapter(adapter);
					_this.popup.show(v);

				} catch (final Throwable exc) {
				}

				break;
			}
			// Every kind above 20 is text editor go-to-line. The typed number is 1-based and
			// turned into a 0-based index, so 10 becomes 9, and the jump is posted 50 ms later.
			// Unlike case 0, parseInt here has no try around it.
			default: {
				TextEditorActivity _this = (TextEditorActivity) ref1;
				CheckGroup dlg = (CheckGroup) ref2;
				MiEditor editor = (MiEditor) ref3;
				String number = "" + ((TextView) BaseDialog.findSiblingView(v, 1234)).getText();
				int lineNum = Integer.parseInt(number) - 1;

				_this.uiHandler.postDelayed(new DispatchTask2(_this, dlg, editor, lineNum), 50);
			}

		}
	}

	/**
	 * Splits the editor text into queries separated by blank lines and adds each non-blank one to
	 * mQueries. It refills the combo from the list and saves the non-blank queries, joined by
	 * blank lines, under the "queries" preference.
	 */
	private void saveQueries(View v) {
		final SQLiteEditorActivity _this = (SQLiteEditorActivity) ref1;
		final MiEditText codeEdit = (MiEditText) ref2;
		final ArrayList<String> mQueries = (ArrayList<String>) ref3;

		final String currentQueries = codeEdit.getText() + "";

		if (StringUtils2.isEmpty(currentQueries)) {
			ToastUtils.show(_this, R.string.enter_command, 0, false);
			return;
		}

		String trimmed = "";
		// Taken before anything is added. Select all goes in at index 0 only when the list had
		// fewer than two items and now has more than one, so an empty list plus q1 and q2 gives
		// Select all, q1, q2.
		final boolean noSelectAll = mQueries.size() < 2;
		// Limit -1 keeps trailing empty pieces: "a\n\nb\n\n" gives a, b and an empty piece, and
		// the empty piece is skipped by the check below.
		final String[] queries = currentQueries.split("\n\n", -1);

		for (String item : queries) {
			if (!StringUtils2.isEmpty(item.trim())) {
				// The separator goes only between kept items. Pieces are tested trimmed but stored
				// untrimmed, and queries already in the list are added again.
				if (!StringUtils2.isEmpty(trimmed)) trimmed += "\n\n";
				trimmed += item;
				synchronized (mQueries) {
					mQueries.add(item);
				}
			}
		}

		if (noSelectAll && mQueries.size() > 1) mQueries.add(0, LocaleHelper.getString(R.string.select_all));

		MiCombo queriesAdapter = (MiCombo) BaseDialog.findSiblingView(v, R.string.custom);
		queriesAdapter.setItemArray(mQueries.toArray(new String[0]), null);
		SharedPreferences.Editor editor = _this.prefs.edit();
		editor.putString("queries", trimmed);

		ViewUtils.saveEditor(editor);

		ToastUtils.show(_this, R.string.done, 0, false);

	}

    /**
     * onClick for instances built with context to extra.
     */
    private void onFieldsClick(View view) {
    	byte currentKind = kind;
    	
    	Object extraValue = this.extra;
        Object checkBoxValue = this.checkBox;
        Object targetValue = this.target;
        KeyEvent.Callback dialogValue = this.dialog;
        Object contextValue = this.context;
        switch(currentKind) {
	    	// Confirm button of the dialog from SaveTextTask kind 0. confirmed is set before
	    	// dismiss() because the DismissAction kind 1 on the same dialog reports the
	    	// reference's value, so both paths deliver true. With a remember box, its state is
	    	// stored under rememberKey as "true" or "false".
	    	case 0:
	    	AtomicReference confirmed = (AtomicReference) contextValue;
	        MessageDialog confirmDialog = (MessageDialog) dialogValue;
	        ErrorReporter2 reporter = (ErrorReporter2) targetValue;
	        CheckBox rememberBox = (CheckBox) checkBoxValue;
	        String rememberKey = (String) extraValue;
	        confirmed.set(Boolean.TRUE);
	        confirmDialog.dismiss();
	        reporter.setResult((Boolean) confirmed.get());
	        if(rememberBox != null) {
	        	AppImpl.storage.setCustomKey(rememberKey, rememberBox.isChecked() + "");
	        }
	
	        return;
	    	// Hands the five fields, in constructor order, to BrowseActivity.handleCredentials.
	    	case 1:
	    		BrowseActivity.handleCredentials((BrowseActivity) contextValue, (AlertDialogBuilder) dialogValue, (MiEditText) targetValue, (AbstractFileSystem) checkBoxValue, (FileEntry9) extraValue);
	    		return;
			// Instances from the BrowseActivity constructor: an empty key keeps the dialog open.
			// Otherwise the key and the folder checkbox go to ResultCallback3, which runs behind a
			// waiting indicator.
			case 2:
				BrowseActivity activity = (BrowseActivity)this.context;
					
				CheckBox checkBox2 = (CheckBox)this.checkBox;
				MessageDialog messageDialog = (MessageDialog)this.dialog;
				AbstractFileSystem fileSystem = (AbstractFileSystem)this.target;
				BrowseGridView gridView = (BrowseGridView)this.extra;
				ThreadGroup threads = BrowseActivity.browseThreads;
				
				EditText keyEdit = (EditText)BaseDialog.findSiblingView(view, R.string.enter_key);
				if(!BaseDialog.validateNotEmpty(activity, keyEdit, R.string.enter_key)) {
					String key = MiscUtils.appendText(keyEdit, new StringBuilder(), "");
					boolean folder = checkBox2.isChecked();
					messageDialog.dismiss();
					TaskRunner.startWaiting(activity, true, true, new ResultCallback3(activity, fileSystem, key, folder, gridView));
				}
				return;
			// Export-list dialog: a non-empty name starts SaveTextTask kind 1 on a worker thread
			// with the selection and target path, then the dialog is dismissed.
			default:
		          EditText nameEdit;
		          String name;
		          Activity hostActivity;
		          HashSet selection;
		          MessageDialog nameDialog;
		          
		          hostActivity = (Activity) contextValue;
		          nameDialog = (MessageDialog) dialogValue;
		          BrowseDrawerController drawer = (BrowseDrawerController) targetValue;
		          selection = (HashSet) checkBoxValue;
		          String targetPath = (String) extraValue;
		          nameEdit = (EditText)BaseDialog.findSiblingView(view, R.string.enter_name);
		          if(!BaseDialog.validateNotEmpty(hostActivity, nameEdit, R.string.enter_name)) {
		             name = MiscUtils.appendText(nameEdit, new StringBuilder(), "");
		             (new WorkerThread(new SaveTextTask(name, selection, targetPath, hostActivity, view, nameDialog, drawer))).start();
		             nameDialog.dismiss();
		          }
        }
    }
}
