/*
 * Stores scheduled file tasks (copy, move, delete, archive, execute, rename) in the preferences
 * string "custom_key_AUTO_TASKS", keeps them parsed in the static list tasks, and arms each one
 * with JobScheduler or AlarmManager. loadTasks fills the list only when it is empty. saveTasks
 * writes a new string, clears the list and reloads it, so the list always mirrors what was stored.
 * updateTasks, rescheduleTask and update each work on a copy of the list, arm or cancel tasks
 * through scheduleTask, and then hand the copy to saveTasks. The public mutators are synchronized
 * on the class, and readers of tasks also lock the list itself. showTaskEditor builds the edit
 * dialog and leaves saving to TaskSaveListener.
 */
package libs;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbemex.AppImpl;
import com.fenbemex.BroadcastReceiver;
import com.fenbemex.beta.R;
import com.fenbemex.providers.FileProvider;
import com.fenbemex.services.WorkService;
import com.fenbemex.widgets.MiCombo;
import com.fenbemex.widgets.MiEditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

/**
 * All members shown are static.
 */
public abstract class TaskScheduler {

    /**
     * Parsed task cache shared by every method here. Empty means not loaded yet, so loadTasks
     * reparses the stored string; saveTasks clears it after each write. Iterations lock on this
     * list.
     */
    public static final ArrayList<TaskKey> tasks;

    static {
        tasks = new ArrayList<TaskKey>();
    }

