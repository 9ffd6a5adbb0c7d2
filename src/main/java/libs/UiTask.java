/*
 * Runs one of several UI actions chosen by kind, for the file browser, the editors, dialogs and
 * the player. first and second carry that action's objects and are cast to the types it expects,
 * and flag picks between its two outcomes. The two constructors differ only in parameter order.
 * Kinds 0 to 6 each have a case; any other kind runs the text editor tab action of the default
 * branch.
 */
package libs;

import android.app.Activity;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.BaseActivity;
import com.fenbemex.activities.CodeEditorActivity;
import com.fenbemex.activities.PlayerActivity;
import com.fenbemex.activities.TextEditorActivity;
import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiEditor;
import com.fenbemex.widgets.MiScrollView;
import com.fenbemex.widgets.MiTabBar;

public final class UiTask implements Runnable {
    public final boolean flag;
    public final byte kind;
    public final java.lang.Object first;
    public final java.lang.Object second;

    public UiTask(java.lang.Object o, java.lang.Object o1, boolean z, byte b) {
        this.kind = b;
        this.first = o;
        this.second = o1;
        this.flag = z;
    }

    public UiTask(java.lang.Object o, boolean z, java.lang.Object o1, byte b) {
        this.kind = b;
        this.first = o;
        this.second = o1;
        this.flag = z;
    }

