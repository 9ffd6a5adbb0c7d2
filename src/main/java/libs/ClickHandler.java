/*
 * Acts as one click listener for many unrelated screens. Each instance stores a kind byte and two
 * objects at construction, and onClick casts those objects to the types its kind expects and runs
 * that kind's action. Kinds 0 to 26 each have a branch, and any other value goes to the default
 * branch. A kind paired with objects of other types fails with ClassCastException only when the
 * view is clicked, so constructor call sites and the switch must agree.
 */
package libs;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.BrowseActivity;
import com.fenbemex.activities.CodeEditorActivity;
import com.fenbemex.activities.EBookReaderActivity;
import com.fenbemex.activities.FontViewerActivity;
import com.fenbemex.activities.ImageViewerActivity;
import com.fenbemex.activities.PlayerActivity;
import com.fenbemex.activities.SQLiteEditorActivity;
import com.fenbemex.activities.TextEditorActivity;
import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiCombo;
import com.fenbemex.widgets.MiEditText;
import com.fenbemex.widgets.MiEditor;
import com.fenbemex.widgets.MiRulerBar;
import com.fenbemex.widgets.MiScrollView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.regex.Pattern;

public final class ClickHandler implements android.view.View.OnClickListener {
   /**
    * Selects the onClick branch; fixed at construction.
    */
   public final byte kind;
   public final java.lang.Object first;
   public final java.lang.Object second;

   /**
    * Always kind 15: first is the details view whose visibility is read, second the total text
    * view.
    */
   public ClickHandler(OperationProgressDialog dialogView, android.view.View checkbox, TextView totalText) {
	   kind = 15;
	   
	   first = checkbox;
	   second = totalText;
   }

   /**
    * Stores the dialog in first and obj in second, the reverse of the parameter order, matching
    * kinds 0, 8 and 14, which read first as a ChoiceDialog.
    */
   public ClickHandler(java.lang.Object obj, ChoiceDialog dialog, byte kind) {
	   this.kind = kind;
	   second = obj;
	   first = dialog;
   }

   /**
    * General form: obj1 and obj2 go to first and second in that order.
    */
   public ClickHandler(java.lang.Object obj1, java.lang.Object obj2, byte kind) {
	   this.kind = kind;
	   first = obj1;
	   second = obj2;
   }
   