    // 定时任务编辑对话框：创建或修改任务条目
    public static void showTaskEditor(Activity ctx, TaskKey task, ArrayList<TaskKey> tasks, VarargsPredicate listener, String[] intl) {
        // The dialog title depends on whether an existing task is being modified or a new one
        // created.
        int action = (task != null ? R.string.modify : R.string.new_task);
        MessageDialog diag = new MessageDialog(ctx, LocaleHelper.getString(action), null, 0);
        int item;
        // 任务类型选择器（复制/移动/删除/压缩/执行/重命名）
        if (task != null) {
            String action_str = task.name;
            // Maps the stored task name's ordinal to a position in the task_type combo, whose
            // labels run copy, move, delete, archive, execute, rename. For example ordinal 4
            // selects position 5 (rename) and ordinal 6 selects position 3 (archive).
            switch (ActionNames.taskOrdinal(action_str)) {
                case 1:
                    item = 0;
                    break;
                case 2:
                    item = 1;
                    break;
                case 3:
                    item = 2;
                    break;
                case 4:
                    item = 5;
                    break;
                case 6:
                    item = 3;
                    break;
                default:
                    // These names have no ordinal case, so they are matched as literal strings;
                    // any other name falls back to position 0.
                    if ("EXECUTE".equals(action_str)) {
                        item = 4;
                    } else if ("NOTIFY".equals(action_str)) {
                        item = 6;
                    } else {
                        item = 0;
                    }
                    break;
            }
        } else {
            item = 0;
        }
        // A new task starts with an empty title.
        String title_str = task != null ? task.title : "";
        diag.addMessageAt(R.string.meta_title, 16385, 0, 0, title_str, false);
        diag.startRow();
        MiCombo task_type = diag.addComboArray(0, item, new String[]{LocaleHelper.getString(R.string.copy).toUpperCase(Locale.getDefault()), LocaleHelper.getString(R.string.move).toUpperCase(Locale.getDefault()), LocaleHelper.getString(R.string.delete).toUpperCase(Locale.getDefault()), LocaleHelper.getString(R.string.archive).toUpperCase(Locale.getDefault()), LocaleHelper.getString(R.string.execute).toUpperCase(Locale.getDefault()), LocaleHelper.getString(R.string.rename).toUpperCase(Locale.getDefault())}, -2, true, null, true);
        int item2 = 0;
        if (task != null) {
            // Converts the stored target mode into a position in the getRepeatOptions list, which
            // holds modes 2, 3, 5, 4, 7 in that order. So mode 3 gives 1, mode 5 gives 2, mode 4
            // gives 3, mode 7 gives 4, and anything else stays at 0 (mode 2).
            int action_type = ActionNames.modeOrdinal(task.target);
            if (action_type == 3) {
                item2 = 1;
            } else if (action_type == 4) {
                item2 = 3;
            } else if (action_type == 5) {
                item2 = 2;
            } else if (action_type == 7) {
                item2 = 4;
            }
        }
        // The fifth entry (mode 7, with the sync description) is offered only when the initial
        // type position is 0.
        MiCombo rename_style = diag.addComboArray(1, item2, getRepeatOptions(item == 0), -2, false, null, true);
        // Resetting currentRow ends this row, so the next startRow or createRow begins a new line
        // in the dialog.
        diag.currentRow = null;
        diag.startRow();
        // 压缩包密码输入框
        MiEditText enc_key = diag.addInput(R.string.enter_key, LocaleHelper.getString(R.string.enter_key), true, 129, task != null ? task.extra2 : null, null, null, -1, -1, false, -2, null, true, false);
        List<String> list = Arrays.asList("ZIP", "7Z", "TAR");
        // An empty or missing extra1 preselects ZIP; otherwise the stored format name gives the
        // index into ZIP, 7Z, TAR.
        MiCombo zip_type = diag.addComboWithMargins(8, (task == null || StringUtils2.isEmpty(task.extra1)) ? 0 : list.indexOf(task.extra1), list.toArray(new String[0]), DisplayUtils.size5 * 4, false, null, true, 0, 0, 0);
        diag.currentRow = null;
        diag.startRow();
        // 源路径输入框
        MiEditText t2 = diag.addInput(2, LocaleHelper.getString(R.string.files), true, -1, task != null ? task.path : "", null, null, -1, -1, false, -2, null, true, false);
        t2.setMaxLines(3);
        // Arrow button next to the source field; its listener is given t2 so a picked path can
        // land there.
        diag.createTextView(3, "\u25bc", 1001, new EditorClickListener(ctx, t2, (byte) 0), null, null, 0, 0, 0, 16, -2);
        diag.currentRow = null;
        // 正则表达式匹配选项
        StringBuilder regexLabel = new StringBuilder();
        // Builds the label as "<regex> (<files>)": appendRes appends the resource text followed by
        // the given suffix.
        StringUtils.appendRes(R.string.regex, " (", regexLabel);
        CheckBox reg = diag.addCheckBoxWithListener(R.string.regex, StringUtils.appendRes(R.string.files, ")", regexLabel).toString(), task != null && task.regex, null);
        LinearLayout pre_row = diag.createRow(0, -1);
        diag.addLabelView(66, LocaleHelper.getString(R.string.date_before), true, -2, 0).setFocusable(false);
        // AtomicLong serves as a mutable holder shared with DateClickListener and
        // TaskSaveListener, so the date picked in the picker is read at save time. A value of 0 or
        // less means no date limit.
        AtomicLong z = new AtomicLong(task != null ? task.timeBefore : 0L);
        // Non-positive values show "not specified" instead of a formatted date.
        TextView t = diag.createTextView(6, z.get() <= 0L ? LocaleHelper.getString(R.string.not_specified) : LocaleHelper.formatSmartDate(z.get(), true, true), 1001, null, null, null, DisplayUtils.size10, DisplayUtils.size10, 0, 16, -1);
        t.setFocusable(true);
        t.setOnClickListener(new DateClickListener(z, ctx, t));
        diag.currentRow = null;
        diag.startRow();
        // 目标路径选择
        MiEditText t22 = diag.addInput(4, LocaleHelper.getString(R.string.to), true, -1, task != null ? task.source : "", null, null, -1, -1, false, -2, null, true, false);
        TextView dest_eb = diag.createTextView(5, "\u25bc", 1001, new EditorClickListener(ctx, t22, (byte) 1), null, null, 0, 0, 0, 16, -2);
        diag.currentRow = null;
        // The type listener gets every widget whose visibility or content depends on the task
        // type.
        task_type.setListener(new TypeChangeListener(pre_row, rename_style, dest_eb, t22, zip_type, enc_key));
        // Firing the listener once with the initial position applies that type's layout before the
        // dialog is shown.
        task_type.onItemClick(null, null, item, -1L);
        diag.createRow(0, -2);
        diag.addLabelView(65, LocaleHelper.getString(R.string.trigger_after), true, -2, DisplayUtils.size10).setFocusable(false);
        StringList stringss = new StringList();
        stringss.addString(LocaleHelper.getString(R.string.none));
        int count = 0;
        int selected = 0;
        // Fills the "trigger after" choices: entry 0 is "none", followed by every other task's
        // title, skipping the edited task. selected is the entry of the task named by afterTask.
        // For example, with tasks A, B, C, editing B whose afterTask is C's hash, the entries are
        // none, A, C and selected is 2.
        for (TaskKey task2 : tasks) {
            if (task == null || task.hash != task2.hash) {
                stringss.addString(task2.title);
                ++count;
            }
            if (task != null && task.afterTask == task2.hash) {
                selected = count;
            }
        }
        MiCombo repeat_day = diag.addComboWithMargins(2, item, stringss.toArray(new String[0]), -2, false, null, true, DisplayUtils.size10, 0, DisplayUtils.size10);
        diag.currentRow = null;
        LinearLayout trig_row = diag.createRow(0, -1);
        diag.addLabelView(66, LocaleHelper.getString(R.string.trigger_at), true, -2, 0).setFocusable(false);
        // taskId holds the trigger time in epoch milliseconds. A new task defaults to three
        // minutes (180000 ms) from now.
        AtomicLong u = new AtomicLong(task != null ? task.taskId : System.currentTimeMillis() + 180000L);
        TextView t3 = diag.createTextView(6, LocaleHelper.formatSmartDate(u.get(), true, true), 1001, null, null, null, DisplayUtils.size10, DisplayUtils.size10, 0, 16, -1);
        t3.setFocusable(true);
        t3.setOnClickListener(new DateClickListener(ctx, u, t3));
        diag.currentRow = null;
        LinearLayout last_row = diag.createRow(0, -2);
        diag.addMessageView(67, LocaleHelper.getString(R.string.interval), true, -2).setFocusable(false);
        // intl is indexed in the order returned by getIntervalNames, which is the order
        // getIntervalIndex uses.
        MiCombo sub_days = diag.addComboWithMargins(3, getIntervalIndex(task), intl, -2, false, null, true, DisplayUtils.size10, 0, 0);
        diag.currentRow = null;
        // 仅 Wi-Fi 时执行选项
        CheckBox only_wifi = diag.addCheckBoxWithListener(70, LocaleHelper.getString(R.string.only_on_wifi), task != null && task.flagB, null);
        // 仅充电时执行选项
        CheckBox only_chg = diag.addCheckBoxWithListener(71, LocaleHelper.getString(R.string.only_on_charging), task != null && task.charging, null);
        // 创建桌面快捷方式选项
        CheckBox shortcut = diag.addCheckBoxWithListener(68, LocaleHelper.getString(R.string.create_shortcut), false, null);
        // 闹钟提醒选项
        if (DeviceInfo.hasAlarmClock() && !DeviceInfo.useJobScheduler()) {
            diag.addCheckBoxText(69, LocaleHelper.getString(R.string.schedule_alarm_clock), Boolean.parseBoolean(AppImpl.storage.get("TASK_CLOCK_REM_KEY", "true")), new AlarmClockListener(), 0);
        }
        // The listener is given the interval row and the trigger-time row, so choosing a preceding
        // task can change them.
        repeat_day.setListener(new RepeatChangeListener(last_row, trig_row, (byte) 0));
        if (task != null) {
            // For an existing task, selecting its preceding task applies the matching row state
            // before the dialog is shown.
            repeat_day.onItemClick(null, null, selected, -1L);
        }
        // The save listener gets every input plus the z and u holders, the original task, the list
        // and the dialog itself.
        diag.okListener = new TaskSaveListener(ctx, t2, t22, task_type, z, u, sub_days, rename_style, zip_type, enc_key, task, tasks, repeat_day, reg, only_wifi, only_chg, shortcut, diag, listener);
        // The dialog stays open after OK; closing it is left to the save listener, which receives
        // diag.
        diag.dismissOnOk = false;
        diag.setOkTextRes(R.string.save);
        diag.dismissOnCancel = true;
        diag.show();
    }

