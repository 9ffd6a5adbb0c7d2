/*
 * Runs one of two callbacks chosen by kind, with the constructor deciding the kind. Kind 0 stores
 * an edited TaskKey in a shared task list, saves the list, rewrites that entry's description and
 * refreshes the option dialog. Kind 1 inflates a new editor page, configures it from settings,
 * builds scroll thumbs, appends the page to the activity's pager, binds the file and hands the
 * view back through an AtomicReference. The same five fields carry different types depending on
 * kind.
 */
package libs;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.TextEditorActivity;
import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiEditor;
import com.fenbemex.widgets.MiScrollView;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

public final class EditorTask implements VarargsPredicate {
    // 0: stores an edited task entry, 1: adds a new editor page
    public final byte kind;
    /**
     * In kind 0 target is the task list, secondary the description list, extra the label array and
     * holder the dialog; in kind 1 they hold the activity, intent, file entry and AtomicReference.
     */
    public final java.lang.Object target;
    public final Cloneable secondary;
    public final Cloneable extra;
    public final int index;
    public final java.lang.Object holder;

    public EditorTask(TextEditorActivity activity, android.content.Intent intent, FileEntry7 entry, int i, AtomicReference atomic) {
        this.kind = 1;
        this.target = activity;
        this.secondary = intent;
        this.extra = entry;
        this.index = i;
        this.holder = atomic;
    }

