/*
 * Runs one of many small jobs, chosen by a kind byte, against a target object whose expected type
 * depends on that kind. The creator pairs the two at construction, and run() casts target for the
 * chosen case, so a kind given the wrong target type fails with ClassCastException. Most cases
 * forward to one method on the target, show a toast or refresh a view. A few do their work inline:
 * closing a channel, stopping an FTP server, updating .nomedia entries, ticking a dialog
 * countdown, or, for kind 25, purging the folder cache from content URIs. Except where a case
 * posts follow-up work to the UI thread or a handler, each case runs on whatever thread calls
 * run().
 */
package libs;

import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.EBookReaderActivity;
import com.fenbemex.activities.FontViewerActivity;
import com.fenbemex.activities.ImageViewerActivity;
import com.fenbemex.activities.ToolbarActivity;
import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiDraggableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.regex.Pattern;

final public class ErrorPoster implements Runnable {

    /**
     * Selects the case in run(); values 0 to 28 have their own case, and any other value falls to
     * the default logging case.
     */
    public final byte kind;
    /**
     * Shared by every case and cast to a different type in each, so its runtime type must fit the
     * kind; the default case needs a Throwable.
     */
    public final java.lang.Object target;

    /**
     * Stores the pair without checking that the target type fits the kind; a mismatch shows up
     * only when run() casts it.
     */
    public ErrorPoster(java.lang.Object obj, byte b) {
        this.kind = b;
        this.target = obj;
    }