    /**
     * Opens a path chooser that starts at initPath, or at ChoiceDialog's last path when initPath
     * is empty. An OK handler is attached only when isOk is set, and the callback only when
     * isShowHidden is set.
     */
    public static void showPromptDialog(Activity ctx, VarargsPredicate listener, boolean isOk, boolean isShowHidden, int titleProp, boolean isFolders, String initPath) {
        ChoiceDialog dial = new ChoiceDialog(ctx, LocaleHelper.getString(titleProp), StringUtils2.isEmpty(initPath) ? ChoiceDialog.getLastPath() : initPath, isOk && !isShowHidden, isFolders, null);
        if (isOk) {
            dial.okListener = new ClickHandler(dial, listener, (byte) 0);
        }
        if (isShowHidden) {
            dial.callback = new ConverterPair(dial, listener, false, (byte) 4);
        }
        dial.setShowCheckboxes(true);
        dial.autoCancel = true;
        dial.display(false);
    }

    /**
     * Maps a task's interval in milliseconds (size) to its index in getIntervalNames: 0 once, 1
     * daily (86400000), 2 half day, 3 hour (3600000), 4 half hour, 5 quarter hour, 6 weekly, 7
     * monthly (2592000000 = 30 days). A null task or an unlisted interval gives 1, and -1 gives 8.
     */
    public static int getIntervalIndex(TaskKey task) {
        if (task == null) {
            return 1;
        }
        long size = task.size;
        if (size == 0L) {
            return 0;
        }
        if (size == 86400000L) {
            return 1;
        }
        if (size == 43200000L) {
            return 2;
        }
        if (size == 3600000L) {
            return 3;
        }
        if (size == 1800000L) {
            return 4;
        }
        if (size == 900000L) {
            return 5;
        }
        if (size == 604800000L) {
            return 6;
        }
        if (size == 2592000000L) {
            return 7;
        }
        if (size == -1L) {
            return 8;
        }
        return 1;
    }

