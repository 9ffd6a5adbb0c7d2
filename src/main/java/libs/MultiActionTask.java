/*
 * Packs five unrelated jobs into one Runnable: the action byte picks a case in run, which casts
 * the six generic fields to that case's types. Action 0 shows the automatic task list dialog, 1
 * finishes a save in the code editor, 2 copies or moves a JSON array of paths into a directory
 * while updating a PreferenceHost job, 3 shows a metadata dialog, and any other value finishes a
 * save in the text editor. The first constructor fixes action 0, the third fixes 3, and the second
 * takes it from the caller.
 */
package libs;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;

import com.fenbemex.activities.BaseActivity;
import com.fenbemex.activities.CodeEditorActivity;
import com.fenbemex.activities.TextEditorActivity;
import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiEditor;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;

public final class MultiActionTask implements Runnable {
   /**
    * Slots whose runtime types depend on action; a value of the wrong type for the chosen action
    * fails with ClassCastException in run.
    */
   public final Object context;
   public final Object extras;

   public final Object items;

   public final byte action;
   public final Object paths;
   public final boolean enabled;
   public MultiActionTask(Activity activity, boolean selectMode, ArrayList labels, ArrayList tasks, String[] names) {
      super();
      this.action = 0;
      this.context = activity;
      this.enabled = selectMode;
      this.items = labels;
      this.extras = tasks;
      this.paths = names;
   }

   /**
    * The caller picks action here, so the arguments must match the types that case of run casts
    * them to.
    */
   public MultiActionTask(Object context, Object items, Comparable extras, Comparable paths, boolean enabled, byte action) {
      super();
      this.action = action;
      this.context = context;
      this.items = items;
      this.extras = extras;
      this.paths = paths;
      this.enabled = enabled;
   }

   public MultiActionTask(MediaMetadataHelper helper, ArrayList rows, boolean enabled, FileEntry7 entry, FinishCallback callback) {
      super();
      this.action = 3;
      this.context = helper;
      this.items = rows;
      this.enabled = enabled;
      this.extras = entry;
      this.paths = callback;
   }