    // Resolves each content URI key to its file path, drops the cached entries of that path and its parents,
    // and clears the stored folder data if anything was dropped.
    private final void clearFolderCache() {
        // Only the keys are read, as content URI strings; the map's values are ignored.
        HashMap map  = (HashMap) target;
        try {
            String path;
            // Collects StringUtils.hashString values of every resolved path and its ancestors;
            // being a set, a folder shared by several files is purged once.
            HashSet<Integer> hashSet = new HashSet<>();
            Set entrySet = map.entrySet();
            Iterator it = entrySet.iterator();
            while (true) {
                boolean hasNext = it.hasNext();
                String found = null;
                if (hasNext) {
                    String key = (String) ((Map.Entry) it.next()).getKey();
                    try {
                        // Asks the content resolver for the "_data" column of the URI; a null
                        // cursor or an empty result leaves found null, and the walk below then
                        // adds nothing.
                        Cursor cursor = AppContext.resolver.query(Uri.parse(key), new String[]{"_data"}, null, null, null);
                        try {
                            if (cursor != null && cursor.moveToFirst()) {
                                found = cursor.getString(0);
                            }
                            path = found;
                            while (true) {
                                // Climbs until the path is empty or reaches "/storage/emulated",
                                // which is never hashed itself, so a file under
                                // /storage/emulated/0 yields hashes for each step getParentPath
                                // returns down to that stop.
                                if (StringUtils.isEmpty(path) || "/storage/emulated".equals(path)) {
                                    break;
                                }
                                hashSet.add(StringUtils.hashString(path));
                                String parent = StringUtils.getParentPath(path);
                                // Stops when getParentPath returns the same string, so a path that
                                // cannot climb further cannot loop forever.
                                if (path.equals(parent)) {
                                    break;
                                }
                                path = parent;
                            }
                        } catch (Throwable t) {
                            // Closes the cursor before rethrowing, and keeps any failure from
                            // close() attached to the original error as a suppressed exception.
                            if (cursor != null) {
                                try {
                                    cursor.close();
                                } catch (Throwable suppressed) {
                                    t.addSuppressed(suppressed);
                                }
                            }
                            throw t;
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                    } catch (Throwable t) {
                        // a failed lookup only skips this entry
                    }
                } else {
                    // Reached once every key has been handled; only then are the collected ids
                    // removed from the cache.
                    StringBuilder sb = new StringBuilder();
                    Iterator<Integer> it2 = hashSet.iterator();
                    while (it2.hasNext()) {
                        Integer id = it2.next();
                        // Each removal takes FolderCache.lock, so the entry map and the current id
                        // and path change together for any other code that holds the same lock.
                        synchronized (FolderCache.lock) {
                            FolderCache.entries.remove(id);
                            // If the folder being tracked as current was purged, its id and path
                            // are cleared as well.
                            if (id == FolderCache.currentId) {
                                FolderCache.currentId = 0;
                                FolderCache.currentPath = null;
                            }
                        }
                        sb.append(id);
                    }
                    // The builder serves only as a non-empty check: it holds text exactly when at
                    // least one id was collected, and only then is the stored folder table reset.
                    if (!StringUtils.isEmpty(sb.toString())) {
                        AppImpl.zipHelper.getClass();
                        // Resets the table's sequence, then deletes its rows with no selection
                        // given.
                        UriDatabase.resetSequence("folder_data");
                        UriDatabase.deleteRows("folder_data", null, null);
                        return;
                    }
                    return;
                }
            }
        } catch (Throwable t) {
        }
    }

    @Override
    public final void run() {
        switch (kind) {
            case (byte) 0:
                TaskScheduler.broadcastTask((TaskKey) target);
                return;
            case (byte) 1:
                ((ToolbarActivity) target).applyUiVisibility(true);
                return;
            case (byte) 2:
                ((TabBarAnimator) target).settle();
                return;
            case (byte) 3:
                // The list filter runs on whichever thread runs this task. Only the UI update goes
                // to the activity's UI thread, only when counts came back, and it carries the
                // filtering thread with it.
                FilterRunnable thumbnailTask = (FilterRunnable) target;
                Thread currentThread = Thread.currentThread();
                BaseFileModel adapter2 = thumbnailTask.grid.getIAdapter();
                String path = thumbnailTask.filter;
                // The adapter filters by the task's mode and filter string; a null Point means
                // there is nothing to post.
                Point point = adapter2.filter(thumbnailTask.mode, path);
                if (point != null) {
                    thumbnailTask.controller.activityHost.activity.runOnUiThread(new UiTask3(thumbnailTask, currentThread, adapter2, point, (byte)  0));
                    return;
                }
                return;
            case (byte) 4:
                Channel channel = (Channel) target;
                boolean isClosed;
                // The closed flag is read and set under the channel's monitor, so when this runs
                // more than once only the first run passes the check and does the closing steps.
                synchronized (channel) {
                    isClosed = channel.closed;
                    if (!isClosed) {
                        if (LimbOps.isLoggable(6)) {
                            channel.log("Completing", "the close operation");
                        }
                        // Listeners hear onChannelClosed before onClosing runs and before closed
                        // becomes true.
                        Iterator<BaseDialogListener> listenerIterator = channel.listeners.iterator();
                        while (listenerIterator.hasNext()) {
                            listenerIterator.next().onChannelClosed(channel);
                        }
                        channel.onClosing();
                        channel.closed = true;
                        // Wakes every thread waiting on the channel's monitor once closed is true.
                        channel.notifyAll();
                    }
                }
                // The remaining teardown runs after the monitor is released and is still skipped
                // when the channel was already closed.
                if (!isClosed) {
                    channel.reader.stop(true);
                    channel.owner.release(channel);
                    if (channel.owner != null && LimbOps.isLoggable(6)) {
                        channel.log("Freeing", "channel");
                    }
                    if (channel.listeners != null) {
                        channel.listeners.clear();
                    }
                    channel.onClosed();
                    return;
                }
                return;
            case (byte) 5:
                ClipboardTask clipboardTask = (ClipboardTask) target;
                // A result that StringUtils.isEmpty accepts shows the failure toast and copies
                // nothing.
                if (!StringUtils.isEmpty((CharSequence) clipboardTask.result)) {
                    CharSequence text = (CharSequence) clipboardTask.result;
                    Pattern pattern = StorageUtils.appDataPattern;
                    ViewUtils.copyToClipboard(text, null);
                    ToastUtils.show(R.string.text_copied);
                    return;
                }
                ToastUtils.show(R.string.failed);
                return;
            case (byte) 6:
                ((CodeEditorView) target).invalidateAll();
                return;
            case (byte) 7:
                ItemClickListener clickListener = (ItemClickListener) target;
                try {
                    // Builds a document from the reader object, the book source and the pending
                    // path; a null result ends the case with no message.
                    Object content = ((EBookReaderActivity) clickListener.target).bridge.createDoc(((EBookReaderActivity) clickListener.target).readerObject, ((EBookReaderActivity) clickListener.target).getBookSource(), ((EBookReaderActivity) clickListener.target).pendingPath);
                    if (content != null) {
                        // Reads the current page index, then that page's text; an empty text also
                        // ends the case silently, and copyAndNotify runs only for non-empty text.
                        int index = ((EBookReaderActivity) clickListener.target).bridge.getPageIndex(((EBookReaderActivity) clickListener.target).readerObject);
                        String html = ((EBookReaderActivity) clickListener.target).bridge.getPageText(((EBookReaderActivity) clickListener.target).readerObject, content, index);
                        if (!StringUtils.isEmpty(html)) {
                            ((EBookReaderActivity) clickListener.target).copyAndNotify(html);
                            return;
                        }
                        return;
                    }
                    return;
                } catch (Throwable e) {
                    Logger3.errorTagged("EBookReaderAct", StringUtils.toText(e));
                    ToastUtils.show(R.string.failed);
                    return;
                }
            case (byte) 8:
                EBookReaderActivity eBookReader = (EBookReaderActivity) ((ConverterPair) target).second;
                int flags = EBookReaderActivity.defaultFlags;
                // Builds a prompt for the key of an encrypted book, with a length-limited input
                // field.
                BaseDialog messageDialog = new MessageDialog(eBookReader,
                        LocaleHelper.getString(R.string.encrypted), null, 0);
                messageDialog.addLengthLimitedInput(R.string.enter_key, 129, 300, true);
                // OK goes to a ClickHandler of kind 4, while cancel and close go to
                // ReaderDialogCallback kinds 0 and 1.
                messageDialog.okListener = new ClickHandler(eBookReader, messageDialog, (byte)  4);
                ReaderDialogCallback cancelCallback = new ReaderDialogCallback(eBookReader, (byte)  0);
                messageDialog.cancelListener = cancelCallback;
                ReaderDialogCallback closeCallback = new ReaderDialogCallback(eBookReader, (byte)  1);
                messageDialog.closeListener = closeCallback;
                // With dismissOnOk false, pressing OK by itself does not close the dialog.
                messageDialog.dismissOnOk = false;
                messageDialog.setCancelTextRes(R.string.cancel);
                // A touch outside the dialog does not cancel it, so it ends only through its
                // buttons or close.
                messageDialog.setCanceledOnTouchOutside(false);
                messageDialog.setCancelVisible(true);
                messageDialog.show();
                return;
            case (byte) 9:
                OperationCleanup cleanupTask =  (OperationCleanup) target;
                String name = cleanupTask.owner.name;
                // A null target ends the case before any logging.
                if (cleanupTask.target == null) {
                    return;
                }
                if (LimbOps.isLoggable(6)) {
                    LimbOps.log(name.concat(": Cleaning up operations"));
                }
                try {
                    if (LimbOps.isLoggable(6)) {
                        LimbOps.log(name.concat(": Waiting for operations to complete"));
                    }
                    // Blocks the running thread until the operations complete; interruption or an
                    // execution failure ends the case with no message.
                    cleanupTask.target.get();
                    if (LimbOps.isLoggable(6)) {
                        LimbOps.log(name.concat(": All operations have completed"));
                        return;
                    }
                    return;
                } catch (InterruptedException | ExecutionException e2) {
                    return;
                }
            case (byte) 10:
                FtpServer server = (FtpServer) target;
                server.getClass();
                // Closes the listening socket first, then marks and shuts down each active
                // request.
                try {
                    IoUtils.closeQuietly(server.serverSocket);
                    // Iterates a copy of activeRequests, so the loop walks a fixed list even if
                    // requests are added or removed meanwhile.
                    Iterator it2 = new ArrayList(server.activeRequests).iterator();
                    while (it2.hasNext()) {
                        ServerHost request = (ServerHost) it2.next();
                        // Each request is flagged closing before its input is shut down; a failed
                        // shutdown affects only that request.
                        request.closing = true;
                        try {
                            request.socket.shutdownInput();
                        } catch (Throwable th2) {
                        }
                    }
                } catch (Throwable th3) {
                }
                return;
            case (byte) 11:
                ReleaseTarget releaseTarget = (ReleaseTarget) target;
                // An already released target is left alone; otherwise waitFor is called with 200.
                if (!releaseTarget.released) {
                    releaseTarget.waitFor(200);
                    return;
                }
                return;
            case (byte) 12:
                CountdownTask countdown = (CountdownTask) target;
                FileExistsDialog fileExistsDialog = countdown.owner;
                // Each tick lowers defaultTimeout, the seconds left, by one. From 3 it becomes 2 and shows "(2s)". At
                // zero or below, the countdown makes a choice and stops.
                int secondsLeft = fileExistsDialog.defaultTimeout - 1;
                fileExistsDialog.defaultTimeout = secondsLeft;
                if (secondsLeft > 0) {
                    countdown.owner.setTitleWithSubtitle(LocaleHelper.getString(R.string.file_exists), "(" + countdown.owner.defaultTimeout + "s)");
                    return;
                }
                View view = new View(countdown.owner.getContext());
                // A visibility of 0 is View.VISIBLE. A visible keep-both row picks keep_both, otherwise
                // skip, through a synthetic click on a bare view.
                view.setId(countdown.owner.keepBothRow.getVisibility() == 0 ? R.id.keep_both : R.id.skip);
                countdown.owner.onClick(view);
                // Cancels the countdown after the automatic choice, so no further tick follows.
                countdown.cancel();
                return;
            case (byte) 13:
                FontViewerActivity fontViewer = (FontViewerActivity) target;
                int fontIndex = FontViewerActivity.defaultIndex;
                // Scrolls the font list to the activity's current fontIndex.
                fontViewer.listView.setSelection(fontViewer.fontIndex);
                return;
            case (byte) 14:
                ByteProgressListener progressListener = (ByteProgressListener) target;
                OperationProgressDialog progressDialog = TaskRunner.dialog;
                // The formatted byte count is written only when a progress dialog exists and is
                // showing; otherwise the update is dropped.
                if (progressDialog != null) {
                    long bytesDone = progressListener.bytesDone;
                    if (progressDialog.isShowing()) {
                        progressDialog.progressText.setText(DisplayUtils.formatSizeShort(bytesDone));
                        progressDialog.progressText.invalidate();
                        return;
                    }
                    return;
                }
                return;
            case (byte) 15:
                RequestTask requestTask =  (RequestTask) target;
                // Each stream and the socket is closed in its own call, in the order output,
                // input, socket.
                IoUtils.closeQuietly(requestTask.out);
                IoUtils.closeQuietly(requestTask.in);
                IoUtils.closeQuietly(requestTask.socket);
                return;
            case (byte) 16:
                // For each entry the marker path is the entry's path joined by StringUtils.concat
                // with ".nomedia".
                for (FileEntry7 file : (HashSet<FileEntry7>) target) {
                    String noMediaPath = StringUtils.concat(file.path, ".nomedia");
                    try {
                        // Folders remove the media record of an existing marker entry; if
                        // PathUtils.getEntry finds none, nothing changes.
                        if (file.isFolder()) {
                            FileEntry7 noMedia = PathUtils.getEntry(noMediaPath);
                            if (noMedia != null) {
                                FileStateTracker.removeMedia(noMedia);
                            }
                            continue;
                        }
                        // Other entries build a marker entry at the derived path and add its media
                        // record only when existsIn(0) reports it present.
                        FileEntry7 noMedia = FileEntry7.create(noMediaPath, "", file.getRoot(), false);
                        if (noMedia.existsIn(0)) {
                            FileStateTracker.addMedia(noMedia, false);
                        }
                    } catch (Throwable th4) {
                        // A failure is logged for that entry alone, and the loop moves on to the
                        // next.
                        Logger3.errorFormat("HUB", "CREATE_NO_MEDIA", StringUtils.describe(th4));
                    }
                }
                return;
            case (byte) 17:
                ToastUtils.show(StringUtils.toText((Exception) target));
                return;
            case (byte) 18:
                ((BrowseDrawerController) ((TaskExecutor) target).owner).resetGridSelection(false);
                return;
            case (byte) 19:
                LayoutRunnable layoutTask = (LayoutRunnable) target;
                try {
                    BrowseDrawerController browseDrawerController = (BrowseDrawerController) layoutTask.payload;
                    // Refreshes the drawer list from the thread carried in the task's result; any
                    // failure is logged with the bookmarks tag.
                    browseDrawerController.updateDrawerList(browseDrawerController.drawerList, (InterruptibleThread) layoutTask.result);
                    return;
                } catch (Throwable th5) {
                    Logger3.errorFormat("HUB", "2", "Update bookmarks --> " + StringUtils.describe(th5));
                    return;
                }
            case (byte) 20:
                ImageViewerActivity imageViewer = (ImageViewerActivity) target;
                int mode = ImageViewerActivity.DEFAULT_MODE;
                FileEntry7 entry = null;
                try {
                    // Resolves the path of the slider item now shown; a failure leaves entry null,
                    // so it gets the same failure toast as a path that resolves to nothing.
                    entry = SdFileSystem.fromPath(imageViewer.slider.getCurrentSlider().item.path);
                } catch (Throwable th6) {
                }
                if (entry == null) {
                    ToastUtils.show(R.string.failed);
                    return;
                } else {
                    // Posts a TaskDispatcher of kind 26 with the resolved entry to the activity's
                    // handler rather than running it here.
                    imageViewer.handler.post(new TaskDispatcher(imageViewer, entry, (byte) 26 ));
                    return;
                }
            case (byte) 21:
                ToastUtils.show(((InfoDialog) target).activity, R.string.failed, 0, false);
                return;
            case (byte) 22:
                ((OptionDialog) target).listView.invalidateViews();
                return;
            case (byte) 23:
                ((DialogHolder) target).refresh(false);
                return;
            case (byte) 24:
                Dialog dialog = (Dialog) target;
                ToastUtils.show(R.string.failed);
                // The failure toast is shown even when there is no dialog to dismiss.
                if (dialog != null) {
                    dialog.dismiss();
                }
                return;
            case (byte) 25:
                clearFolderCache();
                return;
            case (byte) 26:
                MediaMetadataHelper.showCertificate((byte[]) target);
                return;
            case (byte) 27:
                MediaMetadataHelper.showMetadataDialog((CharSequence) target);
                return;
            case 28:
                MiDraggableListView listView = (MiDraggableListView) target;
                int zero = MiDraggableListView.placeholderZero;
                long uptimeMillis = SystemClock.uptimeMillis();
                // Sends the list a synthetic MotionEvent with action 3 (ACTION_CANCEL) at (0, 0),
                // stamped with the current uptime for both its down and event times.
                listView.dispatchTouchEvent(MotionEvent.obtain(uptimeMillis, uptimeMillis, 3, 0.0f, 0.0f, 0));
                return;
            default:
                // Every kind without its own case arrives here, and its target must be a Throwable
                // for this cast to succeed.
                Logger3.errorFormat("GalleryView", "Loading failed!", StringUtils.toText((Throwable) target));
                return;
        }
    }
}