    /**
     * Returns eight upper-cased labels, once through monthly, whose positions 0–7 match
     * getIntervalIndex.
     */
    public static String[] getIntervalNames() {
        Locale locale = Locale.getDefault();
        int[] iArr = {R.string.once, R.string.dayly, R.string.half_day, R.string.hour, R.string.half_hour, R.string.quarter, R.string.weekly, R.string.monthly};
        ArrayList<String> intl = new ArrayList<String>();
        for (int i : iArr) {
            intl.add(LocaleHelper.getString(i).toUpperCase(locale));
        }
        return intl.toArray(new String[0]);
    }

    /**
     * Entry ids are combo positions, not mode ordinals: positions 0–3 hold modes 2, 3, 5, 4, and
     * position 4 (mode 7) is present only when isRename is true. The editor's mapping of mode to
     * position relies on this order.
     */
    public static ListEntry[] getRepeatOptions(boolean isRename) {
        ArrayList<ListEntry> items = new ArrayList<ListEntry>();
        items.add(new ListEntry(0, null, ActionNames.modeName(2).toUpperCase(Locale.getDefault()), ""));
        items.add(new ListEntry(1, null, ActionNames.modeName(3).toUpperCase(Locale.getDefault()), ""));
        items.add(new ListEntry(2, null, ActionNames.modeName(5).toUpperCase(Locale.getDefault()), ""));
        items.add(new ListEntry(3, null, ActionNames.modeName(4).toUpperCase(Locale.getDefault()), ""));
        if (isRename) {
            items.add(new ListEntry(4, null, ActionNames.modeName(7).toUpperCase(Locale.getDefault()), LocaleHelper.getString(R.string.sync_desc)));
        }
        return items.toArray(new ListEntry[0]);
    }

    /**
     * Builds the explicit broadcast to the app's BroadcastReceiver that carries one task.
     * scheduleTask and cancelAlarm wrap the same intent in a PendingIntent with the task hash as
     * request code. Because Android matches PendingIntents by action, component and request code,
     * not by extras, a rebuilt intent finds the armed one.
     */
    public static Intent buildTaskIntent(String k, ArrayList<String> paths, String dst, String mode, boolean regex, long timeBefore, boolean wifi, boolean chg, String archiveExt, String pass, String encfsKey, int afterTask, int hash, String title) {
        Intent intent = new Intent(AppUtils4.appContext, BroadcastReceiver.class);
        intent.setPackage(AppUtils4.packageName());
        intent.setAction("com.fenbemex.ACTION_TASK");
        intent.putExtra("thread_id", hash);
        intent.putExtra("title", title);
        intent.putExtra("task", k);
        ArrayList<String> arrayList = new ArrayList<String>();
        // Each source becomes a content URI through FileProvider when useContentUris is set, and a
        // file URI otherwise.
        for (Object rl : paths) {
            String s = (String) rl;
            if (DeviceInfo.useContentUris()) {
                arrayList.add(FileProvider.buildUri(FileEntry7.create(s, "", EncryptionChecker.open(s, null, true, true), false)).toString());
            } else {
                arrayList.add(IoUtils.fileUri(s).toString());
            }
        }
        String[] _paths = arrayList.toArray(new String[0]);
        // One source is sent as a single String, several as a String[], and an empty list as an
        // empty String[]; the receiver has to accept both forms.
        if (_paths.length == 1) {
            intent.putExtra("src", _paths[0]);
        } else {
            intent.putExtra("src", _paths);
        }
        intent.putExtra("time_before", timeBefore);
        // An empty destination is sent as a null "dst" extra.
        if (!StringUtils2.isEmpty(dst)) {
            // RENAME 任务的目标是新名称，不转换为 URI
            if (!"RENAME".equalsIgnoreCase(k)) {
                if (DeviceInfo.useContentUris()) {
                    dst = FileProvider.buildUri(FileEntry7.create(dst, "", EncryptionChecker.open(dst, null, true, true), true)).toString();
                } else {
                    dst = IoUtils.fileUri(dst).toString();
                }
            }
        } else {
            dst = null;
        }
        intent.putExtra("dst", dst);
        intent.putExtra("mode", mode);
        // The boolean flags travel as the strings "true" or "false", not as boolean extras.
        intent.putExtra("regex", String.valueOf(regex));
        intent.putExtra("wifi", String.valueOf(wifi));
        intent.putExtra("charging", String.valueOf(chg));
        intent.putExtra("archive_ext", archiveExt);
        intent.putExtra("archive_pass", pass);
        intent.putExtra("encfs_key", encfsKey);
        intent.putExtra("after_task", afterTask);
        return intent;
    }

