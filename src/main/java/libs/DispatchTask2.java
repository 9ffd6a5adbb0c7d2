/*
 * Runs one of six deferred actions chosen by kind, carrying up to three objects and an int into
 * run. Each typed constructor fixes kind and puts its arguments into the first, second and third
 * slots in the order the matching run branch casts them back. The five-argument constructor takes
 * kind from the caller and is the only way to build kinds 0 and 4. The actions are compressing to
 * an archive while filling a job's result fields, starting a browse task, showing an image list,
 * binding a query cursor, adding a scanner result, and moving an editor's caret.
 */
package libs;

import android.database.Cursor;
import android.widget.RadioGroup;

import com.fenbemex.activities.ImageViewerActivity;
import com.fenbemex.activities.SQLiteEditorActivity;
import com.fenbemex.activities.TextEditorActivity;
import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiEditor;

import java.util.ArrayList;
import java.util.Locale;

public final class DispatchTask2 implements Runnable {
    /**
     * Selects the run branch; 0 to 4 have their own cases, and every other value, including 5,
     * takes the editor branch.
     */
    public final byte kind;
    public final java.lang.Object first;
    public final java.lang.Object second;
    public final java.lang.Object third;
    public final int index;

    public DispatchTask2(ImageViewerActivity activity, Thread thread, ArrayList list, int position) {
        this.kind = 2;
        first = activity;
        second = thread;
        third = list;
        index = position;
    }

    public DispatchTask2(SQLiteEditorActivity activity, Cursor cursor, java.lang.String query, int mode) {
        this.kind = 3;
        third = activity;
        second = cursor;
        first = query;
        index = mode;
    }

    public DispatchTask2(TextEditorActivity activity, CheckGroup group, MiEditor editor, int i) {
        this.kind = 5;
        first = activity;
        third = group;
        second = editor;
        index = i;
    }

    /**
     * Argument order differs from field order: second comes fourth, so callers must pass the
     * objects in the positions the chosen kind's branch reads.
     */
    public DispatchTask2(java.lang.Object first, java.lang.Object third, int index, java.lang.Object second, byte kind) {
        this.kind = kind;
        this.first = first;
        this.third = third;
        this.index = index;
        this.second = second;
    }

