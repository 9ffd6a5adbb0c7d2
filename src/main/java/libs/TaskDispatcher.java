/*
 * Packs one of many small actions behind a byte kind, so that a single Runnable type can be posted
 * to handlers, run on a worker, or passed to runOnUiThread. run switches on kind and casts target
 * and payload to whatever that branch expects; a mismatched pair fails with a ClassCastException.
 * Some branches chain further instances. Font listing (kind 11) posts kind 12 to the activity's
 * main handler. Hex loading (kind 13) hands its result back through runOnUiThread as kind 14, or
 * kind 15 if it fails. Any kind outside 0 to 28 takes the default branch, which launches the
 * payload Intent from the target Activity.
 */
package libs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;
import android.widget.ImageView;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.BaseActivity;
import com.fenbemex.activities.BrowseActivity;
import com.fenbemex.activities.CodeEditorActivity;
import com.fenbemex.activities.ConfigServerActivity;
import com.fenbemex.activities.ContentViewerActivity;
import com.fenbemex.activities.FontViewerActivity;
import com.fenbemex.activities.HexViewerActivity;
import com.fenbemex.activities.ImageViewerActivity;
import com.fenbemex.beta.R;
import com.fenbemex.providers.FileProvider;
import com.fenbemex.widgets.MiCircleView;
import com.fenbemex.widgets.MiEditText;

import exceptions.EncfsLockedException;
import exceptions.EncryptedException;
import exceptions.GocryptFsLockedException;
import exceptions.InternalLockException;
import exceptions.LollipopStorageAccessDeniedException;
import exceptions.MiSSLException;
import exceptions.NotSupportedException;
import exceptions.PermissionDeniedException;
import exceptions.RemotePathException;
import exceptions.StartupLockedException;
import exceptions.UnauthorizedException;

import java.io.Closeable;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

public final class TaskDispatcher implements Runnable {
    /**
     * Selects the branch of run that executes; it is fixed at construction, so re-running the same
     * instance repeats the same action.
     */
    public final byte kind;
    /**
     * The object the action works on, for example a dialog, activity, controller or view. Its
     * expected type depends on kind.
     */
    public final Object target;
    /**
     * The data the action uses, such as new items, an error, an Intent or an entry. Some branches
     * accept null here, namely kinds 17, 19 and 24.
     */
    public final Object payload;