    /**
     * Builds the list row for a task: the id is its hash, the title is its title, and the subtitle
     * has two lines. The first line is the name plus the upper-cased mode (omitted for DELETE and
     * EXECUTE). The second is "trigger after <task>" for a chained task, or "trigger at <date> >
     * <interval>".
     */
    public static ListEntry describeTask(TaskKey task, ArrayList<TaskKey> tasks, String[] intl) {
        String name = task.name;
        TaskKey ttask;
        String when;
        if (task.afterTask > 0) {
            ttask = null;
            // The task whose hash equals afterTask is found here; if several match, the last one
            // wins. If none matches, ttask stays null and the line below reads "trigger at"
            // followed by an empty when.
            for (TaskKey t : tasks) {
                if (t.hash == task.afterTask) {
                    ttask = t;
                }
            }
            when = "";
        } else {
            StringBuilder when2 = new StringBuilder().append(LocaleHelper.formatSmartDate(task.taskId, true, true)).append(" > ");
            int intl_index = getIntervalIndex(task);
            String intervalName;
            // getIntervalIndex can return 8 (for -1), which is past the eight names; such an index
            // is logged and shown as intl[0].
            if (intl_index >= 0 && intl_index < intl.length) {
                intervalName = intl[intl_index];
            } else {
                AppLogger.warnTagged("TASKER", "INTERVAL INDEX ERROR > " + intl_index);
                intervalName = intl[0];
            }
            when = when2.append(intervalName).toString();
            ttask = null;
        }
        StringBuilder stringBuilder = BuilderUtils.newBuilder(name)
                .append(!"DELETE".equalsIgnoreCase(name) && !"EXECUTE".equalsIgnoreCase(name)
                        ? "  " + ActionNames.modeName(ActionNames.modeOrdinal(task.target)).toUpperCase(Locale.getDefault()) : "")
                .append("\n");
        String timeInfo;
        if (ttask != null) {
            StringBuilder stringBuilder2 = new StringBuilder();
            StringUtils.appendRes(R.string.trigger_after, " ", stringBuilder2);
            timeInfo = stringBuilder2.append(ttask.title).toString();
        } else {
            timeInfo = LocaleHelper.getString(R.string.trigger_at) + " " + when;
        }
        String str = stringBuilder.append(timeInfo).toString();
        return new ListEntry(task.hash, null, task.title, str);
    }

    /**
     * Fills the shared cache from storage only when it is empty, holding both the class lock and
     * the list lock. The raw string is read from preferences once and kept in storage.autoTasks.
     * It returns the shared list itself, so callers that change tasks copy it first.
     */
    public static synchronized ArrayList<TaskKey> loadTasks() {
        ArrayList<TaskKey> arr2;
        synchronized (tasks) {
            if (tasks.size() == 0) {
                SettingsStore storage = AppImpl.storage;
                String settings = storage.autoTasks;
                if (settings == null) {
                    settings = storage.prefs.getString("custom_key_AUTO_TASKS", "");
                    storage.autoTasks = settings;
                }
                if (!StringUtils2.isEmpty(settings)) {
                    try {
                        // Records are separated by '|' and each record is compressed, which keeps
                        // its own '|' field separators out of the outer split. Empty segments,
                        // such as the one after saveTasks' trailing '|', are skipped.
                        for (String line : StringUtils2.splitCached(settings, 0, "\\|")) {
                            if (!StringUtils2.isEmpty(line)) {
                                String taskline = AppUtils4.decompressString(line);
                                // Fields used: 1 trigger time, 2 name, 3 source paths, 4
                                // destination, 5 mode, 6 interval, 7 regex, 8 archive format, 9
                                // password, 10 title, 11 format version, 12 preceding task, 13
                                // key, 14 wifi, 15 charging, 16 last time. Fields after 5 are
                                // optional and get defaults when missing.
                                String[] taskinfo = StringUtils2.splitCached(taskline, 0, "\\|");
                                String ver = taskinfo.length > 11 ? taskinfo[11] : "";
                                String path = taskinfo[3];
                                String source = taskinfo[4];
                                String archivePass = taskinfo.length > 9 ? taskinfo[9] : "";
                                String title = taskinfo.length > 10 ? taskinfo[10] : "";
                                String enc_key = taskinfo.length > 13 ? taskinfo[13] : "";
                                // 格式为 1 时需对字段解码
                                if ("1".equals(ver)) {
                                    path = ThreadUtils.unescape(path);
                                    source = ThreadUtils.unescape(source);
                                    archivePass = ThreadUtils.unescape(archivePass);
                                    title = ThreadUtils.unescape(title);
                                    enc_key = ThreadUtils.unescape(enc_key);
                                }
                                ArrayList sources = StringUtils2.splitToList('\n', 0, 0, path);
                                // An unparsable trigger time becomes -1, and a missing interval
                                // becomes one day (86400000 ms).
                                long first = AppUtils4.parseLongOr(-1L, taskinfo[1]);
                                long last = taskinfo.length > 16 ? AppUtils4.parseLongOr(0L, taskinfo[16]) : 0L;
                                long interval = taskinfo.length > 6 ? AppUtils4.parseLongOr(0L, taskinfo[6]) : 86400000L;
                                String taskName = taskinfo[2];
                                String target = taskinfo[5];
                                boolean regex = taskinfo.length > 7 && Boolean.parseBoolean(taskinfo[7]);
                                boolean wifi = taskinfo.length > 15 && Boolean.parseBoolean(taskinfo[14]);
                                boolean charging = taskinfo.length > 16 && Boolean.parseBoolean(taskinfo[15]);
                                String archiveExt = taskinfo.length > 8 ? taskinfo[8] : "";
                                int afterTask = taskinfo.length > 12 ? AppUtils4.parseIntOr(0, taskinfo[12]) : 0;
                                tasks.add(new TaskKey(first, last, interval, taskName, path, sources, source, target, regex, wifi, charging, archiveExt, archivePass, enc_key, title, afterTask));
                            }
                        }
                    } catch (Throwable th) {
                        // Any error stops parsing the remaining records. Tasks added before the
                        // error stay in the cache.
                        AppLogger.errorTagged("TASKER", StringUtils2.throwableToString(th));
                    }
                }
            }
            arr2 = tasks;
        }
        return arr2;
    }