   @Override
   public final void run() {
      byte action = this.action;
      boolean enabled = this.enabled;
      Object paths = this.paths;
      Object extras = this.extras;
      Object items = this.items;
      Object context = this.context;
      switch(action) {
      case 0: {
         Activity activity = (Activity)context;
         ArrayList labels = (ArrayList)items;
         ArrayList tasks = (ArrayList)extras;
         String[] names = (String[])paths;
         String title = LocaleHelper.getString(R.string.auto_tasks);
         OptionDialog dialog = new OptionDialog(activity, title, null);
         // With enabled the dialog is a plain checklist bound to the task list; otherwise it is an
         // editable list with per-item actions, removal and an add button, and it stays open when
         // an item is selected.
         if (enabled) {
            dialog.setItems(labels, new ItemCheckListener(tasks), true);
            dialog.setShowActions(false);
            dialog.setShowButtons(false);
         } else {
            dialog.setItemsWithAction(labels, new ActionClickListener(activity, tasks, labels, dialog, names), 0, new DialogClickHandler2(tasks, activity, labels, dialog), IconRes.icon_delete, R.string.remove, false, 0, false);
            dialog.sortable = false;
            dialog.closeOnSelect = false;
            dialog.addListener = new ClickListener2(activity, tasks, labels, dialog, names);
            ItemRemoveClickListener removeListener = new ItemRemoveClickListener((byte)0);
            dialog.itemRemoveListener = removeListener;
            dialog.setShowActions(true);
            dialog.setShowButtons(true);
            dialog.setAddButton(R.string.new_task);
         }

         dialog.show();
         return;
      }
      case 1: {
         CodeEditorActivity editorActivity = (CodeEditorActivity)context;
         CodeEditorView editorView = (CodeEditorView)items;
         FileEntry7 savedEntry = (FileEntry7)extras;
         FileEntry7 targetEntry = (FileEntry7)paths;
         int state = CodeEditorActivity.DEFAULT_STATE;
         ToastUtils.show(editorActivity, LocaleHelper.getString(R.string.done), 0, false);
         Intent result = editorView.intent;
         // -1 is Activity.RESULT_OK, returned with the editor view's intent.
         editorActivity.setResult(-1, result);
         // Reports as added the saved entry when present, else the target entry for an untitled
         // editor, else the editor's sourceFile.
         if (savedEntry != null) {
            DeviceInfo.added(savedEntry);
         } else if (editorView.untitled) {
            DeviceInfo.added(targetEntry);
         } else {
            DeviceInfo.added(editorView.sourceFile);
         }

         // enabled closes the editor; otherwise the current undo count and text length are stored
         // on the editor view before the buttons refresh.
         if (enabled) {
            editorActivity.closeEditor(editorView);
            return;
         }

         EditorView document = editorView.editorView;
         ViewOwner[] entries = new ViewOwner[]{document.owner};
         editorView.lastSpanState = document.spanController.countUndos(entries);
         editorView.lastTextLength = editorView.getTextLength();
         editorActivity.updateButtons(editorView);
         return;
      }
      case 2: {
         JSONArray array = (JSONArray)context;
         PreferenceHost job = (PreferenceHost)items;
         String targetDir = (String)extras;
         String conflictMode = (String)paths;

         try {
            Thread thread = Thread.currentThread();
            ArrayList entries = new ArrayList();
            long totalSize = 0L;

            // First pass resolves each path and sums the sizes of the resolved entries into
            // job.total; paths resolving to null are dropped and count nothing.
            for(int index = 0; index < array.length(); ++index) {
               FileEntry7 entry = AppUtils3.resolveEntry(IoUtils.normalize(array.getString(index)));
               if(entry != null) {
                  entries.add(entry);
                  totalSize += entry.size;
               }
            }

            job.total = totalSize;
            // done holds bytes finished so far in a one-element array; each entry's size is added
            // whether copied or skipped. Example: sizes 100 and 50 with the first skipped give
            // processed 100, then 150.
            long[] done = new long[]{0L};
            int count = entries.size();

            for(int index = 0; index < count; ++index) {
               FileEntry7 entry = (FileEntry7)entries.get(index);
               // Interruption is checked once per entry before it starts; the exception lands in
               // the catch and becomes job.error.
               if(ThreadUtils.isInterrupted(thread)) {
                  throw new InterruptedException();
               }

               String targetPath = StringUtils.joinPath(targetDir, entry.getName());
               // Only "rep" sets replace, and replace reaches only the copy path, not the move.
               boolean replace = "rep".equals(conflictMode);
               // "sk": entries whose target already exists are only counted
               if("sk".equals(conflictMode) && EncryptionChecker.get(targetPath).exists(targetPath)) {
                  job.processed = done[0] = done[0] + entry.size;
               } else {
                  // "kb": write to a unique path instead
                  if("kb".equals(conflictMode)) {
                     targetPath = AppUtils3.uniquePath(targetPath);
                  }

                  long offset = done[0];
                  // The listener starts from the bytes already done before this entry.
                  ThreadProgressListener listener = new ThreadProgressListener(thread, job, offset);
                  // enabled moves the entry through the handler for its own path; otherwise its
                  // content is streamed through the handler for the target path.
                  if(enabled) {
                     EncryptionChecker.get(entry.path).move(entry, targetPath, listener);
                  } else {
                     StreamOpener opener = new StreamOpener(entry, (byte) 2);
                     ContentSource source = new ContentSource(opener);
                     EncryptionChecker.get(targetPath).writeFile(source, 0L, targetPath, listener, null, replace);
                  }

                  job.processed = done[0] = done[0] + entry.size;
               }
            }
         } catch (Throwable e) {
            // Any failure stops the remaining entries and stores its message in job.error instead
            // of propagating.
            job.error = StringUtils.getMessage(e);
         } finally {
            // Whenever total is positive, processed is set to total even after an error, and
            // finished is always set last.
            long total = job.total;
            if(total > 0L) {
               job.processed = total;
            }

            job.finished = true;
         }

         return;
      }
      case 3: {
         MediaMetadataHelper helper = (MediaMetadataHelper)context;
         ArrayList rows = (ArrayList)items;
         FileEntry7 entry = (FileEntry7)extras;
         FinishCallback callback = (FinishCallback)paths;
         BrowseGridView browseView = BaseActivity.browseGrid;
         BaseActivity mainActivity = AppUtils4.mainActivity;
         if(mainActivity == null) {
            mainActivity = null;
         }

         String title = LocaleHelper.getString(R.string.metadata);
         MessageDialog dialog = new MessageDialog(mainActivity, title, null, 0);
         dialog.setNeutralButton(R.string.copy, new ButtonClickListener(dialog, (byte)3));
         // An empty row list shows a not-supported line; otherwise each row becomes its own
         // message view under the metadata label.
         if(rows.size() == 0) {
            dialog.addTextWithIcon(R.string.not_supported, null, null, false, DisplayUtils.defaultColor, -1, null);
         } else {
            Iterator iterator = rows.iterator();

            while(iterator.hasNext()) {
               Editable text = (Editable)iterator.next();
               dialog.addMessageView(R.string.metadata, text, true, -1);
            }
         }

         // enabled passes the dialog to helper.showEditTagDialog before it is shown; otherwise the
         // OK button is hidden.
         if(enabled) {
            helper.showEditTagDialog(dialog, entry, callback, false, false);
         } else {
            dialog.setOkVisible(false);
         }

         dialog.show();
         return;
      }
      default: {
         // Reached for any action outside 0 to 3; follows the same save-finishing steps as action
         // 1, for a text editor.
         TextEditorActivity textActivity = (TextEditorActivity)context;
         MiEditor editor = (MiEditor)items;
         FileEntry7 savedEntry = (FileEntry7)extras;
         FileEntry7 targetEntry = (FileEntry7)paths;
         int state = TextEditorActivity.ZERO;
         ToastUtils.show(textActivity, LocaleHelper.getString(R.string.done), 0, false);
         Intent result = editor.intent;
         textActivity.setResult(-1, result);
         if(savedEntry != null) {
            DeviceInfo.added(savedEntry);
         } else if(editor.isTemp) {
            DeviceInfo.added(targetEntry);
         } else {
            DeviceInfo.added(editor.file);
         }

         if(enabled) {
            textActivity.closeTab(editor.getScrollView());
         } else {
            // Unless the editor is in fullView, a chunk is reloaded before the buttons update.
            if(!editor.fullView) {
               textActivity.loadChunk(3, editor, true);
            }

            textActivity.updateButtons(editor);
         }

         // saving is cleared on both the close and the stay-open path.
         textActivity.saving = false;
      }
      }
   }
}