    @Override
    public final void run() {
        String localeStr;
        switch (this.kind) {
            case (byte) 0:
                ActionBarController handler = (ActionBarController) this.first;
                BaseFileModel baseFileModel = (BaseFileModel) this.second;
                BrowseDrawerController browseDrawerController = handler.activityHost;
                // The tab and window label is the non-empty label of the zip helper's kind-14
                // entry for this path, or else the file name of the display name.
                String name = ThreadUtils.getDisplayName(baseFileModel.path, true);
                FileEntry9 fileEntry = AppImpl.zipHelper.getEntry(14, baseFileModel.path);
                if (fileEntry == null || StringUtils2.isEmpty(fileEntry.getLabel())) {
                    localeStr = StringUtils2.getFileName(name, false, false);
                } else {
                    localeStr = fileEntry.getLabel();
                }
                // pendingPath is reset to the current path and visitedDir recomputed, unless all
                // of these hold: pendingPath is non-empty, isUnderPath holds for it and the
                // current path, the current path is not the home folder, and both paths resolve to
                // the same volume item.
                if (StringUtils2.isEmpty(baseFileModel.pendingPath) || !VolumeRegistry.isUnderPath(baseFileModel.pendingPath, baseFileModel.path) || StringUtils.normalizePath(AppImpl.storage.getHomeFolder()).equals(baseFileModel.path) || !VolumeRegistry.sameItem(AppImpl.volumeRegistry.createVolume(baseFileModel.pendingPath, true), AppImpl.volumeRegistry.createVolume(baseFileModel.path, true))) {
                    baseFileModel.pendingPath = baseFileModel.path;
                    baseFileModel.visitedDir = baseFileModel.getRelativeSubPath();
                }
                if (AppImpl.storage.isShowTabBar()) {
                    MiTabBar miTabBar = browseDrawerController.activity.tabBar;
                    if (miTabBar != null) {
                        TabView currentTab = miTabBar.getCurrentTab();
                        if (currentTab != null) {
                            currentTab.setTabText(localeStr);
                        }
                    }
                }
                browseDrawerController.activity.updateBreadcrumbs(this.flag);
                // The main bar only refreshes its summary; the path view and title are left alone.
                if (handler.mainBar) {
                    handler.updateSummary(baseFileModel);
                    return;
                }
                // The path view shows the label when custom titles are on, the home string for the
                // home folder, or else the display name; the window title is always the label.
                if (AppImpl.storage.isCustomAppTitle()) {
                    name = localeStr;
                } else if (StringUtils.normalizePath(AppImpl.storage.getHomeFolder()).equals(baseFileModel.path)) {
                    name = LocaleHelper.getString(R.string.home);
                }
                handler.updatePathView(name, baseFileModel);
                browseDrawerController.activity.setTitle(localeStr);
                return;
            case (byte) 1:
                SaveAsRunnable ref = (SaveAsRunnable) this.first;
                CodeEditorView codeEditorView = (CodeEditorView) this.second;
                CodeEditorActivity codeEditorActivity = (CodeEditorActivity) ref.activity;
                // flag closes the editor; otherwise it is selected.
                if (this.flag) {
                    codeEditorActivity.closeEditor(codeEditorView);
                    return;
                } else {
                    codeEditorActivity.selectEditor(codeEditorView, true);
                    return;
                }
            case (byte) 2:
                Activity hostActivity = (Activity) this.first;
                String message = StringUtils2.describeMessage((Throwable) this.second);
                // Text up to the first colon is dropped when the message contains "Exception:", so
                // "java.io.IOException: disk full" shows " disk full" with its leading space.
                ToastUtils.show(hostActivity, message.contains("Exception:") ? message.substring(message.indexOf(":") + 1) : message, 0, false);
                if (this.flag) {
                    hostActivity.finish();
                }
                return;
            case (byte) 3:
                DialogHolder dialog = (DialogHolder) this.first;
                Credentials credentials = (Credentials) this.second;
                // On success a copy of the credentials is submitted and both buttons are disabled
                // before dismissing. On failure the input is re-enabled and busy is cleared.
                if (this.flag) {
                    dialog.listener.onSubmit(new Credentials(credentials.token, credentials.secret));
                    dialog.positiveButton.setClickable(false);
                    dialog.negativeButton.setClickable(false);
                    dialog.dismiss();
                    return;
                }
                dialog.setInputEnabled(true);
                dialog.busy = false;
                return;
            case (byte) 4:
                PermissionDialog permissionDialog = (PermissionDialog) this.first;
                BaseActivity activity = permissionDialog.activity;
                if (this.flag) {
                    ToastUtils.show(activity, R.string.done, 0, false);
                } else {
                    // On failure the toast and log show second's text, a space and the failed
                    // string; the dialog is dismissed either way.
                    localeStr = StringBuilders.of((String) this.second, " ").append(LocaleHelper.getString(R.string.failed)).toString();
                    AppLogger.warn("PermissionDialog", "Setting permissions " + localeStr);
                    ToastUtils.show(activity, localeStr, 0, false);
                }
                permissionDialog.dismiss();
                return;
            case (byte) 5:
                PlayerHolder callback = (PlayerHolder) this.first;
                String str = (String) this.second;
                AppLogger.error("PlayerAct", "LISTEN", "Error: " + str);
                PlayerActivity playerActivity = (PlayerActivity) callback.activity;
                // Controls are re-enabled and loading stopped first. flag then restarts playback
                // from position 0, or else shows the player as not playing. In both cases the
                // not-supported toast replaces any toast already shown.
                playerActivity.controls.setEnabled(true);
                if (playerActivity.autoFocus) {
                    playerActivity.controls.requestFocus();
                }
                playerActivity.controls.setLoading(false);
                if (this.flag) {
                    playerActivity.resetPlayer();
                    playerActivity.controls.setPlaying(true, true);
                    playerActivity.seekTo(0L);
                    playerActivity.play(true);
                } else {
                    playerActivity.controls.setPlaying(false, true);
                }
                ToastUtils.cancel();
                ToastUtils.show(playerActivity, LocaleHelper.getString(R.string.not_supported), 0, false);
                return;
            case (byte) 6:
                TextEditorActivity textEditorActivity = (TextEditorActivity) this.first;
                MiEditor miEditor = (MiEditor) this.second;
                if (this.flag) {
                    // flag loads chunk 2 and re-enables overflowButton2; otherwise the offset
                    // steps back, chunk 1 is loaded and prevButton is re-enabled.
                    textEditorActivity.loadChunk(2, miEditor, true);
                    textEditorActivity.overflowButton2.setEnabled(true);
                } else {
                    // Steps back one page and clamps at 0. Offset 5000, readAhead 2000 and buffer
                    // length 1000 give 2000; offset 1500 gives 0.
                    miEditor.offset = Math.max(0L, miEditor.offset - miEditor.readAhead - miEditor.buffer.length);
                    textEditorActivity.loadChunk(1, miEditor, true);
                    textEditorActivity.prevButton.setEnabled(true);
                }
                return;
            default:
                // Kind 7 and any unknown kind: flag closes the editor's scroll view tab, otherwise
                // it selects that tab.
                SaveAsRunnable editorRef = (SaveAsRunnable) this.first;
                MiEditor miEditor2 = (MiEditor) this.second;
                textEditorActivity = (TextEditorActivity) editorRef.activity;
                if (this.flag) {
                    MiScrollView scrollView = miEditor2.getScrollView();
                    textEditorActivity.closeTab(scrollView);
                    return;
                }
                MiScrollView scrollView = miEditor2.getScrollView();
                textEditorActivity.selectTab(scrollView, true);
                return;
        }
    }
}
