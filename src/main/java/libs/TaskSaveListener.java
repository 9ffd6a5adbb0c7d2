/*
 * Saves a task when the dialog's save button is clicked. It checks the name, body and title fields
 * and finds a name that no other task uses. It maps the combo selections to an interval, an action
 * and a mode, and builds a TaskKey from them. When an existing task is being edited, that task is
 * passed to TaskScheduler.update with true and removed from the list before the new task is passed
 * with false. It can also add a shortcut, then dismisses the dialog and passes the task to the
 * callback. Any throwable is logged and shown as a toast.
 */
package libs;

import android.app.Activity;
import android.text.Editable;
import android.widget.CheckBox;

import com.fenbemex.widgets.MiCombo;
import com.fenbemex.widgets.MiEditText;
import com.fenbemex.beta.R;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

public final class TaskSaveListener implements android.view.View.OnClickListener {

   public final Activity activity;
   public final MiEditText bodyInput;
   public final MiEditText titleInput;
   public final MiCombo actionCombo;
   public final AtomicLong startTime;
   public final AtomicLong endTime;
   public final MiCombo intervalCombo;
   public final MiCombo overwriteCombo;
   public final MiCombo typeCombo;
   public final MiEditText extraInput;
   /**
    * Null for a new task. Because findTask results are compared against it, an edited task may
    * keep its own name.
    */
   public final TaskKey editingTask;
   /**
    * Parent combo position k refers to element k-1 of this list, and position 0 means no parent.
    */
   public final ArrayList taskList;
   public final MiCombo parentCombo;
   public final CheckBox flagCheckBox;
   public final CheckBox secondFlagCheckBox;
   public final CheckBox thirdFlagCheckBox;
   public final CheckBox notifyCheckBox;
   public final MessageDialog dialog;
   public final VarargsPredicate callback;

   public TaskSaveListener(
      Activity activity,
      MiEditText bodyInput,
      MiEditText titleInput,
      MiCombo actionCombo,
      AtomicLong startTime,
      AtomicLong endTime,
      MiCombo intervalCombo,
      MiCombo overwriteCombo,
      MiCombo typeCombo,
      MiEditText extraInput,
      TaskKey editingTask,
      ArrayList taskList,
      MiCombo parentCombo,
      CheckBox flagCheckBox,
      CheckBox secondFlagCheckBox,
      CheckBox thirdFlagCheckBox,
      CheckBox notifyCheckBox,
      MessageDialog dialog,
      VarargsPredicate callback
   ) {
      this.activity = activity;
      this.bodyInput = bodyInput;
      this.titleInput = titleInput;
      this.actionCombo = actionCombo;
      this.startTime = startTime;
      this.endTime = endTime;
      this.intervalCombo = intervalCombo;
      this.overwriteCombo = overwriteCombo;
      this.typeCombo = typeCombo;
      this.extraInput = extraInput;
      this.editingTask = editingTask;
      this.taskList = taskList;
      this.parentCombo = parentCombo;
      this.flagCheckBox = flagCheckBox;
      this.secondFlagCheckBox = secondFlagCheckBox;
      this.thirdFlagCheckBox = thirdFlagCheckBox;
      this.notifyCheckBox = notifyCheckBox;
      this.dialog = dialog;
      this.callback = callback;
   }

