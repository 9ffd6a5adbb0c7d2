/*
 * Runs one of several unrelated UI and file-opening actions chosen by the mode byte: a browse-grid
 * selection action, moving the code editor cursor, collecting files from an intent or an open
 * editor and opening them in the code or text editor, adding an image thumbnail, showing an SQLite
 * transaction error dialog, or loading an editor chunk. The meaning of target, extra and value
 * depends on the mode, and each case casts them to its own types. The file-opening modes check the
 * current thread for cancellation between steps and hand follow-up work to the activity's UI
 * thread or handler.
 */
package libs;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.fenbemex.activities.CodeEditorActivity;
import com.fenbemex.activities.SQLiteEditorActivity;
import com.fenbemex.activities.TextEditorActivity;
import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiEditor;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class ActionTask4 implements Runnable {

    /**
     * The four fields are set once by a constructor and read only in run(); target and extra are
     * cast per mode, and value is an id, offset, line number, message argument or chunk index
     * depending on the case.
     */
    public final java.lang.Object extra;
    public final byte mode;
    public final java.lang.Object target;
    public final int value;

    /**
     * Argument order is target, value, extra, mode; the other constructor takes extra before
     * value, so callers must pick the overload that matches their argument order.
     */
    public ActionTask4(java.lang.Object target, int value, java.lang.Object extra, byte mode) {
        this.mode = mode;
        this.target = target;
        this.value = value;
        this.extra = extra;
    }

    @Override
    public final void run() {
        byte b = mode;
        int i = this.value;
        java.lang.Object obj = this.extra;
        java.lang.Object obj2 = this.target;
        switch (b) {
            case 0: {
                ActionBarController controller = (ActionBarController) obj2;
                BrowseGridView browseGridView = (BrowseGridView) obj;
                // performSelectionAction gives the id of the task made from the selection, or a
                // negative value when none was made; then only the refresh state is reset.
                int position = controller.performSelectionAction(i, browseGridView, true);
                BrowseDrawerController browseDrawerController = controller.activityHost;
                if (position < 0) {
                    browseDrawerController.activity.getController().reset();
                    return;
                } else {
                    // A non-negative result is passed back to the drawer controller to run against
                    // the same grid that supplied the selection.
                    browseDrawerController.runTaskOn(position, browseGridView);
                    return;
                }
            }
            case 1: {
                RadioGroup checkGroup = (CheckGroup) obj2;
                CodeEditorView codeEditorView = (CodeEditorView) obj;
                // When the checked button id equals R.string.chars, value is used directly as a
                // character offset; otherwise it is a line number turned into an offset with
                // getLineOffset, and a null text yields offset 0.
                if (checkGroup.getCheckedRadioButtonId() == R.string.chars) {
                    codeEditorView.setSelectionAndInvalidate(i);
                    return;
                } else {
                    codeEditorView.setSelectionAndInvalidate(codeEditorView.getText() != null ? codeEditorView.getText().getLineOffset(i) : 0);
                    return;
                }
            }
            case 2: {
                CodeEditorActivity codeEditorActivity = (CodeEditorActivity) obj2;
                Intent intent = (Intent) obj;
                // Captured once so every later step can stop early when this worker thread is
                // cancelled or interrupted.
                Thread currentThread = Thread.currentThread();
                // list collects the FileEntry7 items to open; indexOf is the position of the
                // primary entry, or -1 when there is none.
                ArrayList list = new ArrayList();
                int indexOf;
                // Any value other than -3 is the view id of an open editor, whose source file
                // becomes the only entry to reopen.
                if (i != -3) {
                    ArrayList editors = codeEditorActivity.getPagerAdapter().views;
                    int size = editors.size();
                    CodeEditorView found = null;
                    for (int j = 0; j < size; j++) {
                        CodeEditorView editor = (CodeEditorView) editors.get(j);
                        if (editor.getId() == i) {
                            found = editor;
                            break;
                        }
                    }
                    list.add(found.sourceFile);
                    // indexOf stays -1 on this path, but the later i != -3 test still opens the
                    // list.
                    indexOf = -1;
                } else {
                    // -3 opens the files carried by the intent
                    Uri uri = ViewUtils.getUri(intent);
                    indexOf = -1;
                    try {
                        ArrayList paths = IntentUtils.getPathList(intent);
                        boolean interrupted = false;
                        // With a path list, its first path replaces the intent's URI as the
                        // primary; all paths are added as entries only when there are two or more,
                        // so a single path goes through the primary-URI branch alone.
                        if (paths != null && paths.size() > 0) {
                            uri = IoUtils.parseUri((java.lang.String) paths.get(0), false);
                            if (paths.size() > 1) {
                                int size = paths.size();
                                for (int j = 0; j < size; j++) {
                                    java.lang.String str = (java.lang.String) paths.get(j);
                                    // An interrupt stops collection partway, keeping the entries
                                    // already added.
                                    if (currentThread.isInterrupted()) {
                                        interrupted = true;
                                        break;
                                    }
                                    java.lang.String path = StorageUtils.getPath(IoUtils.parseUri(str, false));
                                    list.add(FileEntry7.create(path, "", EncryptionChecker.get(path), false));
                                }
                            }
                        }
                        // After an interrupted collection indexOf is set to 0, so the partial list
                        // is still opened and the primary-URI step is skipped.
                        if (interrupted) {
                            indexOf = 0;
                        } else if (uri != null) {
                            java.lang.String path = StorageUtils.getPath(uri);
                            Logger3.verbose("CodeEditorAct", "Uri: " + path);
                            AbstractFileSystem fileSystem = EncryptionChecker.get(path);
                            // Paths matching either encrypted-folder pattern get a freshly created
                            // entry instead of a file-system lookup; a lookup that returns null
                            // also falls back to a fresh entry.
                            boolean isLocal = EncryptionChecker.matchesWithName(path, LocalStorageRoot.ENCFS_PATTERN);
                            boolean isRemote = EncryptionChecker.matchesWithName(path, RemoteStorageRoot.GOCRYPTFS_DIR_PATTERN);
                            FileEntry7 entry;
                            if (!isLocal && !isRemote) {
                                entry = fileSystem.getEntry(path);
                            } else {
                                entry = FileEntry7.create(path, "", fileSystem, false);
                            }
                            if (entry == null) {
                                entry = FileEntry7.create(path, "", fileSystem, false);
                            }
                            if ("content".equalsIgnoreCase(IoUtils.getScheme(uri))) {
                                // a content URI that cannot be read is resolved to another entry
                                boolean readable = false;
                                boolean opened = false;
                                InputStream stream = null;
                                try {
                                    // Opening at offset 0 probes readability; an exception leaves
                                    // readable false, and the stream is closed only when
                                    // openStream returned.
                                    stream = entry.openStream(0L);
                                    readable = stream != null;
                                    opened = true;
                                } catch (java.lang.Throwable th) {
                                    // falls back below
                                }
                                if (opened) {
                                    IoUtils.closeQuietly(stream);
                                }
                                if (!readable) {
                                    entry = SdFileSystem.fromPath(IoUtils.uriToPath(uri));
                                }
                            }
                            // If an equal entry is already in the list its position is reused,
                            // otherwise the primary is appended; for example with three collected
                            // paths and no equal entry, it goes to index 3.
                            indexOf = list.indexOf(entry);
                            if (indexOf < 0) {
                                list.add(entry);
                                indexOf = list.size() - 1;
                            }
                        }
                    } catch (java.lang.Throwable th) {
                        // Any failure while building the list resets indexOf to -1, which for the
                        // -3 case leads to a new temporary file instead.
                        indexOf = -1;
                        Logger3.error("CodeEditorAct", "1", th);
                    }
                    Logger3.value("CodeEditorAct", "INDEX", indexOf);
                }
                try {
                    if (ThreadUtils.isCancelled(currentThread)) {
                        return;
                    }
                    if (i == -3) {
                        // Only intent-driven lists are sorted; after sorting, indexOf serves only
                        // as a flag for whether a primary entry exists.
                        new MediaSorter(null).sortList(list);
                    }
                    // Every collected entry is opened when a primary exists or an editor id was
                    // given; otherwise a new untitled temporary file is created.
                    if (indexOf >= 0 || i != -3) {
                        int size = list.size();
                        for (int j = 0; j < size; j++) {
                            FileEntry7 entry = (FileEntry7) list.get(j);
                            if (ThreadUtils.isCancelled(currentThread)) {
                                return;
                            }
                            if (entry == null) {
                                continue;
                            }
                            CodeEditorView editor = codeEditorActivity.openEditor(entry, intent, i);
                            if (ThreadUtils.isCancelled(currentThread)) {
                                return;
                            }
                            // A null editor schedules CodeEditorTask mode 5 on the UI thread, and
                            // the loop goes on with the remaining entries.
                            if (editor == null) {
                                Logger3.warn("CodeEditorAct", "Editor NULL! > " + entry);
                                codeEditorActivity.runOnUiThread(new CodeEditorTask(codeEditorActivity, (byte) 5));
                            }
                        }
                    } else {
                        Logger3.info("CodeEditorAct", "New temp text");
                        // The temp path is the temp directory joined with the localized new1 name
                        // plus .txt; the file system is asked for a unique variant of that path
                        // with a counter starting at 1.
                        java.lang.String path = StringUtils.joinPath(StorageUtils.getTempDir(), ResourceStrings.getString(R.string.new1) + ".txt");
                        AbstractFileSystem fileSystem = EncryptionChecker.get(path);
                        java.lang.String tempPath = fileSystem.getUniquePath(false, path, null, new AtomicInteger(1), false, false);
                        Logger3.info("CodeEditorAct", "Temp path > " + tempPath);
                        FileEntry7 entry = fileSystem.createEntry(tempPath);
                        // A null entry returns early, so the trailing UI posts are skipped.
                        if (entry == null) {
                            Logger3.warn("CodeEditorAct", "File NULL!");
                            return;
                        }
                        CodeEditorView editor = codeEditorActivity.openEditor(entry, intent, i);
                        if (ThreadUtils.isCancelled(currentThread)) {
                            return;
                        }
                        if (editor == null) {
                            Logger3.warn("CodeEditorAct", "Editor NULL! > " + entry);
                            return;
                        }
                        editor.untitled = true;
                    }
                } catch (java.lang.Throwable th) {
                    // Any failure while opening is logged and returns, so the final UI posts are
                    // skipped.
                    Logger3.errorDetails("CodeEditorAct", "START", StringUtils.stackTraceOf(th));
                    return;
                }
                if (!ThreadUtils.isCancelled(currentThread)) {
                    // With no editor pages open, CodeEditorTask mode 6 runs on the UI thread; mode
                    // 0 is then posted through uiHandler in either case, as long as the thread was
                    // not cancelled.
                    if (codeEditorActivity.getPagerAdapter().views.size() <= 0) {
                        codeEditorActivity.runOnUiThread(new CodeEditorTask(codeEditorActivity, (byte) 6));
                    }
                    codeEditorActivity.uiHandler.post(new CodeEditorTask(codeEditorActivity, (byte) 0));
                }
                return;
            }
            case 3: {
                ResultCallback6 resultCallback6 = (ResultCallback6) obj2;
                BitmapHolder bitmapHolder = (BitmapHolder) obj;
                // The gallery view's parent holder carries the image page whose strip receives the
                // thumbnail.
                ImagePage imagePage = (ImagePage) ((TaggedHolder) ((GalleryView) resultCallback6.target).parent).state;
                android.view.View thumbStrip = imagePage.thumbStrip;
                // Nothing is added when the page has no thumbnail strip.
                if (thumbStrip != null) {
                    LargeImageSource viewTransformAnimation = imagePage.streamHolder;
                    // 8 and 0 are the View.GONE and View.VISIBLE constants, so a hidden strip is
                    // shown before the first thumbnail goes in.
                    if (thumbStrip.getVisibility() == 8) {
                        imagePage.thumbStrip.setVisibility(0);
                    }
                    // Thumbnails are square, 15 times Dimens.size5 on each side; a size5 of 4
                    // gives 60.
                    int size = Dimens.size5 * 15;
                    android.content.Context context = imagePage.thumbStrip.getContext();
                    ImageView imageView = new ImageView(context);
                    // value serves as both the view id and the thumbnail index compared with the
                    // selected index below.
                    int id = this.value;
                    imageView.setId(id);
                    ViewGroup.MarginLayoutParams layoutParams = new FrameLayout.LayoutParams(size, size);
                    int margin = DisplayUtils.margin;
                    layoutParams.setMargins(0, 0, margin, 0);
                    imageView.setLayoutParams(layoutParams);
                    int padding = DisplayUtils.padding;
                    imageView.setPadding(padding, padding, padding, padding);
                    if (FeatureFlags2.isRippleEnabled()) {
                        ViewEffects.applyRipple(imageView);
                    }
                    // The click handler receives the page and this thumbnail's id.
                    imageView.setOnClickListener(new ClickHandler3(imagePage, id, (byte) 1));
                    imageView.setOnLongClickListener(new TabLongClickListener((byte) 4));
                    imageView.setImageDrawable(ViewUtils.toDrawable(bitmapHolder.bitmap));
                    imagePage.thumbStrip.addView(imageView);
                    // The selected thumbnail gets a different background colour, and a task posted
                    // to the scroll view receives the size, margin, padding and index of that
                    // thumbnail.
                    imageView.setBackgroundColor(id == viewTransformAnimation.selectedIndex ? -1 : -12303292);
                    if (id == viewTransformAnimation.selectedIndex) {
                        imagePage.scrollView.post(new ThumbScrollTask(imagePage, size, margin, padding, id));
                    }
                }
                return;
            }
            case 4: {
                SQLiteEditorActivity sQLiteEditorActivity = (SQLiteEditorActivity) obj2;
                java.lang.String str2 = (java.lang.String) obj;
                java.lang.String title = ResourceStrings.getString(R.string.error);
                int messageId = R.string.transaction_error_msg;
                // value and the extra string fill the message's two format arguments, formatted
                // with ResourceStrings.locale.
                java.lang.Object[] args = {i, str2};
                java.lang.String message = "" + ResourceStrings.format(messageId, ResourceStrings.locale, args);
                BaseDialog dialog = new MessageDialog(sQLiteEditorActivity, title, message, 0);
                dialog.setOkTextRes(R.string.confirm);
                // Neither the back button nor a touch outside closes the dialog, leaving the
                // confirm button as the way out.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                return;
            }
            case 5: {
                TextEditorActivity textEditorActivity = (TextEditorActivity) obj2;
                Intent intent2 = (Intent) obj;
                // Follows the same steps as the code editor mode, but always builds the list from
                // the intent; there is no editor-id branch.
                Thread currentThread2 = Thread.currentThread();
                ArrayList list = new ArrayList();
                Uri uri = ViewUtils.getUri(intent2);
                int indexOf = -1;
                try {
                    ArrayList paths = IntentUtils.getPathList(intent2);
                    boolean interrupted = false;
                    if (paths != null && paths.size() > 0) {
                        uri = IoUtils.parseUri((java.lang.String) paths.get(0), false);
                        if (paths.size() > 1) {
                            int size = paths.size();
                            for (int j = 0; j < size; j++) {
                                java.lang.String str = (java.lang.String) paths.get(j);
                                if (currentThread2.isInterrupted()) {
                                    interrupted = true;
                                    break;
                                }
                                java.lang.String path = StorageUtils.getPath(IoUtils.parseUri(str, false));
                                list.add(FileEntry7.create(path, "", EncryptionChecker.get(path), false));
                            }
                        }
                    }
                    if (interrupted) {
                        indexOf = 0;
                    } else if (uri != null) {
                        java.lang.String path = StorageUtils.getPath(uri);
                        Logger3.verbose("TextEditorAct", "Uri: " + path);
                        AbstractFileSystem fileSystem = EncryptionChecker.get(path);
                        boolean isLocal = EncryptionChecker.matchesWithName(path, LocalStorageRoot.ENCFS_PATTERN);
                        boolean isRemote = EncryptionChecker.matchesWithName(path, RemoteStorageRoot.GOCRYPTFS_DIR_PATTERN);
                        FileEntry7 entry;
                        if (!isLocal && !isRemote) {
                            entry = fileSystem.getEntry(path);
                        } else {
                            entry = FileEntry7.create(path, "", fileSystem, false);
                        }
                        if (entry == null) {
                            entry = FileEntry7.create(path, "", fileSystem, false);
                        }
                        if ("content".equalsIgnoreCase(IoUtils.getScheme(uri))) {
                            // a content URI that cannot be read is resolved to another entry
                            boolean readable = false;
                            boolean opened = false;
                            InputStream stream = null;
                            try {
                                stream = entry.openStream(0L);
                                readable = stream != null;
                                opened = true;
                            } catch (java.lang.Throwable th) {
                                // falls back below
                            }
                            if (opened) {
                                IoUtils.closeQuietly(stream);
                            }
                            if (!readable) {
                                entry = SdFileSystem.fromPath(IoUtils.uriToPath(uri));
                            }
                        }
                        indexOf = list.indexOf(entry);
                        if (indexOf < 0) {
                            list.add(entry);
                            indexOf = list.size() - 1;
                        }
                    }
                } catch (java.lang.Throwable th) {
                    indexOf = -1;
                    Logger3.errorDetails("TextEditorAct", "LIST", StringUtils.messageOf(th));
                }
                Logger3.value("TextEditorAct", "INDEX", indexOf);
                // A thread cancelled before this point skips sorting, opening and all UI posts.
                if (!ThreadUtils.isCancelled(currentThread2)) {
                    try {
                        // The list is always sorted here; after sorting, indexOf is only tested as
                        // a flag.
                        new MediaSorter(null).sortList(list);
                        if (indexOf >= 0) {
                            int size = list.size();
                            for (int j = 0; j < size; j++) {
                                FileEntry7 entry = (FileEntry7) list.get(j);
                                // Opening stops as soon as the thread is interrupted, without the
                                // trailing posts.
                                if (currentThread2.isInterrupted()) {
                                    return;
                                }
                                if (entry == null) {
                                    continue;
                                }
                                // A null tab schedules EditorTask2 mode 2 on the UI thread, and
                                // the loop continues with the next entry.
                                if (textEditorActivity.openTab(entry, intent2, i) == null) {
                                    Logger3.warn("TextEditorAct", "Editor NULL! > " + entry);
                                    textEditorActivity.runOnUiThread(new EditorTask2(textEditorActivity, (byte) 2));
                                }
                            }
                        } else {
                            Logger3.info("TextEditorAct", "New temp text");
                            java.lang.String path = StringUtils.joinPath(StorageUtils.getTempDir(), ResourceStrings.getString(R.string.new1) + ".txt");
                            AbstractFileSystem fileSystem = EncryptionChecker.get(path);
                            java.lang.String tempPath = fileSystem.getUniquePath(false, path, null, new AtomicInteger(1), false, false);
                            Logger3.info("TextEditorAct", "Temp path > " + tempPath);
                            FileEntry7 entry = fileSystem.createEntry(tempPath);
                            if (entry == null) {
                                Logger3.warn("TextEditorAct", "File NULL!");
                                return;
                            }
                            MiEditor editor = textEditorActivity.openTab(entry, intent2, i);
                            // If the temporary tab cannot be opened, EditorTask2 mode 1 runs on
                            // the UI thread and the final posts are skipped.
                            if (editor == null) {
                                Logger3.warn("TextEditorAct", "Editor NULL! > " + entry);
                                textEditorActivity.runOnUiThread(new EditorTask2(textEditorActivity, (byte) 1));
                                return;
                            }
                            editor.isTemp = true;
                        }
                    } catch (java.lang.Throwable th) {
                        Logger3.errorDetails("TextEditorAct", "START", StringUtils.stackTraceOf(th));
                        return;
                    }
                    // With no tab pages open, FileSaveTask mode 17 runs on the UI thread.
                    if (textEditorActivity.getTabAdapter().pages.size() <= 0) {
                        textEditorActivity.runOnUiThread(new FileSaveTask((byte) 17));
                    }
                    if (!ThreadUtils.isCancelled(currentThread2)) {
                        textEditorActivity.uiHandler.post(new EditorTask2(textEditorActivity, (byte) 3));
                    }
                }
                return;
            }
            // Any other mode loads chunk value into the MiEditor held in extra, passing true.
            default:
                ((TextEditorActivity) obj2).loadChunk(i, (MiEditor) obj, true);
                return;
        }
    }

    /**
     * Sets the same fields as the first constructor, but here extra comes before value.
     */
    public ActionTask4(java.lang.Object obj, java.lang.Object obj2, int i, byte b) {
        this.mode = b;
        this.target = obj;
        this.extra = obj2;
        this.value = i;
    }
}