    @Override
    public final boolean test(java.lang.Object[] objects) {
        // Only kind 0 is handled inside the switch, and it returns there; every other kind falls
        // through to the editor-page code below.
        switch (kind) {
            case 0: {
                ArrayList tasks = (ArrayList) target;
                int idx = index;
                java.lang.String[] labels = (java.lang.String[]) extra;
                ArrayList descriptions = (ArrayList) secondary;
                OptionDialog slot = (OptionDialog) holder;
                // The caller must pass a TaskKey as the first argument, or the cast fails.
                TaskKey key = (TaskKey) objects[0];
                java.lang.Object lock = tasks;
                // The list is locked while it is changed; add(idx, key) only succeeds when idx
                // equals the size, so idx must never be past the end of the list.
                synchronized (lock) {
                    if (idx >= tasks.size()) {
                        tasks.add(idx, key);
                    } else {
                        tasks.set(idx, key);
                    }
                }
                // Saving, the description update and the dialog refresh run outside the lock,
                // after the list already holds the new key.
                TaskScheduler.saveTasks(tasks);
                // descriptions must already have an entry at idx, because set does not grow the
                // list.
                descriptions.set(idx, TaskScheduler.describeTask(key, tasks, labels));
                slot.refresh();
                return true;
            }
        }
        TextEditorActivity host4 = (TextEditorActivity) target;
        android.content.Intent intent5 = (android.content.Intent) secondary;
        FileEntry7 file4 = (FileEntry7) extra;
        int id = index;
        AtomicReference placeholder = (AtomicReference) holder;
        int i = TextEditorActivity.ZERO;
        MiScrollView scrollview4 = (MiScrollView) host4.getLayoutInflater().inflate(ResourceIds.editor_text, null);
        // The page's view id is the index passed to the constructor.
        scrollview4.setId(id);
        scrollview4.setFillViewport(true);
        scrollview4.setDrawShadow(true);
        // The assignment stores the editor in the scroll view's onScrollChangedListener field as
        // well as in the local.
        MiEditor editor = (MiEditor) (scrollview4.onScrollChangedListener = scrollview4.findViewById(R.id.editor));
        editor.setScrollView(scrollview4);
        // The page is editable only when editor_mode parses to 0; text that fails to parse gives
        // -1 and leaves the page read-only.
        editor.setEditable(AppUtils4.parseIntOr(-1, TextEditorActivity.getSetting("editor_mode", "0")) == 0);
        host4.readOnly = Boolean.parseBoolean(TextEditorActivity.getSetting("spell_check", "false"));
        host4.wrapText = Boolean.parseBoolean(TextEditorActivity.getSetting("auto_complete", "false"));
        // startAtEnd wins with Integer.MAX_VALUE; otherwise a saved non-null offset for this file
        // id is used when saveOffsets is on; in every other case the offset is 0, so a saved 120
        // with saveOffsets off still gives 0.
        editor.resultOffset = host4.startAtEnd ? Integer.MAX_VALUE : host4.saveOffsets && host4.savedOffsetMap.containsKey(file4.id) && host4.savedOffsetMap.get(file4.id) != null ? ((Integer) host4.savedOffsetMap.get(file4.id)).intValue() : 0;
        host4.file = Boolean.parseBoolean(TextEditorActivity.getSetting("auto_indent", "true"));
        host4.undoHistory = TextEditorActivity.getSetting("highlight", "");
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the fontsize setting is read as raw pixels,
        // falling back to DisplayUtils.mediumTextSize when the setting is absent.
        editor.setTextSize(0, AppUtils4.parseIntOr(-1, TextEditorActivity.getSetting("fontsize", java.lang.String.valueOf(DisplayUtils.mediumTextSize))));
        editor.setOnTouchListener(new ViewTouchListener(host4, editor, (byte) 1));
        editor.layoutListener = new EditorScrollListener(host4, editor);
        editor.selectionListener = new EditorScrollListener(host4, editor);
        editor.setOnZoomListener(new DocxValueConverter((byte) 6));
        editor.setOnPreDrawListener(new EditorScrollListener(host4, editor));
        editor.setOnFocusChangeListener(new FocusChangeHandler(host4, (byte) 2));
        editor.setEnabled(false);
        // Only a BitmapDrawable thumb gets a horizontal copy rotated by 90 degrees; any other
        // drawable leaves horizontal null.
        Drawable scrollThumb = ThemeUtils.getDrawable(IconRes.scroll_thumb_editor, false, false);
        int thumbId = IconRes.scroll_thumb_editor;
        Drawable horizontal = null;
        if (scrollThumb instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) scrollThumb).getBitmap();
            Matrix matrix = new Matrix();
            matrix.postRotate(90.0f);
            android.content.res.Resources tint_res = AppUtils4.appContext.getResources();
            int debug = ImageUtils.whiteOverlay;
            Bitmap bitmap2 = null;
            // A null or recycled bitmap skips the copy, so bitmap2 stays null and the tinted
            // BitmapDrawable wraps no bitmap.
            if (bitmap != null && !bitmap.isRecycled()) {
                // Up to three attempts, pausing after each out-of-memory failure
                int n = 0;
                boolean bl = n < 3;
                while (bl) {
                    try {
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
                        bl = false;
                        break;
                    } catch (OutOfMemoryError e) {
                    } catch (Throwable t) {
                        // Any error other than running out of memory is logged and ends the loop
                        // at once, leaving bitmap2 null.
                        AppLogger.errorFormat("ImageUtils", "CREATE_BITMAP", StringUtils2.throwableToString((Throwable) t));
                        bl = false;
                        break;
                    }
                    // After an out-of-memory failure, AppImpl.startBackgroundTask runs and the
                    // thread sleeps one second before the next attempt; after three failures
                    // bitmap2 stays null.
                    AppImpl.startBackgroundTask();
                    try {
                        Thread.sleep(1000);
                    } catch (Throwable th) {
                    }
                    ++n;
                    bl = n < 3;
                }
            }
            horizontal = ThemeUtils.applyTint(thumbId, new BitmapDrawable(tint_res, bitmap2), false);
        }
        ScrollInfo scroll_info = scrollview4.scrollInfo;
        if (scroll_info != null) {
            // A scroll view without scrollInfo keeps its default thumbs.
            scroll_info.setThumbs(scrollThumb, horizontal);
        }
        scrollview4.setPadding(0, 0, 0, 0);
        scrollview4.setOnScrollChanged(new EditorScrollListener(host4, editor));
        // The selected index is set to the page count before the add, so it points at the new
        // page; with 2 pages it becomes 2, which is the new page's position.
        host4.pager.selectedIndex = host4.getTabAdapter().pages.size();
        TextEditorPagerAdapter adapter = host4.getTabAdapter();
        adapter.pages.add(scrollview4);
        // The adapter is notified only after the page is in its list, so the pager sees the new
        // count.
        adapter.notifyDataSetChanged();
        TextEditorActivity.bindFile(editor, file4, intent5);
        // The new view is handed back through the reference, and returning false tells the caller
        // this kind did not handle a task edit.
        placeholder.set(scrollview4);
        return false;
    }

    public EditorTask(ArrayList tasks, int i, java.lang.String[] labels, ArrayList descriptions, OptionDialog slot) {
        this.kind = 0;
        this.target = tasks;
        this.index = i;
        this.extra = labels;
        this.secondary = descriptions;
        this.holder = slot;
    }
}