    // Under the class lock, as updateTasks: a save made while the delayed update runs (it loads, then saves what it
    // loaded) would otherwise be overwritten by the update's older list.
    public static synchronized void saveTasks(ArrayList<TaskKey> tasks) {
        // Joins each task's key with a trailing '|', so tasks k1 and k2 are stored as "k1|k2|".
        StringBuilder sb = new StringBuilder();
        for (int i$ = 0; i$ < tasks.size(); i$++) {
            sb.append(tasks.get(i$).key);
            sb.append("|");
        }
        SettingsStore storage = AppImpl.storage;
        String value = sb.toString();
        SharedPreferences.Editor editor = storage.editor;
        editor.putString("custom_key_AUTO_TASKS", value);
        // commit writes synchronously, so the stored string is in place before the cache is
        // rebuilt.
        editor.commit();
        storage.autoTasks = value;
        // The parameter shadows the field, so the cache is named through the class. Clearing it
        // makes the following loadTasks reparse the value just written.
        synchronized (TaskScheduler.tasks) {
            TaskScheduler.tasks.clear();
        }
        loadTasks();
    }

    /**
     * For every task, advances a repeating task's overdue trigger, re-arms what is still due, and
     * saves the whole list. If anything throws, the error is logged and nothing is saved.
     */
    public static synchronized void updateTasks() {
        try {
            String[] intl = getIntervalNames();
            ArrayList<TaskKey> cache = loadTasks();

            // Triggers up to two minutes (120000 ms) in the past still count as current.
            long tmo = System.currentTimeMillis() - 120000L;
            ArrayList<TaskKey> items = new ArrayList<TaskKey>(cache);
            for (ListIterator<TaskKey> it = items.listIterator(); it.hasNext(); ) {
                TaskKey task = it.next();
                long _tmo = task.taskId;
                // 将过期的触发时间按间隔推进到当前时间之后
                if (task.size > 0L) {
                    while (_tmo < tmo) {
                        _tmo += task.size;
                    }
                }
                if (_tmo != task.taskId) {
                    AppLogger.debugTagged("TASKER", task.taskId + " < " + tmo);
                    // The old trigger is cancelled first; the rebuilt task replaces it in the copy
                    // only.
                    scheduleTask(task, true);
                    task = new TaskKey(_tmo, task.timeBefore, task.size, task.name, task.path, task.sources, task.source, task.target, task.regex, task.flagB, task.charging, task.extra1, task.extra2, task.ver, task.title, task.afterTask);
                    it.set(task);
                }
                // Past one-shot tasks fail this test and stay unarmed. Chained tasks reach
                // scheduleTask but are only cancelled there.
                if (task.taskId >= tmo) {
                    scheduleTask(task, false);
                }

                ListEntry inf = describeTask(task, items, intl);
                AppLogger.debugTagged("TASKER", "Reset Task " + task.hash + " '" + task + "' > " + inf.getSubtitle());
            }
            saveTasks(items);
        } catch (Throwable th) {
            AppLogger.errorFormat("TASKER", "UPDATE_TASKS", StringUtils2.throwableToString(th));
        }
    }