    /**
     * The argument order is target, payload, kind, which differs from the field declaration order;
     * callers pass the kind as a byte cast.
     */
    public TaskDispatcher(Object target, Object payload, byte kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            // Replaces the dialog's item list with the payload list. The clear, add, refresh and
            // scroll-to-top steps happen while holding the items list's monitor, so other code
            // that locks the same list never sees it half-filled.
            case 0: {
                ChoiceDialog browseDialog = (ChoiceDialog) this.target;
                ArrayList newItems = (ArrayList) this.payload;
                synchronized (browseDialog.items) {
                    browseDialog.items.clear();
                    browseDialog.items.addAll(newItems);
                    browseDialog.refreshList();
                    if (browseDialog.listView != null) {
                        browseDialog.listView.scrollTo(0, 0);
                    }
                }
                // The empty view is only managed while the dialog is not ready; it becomes visible
                // exactly when the new list has zero items.
                if (!browseDialog.ready) {
                    ChoiceDialog.setViewVisible(browseDialog.emptyView, newItems.size() == 0);
                }
                return;
            }
            // Error path for the same dialog: hides the progress circle, shows the payload message
            // as a toast, then empties the list. Any failure in these steps is logged rather than
            // propagated.
            case 1: {
                ChoiceDialog browseDialog = (ChoiceDialog) this.target;
                String message = (String) this.payload;
                MiCircleView miCircleView = browseDialog.progressView;
                try {
                    miCircleView.hide();
                    ChoiceDialog.setViewVisible(miCircleView, false);
                    ToastUtils.show(browseDialog.getContext(), message, 0, false);
                    browseDialog.clearItems();
                    // As in kind 0, the empty view is only touched while the dialog is not ready;
                    // after an error it is always shown.
                    if (!browseDialog.ready) {
                        ChoiceDialog.setViewVisible(browseDialog.emptyView, true);
                    }
                } catch (Throwable e) {
                    AppLogger.errorFormat("BrowseDialog", "D", StringUtils2.stackTraceString(e));
                }
                return;
            }
            // Handles a file list load that ended with an error. The grid, adapter, drawer and tab
            // are reset before the interrupt check, so even a cancelled load leaves the refresh
            // indicator off and the empty view matching the item count.
            case 2: {
                FileListLoader loader = (FileListLoader) this.target;
                Throwable error = (Throwable) this.payload;
                String path = loader.path;
                BrowseActivity activity = loader.activity;
                BrowseGridView view = loader.view;
                view.setRefreshingState(false);
                Handler handler = view.handler;
                view.setEmptyVisible(view.getCount() == 0);
                loader.model.notifyDataSetChanged();
                loader.drawerController.syncPoint(view, loader.counts, true);
                activity.highlightTab(view, false);
                // When the loader's thread was interrupted, the load is treated as cancelled, so
                // no dialog, toast or log entry follows.
                if (loader.thread.isInterrupted()) {
                    return;
                }
                // A redirect rather than a failure. Pending callbacks on the view's handler are
                // dropped so that an older navigation cannot run after this one. The exception's
                // path is then opened 50 ms later, with no log and no toast.
                if (error instanceof RemotePathException) {
                    String remotePath = ((RemotePathException) error).path;
                    handler.removeCallbacksAndMessages(null);
                    handler.postDelayed(new BrowseTask5(activity, view, remotePath, (byte) 2), 50L);
                    return;
                }
                // Stays null for every recognised error type, so the toast at the end appears only
                // for errors that fall through to the final else.
                String errorMessage = null;
                // Asks for a key in a dialog that stays open after OK because dismissOnOk is
                // false, so the listener decides when to close it. Touching outside the dialog
                // does not cancel it.
                if (error instanceof EncryptedException) {
                    String title = LocaleHelper.getString(R.string.encrypted);
                    MessageDialog keyDialog = new MessageDialog(activity, title, null, 0);
                    keyDialog.addLengthLimitedInput(R.string.enter_key, 129, 200, true);
                    keyDialog.okListener = new EncryptionKeyListener(activity, view, path, keyDialog);
                    keyDialog.closeListener = new ActionClickListener2((byte) 0);
                    keyDialog.setCanceledOnTouchOutside(false);
                    keyDialog.setOkTextRes(R.string.ok);
                    keyDialog.setCancelTextRes(R.string.cancel);
                    keyDialog.setCancelVisible(true);
                    keyDialog.dismissOnOk = false;
                    activity.trackDialog(keyDialog);
                    keyDialog.show();
                } else if (error instanceof MiSSLException) {
                    // Looks up the stored entry with type 14 for the resolved path. If none
                    // exists, there is nothing to mark as trusted, so only a generic failure toast
                    // is shown.
                    FileEntry9 entry = AppImpl.zipHelper.getEntry(14, StringUtils2.resolvePath(path));
                    if (entry == null) {
                        ToastUtils.show(activity, R.string.failed, 0, false);
                    } else {
                        String title = LocaleHelper.getString(R.string.error);
                        String message = LocaleHelper.getString(R.string.ssl_not_trusted);
                        MessageDialog sslDialog = new MessageDialog(activity, title, message, 0);
                        // The checkbox starts unchecked; ClickHandler2 receives the path and the
                        // entry to act on when OK is pressed.
                        sslDialog.addCheckBoxToggle(R.string.remember, false, null);
                        sslDialog.okListener = new ClickHandler2(path, entry, (byte) 1);
                        activity.trackDialog(sslDialog);
                        sslDialog.show();
                    }
                } else if (error instanceof InternalLockException) {
                    boolean canUnlock = ((InternalLockException) error).internal;
                    BrowseDrawerController browseDrawerController = activity.drawer;
                    // The key (or a finger) is asked for only when the lock allows unlocking and a drawer
                    // controller exists; otherwise access is denied.
                    if (browseDrawerController != null && canUnlock) {
                        browseDrawerController.showLockDialog(view, false);
                    } else {
                        ToastUtils.show(activity, R.string.access_denied, 0, false);
                    }
                } else if (error instanceof StartupLockedException) {
                    // The exception message is passed to the password dialog as its text.
                    activity.showPasswordDialog(view, error.getMessage(), false);
                } else if (error instanceof EncfsLockedException) {
                    activity.showEncryptionDialog(view, ((EncfsLockedException) error).filesystem);
                } else if (error instanceof GocryptFsLockedException) {
                    activity.showEncryptionDialog(view, ((GocryptFsLockedException) error).explorer);
                } else if (error instanceof UnauthorizedException) {
                    // Without a stored entry for the path, nothing is shown for this error beyond
                    // the log line below.
                    FileEntry9 entry = AppImpl.zipHelper.getEntry(14, StringUtils2.resolvePath(path));
                    if (entry != null) {
                        AbstractFileSystem fileSystem = EncryptionChecker.open(path, null, true, true);
                        // SmbFileSystem and ProxyProbe targets skip the login flow and open the
                        // add-storage menu built from the entry instead.
                        if (!(fileSystem instanceof SmbFileSystem) && !(fileSystem instanceof ProxyProbe)) {
                            // There are three outcomes. With no stored credentials, a login prompt
                            // toast is shown. Without a startup password, the login screen opens.
                            // Otherwise a dialog offers an optional key before continuing.
                            if (fileSystem.getCredentials() == null) {
                                ToastUtils.show(activity, R.string.login_prompt, 0, false);
                            } else if (!AppImpl.storage.isStartupPassword()) {
                                activity.showLogin(fileSystem, entry, null);
                            } else {
                                // The title and the input hint below are each assembled in a fresh
                                // StringBuilder from two string resources joined by the literal
                                // separators shown.
                                StringBuilder titleBuilder = new StringBuilder();
                                StringUtils.appendText(R.string.lock, " (", titleBuilder);
                                String title = ErrorUtils.appendInt(R.string.optional, ")", titleBuilder);
                                MessageDialog lockDialog = new MessageDialog(activity, title, null, 0);
                                // The larger row layout is used only when the device is both a
                                // tablet and a large screen.
                                boolean largeLayout = AppImpl.isTablet && AppImpl.isLargeScreen;
                                AlertDialogBuilder dialogHost = BrowseDrawerController.createRowView(activity, lockDialog, largeLayout, false);
                                int enterKey = R.string.enter_key;
                                StringBuilder hintBuilder = new StringBuilder();
                                StringUtils.appendText(R.string.enter_key, " (", hintBuilder);
                                // The watcher and the submit listener both refer back to
                                // lockDialog, and ClickAction receives the same key field, so all
                                // three act on what is typed in this one input.
                                MiEditText keyField = lockDialog.addInput(enterKey, ErrorUtils.appendInt(R.string.optional, ")", hintBuilder), true, 129, null, null, null, -1, -1, false, -1, new TextChangeWatcher(lockDialog, (byte) 0), false, false);
                                dialogHost.setup(false, largeLayout, new LockSubmitListener(keyField, lockDialog, (byte) 0), false);
                                lockDialog.okListener = new ClickAction(activity, dialogHost, keyField, fileSystem, entry, (byte) 1);
                                // The OK button is labelled skip because the key is optional;
                                // ClickAction still receives the field and the filesystem to
                                // proceed with.
                                lockDialog.setOkTextRes(R.string.skip);
                                activity.trackDialog(lockDialog);
                                lockDialog.show();
                            }
                        } else {
                            activity.drawer.showAddStorageMenu(ThreadUtils.buildMessage(entry, null, true, false, false, true, true, LocaleHelper.getString(R.string.free)));
                        }
                    }
                } else {
                    // Only errors not matched above are turned into a message for the toast.
                    errorMessage = FileListLoader.toErrorMessage(error);
                }
                // Every error that reaches this point is logged, whether or not a dialog was
                // shown.
                AppLogger.errorTagged("BROWSE", StringUtils2.stackTraceMessage(error));
                if (!StringUtils2.isEmpty(errorMessage)) {
                    ToastUtils.show(activity, errorMessage, 0, true);
                }
                return;
            }
            case 3:
                // Target and payload are joined with a single space into one accessibility
                // announcement.
                AppUtils2.announceForAccessibility(((String) this.target) + " " + ((String) this.payload));
                return;
            case 4: {
                ActionBarController controller = (ActionBarController) this.target;
                EditText editText = (EditText) this.payload;
                // Acts on the activity reached through the controller's host, with the payload
                // EditText as the focus target.
                AppUtils2.toggleKeyboard(controller.activityHost.activity, editText, true);
                return;
            }
            case 5: {
                // Shares the single payload entry by wrapping it in a one-element set, because
                // shareFilesBatch takes a collection.
                CodeEditorActivity codeEditorActivity = (CodeEditorActivity) this.target;
                FileEntry7 entry = (FileEntry7) this.payload;
                int defaultState = CodeEditorActivity.DEFAULT_STATE;
                HashSet entries = new HashSet();
                entries.add(entry);
                IntentHelper.shareFilesBatch(codeEditorActivity, entries);
                return;
            }
            case 6: {
                // Runs the target Runnable and then releases the latch. Any throwable from the
                // runnable is swallowed, so a thread waiting on the latch is released even when
                // the work failed.
                Runnable runnable = (Runnable) this.target;
                CountDownLatch latch = (CountDownLatch) this.payload;
                int defaultState = CodeEditorActivity.DEFAULT_STATE;
                try {
                    runnable.run();
                } catch (Throwable ignored) {
                }
                latch.countDown();
                return;
            }
            case 7: {
                // Closes both Closeables in order. If the first fails, the second is still closed,
                // with its own failure ignored, before the first failure is logged.
                Closeable first = (Closeable) this.target;
                Closeable second = (Closeable) this.payload;
                try {
                    first.close();
                } catch (Throwable e) {
                    try {
                        second.close();
                    } catch (Throwable ignored) {
                    }
                    FieldElement.logFailure(e);
                    throw null;
                }
                // Reached only when the first close succeeded; a failure closing the second is
                // logged the same way.
                try {
                    second.close();
                    return;
                } catch (Throwable e) {
                    FieldElement.logFailure(e);
                    throw null;
                }
            }
            case 8: {
                ConfigServerActivity configServerActivity = (ConfigServerActivity) this.target;
                Bitmap bitmap = (Bitmap) this.payload;
                boolean editing = ConfigServerActivity.editing;
                // Shows the payload bitmap in the activity's QR image view.
                configServerActivity.qrImage.setImageBitmap(bitmap);
                return;
            }
            case 9: {
                ContentViewerActivity contentViewerActivity = (ContentViewerActivity) this.target;
                FileEntry7 entry = (FileEntry7) this.payload;
                int flagNone = ContentViewerActivity.FLAG_NONE;
                HashSet entries = new HashSet();
                entries.add(entry);
                // Same sharing path as kind 5, started from the content viewer.
                IntentHelper.shareFilesBatch(contentViewerActivity, entries);
                return;
            }
            case 10: {
                ImageView imageView = (ImageView) this.target;
                FileEntry7 entry = (FileEntry7) this.payload;
                // Loads the entry into the image view, using the entry's cache key as the lookup
                // key.
                AppImpl.secondaryReporter.loadInto(imageView, entry, entry.getCacheKey(), true, false);
                return;
            }
            case 11: {
                // Builds the font list off the UI thread from the launching Intent. Every
                // cancellation point checks the current thread's interrupt flag, and any path that
                // leaves the cancelled block without jumping to listing sets loaded to false.
                FontViewerActivity fontViewerActivity = (FontViewerActivity) this.target;
                Intent intent = (Intent) this.payload;
                int defaultIndex = FontViewerActivity.defaultIndex;
                Thread currentThread = Thread.currentThread();
                Uri uri = ViewUtils.getUri(intent);
                ArrayList uris = BaseActivity.getIntentUris(intent);
                boolean loaded = true;
                listing:
                {
                    cancelled:
                    {
                        // With several URIs, each one is resolved and loaded in turn, and the
                        // current-folder logic below is skipped. With exactly one, that URI
                        // replaces the one read from the Intent.
                        if (uris != null && uris.size() > 0) {
                            if (uris.size() != 1) {
                                for (Object obj : uris) {
                                    String uriString = (String) obj;
                                    if (currentThread.isInterrupted()) {
                                        break cancelled;
                                    }
                                    FileEntry7 entry = AppUtils3.resolveFile(AppUtils2.uriToPath(IoUtils.parseUri(uriString, false)));
                                    // In this loop the list always has more than one URI, so only
                                    // entries with a supported MIME type are loaded.
                                    if (entry != null && (MimeTypes.isSupported(entry.mimeType) || uris.size() == 1)) {
                                        // Entries that are not both readable and listable are
                                        // loaded through a model copy. A failure there skips only
                                        // that entry.
                                        if (entry.readable && entry.listable) {
                                            fontViewerActivity.loadFont(entry);
                                        } else {
                                            try {
                                                fontViewerActivity.loadFont(SdFileSystem.toModel(entry.newCopy(null, null)));
                                            } catch (Throwable ignored) {
                                            }
                                        }
                                    }
                                }
                                // Leaves with loaded still true, so the adapter is built from
                                // whatever was loaded.
                                break listing;
                            }
                            uri = IoUtils.parseUri((String) uris.get(0), false);
                        }
                        FileEntry7 current = BaseActivity.createFromIntent(intent, uri, false);
                        String authority = uri.getAuthority();
                        String scheme = uri.getScheme();
                        // An interrupt here falls out of the cancelled block, which sets loaded to
                        // false.
                        if (!currentThread.isInterrupted()) {
                            List folderItems;
                            // Sibling items of the current folder are listed only when all three
                            // hold. The Intent asks for it, it names this app's own package, and
                            // the URI is either not a content URI or comes from this app's
                            // FileProvider.
                            if (intent.getBooleanExtra("current_folder_count", false)
                                    && AppUtils4.packageName().equals(intent.getStringExtra("package_name"))
                                    && (!"content".equalsIgnoreCase(scheme) || FileProvider.AUTHORITY.equals(authority))) {
                                folderItems = BaseActivity.loadItems(intent.getIntExtra("current_folder_idx", 0), 8192L, current);
                            } else {
                                folderItems = null;
                            }
                            String currentPath = current.getPath();
                            addCurrent:
                            {
                                try {
                                    if (folderItems != null) {
                                        // A single listed item refreshes the current entry's
                                        // name, plus its size and time when they are above zero,
                                        // and the current entry is then loaded. Zero or negative
                                        // values keep what the intent gave.
                                        if (folderItems.size() == 1) {
                                            FileEntry7 listed = (FileEntry7) folderItems.get(0);
                                            current.setName(listed.name);
                                            long size = listed.size;
                                            if (size > 0) {
                                                current.setSize(size);
                                            }
                                            long modified = listed.modified;
                                            if (modified > 0) {
                                                current.modified = modified;
                                            }
                                            if (current.readable && current.listable) {
                                                fontViewerActivity.loadFont(current);
                                            } else {
                                                fontViewerActivity.loadFont(SdFileSystem.toModel(current.newCopy(null, null)));
                                            }
                                            break addCurrent;
                                        }
                                        // For remote paths, locked items are still shown; for
                                        // local paths, locked items are skipped.
                                        boolean remote = VolumeRegistry.isRemotePath(currentPath);
                                        Iterator iterator = folderItems.iterator();
                                        boolean selected = false;
                                        int index = 0;
                                        while (iterator.hasNext()) {
                                            FileEntry7 item = (FileEntry7) iterator.next();
                                            if (currentThread.isInterrupted()) {
                                                break cancelled;
                                            }
                                            // index counts only the items actually loaded, so
                                            // fontIndex matches the item's position in the loaded
                                            // list, not in folderItems.
                                            if (MimeTypes.isSupported(item.mimeType) && (remote || !item.isLocked())) {
                                                // Preselect the font the intent was opened with
                                                if (!selected && item.hashId == current.hashId) {
                                                    fontViewerActivity.fontIndex = index;
                                                    selected = true;
                                                }
                                                fontViewerActivity.loadFont(item);
                                                index++;
                                            }
                                        }
                                        // An empty sibling list also ends here, so nothing is
                                        // loaded in that case.
                                        break addCurrent;
                                    }
                                    // With no sibling list, a readable and listable entry is
                                    // loaded directly; otherwise control falls through to the
                                    // model-copy attempt after this try.
                                    if (current.readable && current.listable) {
                                        fontViewerActivity.loadFont(current);
                                        break addCurrent;
                                    }
                                } catch (Throwable e) {
                                    AppLogger.errorFormat("FontViewerAct", "Listing:", StringUtils2.stackTraceString(e));
                                    // A storage access denial counts as a cancellation, so the
                                    // activity finishes. Any other error skips the copy fallback
                                    // and keeps whatever was already loaded.
                                    if (e instanceof LollipopStorageAccessDeniedException) {
                                        break cancelled;
                                    }
                                    break addCurrent;
                                }
                                try {
                                    // Last attempt for an entry that could not be loaded directly;
                                    // if it fails, the list may end up without that entry.
                                    fontViewerActivity.loadFont(SdFileSystem.toModel(current.newCopy(null, null)));
                                } catch (Throwable ignored) {
                                }
                            }
                            // An interrupt during listing still counts as not loaded, even though
                            // some fonts may have been added.
                            loaded = !currentThread.isInterrupted();
                            break listing;
                        }
                    }
                    loaded = false;
                }
                if (!loaded) {
                    // A cancelled or denied load closes the viewer, unless it is already
                    // finishing.
                    if (!fontViewerActivity.isFinishing()) {
                        fontViewerActivity.finish();
                    }
                } else if (!currentThread.isInterrupted()) {
                    ArrayList entries = fontViewerActivity.entries;
                    FontListAdapter fontListAdapter = new FontListAdapter(fontViewerActivity, fontViewerActivity, entries);
                    // The adapter is built here but attached to the list view on the main handler,
                    // through kind 12.
                    fontViewerActivity.mainHandler.post(new TaskDispatcher(fontViewerActivity, fontListAdapter, (byte) 12));
                }
                return;
            }
            case 12: {
                // Runs on the main handler. It ends the loading state and attaches the adapter
                // built by kind 11, then posts a kind 13 ErrorPoster 100 ms later.
                FontViewerActivity fontViewerActivity = (FontViewerActivity) this.target;
                FontListAdapter fontListAdapter = (FontListAdapter) this.payload;
                int defaultIndex = FontViewerActivity.defaultIndex;
                fontViewerActivity.setLoading(false);
                fontViewerActivity.listView.setAdapter(fontListAdapter);
                fontViewerActivity.mainHandler.postDelayed(new ErrorPoster(fontViewerActivity, (byte) 13), 100L);
                return;
            }
            case 13: {
                // Reads the file named by the payload path, formats it as hex text and splits it
                // into lines. Both success and failure are delivered back through runOnUiThread.
                HexViewerActivity hexViewerActivity = (HexViewerActivity) this.target;
                String path = (String) this.payload;
                int defaultValue = HexViewerActivity.defaultValue;
                PushbackLineReader lineReader = null;
                try {
                    hexViewerActivity.file = AppUtils3.resolveFile(path);
                    ArrayList lines = new ArrayList();
                    InputStream stream = null;
                    try {
                        // The stream is opened at offset 0 and closed in the inner finally right
                        // after reading, because the formatted text is already held in memory by
                        // then.
                        stream = hexViewerActivity.file.openStream(0L);
                        String text = hexViewerActivity.formatHex(ThreadUtils.readLimited(stream, 16384, 1048576L, true));
                        String lineSeparator = System.getProperty("line.separator");
                        // Each pass turns matching characters into dots. Occurrences of the
                        // activity's uniqueId are replaced by the line separator last, because the
                        // separator characters are themselves control characters and an earlier
                        // pass would turn them into dots. uniqueId is used as a regular expression
                        // here.
                        String printable = text.replaceAll("\\p{Cntrl}", ".").replaceAll("[^\\p{Print}]", ".").replaceAll("\\p{C}", ".").replaceAll(hexViewerActivity.uniqueId, lineSeparator);
                        lineReader = new PushbackLineReader(new StringReader(printable), 16384);
                    } finally {
                        IoUtils.closeQuietly(stream);
                    }
                    // Read at most a little over 1000 lines
                    do {
                        String line = lineReader.readLine();
                        if (line == null) {
                            break;
                        }
                        lines.add(line);
                    } while (lines.size() <= 1000);
                    TextGridAdapter textGridAdapter = new TextGridAdapter(hexViewerActivity, hexViewerActivity, lines);
                    hexViewerActivity.runOnUiThread(new TaskDispatcher(hexViewerActivity, textGridAdapter, (byte) 14));
                } catch (Throwable e) {
                    AppLogger.errorThrowable("HexViewerAct", e);
                    hexViewerActivity.runOnUiThread(new TaskDispatcher(hexViewerActivity, e, (byte) 15));
                } finally {
                    IoUtils.closeQuietly(lineReader);
                }
                return;
            }
            case 14: {
                // Runs on the UI thread. It ends the loading state and shows the lines prepared by
                // kind 13.
                HexViewerActivity hexViewerActivity = (HexViewerActivity) this.target;
                TextGridAdapter textGridAdapter = (TextGridAdapter) this.payload;
                int defaultValue = HexViewerActivity.defaultValue;
                hexViewerActivity.setLoading(false);
                hexViewerActivity.listView.setAdapter(textGridAdapter);
                return;
            }
            case 15: {
                HexViewerActivity hexViewerActivity = (HexViewerActivity) this.target;
                Throwable error = (Throwable) this.payload;
                int defaultValue = HexViewerActivity.defaultValue;
                // Shows the error's stack trace message as a toast.
                ToastUtils.show(hexViewerActivity, StringUtils2.stackTraceMessage(error), 0, false);
                return;
            }
            case 16: {
                BrowseDrawerController controller = (BrowseDrawerController) this.target;
                FileEntry7 entry = (FileEntry7) this.payload;
                // Each option label is a string resource followed by an ellipsis character, built
                // in its own StringBuilder.
                StringBuilder openWithBuilder = new StringBuilder();
                String openWith = ErrorUtils.appendInt(R.string.open_with, "\u2026", openWithBuilder);
                StringBuilder shareBuilder = new StringBuilder();
                String[] options = {openWith, ErrorUtils.appendInt(R.string.share, "\u2026", shareBuilder)};
                OptionDialog optionDialog = new OptionDialog(controller.activity, LocaleHelper.getString(R.string.send_log), null);
                // The dialog cannot be cancelled, so one of the two options has to be chosen.
                // ListClickHandler, given the controller, the dialog and the entry, handles the
                // choice.
                optionDialog.setCancelable(false);
                optionDialog.setItems(options, new ListClickHandler(controller, optionDialog, entry, (byte) 5));
                optionDialog.setModal(false);
                optionDialog.show();
                return;
            }
            case 17: {
                BrowseDrawerController controller = (BrowseDrawerController) this.target;
                ListenerHolder listenerHolder = (ListenerHolder) this.payload;
                // Applies the holder to every grid in the pager whose adapter is a CursorPager; a
                // null holder does nothing.
                for (BrowseGridView browseGridView : controller.activity.getPager().getGrids()) {
                    if ((browseGridView.getIAdapter() instanceof CursorPager) && listenerHolder != null) {
                        listenerHolder.accept(browseGridView);
                    }
                }
                return;
            }
            case 18: {
                FileEntry7 source = (FileEntry7) this.target;
                FileEntry7 cleared = (FileEntry7) this.payload;
                // Reapplies the source entry's own flags before the payload entry is removed.
                DeviceInfo.setFlagsFor(source, source.getFlags());
                DeviceInfo.removed(cleared);
                return;
            }
            case 19: {
                BrowseDrawerController controller = (BrowseDrawerController) this.target;
                Set set = (Set) this.payload;
                // A null or empty set shows the not-possible toast instead of syncing the
                // selection.
                if (set != null && set.size() > 0) {
                    controller.syncSelection(set, true, false);
                } else {
                    ToastUtils.showRes(R.string.not_possible);
                }
                return;
            }
            case 20: {
                BrowseDrawerController controller = (BrowseDrawerController) this.target;
                Throwable error = (Throwable) this.payload;
                BrowseActivity browseActivity = controller.activity;
                // These two error types show their stack trace text; any other error shows a
                // generic failure toast.
                if (error instanceof NotSupportedException) {
                    ToastUtils.show(browseActivity, StringUtils2.stackTraceString(error), 0, false);
                } else if (error instanceof PermissionDeniedException) {
                    ToastUtils.show(browseActivity, StringUtils2.stackTraceString(error), 0, false);
                } else {
                    ToastUtils.show(browseActivity, R.string.failed, 0, false);
                }
                return;
            }
            case 21: {
                BrowseDrawerController controller = (BrowseDrawerController) this.target;
                Intent intent = (Intent) this.payload;
                try {
                    // Launch failures are logged, not shown to the user.
                    ViewUtils.launchIntent(controller.activity, intent, null);
                } catch (Throwable e) {
                    AppLogger.errorFormat("HUB", "SA", StringUtils2.stackTraceString(e));
                }
                return;
            }
            case 22: {
                BrowseDrawerController controller = (BrowseDrawerController) this.target;
                ListEntry appEntry = (ListEntry) this.payload;
                // Entries with a value at data index 1 open the add-storage menu and stop here. So
                // at the key lookup below, index 1 is always null, and the key comes from index 0.
                if (appEntry.getDataAt(1) != null) {
                    controller.showAddStorageMenu(appEntry);
                    return;
                }
                BrowseActivity browseActivity = controller.activity;
                String key = (String) (appEntry.getDataAt(1) != null ? appEntry.getDataAt(1) : appEntry.getDataAt(0));
                // The key is looked up with type 14; a missing entry shows a not-exists toast.
                FileEntry9 entry = AppImpl.zipHelper.getEntry(14, key);
                if (entry == null) {
                    ToastUtils.show(browseActivity, R.string.not_exists, 0, false);
                    return;
                }
                // Folders get no message text; any other entry shows its formatted source on a new
                // line below the title.
                String message = !entry.isFolder() ? "\n" + ThreadUtils.formatText(entry.source.toString(), false) : null;
                MessageDialog dialog = new MessageDialog(browseActivity, LocaleHelper.getString(R.string.modify), message, 0);
                browseActivity.trackDialog(dialog);
                String label = entry.getLabel();
                int nameDisplay = R.string.name_display;
                // The name field is prefilled with the entry's current label.
                dialog.addInputWithWatcher(nameDisplay, LocaleHelper.getString(nameDisplay), true, 16385, label, null, null, 0, label.length(), true, true, null);
                dialog.okListener = new DialogClickHandler2(controller, entry, appEntry, dialog, (byte) 2);
                // The dialog stays open after OK; DialogClickHandler2 receives it, so it can close
                // it itself.
                dialog.dismissOnOk = false;
                dialog.show();
                return;
            }
            case 23:
                // Refreshes shortcuts for the controller's activity from the payload list.
                ShortcutHelper.refreshShortcuts(((BrowseDrawerController) this.target).activity, (List) this.payload);
                return;
            case 24: {
                Activity activity = (Activity) this.target;
                VarargsPredicate varargsPredicate = (VarargsPredicate) this.payload;
                // The done toast always appears. The predicate, when present, is called
                // afterwards, and its result is not used.
                ToastUtils.show(activity, R.string.done, 0, false);
                if (varargsPredicate != null) {
                    varargsPredicate.test();
                }
                return;
            }
            case 25: {
                ResultHandler resultHandler = (ResultHandler) this.target;
                // The error is passed on as a new Exception whose message is the original stack
                // trace string.
                String stackTrace = StringUtils2.stackTraceString((Throwable) this.payload);
                resultHandler.onError(new Exception(stackTrace));
                return;
            }
            case 26: {
                // The target is cast to ImageViewerActivity but used only through the BaseActivity
                // method.
                BaseActivity baseActivity = (ImageViewerActivity) this.target;
                FileEntry7 entry = (FileEntry7) this.payload;
                int defaultMode = ImageViewerActivity.DEFAULT_MODE;
                baseActivity.updateDocumentAsync(entry);
                return;
            }
            case 27: {
                ImageViewerActivity imageViewerActivity = (ImageViewerActivity) this.target;
                Intent intent = (Intent) this.payload;
                int defaultMode = ImageViewerActivity.DEFAULT_MODE;
                try {
                    // Any failure while loading images from the Intent is logged under LIST and
                    // otherwise ignored.
                    imageViewerActivity.loadImages(intent);
                } catch (Throwable e) {
                    AppLogger.errorFormat("ImageViewerAct", "LIST", StringUtils2.stackTraceMessage(e));
                }
                return;
            }
            case 28:
                ToastUtils.show((Activity) this.target, (String) this.payload, 0, false);
                return;
            // Covers every kind not listed above: it launches the payload Intent from the target
            // Activity.
            default: {
                Activity activity = (Activity) this.target;
                Intent intent = (Intent) this.payload;
                try {
                    ViewUtils.launchIntent(activity, intent, null);
                } catch (Throwable e) {
                    String stackTrace = StringUtils2.stackTraceString(e);
                    // A failure whose stack trace string equals PackageUtils.queryErrorKey is not
                    // logged; any other failure is.
                    if (!PackageUtils.queryErrorKey.equals(stackTrace)) {
                        AppLogger.errorFormat("IntentHelper", "SA1", stackTrace);
                    }
                }
                return;
            }
        }
    }
}
