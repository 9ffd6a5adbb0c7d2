/*
 * One click listener whose branch is chosen by the type byte fixed at construction, with five
 * untyped slots carrying the collaborators for that branch; onClick casts the slots back to the
 * types its branch expects. The branches are: open a task editor (0); validate three fields and
 * store an encrypted key string (1); parse a date, converting from the Persian calendar when that
 * locale is active, and hand it to a predicate (2); start background tasks that add files (3) or
 * write meta tags (4); save thumbnail extensions to preferences (5); delete a table row matching
 * given column values (6); and, for any other type, open a cover-art search dialog. Dialogs are
 * dismissed only after their branch succeeds, and failures are shown as toasts, leaving the dialog
 * open.
 */
package libs;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.BaseActivity;
import com.fenbemex.activities.ConfigServerActivity;
import com.fenbemex.activities.SQLiteEditorActivity;
import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiCombo;
import com.fenbemex.widgets.MiEditText;
import com.fenbemex.widgets.MiImageView;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class ClickListener2 implements View.OnClickListener {

  /**
   * Selects the branch in onClick. The two typed constructors fix it at 7 and 0, and the general
   * constructor takes it from the caller.
   */
  public final byte type;
  /**
   * The five slots mean different things for each type, so a slot that does not match what its
   * branch casts it to throws ClassCastException on click.
   */
  public final Object second;
  public final Object first;
  public final Object third;
  public final Object fourth;
  public final Object fifth;

  /**
   * Used for the cover-art search branch. The activity goes in first and the ArtHelper in second,
   * which is the order the default branch reads them back.
   */
  public ClickListener2(ArtHelper artHelper, Activity activity, MessageDialog messageDialog, MiImageView micon, FileEntry7 file) {
    this.type = (byte) 7;
    this.second = artHelper;
    this.first = activity;
    this.third = messageDialog;
    this.fourth = micon;
    this.fifth = file;
  }

  /**
   * Used for the task-editor branch. The strings go in the fourth slot and the dialog in the
   * fifth, matching how case 0 unpacks them.
   */
  public ClickListener2(Activity activity, ArrayList arrayList, ArrayList arrayList2, OptionDialog optionDialog, String[] strings) {
    this.type = (byte) 0;
    this.first = activity;
    this.second = arrayList;
    this.fourth = strings;
    this.third = arrayList2;
    this.fifth = optionDialog;
  }

  /**
   * General constructor for types 1 to 6. The fifth slot is declared as KeyEvent.Callback here,
   * and onClick casts it to whatever its branch needs.
   */
  public ClickListener2(Object first, Object second, Object third, Object fourth, KeyEvent.Callback callback, byte type) {
    this.type = type;
    this.first = first;
    this.second = second;
    this.third = third;
    this.fourth = fourth;
    this.fifth = callback;
  }

  @Override
  public final void onClick(View view) {
    switch (this.type) {
    case 0:
      // Passes null as the editor's second argument. The editor's callback is a new
      // ActionClickListener built from the same slots, so it works on the same lists, dialog and
      // strings.
      TaskScheduler.showTaskEditor((Activity) this.first, null, (ArrayList<TaskKey>) this.second, new ActionClickListener((Activity) this.first, (ArrayList) this.second, (ArrayList<String>) this.third, (OptionDialog) this.fifth, (String[]) this.fourth), (String[]) this.fourth);
      return;
    case 1:
      ConfigServerActivity htDefIntradader = (ConfigServerActivity) this.first;
      MiEditText micon = (MiEditText) this.second;
      MiEditText micon2 = (MiEditText) this.third;
      MiEditText micon3 = (MiEditText) this.fourth;
      MessageDialog messageDialog = (MessageDialog) this.fifth;
      boolean randomEnabled = ConfigServerActivity.editing;
      // validateNotEmpty returning true means that field is empty. Because of short-circuiting,
      // only the first empty field (path, then key password, then password) is reported.
      if (BaseDialog.validateNotEmpty(htDefIntradader, micon, R.string.enter_path)
          || BaseDialog.validateNotEmpty(htDefIntradader, micon2, R.string.enter_key_pass)
          || BaseDialog.validateNotEmpty(htDefIntradader, micon3, R.string.enter_pass)) {
        return;
      }
      // The path (after ensureLeadingSlash), key password and password are joined with newlines
      // into one string. That string is encrypted and kept in customKey for the activity to use.
      htDefIntradader.customKey = AppUtils3.encryptWithDefault(StringUtils2.ensureLeadingSlash(String.valueOf(micon.getText())) + '\n' + ErrorUtils.appendEditableText(micon2, new StringBuilder(), "") + '\n' + ErrorUtils.appendEditableText(micon3, new StringBuilder(), ""));
      messageDialog.dismiss();
      return;
    case 2:
      MiEditText micon4 = (MiEditText) this.first;
      VarargsPredicate predicate = (VarargsPredicate) this.second;
      SimpleDateFormat simpleDateFormat2 = (SimpleDateFormat) this.third;
      CheckBox checkBox = (CheckBox) this.fourth;
      MessageDialog messageDialog2 = (MessageDialog) this.fifth;
      // Clears toasts left by an earlier attempt so a new error does not queue behind them.
      ToastUtils.cancelAll();
      Editable input = micon4.getText();
      // Empty input does nothing and leaves the dialog open.
      if (!StringUtils2.isEmpty(input)) {
        try {
          String tmpStr = String.valueOf(input).trim();
          // The input is split on the first space into a date part and a time part. The time's
          // digits are re-rendered with an English NumberFormat, and the date is split on '/' into
          // three fields.
          if (LocaleHelper.persian) {
            // Rebuild the date part through DateFormatter for the Persian calendar.
            ArrayList parts = StringUtils2.splitToList(' ', 0, 2, tmpStr);
            NumberFormat numberFormat = NumberFormat.getInstance(Locale.ENGLISH);
            String dateStr = LocaleHelper.localizeDigitsWith((String) parts.get(1), numberFormat);
            ArrayList dateParts = StringUtils2.splitToList('/', 0, 3, (String) parts.get(0));
            DateFormatter converter = new DateFormatter();
            // A field that is not a number becomes -1. Input with fewer parts than expected throws
            // IndexOutOfBoundsException, which the catch below turns into a toast.
            int d = AppUtils4.parseIntOr(-1, (String) dateParts.get(0));
            int m = AppUtils4.parseIntOr(-1, (String) dateParts.get(1));
            int y = AppUtils4.parseIntOr(-1, (String) dateParts.get(2));

            // The three fields are assigned in order to year, month and day. For example,
            // "1402/07/15 10:30" sets year 1402, month 7 and day 15, then toGregorian converts the
            // result.
            converter.year = d;
            converter.month = m;
            converter.day = y;
            converter.toGregorian();
            // The converted date is rejoined with the time so simpleDateFormat2 receives a
            // Gregorian date string.
            tmpStr = converter.format() + ' ' + dateStr;
          }
          Date date = (Date) simpleDateFormat2.parse(tmpStr);
          // The predicate receives epoch milliseconds and the checkbox state. The dialog closes
          // only when it returns true.
          if (predicate.test(date.getTime(), checkBox.isChecked())) {
            messageDialog2.dismiss();
          }
        } catch (Throwable th) {
          // Shows the exception message, or the exception's toString when the message is null, for
          // example after a ParseException.
          String errorMsg = th.getMessage();
          ToastUtils.showToast(messageDialog2.activity, errorMsg != null ? errorMsg : th.toString(), 0, false);
        }
      }
      return;
    case 3:
      BrowseDrawerController drawerController = (BrowseDrawerController) this.first;
      MiCombo miCombo = (MiCombo) this.second;
      MessageDialog dialog2 = (MessageDialog) this.third;
      MiEditText miEditText = (MiEditText) this.fourth;
      BrowseGridView gridView = (BrowseGridView) this.fifth;
      // The name field is located through the clicked view by its string resource id rather than
      // held in a slot.
      EditText name = (EditText) BaseDialog.findSiblingView(view, R.string.enter_name);

      if (BaseDialog.validateNotEmpty(drawerController.activity, name, R.string.enter_name))
        return;

      ListEntry selected = (ListEntry) miCombo.getSelectedItem();
      // Joins the item's title and its first data value with a dot. For example, "a" and "b" give
      // "a.b".
      String selectedName = selected.getTitle() + "." + selected.getDataAt(0);
      // Disabling the button and showing progress blocks a second submit while the task is
      // running.
      view.setEnabled(false);
      dialog2.showProgress();

      String enteredName = name.getText().toString().trim();
      // Defaults to 1 on unparsable input and is clamped to at least 1. For example, "x", "0" and
      // "-3" all give 1, while "5" gives 5.
      int tmp = Math.max(1, AppUtils4.parseIntOr(1, miEditText.getText().toString().trim()));

      AddFilesTask addFilesTask = new AddFilesTask(drawerController, tmp, enteredName, gridView, selectedName, view, dialog2);
      // Replaces any thread stored earlier in pendingTaskA.
      drawerController.pendingTaskA = new WorkerThread(addFilesTask);
      drawerController.pendingTaskA.start();
      return;
    case 4:
      BrowseDrawerController controller = (BrowseDrawerController) this.first;
      MiEditText micon5 = (MiEditText) this.second;
      CheckBox checkBox2 = (CheckBox) this.third;
      BrowseGridView targetGrid = (BrowseGridView) this.fourth;
      MessageDialog messageDialog3 = (MessageDialog) this.fifth;
      EditText editText = (EditText) BaseDialog.findSiblingView(view, R.string.enter_name);
      // Both fields are required, and the name is checked first. Only the name is trimmed; the
      // path is used exactly as typed.
      if (BaseDialog.validateNotEmpty(controller.activity, editText, R.string.enter_name) || BaseDialog.validateNotEmpty(controller.activity, micon5, R.string.enter_path)) {
        return;
      }
      view.setEnabled(false);

      String tagName = editText.getText().toString().trim();
      String path = micon5.getText().toString();

      MetaTagTask metaTagTask = new MetaTagTask(controller, checkBox2, targetGrid, path, tagName, view, messageDialog3);
      // The thread is started without being stored on the controller.
      new InterruptibleThread(metaTagTask).start();
      return;
    case 5:
      BrowseDrawerController drawer = (BrowseDrawerController) this.first;
      MiEditText extInput = (MiEditText) this.second;
      RadioGroup checkGroup = (CheckGroup) this.third;
      BrowseGridView browseGrid = (BrowseGridView) this.fourth;
      BaseDialog thumbDialog = (MessageDialog) this.fifth;

      // The getClass() calls only force a NullPointerException when the object is null. Here that
      // happens outside the try; for storage it happens inside the try, so it ends in the
      // not_supported toast.
      drawer.getClass();
      try {
        // Any '#' typed by the user becomes a space, so the " #" appended in exclude mode is the
        // only marker. For example, "jpg#png" with exclude checked becomes "jpg png #" before
        // normalizing.
        String extensions = ("" + extInput.getText()).replace("#", " ").trim();
        // The radio buttons' ids are compared against a string resource id.
        if (checkGroup.getCheckedRadioButtonId() == R.string.exclude) {
          extensions += " #";
        }
        SettingsStore storage = AppImpl.storage;
        storage.getClass();
        storage.thumbExtensions = SettingsStore.normalizeKeywords(extensions);
        // Saved under "thumb_ext" with commit, which writes synchronously before the grid is
        // reopened.
        SharedPreferences.Editor editor = storage.prefsEditor;
        editor.putString("thumb_ext", storage.thumbExtensions);
        editor.commit();

        // Reopens the grid so it uses the new extensions. The dialog is dismissed only if nothing
        // threw.
        drawer.openPath(browseGrid, null);
        thumbDialog.dismiss();
      } catch (Throwable th3) {
        ToastUtils.showToast(drawer.activity, R.string.not_supported, 0, false);
      }
      return;
    case 6:
      SQLiteEditorActivity editorActivity = (SQLiteEditorActivity) this.first;
      String tableName = (String) this.second;
      List list = (List) this.third;
      Object[] values = (Object[]) this.fourth;
      MessageDialog messageDialog4 = (MessageDialog) this.fifth;
      int defaultFlag = SQLiteEditorActivity.MODE_DEFAULT;
      editorActivity.markWritable();
      // Each column adds a condition, joined with AND. Non-null values become bound "?" parameters
      // in column order, converted with String.valueOf, and nulls use IS NULL because "= NULL"
      // matches no row. For example, columns a and b with values 5 and null give "WHERE a=? AND b
      // IS NULL" with the single argument "5". The values array must be at least as long as the
      // column list.
      String query = "DELETE FROM " + SQLiteEditorActivity.quoteIdentifier(tableName) + " WHERE ";
      ArrayList arrayList = new ArrayList();
      for (int i = 0; i < list.size(); i++) {
        String substring = SQLiteEditorActivity.quoteIdentifier(((ColumnInfo) list.get(i)).name);
        Object value = values[i];
        if (value != null) {
          query = StringUtils.appendPart(query, substring, "=? ");
          arrayList.add(String.valueOf(value));
        } else {
          query = StringUtils.appendPart(query, substring, " IS NULL ");
        }
        if (i != list.size() - 1) {
          query = query.concat(" AND ");
        }
      }
      // A null result means success; any other result is an error text that is shown as a toast.
      String executeShellTask = editorActivity.execStatement(query, arrayList);
      if (executeShellTask == null) {
        ToastUtils.cancelAll();
        ToastUtils.showToast(editorActivity, R.string.done, 0, false);
        QueryState state = editorActivity.queryState;
        // Reloads the table from the saved query state so the list keeps its position after the
        // delete.
        editorActivity.loadTable(state.name, state.position, state.value);
        messageDialog4.dismiss();
        return;
      }
      ToastUtils.cancelAll();
      ToastUtils.showToast(editorActivity, executeShellTask, 0, false);
      return;
    default:
      ArtHelper artHelper = (ArtHelper) this.second;
      Activity ownerActivity = (Activity) this.first;
      MessageDialog metaDialog = (MessageDialog) this.third;
      MiImageView artView = (MiImageView) this.fourth;
      FileEntry7 file = (FileEntry7) this.fifth;
      // The three meta fields are found through the clicked view, like the name field in cases 3
      // and 4.
      EditText titleInput = (EditText) BaseDialog.findSiblingView(view, R.string.meta_title);
      EditText artistInput = (EditText) BaseDialog.findSiblingView(view, R.string.meta_artist);
      EditText albumInput = (EditText) BaseDialog.findSiblingView(view, R.string.meta_album);
      String title = ErrorUtils.appendEditableText(titleInput, new StringBuilder(), "");
      String artist = ErrorUtils.appendEditableText(artistInput, new StringBuilder(), "");
      String album = ErrorUtils.appendEditableText(albumInput, new StringBuilder(), "");
      String trimmedTitle = title.trim();
      String trimmedArtist = artist.trim();
      String trimmedAlbum = album.trim();
      String[] tags = new String[3];
      // In this branch the album and artist stay null even if an album was typed. For example, a
      // file named "03 - Song" searches for "Song".
      if (StringUtils2.isEmpty(trimmedTitle) && StringUtils2.isEmpty(trimmedArtist)) {
        // Without title and artist, search by the file name minus a leading "NN - " prefix.
        tags[0] = file.getName().replaceAll("^\\d+\\s\\-\\s(.*)", "$1");
      } else {
        tags[0] = trimmedTitle;
        tags[1] = trimmedArtist;
        tags[2] = trimmedAlbum;
      }
      tags[0] = ArtHelper.cleanTag(tags[0]);
      tags[1] = ArtHelper.cleanTag(tags[1]);
      tags[2] = ArtHelper.cleanTag(tags[2]);
      BaseActivity dialogActivity = metaDialog.activity;
      String searchTitle = LocaleHelper.getString(R.string.search);
      String notFound = LocaleHelper.getString(R.string.not_found);
      Class[] resultTypes = { CoverArtTask.class };
      // Search results are handled by a DocumentHandler of type 9 that holds the same helper,
      // activity, dialog and image view.
      DocumentHandler handler = new DocumentHandler(artHelper, ownerActivity, metaDialog, artView, (byte) 9);
      Long timestamp = System.currentTimeMillis();
      // The dialog's arguments are the tags, a false flag and the current time in milliseconds.
      Object[] args = { tags, Boolean.FALSE, timestamp };
      new ScannerDialog(dialogActivity, searchTitle, notFound, resultTypes, false, handler, args).show();
      return;
    }
  }
}