    /**
     * Called after a task has fired. It moves a repeating task's trigger forward by exactly one
     * interval from its previous trigger, not from now: a daily 09:00 task that ran at 09:05 next
     * fires at 09:00 the following day. An unknown id returns without saving.
     */
    public static synchronized void rescheduleTask(int taskID) {
        // 加载时间间隔名称
        String[] intl = getIntervalNames();
        // 加载任务列表并查找指定 ID 的任务
        ArrayList<TaskKey> cache = loadTasks();
        ArrayList<TaskKey> items = new ArrayList<TaskKey>(cache);
        TaskKey task = null;
        int tidx = 0;
        for (TaskKey it : items) {
            if (it.hash == taskID) {
                task = it;
                break;
            }
            ++tidx;
        }
        // 若任务未找到则直接返回
        if (task == null) return;
        try {
            // 仅处理有时间间隔（持续重复）的任务
            if (task.size > 0L) {
                // 取消当前定时任务
                scheduleTask(task, true);
                // The task is removed and its successor is inserted at the same index, so the
                // stored order does not change.
                items.remove(task);
                // 重新调度下一次触发时间
                long _tmo = task.taskId + task.size;
                task = new TaskKey(_tmo, task.timeBefore, task.size, task.name, task.path, task.sources, task.source, task.target, task.regex, task.flagB, task.charging, task.extra1, task.extra2, task.ver, task.title, task.afterTask);
                items.add(tidx, task);
                scheduleTask(task, false);
                ListEntry inf = describeTask(task, items, intl);
                AppLogger.debugTagged("TASKER", String.format(Locale.US, "Set Next Task '%s' at %s.", task.title, inf.getSubtitle()));
            }
            // Non-repeating tasks are saved unchanged.
            saveTasks(items);
        } catch (Throwable th) {
            AppLogger.errorFormat("TASKER", "NEW_TASK", StringUtils2.throwableToString(th));
        }
    }

    /**
     * Stores one change of the task editor: with remove the task's alarm or job is cancelled and
     * it leaves the saved tasks; otherwise it joins them and is scheduled.
     */
    public static synchronized void update(TaskKey task, boolean remove) {
        ArrayList<TaskKey> items = new ArrayList<TaskKey>(loadTasks());
        if (remove) {
            scheduleTask(task, true);
            // Walks backwards so removals do not shift the indexes still to be visited; every
            // entry with this hash goes.
            for (int i = items.size() - 1; i >= 0; i--) {
                if (items.get(i).hash == task.hash) {
                    items.remove(i);
                }
            }
        } else {
            // A new or edited task is appended, so it becomes last in the stored list.
            items.add(task);
            scheduleTask(task, false);
        }
        saveTasks(items);
    }

    /**
     * Runs ActivityTaskRunner on a new InterruptibleThread, passing the activity and the last
     * flag.
     */
    public static void startTaskLoad(Activity act, boolean last) {
        new InterruptibleThread(new ActivityTaskRunner(act, last, (byte) 0)).start();
    }

    /**
     * Called when an alarm or job fires. key is a title (String) or a task hash (Integer), as
     * findTask accepts. A known task is broadcast and then moved to its next trigger, and true is
     * returned. An unknown Integer key with an intent has its alarm or job cancelled so it stops
     * firing.
     */
    public static synchronized boolean runIfDue(Intent intent, Object key) {
        TaskKey task = findTask(key);
        if (task != null) {
            AppLogger.debugTagged("TASKER", "TASK TIME > " + LocaleHelper.getDateTimeFormat().format(Long.valueOf(task.taskId)) + ", Interval: " + (task.size / 1000L) + "sec");
            broadcastTask(task);
            // A repeating task is set again for its next trigger.
            rescheduleTask(task.hash);
            return true;
        }
        if (intent != null && (key instanceof Integer)) {
            AppLogger.warnTagged("TASKER", "Does not Exist > " + key);
            cancelAlarm(intent, (Integer) key);
        }
        return false;
    }

    /**
     * Sends the task's intent at once, the same intent scheduleTask would arm for later.
     */
    public static synchronized void broadcastTask(TaskKey task) {
        Intent intent = buildTaskIntent(task.name, task.sources, task.source, task.target, task.regex, task.timeBefore, task.flagB, task.charging, task.extra1, task.extra2, task.ver, task.afterTask, task.hash, task.title);
        AppUtils4.appContext.sendBroadcast(intent);
    }

