/*
 * Wraps one deferred action as a Runnable: the type byte picks which branch of run executes, and
 * the target, value, extra and flag fields carry that branch's inputs. Callers pick the branch by
 * passing the type to one of the first two constructors, while the third fixes type 0. The
 * branches refresh the action bar count text and bookmark icon, close an editor or reload it from
 * an intent, compute hashes for a dialog, extract an archive for a background job, and show drawer
 * options or navigate. Each branch casts the generic fields to the types it expects, so a type
 * that does not match the stored objects throws ClassCastException when run.
 */
package libs;

import android.content.Intent;
import android.graphics.Point;
import android.view.View;
import android.widget.TextView;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.CodeEditorActivity;
import com.fenbemex.activities.TextEditorActivity;
import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiEditor;
import com.fenbemex.widgets.MiScrollView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;

public final class DeferredTask implements Runnable {
    /**
     * Selects the branch in run; any value other than 0 to 5 falls through to the text editor
     * branch in default.
     */
    public final byte type;
    public final Object target;
    public final Object value;
    public final boolean flag;
    public final Object extra;

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            case 0: {
                ActionBarController actionBarController = (ActionBarController) this.target;
                Point point = (Point) this.value;
                BaseFileModel baseFileModel = (BaseFileModel) this.extra;
                boolean animate = this.flag;
                // Skipped while the controller shows its main bar, but stopping the refresh and
                // the fade-in below still run.
                if (!actionBarController.mainBar) {
                    actionBarController.anchorPoint = point;
                    String text = LocaleHelper.formatCount(point, false);
                    // With root allowed and a mount entry known, the mount state is appended to
                    // the text, e.g. text T becomes "T RW" or "T RO".
                    if (AppImpl.storage.isAllowRoot()) {
                        MountEntry mountEntry = baseFileModel.mountEntry;
                        if (mountEntry != null) {
                            text = StringBuilders.of(text, " ").append(mountEntry.writable ? "RW" : "RO").toString();
                        }
                    }
                    // Visibility 0 is View.VISIBLE, so a hidden count view keeps its old text, and
                    // the check below reads whatever text it already holds.
                    if (actionBarController.countView.getVisibility() == 0) {
                        actionBarController.countView.setText(text);
                    }
                    // The bookmark icon is lit only when the count text is non-empty and the
                    // model's path is a key in map 14 of the helper database.
                    if (actionBarController.countView.getText() != null && actionBarController.countView.getText().length() > 0) {
                        UriDatabase zipHelper = AppImpl.zipHelper;
                        String path = baseFileModel.path;
                        actionBarController.updateBookmarkIcon(zipHelper.mapFor(14).containsKey(path));
                    } else {
                        actionBarController.updateBookmarkIcon(false);
                    }
                }
                // Refreshing is turned off whether or not the main bar branch ran.
                actionBarController.activityHost.activity.getController().setRefreshing(false);
                if (AppImpl.storage.isAnimations() && animate) {
                    View countView = actionBarController.countView;
                    // Any running animation is cleared before the view is made visible, so the
                    // fade-in starts from the beginning.
                    countView.clearAnimation();
                    countView.setAnimation(null);
                    AccessibilityUtils.makeVisible(countView);
                    actionBarController.countView.startAnimation(actionBarController.fadeInAnim);
                }
                return;
            }
            case 1: {
                SaveAsRunnable partReference = (SaveAsRunnable) this.target;
                CodeEditorView textFileCoder = (CodeEditorView) this.value;
                Intent intent = (Intent) this.extra;
                CodeEditorActivity codeEditorActivity = (CodeEditorActivity) partReference.activity;
                // A true flag closes the given editor; false hands the intent back to the activity
                // with -3.
                if (this.flag) {
                    int state = CodeEditorActivity.DEFAULT_STATE;
                    codeEditorActivity.closeEditor(textFileCoder);
                } else {
                    int state = CodeEditorActivity.DEFAULT_STATE;
                    codeEditorActivity.handleIntent(intent, -3);
                }
                return;
            }
            case 2: {
                HashDialog hashDialog = (HashDialog) this.target;
                TextView[] textViews = (TextView[]) this.value;
                FileEntry7 optionItem = (FileEntry7) this.extra;
                boolean batch = this.flag;
                // The worker thread is captured so cancellation can be checked before each key and
                // passed on to the UI task.
                Thread currentThread = Thread.currentThread();
                try {
                    String[] hashes = new String[textViews.length];
                    String[] keys = new String[textViews.length];
                    for (int i = 0; i < textViews.length; i++) {
                        if (ThreadUtils.isInterrupted(currentThread)) {
                            throw new InterruptedException();
                        }
                        // Each key comes from its view's tag under R.string.enter_key; in single
                        // mode the stream is reopened from offset 0 and hashed once per key, so
                        // three views mean three full reads.
                        String key = keys[i] = (String) textViews[i].getTag(R.string.enter_key);
                        if (!batch) {
                            hashes[i] = HashUtils.computeHash(optionItem.openStream(0L), optionItem.getBufferSize(), key);
                        }
                    }
                    // Batch mode reads the stream only once and computes every hash in one pass.
                    if (batch) {
                        hashes = HashUtils.computeHashes(optionItem.openStream(0L), optionItem.getBufferSize(), keys);
                    }
                    // A null result counts as cancellation, so no UI update is posted.
                    if (hashes == null) {
                        throw new InterruptedException();
                    }
                    // The results go back through the dialog's handler, along with the thread and
                    // the views they belong to.
                    hashDialog.handler.post(new UiTask3(hashDialog, hashes, currentThread, textViews));
                } catch (Throwable e) {
                    // Interruptions are dropped silently; any other failure is logged with its
                    // stack trace under the thread name.
                    if (!ThreadUtils.isInterruption(e)) {
                        AppLogger.debugFormat("HashDialog", currentThread.getName(), StringUtils.stackTrace(e));
                    }
                }
                // Runs after success, cancellation or failure alike.
                hashDialog.scheduleRefresh();
                return;
            }
            case 3: {
                String archivePath = (String) this.target;
                String destination = (String) this.value;
                PreferenceHost backgroundJob = (PreferenceHost) this.extra;
                try {
                    String archive = archivePath;
                    Thread currentThread = Thread.currentThread();
                    // The progress listener links this thread to the job, starting from 0; the
                    // flag is passed as the last argument.
                    AppUtils3.extractTo(archive, destination, new ThreadProgressListener(currentThread, backgroundJob, 0L), null, true, this.flag);
                } catch (Throwable e) {
                    // A cancelled extraction leaves error unset, so the job ends without an error
                    // message.
                    if (!ThreadUtils.isInterruption(e)) {
                        backgroundJob.error = StringUtils2.describeMessage(e);
                    }
                } finally {
                    // Set in finally so the job is marked finished even when extraction throws.
                    backgroundJob.finished = true;
                }
                return;
            }
            case 4: {
                BrowseDrawerController browseDrawerController = (BrowseDrawerController) this.target;
                ListEntry appEntry = (ListEntry) this.value;
                String path = (String) this.extra;
                boolean inTab = this.flag;
                // In menu mode an options dialog lists delete and edit, plus open in new tab when
                // inTab is false, and routes clicks to a type 4 listener holding the entry.
                if (AppImpl.menuMode) {
                    OptionDialog optionDialog = new OptionDialog(browseDrawerController.activity, LocaleHelper.getString(R.string.options), null);
                    List items = new ArrayList<>();
                    items.add(new ListEntry(R.string.delete));
                    items.add(new ListEntry(R.string.edit));
                    if (!inTab) {
                        items.add(new ListEntry(R.string.open_in_new_tab));
                    }
                    optionDialog.setItems(items, new ItemClickListener(browseDrawerController, appEntry, (byte) 4), true);
                    optionDialog.setShowCancel(false);
                    optionDialog.setShowOk(false);
                    optionDialog.show();
                } else if (!inTab) {
                    browseDrawerController.navigatePath(path, true, null, false, false);
                }
                return;
            }
            case 5: {
                BrowseStateListener browseStateListener = (BrowseStateListener) this.target;
                LinkedHashSet linkedHashSet = (LinkedHashSet) this.value;
                Properties properties = (Properties) this.extra;
                BrowseDrawerController browseDrawerController = browseStateListener.host;
                // Starts a task over the set with code 4 and true plus the flag, then runs it with
                // the given properties.
                browseDrawerController.runTask(browseDrawerController.startTask(linkedHashSet, 4, true, this.flag), null, null, properties);
                return;
            }
            default: {
                SaveAsRunnable partReference = (SaveAsRunnable) this.target;
                MiEditor miEditor = (MiEditor) this.value;
                Intent intent = (Intent) this.extra;
                TextEditorActivity textEditorActivity = (TextEditorActivity) partReference.activity;
                // Mirrors case 1 for the text editor: true closes the tab that holds this editor's
                // scroll view, and false loads from the intent with -3.
                if (this.flag) {
                    MiScrollView scrollView = miEditor.getScrollView();
                    int state = TextEditorActivity.ZERO;
                    textEditorActivity.closeTab(scrollView);
                } else {
                    int state = TextEditorActivity.ZERO;
                    textEditorActivity.loadFromIntent(intent, -3);
                }
                return;
            }
        }
    }

    /**
     * Stores the Comparable as value; the flag comes second in the parameter list, unlike the
     * other constructors.
     */
    public DeferredTask(Object target, boolean flag, Comparable comparable, Object extra, byte type) {
        this.type = type;
        this.target = target;
        this.flag = flag;
        this.value = comparable;
        this.extra = extra;
    }

    /**
     * Same fields as the constructor above but with the flag third; the Serializable becomes
     * value.
     */
    public DeferredTask(Object target, Serializable serializable, boolean flag, Object extra, byte type) {
        this.type = type;
        this.target = target;
        this.value = serializable;
        this.flag = flag;
        this.extra = extra;
    }

    /**
     * Fixes type 0, the action bar refresh branch, with animate as the flag.
     */
    public DeferredTask(ActionBarController actionBarController, Point point, BaseFileModel baseFileModel, boolean animate) {
        this.type = (byte) 0;
        this.target = actionBarController;
        this.value = point;
        this.extra = baseFileModel;
        this.flag = animate;
    }
}