   @Override
   public void onClick(android.view.View view) {
	   switch (kind) {
		case 0:
			ChoiceDialog choiceDialog = (ChoiceDialog) first;
			VarargsPredicate proc = (VarargsPredicate) second;
			choiceDialog.dismiss();
			proc.test(choiceDialog.currentPath);
			break;
		case 1:
			ActionBarController panel = (ActionBarController) first;
			MenuItemAdapter adapter = (MenuItemAdapter) second;
			
			BrowseDrawerController drawer = panel.activityHost;
			// The view's tag holds the row position as text, and AppUtils4.parseIntOr is given -1
			// as its fallback.
			ListEntry item = (ListEntry)adapter.getItem(AppUtils4.parseIntOr(-1, view.getTag().toString()));
			
			if (item != null) {
				
				int cbid = item.itemId;
				drawer.getClass();
				// The row's itemId is the task id looked up in the cache manager's registry; with
				// no match, only the popup is closed.
				ArchiveJob task = ((Registry) (AppImpl.cacheManager.registry)).findTask(cbid);
				
				if (task != null) {
					int id = task.id;
					panel.messageHandler.removeMessages(id);
					// Removal is reported to the drawer only for a task that was started and is no
					// longer active.
					if (task.started && !task.active) {
						AppImpl.cacheManager.getClass();
						drawer.notifyTaskRemoved(ActionNames.getTaskResult(task));
					}
					ActionNames am = AppImpl.cacheManager;
					if (am != null) {
						am.removeTask(task);
					}
					drawer.postTaskCount(id);
				}
				// The popup closes for any found row, whether or not a task matched.
				drawer.activity.popup.dismiss();
			}
			break;
		case 2:
			CodeEditorActivity codeEditorActivity = (CodeEditorActivity) first;
			MenuItemAdapter adapter2 = (MenuItemAdapter) second;
			
			codeEditorActivity.getClass();
			
			try {
				// Unlike kind 1, a non-numeric tag makes parseInt throw, and the catch below turns
				// that or any other failure into a no-op.
				ListEntry item2 = (ListEntry)adapter2.getItem(Integer.parseInt(view.getTag().toString()));
				if (item2 != null) {
					CodeEditorView editorLayout = (CodeEditorView) item2.getDataAt(0);
					
					// An editor with changes gets a save prompt instead of being closed.
					if (editorLayout.modified) {
						codeEditorActivity.showUnsavedDialog(editorLayout, R.string.save);
					} else {
						codeEditorActivity.closeEditor(editorLayout);
					}
					
					codeEditorActivity.popup.dismiss();
				}
			} catch (Throwable th) {
				
			}
			break;
		case 3:
			MiRulerBar rulerBar = (MiRulerBar) first;
			MiRulerBar rulerBar2 = (MiRulerBar) second;
			
			// Both shared values and both bars reset to zero before the apply task is rescheduled.
			PendingValues.primaryValue = 0;
			rulerBar.setValue(0.0F);
			PendingValues.secondaryValue = 0;
			rulerBar2.setValue(0.0F);
			Handler handler = PendingValues.handler;
			Runnable runnable = PendingValues.applyTask;
			
			// Removing the pending task first keeps only one queued run; 0x12c is 300 ms, so
			// repeated clicks within that time apply once.
			handler.removeCallbacks(runnable);
			handler.postDelayed(runnable, 0x12c);
			break;
		case 4:
			EBookReaderActivity ebook = (EBookReaderActivity) first;
			MessageDialog dialog = (MessageDialog) second;
			EditText edt = (EditText)BaseDialog.findSiblingView(view, R.string.enter_key);
			
			// The entered name is used only when validateNotEmpty returns false; otherwise the
			// dialog stays open.
			if (!BaseDialog.validateNotEmpty(ebook, edt, R.string.enter_name)) {
				ebook.pendingPath = edt.getText().toString();
				
				// No reader task is posted once the activity is finishing, but the dialog is still
				// dismissed.
				if (!ebook.isFinishing()) {
					ebook.runOnUiThread(new ReaderRunnable(ebook, (byte)2));
				}
				dialog.dismiss();
			}
			break;
		case 5:
			EBookReaderActivity ebook2 = (EBookReaderActivity) first;
			MenuItemAdapter adapter2a = (MenuItemAdapter) second;
			
			ebook2.popup.setAdapter(adapter2a);
			// The listener is set on every show, so the popup always pairs this adapter with a
			// kind 2 MenuClickListener.
			ebook2.popup.setItemClickListener(new MenuClickListener(ebook2, (byte)2));
			ebook2.popup.show(ebook2.rootLayout);
			break;
		case 6:
			FontViewerActivity fontViewerActivity2 = (FontViewerActivity) first;
			MiEditText edt2 = (MiEditText) second;
			
			// The preview text is saved under font_text, then the current intent is loaded again.
			fontViewerActivity2.previewText = edt2.getText().toString();
			AppImpl.storage.putString("font_text", fontViewerActivity2.previewText);
			fontViewerActivity2.loadIntent(fontViewerActivity2.getIntent());
			break;
		case 7:
			HashDialog hashDialog3 = (HashDialog) first;
			java.lang.String value = (java.lang.String) second;
			
			Pattern pattern = AppUtils2.appDataPattern;
			// Copies the value given at construction, not text read from the view, then shows a
			// toast.
			ViewUtils.copyToClipboard(value, null);
			ToastUtils.show(hashDialog3.activity, R.string.text_copied, 0, true);
			break;
		case 8:
			BrowseDrawerController browseDrawerController3 = (BrowseDrawerController) second;
			ChoiceDialog choiceDialog2 = (ChoiceDialog) first;
			
			// Opens the new-folder dialog on the chooser's file system and current path, with a
			// kind 4 ChromeCallback bound to the chooser as its callback.
			browseDrawerController3.showNewFolderDialog(null, choiceDialog2.getFileSystem(), choiceDialog2.getCurrentPath(), new ChromeCallback(choiceDialog2, (byte)4)::test);
			break;
		case 9:
			BrowseDrawerController browseDrawerController2 = (BrowseDrawerController) first;
			FileEntry7 file = (FileEntry7) second;
			
			// deleteFiles takes a set, so the single file is wrapped in one.
			HashSet tmp = new HashSet();
			tmp.add(file);
			browseDrawerController2.deleteFiles(tmp);
			break;
		case 10:
			BrowseDrawerController browseDrawerController4 = (BrowseDrawerController) first;
			MiEditText edt3 = (MiEditText) second;
			
			PromptCallback cb = new PromptCallback(edt3, (byte)4);
			// The prompt's result goes to a kind 4 PromptCallback bound to the edit text.
			TaskScheduler.showPromptDialog(browseDrawerController4.activity, cb, true, true, R.string.path, false, "");
			break;
		case 11:
			BrowseDrawerController browseDrawerController5 = (BrowseDrawerController) first;
			ArrayList array = (ArrayList) second;
			
			final Activity activity = browseDrawerController5.activity;
			
			// Here the tag must be an Integer holding the list position, unlike kinds 1, 2 and 26,
			// which parse the tag's text.
			ListEntry item3 = (ListEntry)array.get(((Integer)view.getTag()).intValue());
			android.content.Intent intent;
			int id3 = item3.itemId;
			
			if (id3 == R.id.server_dlna) {
				intent = ServerWidgetHelper.dlnaConfigIntent(activity);
			} else if (id3 == R.id.server_ftp) {
				intent = ServerWidgetHelper.ftpConfigIntent(activity);
			} else if (id3 == R.id.server_sftp) {
				intent = SftpServerWidget.createConfigIntent(activity);
			} else if (id3 == R.id.server_http) {
				intent = HttpServerWidget.createConfigIntent(activity);
			} else if (id3 == R.id.server_smb){
				intent = ServerWidgetHelper.smbConfigIntent(activity);
			} else {
				// Any other item id throws, so each new server entry needs a branch here.
				throw new RuntimeException();
			}
			
			// The chosen config intent is handed to a kind 21 TaskDispatcher on the UI thread.
			activity.runOnUiThread(new TaskDispatcher(browseDrawerController5, intent, (byte)21));
			break;
		case 12:
			ImageViewerActivity current3 = (ImageViewerActivity) first;
			FileEntry7 file2 = (FileEntry7) second;
			
			EditText edt6 = (EditText)BaseDialog.findSiblingView(view, R.string.enter_name);
			
			if (!BaseDialog.validateNotEmpty(current3, edt6, R.string.enter_name)) {
				// Uses the same empty check as kind 4; the entered text goes with the file to a
				// SaveTask started through TaskRunner.startWaiting.
				java.lang.String appendText = MiscUtils.appendText(edt6, new StringBuilder(), "");
				
				TaskRunner.startWaiting(current3, true, true, new SaveTask(current3, file2, appendText, (byte)5));
			}
			break;
		case 13:
			ImageViewerActivity current2 = (ImageViewerActivity) first;
			java.util.List elements9 = (java.util.List) second;
			
			TaskRunner.startWaiting(current2, true, true, new DocxElementHandler(current2, elements9, (byte)10));
			break;
		case 14:
			ChoiceDialog choiceDialog3 = (ChoiceDialog) first;
			ImageViewerActivity current3a = (ImageViewerActivity) second;
			
			choiceDialog3.dismiss();
			
			try {
				// Copying into a new set leaves the activity's selection unchanged when the
				// current slide's item is added for an empty selection.
				HashSet items = new HashSet(current3a.items);
				
				if (items.size() == 0) {
					items.add(current3a.slider.getCurrentSlider().item);
				}
				
				// addTask returns the new task's id, which is used to look the task up before its
				// target is set and it is started.
				int sz = AppImpl.cacheManager.addTask(items, 2, null, null, false);	
				ArchiveJob reqIntel4 = ((Registry) (AppImpl.cacheManager.registry)).findTask(sz);
				
				java.lang.String path = choiceDialog3.currentPath;
				// An empty path gives a null file system instead of an opened one.
				AbstractFileSystem fas3 = !StringUtils2.isEmpty(path) ? EncryptionChecker.open(path, null, true, true) : null;
							
				AppImpl.cacheManager.setTarget(reqIntel4.id, path, 0L, fas3, null, null, null, null, null);			
				AppImpl.cacheManager.startTask(reqIntel4);
			} catch (Throwable th3) {
				// Any failure, including a task that cannot be found, is logged under
				// ImageViewerAct, and a kind 5 TaskRunnable is posted to the UI thread.
				AppLogger.errorTagged("ImageViewerAct", StringUtils2.stackTrace(th3));
				current3a.runOnUiThread(new TaskRunnable((byte)5));
			}
			break;
		case 15:
			android.view.View details = (android.view.View) first;
			TextView total = (TextView) second;
			
			// val is true unless the details view is GONE, and it is stored as the text true or
			// false under op_dlg_toggle.
			boolean val = details.getVisibility() == android.view.View.GONE ? false : true;
			AppImpl.storage.putString("op_dlg_toggle", "" + val);
			OperationProgressDialog.updateToggle(details, total, val);
			
			break;
		case 16:
			PlayerActivity playerActivity1 = (PlayerActivity) first;
			OptionDialog dialog1 = (OptionDialog) second;
			
			try {
				// The selected items are held statically before the path prompt opens, and a kind
				// 7 ChromeCallback answers the prompt.
				PlayerActivity.setPendingCopy(dialog1.getSelectedItems());
				TaskScheduler.showPromptDialog(playerActivity1, new ChromeCallback(playerActivity1, (byte)7), true, false, R.string.path, false,"");
			} catch (Throwable th) {
				AppLogger.errorFormat("PlayerAct", "COPY_PL", StringUtils2.stackTrace(th));
			}
			break;
		case 17:
			PlayerActivity current10 = (PlayerActivity) first;
			MiRulerBar rulerBar10 = (MiRulerBar) second;
			
			// Resets the volume to 1.0: first the bar, then the updater's volume, which is applied
			// 300 ms later; removing the updater first leaves only one queued run.
			rulerBar10.setValue(1.0F);
			Handler h12 = current10.handler;
			VolumeUpdater runnableTouch = current10.volumeUpdater;
			
			h12.removeCallbacks(runnableTouch);
			runnableTouch.volume = 1.0F;
			h12.postDelayed(runnableTouch, 300L);
			break;
		case 18:
			SQLiteEditorActivity sQLiteEditorActivity = (SQLiteEditorActivity) first;
			java.lang.String[] columns = (java.lang.String[]) second;
			
			MiCombo combo1 = (MiCombo)BaseDialog.findSiblingView(view, R.string.filter);
			
			EditText et1 = (EditText)BaseDialog.findSiblingView(view, R.string.type_to_filter);
			java.lang.String text =  MiscUtils.appendText(et1, new StringBuilder(), "");
			
			StringBuilder sb = new StringBuilder();
			
			// Empty filter text leaves sb empty, so loadTable gets an empty clause.
			if (!StringUtils2.isEmpty(text)) {
				// Quotes in the filter text are doubled so they stay inside the SQL literal
				java.lang.String escaped = text.replace("'", "''");
				sb = new StringBuilder("WHERE ");
				
				// Combo index 0 means every column; a higher index filters only the selected
				// column.
				if (combo1.getSelectedIndex() > 0) {
					java.lang.String post = SQLiteEditorActivity.quoteIdentifier("" + combo1.getSelectedItem());
								
					sb.append(post);						
					sb.append(" LIKE '%");
					sb.append(escaped);
					sb.append("%'");
				} else {
					// Starts at 1, so columns[0] is never filtered. Example: columns {rowid, a, b}
					// and text x give WHERE a LIKE '%x%' OR b LIKE '%x%', with each name passed
					// through quoteIdentifier.
					for (int i = 1; i < columns.length; i++) {
						java.lang.String post2 = SQLiteEditorActivity.quoteIdentifier(columns[i]);
						sb.append(post2);
						sb.append(" LIKE '%");
						sb.append(escaped);
						
						sb.append("%'");
						if (i != columns.length - 1) {
							sb.append(" OR ");
						}
					}
				}
			}
			int position = sQLiteEditorActivity.queryState.position;
			// The table reloads at its current position with the new clause.
			sQLiteEditorActivity.loadTable(sb.toString(), position, null);
			break;
		case 19:
			SQLiteEditorActivity sQLiteEditorActivity2 = (SQLiteEditorActivity) first;
			MessageDialog dialogBuilder2 = (MessageDialog) second;
			
			EditText et12 = (EditText)BaseDialog.findSiblingView(view, R.string.enter_name);
			
			if (!BaseDialog.validateNotEmpty(sQLiteEditorActivity2, et12, R.string.enter_name)) {
				java.lang.String txt = MiscUtils.appendText(et12, new StringBuilder(), "");
				
				// The dialog closes before the column dialog opens with the entered name.
				dialogBuilder2.dismiss();
				sQLiteEditorActivity2.showColumnDialog(txt, true, null, null);
			}
			break;
		case 20:
			SQLiteEditorActivity sQLiteEditorActivity3 = (SQLiteEditorActivity) first;
			java.lang.String table = (java.lang.String) second;
			
			MessageDialog dialogBuilder = new MessageDialog(sQLiteEditorActivity3, LocaleHelper.getString(R.string.truncate), LocaleHelper.getString(R.string.are_you_sure), 0);
			// OK does not close this confirmation by itself; the kind 15 ClickAction listener
			// receives the activity, the table name and this dialog.
			dialogBuilder.okListener = new ClickAction(sQLiteEditorActivity3, table, dialogBuilder, (byte)15);
			dialogBuilder.dismissOnOk = false;
			dialogBuilder.setOkTextRes(R.string.yes);
			dialogBuilder.setCancelTextRes(R.string.no);
			dialogBuilder.setCloseable(true);
			dialogBuilder.show();
			break;
		case 21:
			SQLiteEditorActivity sQLiteEditorActivity4 = (SQLiteEditorActivity) first;
			java.util.List items4 = (java.util.List) second;
			
			MiCombo combo2 = (MiCombo)BaseDialog.findSiblingView(view, R.string.custom);
			// Clears the saved queries in three places: the list, the combo items, and the queries
			// preference, which is written as an empty string.
			items4.clear();
			combo2.setItemArray(new java.lang.String[0], null);
			SharedPreferences.Editor edit = sQLiteEditorActivity4.prefs.edit();
			edit.putString("queries", "");
			ViewUtils.applyEditor(edit);
			break;
		case 22:
			BrowseActivity mixActivity = (BrowseActivity) first;
			ArgsCallback runnable2 = (ArgsCallback) second;
			
			mixActivity.getClass();
			// The pending MIME filter is cleared before the callback runs with no arguments.
			BrowseActivity.pendingMimeFilter = null;
			runnable2.call(new java.lang.Object[0]);
			break;
		case 23:
			final Activity activity2 = (Activity) first;
			MessageDialog dlg = (MessageDialog) second;
			
			StringBuilder sb3 = new StringBuilder();
						
			java.util.Iterator<TextView> iter3 = (java.util.Iterator<TextView>) dlg.getTextViews().iterator();

			while (iter3.hasNext()) {
				TextView tv = (TextView) iter3.next();
				
				// Every text view except the one with id R.string.copy is joined, each followed by
				// a newline.
				if (tv.getId() != R.string.copy) {
					sb3.append(tv.getText());
					sb3.append("\n");
				}
			}
			java.lang.String msg = sb3.toString();
			
			Pattern pattern3 = AppUtils2.appDataPattern;
			ViewUtils.copyToClipboard(msg, null);
			ToastUtils.show(activity2, R.string.text_copied, 0, false);
			break;
		case 24:
			ImagePage page = (ImagePage) first;
			ImageViewerActivity activity3 = (ImageViewerActivity) second;
			
			// A null activity makes the tap do nothing; otherwise the tap toggles the activity's
			// bars.
			if (activity3 != null) {
				GalleryView galleryView2 = page.gallery;
				
				activity3.toggleBars();
				galleryView2.getClass();
			}
			break;
		case 25:
			ArtHelper artHelper3 = (ArtHelper) first;
			MessageDialog dialogBuilder3 = (MessageDialog) second;
			
			java.util.Iterator<EditText> iter5 = (java.util.Iterator<EditText>) dialogBuilder3.getEditTexts().iterator();

			// Empties every edit text in the dialog, then unchecks the auto-rename box if one
			// exists.
			while (iter5.hasNext()) {
				EditText editText = (EditText) iter5.next();
				editText.setText("");
			}
			CheckBox autoCb = (CheckBox) artHelper3.autoRenameBox;
			
			if (autoCb != null) {
				autoCb.setChecked(false);
			}
			break;
		case 26:
			TextEditorActivity textEditorActivity = (TextEditorActivity) first;
			MenuItemAdapter adapter3 = (MenuItemAdapter) second;
			textEditorActivity.getClass();
			
			try {
				// Uses the same tag parsing and catch-all as kind 2.
				ListEntry item4 = (ListEntry)adapter3.getItem(Integer.parseInt(view.getTag().toString()));
				if (item4 != null) {
					MiScrollView miSc4 = (MiScrollView) item4.getDataAt(0);
					// The tab's scroll view keeps its editor as onScrollChangedListener; an editor
					// with undo history gets a save prompt instead of being closed.
					MiEditor edt4 = (MiEditor) miSc4.onScrollChangedListener;

					if (edt4.hasUndoHistory()) {
						textEditorActivity.showSavePrompt(edt4, true, 0, 0, R.string.save);
					} else {
						textEditorActivity.closeTab(edt4.getScrollView());
					}
					textEditorActivity.popup.dismiss();
				}
			} catch (Throwable th12) {
				
			}
			break;
		// Any kind not listed above reads first as TorrentInfo; the toast says no_item when it has
		// no items, otherwise not_supported.
		default:
			TorrentInfo e = (TorrentInfo) first;
			BrowseActivity conv = (BrowseActivity) second;
			
			if (e.items.count == 0) {
				ToastUtils.show(conv, R.string.no_item, 0, false);
			} else {
				ToastUtils.show(conv, R.string.not_supported, 0, false);
			}
			break;
		}
   }
}