   @Override
   public final void onClick(android.view.View view) {
      try {
         // The name field is found from the clicked view, not held as a field. A true result from
         // validateNotEmpty ends the click without saving anything.
         MiEditText nameField = (MiEditText)BaseDialog.findSiblingView(view, R.string.meta_title);
         if (BaseDialog.validateNotEmpty(this.activity, nameField, R.string.meta_title)) {
            return;
         }

         String baseName = "" + nameField.getText();
         String name = baseName;

         // append a number until no other task has this name
         int suffix;
         // The first candidate with a number is baseName + 2, never 1. For example, if "Backup"
         // and "Backup2" belong to other tasks, the loop tries "Backup2" and then settles on
         // "Backup3". The field is updated after each attempt, so it ends up showing the chosen
         // name.
         for(suffix = 1; TaskScheduler.findTask(name) != null && !TaskScheduler.findTask(name).equals(this.editingTask); nameField.setText(name)) {
            ++suffix;
            name = baseName + suffix;
         }

         Editable body = this.bodyInput.getText();
         // An empty body only moves focus to the body field, without showing any message.
         if (TextHelper.isEmpty(body)) {
            this.bodyInput.requestFocus();
            return;
         }

         boolean titleEmpty = TextHelper.isEmpty(this.titleInput.getText());
         // The title may be empty only for action positions 2 and 4, which map to actionName(3)
         // and "EXECUTE".
         if (titleEmpty && this.actionCombo.getSelectedIndex() != 2 && this.actionCombo.getSelectedIndex() != 4) {
            this.titleInput.requestFocus();
            return;
         }

         long start = this.startTime.get();
         long end = this.endTime.get();
         int intervalIndex = this.intervalCombo.getSelectedIndex();
         // repeat interval in milliseconds
         long interval = 86400000L;
         switch (intervalIndex) {
            case 0:
               interval = 0L;
               break;
            case 1:
               interval = 86400000L;
               break;
            case 2:
               interval = 43200000L;
               break;
            case 3:
               interval = 3600000L;
               break;
            case 4:
               interval = 1800000L;
               break;
            case 5:
               interval = 900000L;
               break;
            case 6:
               interval = 604800000L;
               break;
            case 7:
               interval = 2592000000L;
               break;
            case 8:
               interval = -1L;
         }

         String action;
         // Position 0 and any unlisted position fall to actionName(1). Positions 4 and 6 use
         // literal strings instead of ActionNames.
         switch (this.actionCombo.getSelectedIndex()) {
            case 1:
               action = ActionNames.actionName(2);
               break;
            case 2:
               action = ActionNames.actionName(3);
               break;
            case 3:
               action = ActionNames.actionName(6);
               break;
            case 4:
               action = "EXECUTE";
               break;
            case 5:
               action = ActionNames.actionName(4);
               break;
            case 6:
               action = "NOTIFY";
               break;
            default:
               action = ActionNames.actionName(1);
         }

         String bodyText = String.valueOf(body);
         ArrayList lines = TextHelper.splitToList('\n', 0, 0, bodyText);
         String titleText = "" + this.titleInput.getText();
         String mode;
         // Position 0 and any unlisted position give "OVERWRITE".
         switch (this.overwriteCombo.getSelectedIndex()) {
            case 1:
               mode = "OVERWRITE_MODIFIED";
               break;
            case 2:
               mode = "KEEP_BOTH";
               break;
            case 3:
               mode = "SKIP";
               break;
            case 4:
               mode = "SYNC";
               break;
            default:
               mode = "OVERWRITE";
         }

         // Locale.ROOT makes the lowercase result the same on every device locale. A selected item
         // that is not a String throws here and is caught below.
         String type =
            ((String)this.typeCombo.getSelectedItem()).toLowerCase(Locale.ROOT);
         String extra = "" + this.extraInput.getText();
         // This removal happens before the parent lookup, so the parent position indexes the list
         // as it stands after the edited task is gone.
         if (this.editingTask != null) {
            TaskScheduler.update(this.editingTask, true);
            this.taskList.remove(this.editingTask);
         }

         // For example, combo position 3 takes the hash of taskList.get(2), and position 0 gives
         // parent id 0.
         int parentId = this.parentCombo.getSelectedIndex() > 0
            ? ((TaskKey)this.taskList.get(this.parentCombo.getSelectedIndex() - 1)).hash
            : 0;

         boolean flag = this.flagCheckBox.isChecked();
         boolean secondFlag = this.secondFlagCheckBox.isChecked();
         boolean thirdFlag = this.thirdFlagCheckBox.isChecked();
         // The constructor takes end before start.
         TaskKey task = new TaskKey(
            end,
            start,
            interval,
            action,
            bodyText,
            lines,
            titleText,
            mode,
            flag,
            secondFlag,
            thirdFlag,
            type,
            extra,
            "",
            name,
            parentId
         );
         TaskScheduler.update(task, false);
         if (this.notifyCheckBox.isChecked()) {
            // The shortcut starts the task through the same intent as its alarm.
            android.content.Intent shortcut = TaskScheduler.buildTaskIntent(
               action,
               lines,
               titleText,
               mode,
               flag,
               start,
               secondFlag,
               thirdFlag,
               task.extra1,
               task.extra2,
               task.ver,
               task.afterTask,
               task.hash,
               task.title
            );
            // The shortcut uses fields read back from the new TaskKey, such as hash and title, so
            // it reflects whatever the constructor derived. Its label is the task title.
            ShortcutHelper.addShortcutCopyDups(this.activity, shortcut, task.title, ThemeUtils.decodeResourceBitmap(IconRes.notification_task, null, false));
         }

         // The dialog closes before the callback runs, and the callback's boolean result is
         // ignored.
         this.dialog.dismiss();
         this.callback.test(task);
      } catch (Throwable e) {
         AppLogger.errorTagged("TASKER", TextHelper.stackTrace(e));
         ToastUtils.show(this.activity, R.string.failed, 0, false);
      }
   }
}