    /**
     * Runs a task immediately by hash, without moving its trigger; ids of 0 or less are rejected.
     * loadTasks runs first so the cache is filled before the list lock is taken.
     */
    public static synchronized boolean runTaskById(int thread_id) {
        if (thread_id > 0) {
            loadTasks();
            synchronized (tasks) {
                for (TaskKey task : tasks) {
                    if (task.hash == thread_id) {
                        broadcastTask(task);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Arms the task, or only cancels it when onlyCancel is set or the task is chained to another
     * (afterTask > 0). Chained tasks are therefore never armed here. Scheduling errors are logged,
     * not thrown.
     */
    public static synchronized void scheduleTask(TaskKey task, boolean onlyCancel) {
        PendingIntent pending;
        Intent intent = buildTaskIntent(task.name, task.sources, task.source, task.target, task.regex, task.timeBefore, task.flagB, task.charging, task.extra1, task.extra2, task.ver, task.afterTask, task.hash, task.title);
        long tmo = task.taskId;
        if ((!onlyCancel) && task.afterTask <= 0) {
            try {
                if (DeviceInfo.useJobScheduler()) {
                    // The job id is the task hash, which is the id cancelAlarm cancels.
                    JobInfo.Builder builder = new JobInfo.Builder(task.hash, new ComponentName(AppUtils4.appContext, WorkService.class));
                    long timeSpent = tmo - System.currentTimeMillis();
                    // JobScheduler cannot take a negative latency. A past time is clamped to zero,
                    // so the job runs at once.
                    if (timeSpent < 0L) timeSpent = 0L;
                    // The job may run from one second before the trigger until the trigger itself.
                    // For a trigger 60 s ahead, the minimum latency is 59000 and the deadline
                    // 60000. setPersisted keeps the job across reboots.
                    builder.setMinimumLatency(Math.max(0L, timeSpent - 1000L)).setOverrideDeadline(timeSpent).setRequiresDeviceIdle(false).setRequiresCharging(false).setPersisted(true);
                    JobScheduler jobScheduler = (JobScheduler) AppUtils4.appContext.getSystemService("jobscheduler");
                    jobScheduler.schedule(builder.build());

                } else {
                    AlarmManager fm = (AlarmManager) AppUtils4.appContext.getSystemService("alarm");
                    if (fm == null) {
                        AppLogger.errorTagged("TASKER", "Alarm not supported!");
                        return;
                    }
                    // The request code is the task hash, so each task has its own PendingIntent,
                    // and rescheduling a task replaces its earlier one.
                    PendingIntent ops = PendingIntent.getBroadcast(AppUtils4.appContext, task.hash, intent, ViewUtils.pendingIntentFlags(134217728));
                    // Picks the strongest alarm the device offers: an alarm clock when supported
                    // and enabled (TASK_CLOCK_REM_KEY, default "true"), then exact-while-idle,
                    // then exact, then a plain set.
                    if (DeviceInfo.hasAlarmClock() && Boolean.parseBoolean(AppImpl.storage.get("TASK_CLOCK_REM_KEY", "true"))) {
                        pending = ops;
                        fm.setAlarmClock(new AlarmManager.AlarmClockInfo(tmo, null), pending);
                    } else if (DeviceInfo.useContentUris()) {
                        pending = ops;
                        fm.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, tmo, pending);
                    } else if (DeviceInfo.hasExactAlarm()) {
                        pending = ops;
                        fm.setExact(0, tmo, pending);
                    } else {
                        pending = ops;
                        fm.set(0, tmo, pending);
                    }
                }
            } catch (Throwable th) {
                AppLogger.errorFormat("TASKER", "CREATE_ALARM", StringUtils2.throwableToString(th));
            }
        } else {
            cancelAlarm(intent, task.hash);
        }
    }

    /**
     * Cancels by id: the JobScheduler job, or the alarm whose PendingIntent matches this intent
     * and request code.
     */
    public static void cancelAlarm(Intent intent, int id) {
        AlarmManager fm;
        try {
            if (DeviceInfo.useJobScheduler()) {
                JobScheduler js = (JobScheduler) AppUtils4.appContext.getSystemService("jobscheduler");
                js.cancel(id);
                return;
            }
            fm = (AlarmManager) AppUtils4.appContext.getSystemService("alarm");
            if (fm == null) {
                AppLogger.errorTagged("TASKER", "Alarm not supported!");
                return;
            }
        } catch (Throwable th4) {
            AppLogger.errorFormat("TASKER", "CANCEL_ALARM", StringUtils2.throwableToString(th4));
            return;
        }
        try {
            // Rebuilds the PendingIntent with the same request code and intent so it matches the
            // armed one. Both the alarm and the PendingIntent are cancelled, and any failure in
            // this step is swallowed.
            PendingIntent ops = PendingIntent.getBroadcast(AppUtils4.appContext, id, intent, ViewUtils.pendingIntentFlags(268435456));

            fm.cancel(ops);
            ops.cancel();
        } catch (Throwable th) {
        }

    }

    /**
     * Looks up a task in the cache: a String is compared with titles, an Integer with hashes, and
     * any other type never matches. The first match in list order is returned; null means no task
     * was found.
     */
    public static TaskKey findTask(Object id) {
        loadTasks();
        synchronized (tasks) {
            for (TaskKey k : tasks) {
                if (id instanceof String) {
                    if (k.title.equals(id)) {
                        return k;
                    }
                } else if ((id instanceof Integer) && k.hash == ((Integer) id).intValue()) {
                    return k;
                }
            }
            return null;
        }
    }

}