    public DispatchTask2(BrowseDrawerController controller, int i, java.lang.String str, AbstractFileSystem fileSystem) {
        this.kind = 1;
        third = controller;
        index = i;
        first = str;
        second = fileSystem;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                java.lang.String str = (java.lang.String) first;
                ArrayList arrayList = (ArrayList) this.third;
                int i = index;
                PreferenceHost backgroundJob = (PreferenceHost) second;
                Thread thread = Thread.currentThread();
                try {
                    PathUtils.compressToArchive(str, arrayList, null, i, "", null, new JobCallback(thread, backgroundJob, (byte) 0));
                } catch (Throwable th) {
                    // A failure is kept as stack-trace text on the job instead of propagating out
                    // of run.
                    backgroundJob.error = StringUtils2.stackTraceToString(th);
                } finally {
                    // The finally block runs after success or failure: a positive progress mark is
                    // copied to resultMark, so a mark of 0 leaves resultMark as it was, and
                    // finished is set last.
                    long mark = backgroundJob.progressMark;
                    if (mark > 0L) {
                        backgroundJob.resultMark = mark;
                    }
                    backgroundJob.finished = true;
                }
                return;
            }
            case 1:
                ((BrowseDrawerController) this.third).executeTask(index, (java.lang.String) first, (AbstractFileSystem) second, null);
                return;
            case 2: {
                ImageViewerActivity imageViewerActivity = (ImageViewerActivity) first;
                Thread thread2 = (Thread) second;
                ArrayList arrayList2 = (ArrayList) this.third;
                int i2 = index;
                // When the producing thread has been interrupted, the list is dropped and no view
                // is changed.
                if (!ThreadUtils.isInterrupted(thread2)) {
                    imageViewerActivity.slider.setSliderList(i2, arrayList2);
                    imageViewerActivity.mainImageLoader.hide();
                    // The title takes a 1-based position: index 0 in a list of 12 gives
                    // buildTitle(1, 12).
                    imageViewerActivity.detailsView.setText(imageViewerActivity.buildTitle(i2 + 1, arrayList2.size()));
                }
                return;
            }
            case 3: {
                SQLiteEditorActivity sQLiteEditorActivity = (SQLiteEditorActivity) this.third;
                Cursor cursor = (Cursor) second;
                java.lang.String str2 = (java.lang.String) first;
                int i3 = index;
                QueryState queryState = sQLiteEditorActivity.queryState;
                try {
                    // The second argument is true when the query string is empty.
                    sQLiteEditorActivity.bindCursor(cursor, StringUtils2.isEmpty(str2));
                    // An index outside tableNames, such as -1, shows the custom-query label
                    // instead of a table name.
                    if (i3 < 0 || i3 >= sQLiteEditorActivity.tableNames.size()) {
                        sQLiteEditorActivity.titleView.setText(LocaleHelper.getString(R.string.custom_query));
                    } else {
                        sQLiteEditorActivity.titleView.setText((CharSequence) sQLiteEditorActivity.tableNames.get(i3));
                    }
                    SqlRowAdapter rowAdapter = (SqlRowAdapter) sQLiteEditorActivity.dataGrid.getAdapter();
                    // With no adapter the row count is 0, and a negative size shows as 0, so a
                    // null value gives a subtitle such as "0 : 0  ".
                    int rowCount = rowAdapter != null ? rowAdapter.getItemCount() : 0;
                    int size = Math.max(queryState.size, 0);
                    java.lang.String value = queryState.value;
                    java.lang.String upperCase = value != null ? value.toUpperCase(Locale.ROOT) : "";
                    sQLiteEditorActivity.subtitleView.setText(rowCount + " : " + size + "  " + upperCase);
                    sQLiteEditorActivity.refreshLayout.setRefreshing(false);
                } catch (Throwable th2) {
                    java.lang.String message = StringUtils2.stackTraceToString(th2);
                    AppLogger.errorFormat("SQLiteAct", "TBC", message);
                    ToastUtils.show(sQLiteEditorActivity, message, 0, false);
                }
                return;
            }
            case 4: {
                ResultSink resultSink = (ResultSink) first;
                Scanner2 target = (Scanner2) this.third;
                int i4 = index;
                ListEntry entry = (ListEntry) second;
                // Every scanner sharing the target's id gets the entry, not only the target object
                // itself.
                for (java.lang.Object child : resultSink.dialog.scanners) {
                    Scanner2 scanner2 = (Scanner2) child;
                    if (scanner2.getId() == target.getId()) {
                        ArrayList arrayList4 = scanner2.results;
                        // Insertion holds the list's lock; a non-negative index inserts at that
                        // position, and a negative one appends.
                        synchronized (arrayList4) {
                            ArrayList arrayList3 = scanner2.results;
                            if (i4 >= 0) {
                                arrayList3.add(i4, entry);
                            } else {
                                arrayList3.add(entry);
                            }
                        }
                    }
                }
                if (entry.getIcon() != null) {
                    resultSink.dialog.adapter.iconSize = resultSink.dialog.itemLimit;
                }
                resultSink.dialog.adapter.add(entry);
                // The adapter is resorted after each add using the target scanner's comparator.
                resultSink.dialog.adapter.sort(target.comparator);
                return;
            }
            default: {
                TextEditorActivity textEditorActivity = (TextEditorActivity) first;
                RadioGroup checkGroup = (CheckGroup) this.third;
                MiEditor editor = (MiEditor) second;
                int i5 = index;
                try {
                    // When the checked button id is not R.string.chars, index is treated as a line
                    // number; otherwise it is a character offset.
                    if (checkGroup.getCheckedRadioButtonId() != R.string.chars) {
                        // With the whole text in view the caret moves at once; otherwise the
                        // target line is stored in pendingLine and operation 3 reloads the editor.
                        if (editor.fullView) {
                            if (!editor.isFocused()) {
                                editor.requestFocus();
                            }
                            editor.setSelection(editor.getLineStartOffset(i5));
                            editor.invalidate();
                            return;
                        }
                        editor.pendingLine = i5;
                        textEditorActivity.runFileOperation(3, editor, true);
                        return;
                    }
                    if (editor.fullView) {
                        if (!editor.isFocused()) {
                            editor.requestFocus();
                        }
                        editor.setSelection(i5);
                        editor.invalidate();
                        return;
                    }
                    // Outside full view the character offset is remembered in resultOffset and a
                    // load window starting before it is computed, then operation 3 runs.
                    editor.resultOffset = (long) i5;
                    // The load offset is the caret offset minus 1.3 times the contents length, floored at
                    // 0. For 5000 and 1000 that gives 3700; for 800 and 1000 it gives 0.
                    editor.offset = Math.max(editor.resultOffset - ((long) ((int) (((double) editor.buffer.length) * 1.3d))), 0L);
                    textEditorActivity.runFileOperation(3, editor, true);
                    return;
                } catch (Throwable th3) {
                    java.lang.String message = StringUtils2.stackTraceToString(th3);
                    AppLogger.errorFormat("TextEditorAct", "JMP", message);
                    ToastUtils.show(textEditorActivity, message, 0, false);
                    return;
                }
            }
        }
    }
}
