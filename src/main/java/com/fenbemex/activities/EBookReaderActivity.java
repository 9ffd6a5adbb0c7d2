/*
 * Hosts an e-book reader screen. It opens the book named by the launching intent on a worker
 * thread, then drives one of two engines through a PdfDocumentBridge. One is a built-in pager,
 * where readerObject is a ReaderPageTracker wrapping an EpubPagerView; the other is an external
 * engine whose methods are called by name through invokeMethod. Paging, search, export, key
 * handling and lifecycle callbacks branch on bridge.useBuiltIn. Each book's page and scroll
 * position are kept in the activity's preferences, while orientation, night mode and full screen
 * are reader-wide settings. bridge and readerObject are shared with the loading thread, so the
 * paging, search and lifecycle methods check that bridge is set first.
 */
package com.fenbemex.activities;

import android.content.Intent;
import android.webkit.MimeTypeMap;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.fenbemex.AppImpl;
import com.fenbemex.providers.FileProvider;
import com.fenbemex.widgets.MiCircleView;
import com.fenbemex.widgets.MiEditText;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Stack;

import libs.MessageDialog;
import libs.PageJumpClickListener;
import libs.MiscUtils;
import com.fenbemex.beta.R;
import libs.IconRes;
import libs.ToastUtils;
import libs.LocaleHelper;
import libs.IoUtils;
import libs.PdfDocumentBridge;
import libs.VfsHost;
import libs.MenuItemAdapter;
import libs.ReaderPageTracker;
import libs.BaseDialog;
import libs.SettingsStore;
import libs.EpubPagerView;
import libs.ListEntry;
import libs.FileEntry7;
import libs.DisplayUtils;
import libs.StringUtils;
import libs.ViewUtils;
import libs.DeviceInfo;
import libs.AppUtils2;
import libs.AppUtils3;
import libs.Dimens2;
import libs.ConverterPair;
import libs.ThemeUtils;
import libs.StringUtils2;
import libs.MenuClickListener;
import libs.AppLogger;
import libs.ResourceIds;
import libs.InterruptibleThread;
import libs.WorkerThread;
import libs.UiTask3;
import libs.AbstractFileSystem;
import libs.EncryptionChecker;
import libs.AppUtils4;
import libs.MimeTypes;

public class EBookReaderActivity extends ToolbarActivity {

    public static final int defaultFlags;
    public final Handler mainHandler = AppUtils4.mainHandler();
    /**
     * Lower-case file extensions the reader treats as e-books; Arrays.asList gives a fixed-size
     * list, so formats are added here, not at runtime.
     */
    public final List supportedExtensions = Arrays.asList(new String[]{"epub", "fb2", "mobi", "prc", "azw"});
    /**
     * Click handler for the overflow popup built in onMoreMenuClick.
     */
    public final MenuClickListener menuItemListener = new MenuClickListener(this, (byte) 2);
    public final ConverterPair keyHandler = new ConverterPair(this);
    public MiCircleView loadingView;
    public FrameLayout mainView;
    public InterruptibleThread loadThread;
    /**
     * Volatile because it is written while a book loads off the UI thread and read by UI handlers;
     * null until an engine has been chosen.
     */
    public volatile PdfDocumentBridge bridge;
    /**
     * The engine's document: a ReaderPageTracker when bridge.useBuiltIn is true (every built-in
     * branch casts it so), otherwise an opaque object passed as the first argument of each
     * reflective call.
     */
    public volatile Object readerObject;
    public ViewGroup prevButton, nextButton;
    /**
     * Its key names the saved position entries: key k gives "PAGEk" and "POSk" in the activity
     * preferences.
     */
    public FileEntry7 currentItem;
    /**
     * Source of the book for getBookSource and for the file name given to prepareDocument.
     */
    public FileEntry7 bookItem;
    public String docTitle;
    public String bookName;
    public String bookPath;
    /**
     * Page index and scroll offset read back by restoreState, both 0 when nothing is stored for
     * the book.
     */
    public int savedPage;
    public int savedScroll;
    public boolean canSearch;
    public boolean findEnabled;
    /**
     * Gates the external engine's key hook in onKeyDown, the export menu item, and helps keep the
     * find item.
     */
    public boolean exportable;
    public boolean nightMode;
    /**
     * Makes getBookSource hand an external engine a provider URI even for a local file.
     */
    public boolean forceStream;
    public ViewGroup findPanel;
    public EditText searchField;
    public String pendingPath;
    public int pendingPage;

    static {
        defaultFlags = 0;
    }

    /**
     * Loads the "ebook_reader" properties once and caches them on the shared store; later calls,
     * including those after saveSettings replaces the cache, read from memory. A missing key
     * returns defaultValue.
     */
    public static String getSetting(String settingName, String defaultValue) {
        SettingsStore store = AppImpl.storage;
        Properties props = store.ebookReaderProps;
        if (props == null) {
            props = store.loadProperties("ebook_reader");
            store.ebookReaderProps = props;
        }
        return props.getProperty(settingName, defaultValue);
    }

    /**
     * Advances one page. On the built-in pager it wraps from the last page to the first: with 10
     * pages and current page 9, idx becomes 10, which is at least cnt, so it resets to 0. External
     * engines move themselves through goNext, and a reflective failure is ignored so a key press
     * cannot crash the reader.
     */
    public final void nextPage() {
        if (bridge != null) {
            PdfDocumentBridge b = bridge;
            Object r = readerObject;
            if (b.useBuiltIn) {
                ReaderPageTracker t = (ReaderPageTracker) r;
                EpubPagerView p = t.pageSource;
                int idx = p.getCurrentItem() + 1;
                int cnt = p.getPageCount();
                if (idx >= cnt) {
                    idx = 0;
                } else if (idx <= 0) {
                    idx = cnt - 1;
                }
                p.goToPage(false, idx);
            } else {
                // External reader engines are driven through reflection
                try {
                    b.invokeMethod("goNext", new Class[]{Object.class}, new Object[]{r});
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * Removes search highlights from the current page, through the page's WebView or the engine's
     * clearMatches, then hides the find panel; does nothing while the panel has not been set.
     */
    public final void clearSearch() {
        if (findPanel != null) {
            if (bridge != null) {
                PdfDocumentBridge b = bridge;
                Object r = readerObject;
                if (b.useBuiltIn) {
                    ReaderPageTracker t = (ReaderPageTracker) r;
                    EpubPagerView p = t.pageSource;
                    View v = p.getPageView(p.getCurrentItem());
                    if (v != null && v instanceof VfsHost) {
                        ((VfsHost) v).getWebView().clearMatches();
                    }
                } else {
                    try {
                        b.invokeMethod("clearMatches", new Class[]{Object.class}, new Object[]{r});
                    } catch (Throwable ignored) {
                    }
                }
            }
            // 8 is View.GONE, so the panel also gives up its layout space.
            findPanel.setVisibility(8);
        }
    }

    /**
     * Persists the current book's page and scroll offset, after writing the reader-wide settings
     * through saveSettings. Needs both an engine and a loaded document; errors are swallowed
     * because it runs from onPause and onSaveInstanceState.
     */
    public final void saveState() {
        PdfDocumentBridge b;
        Object r;
        if (bridge != null) {
            FileEntry7 item = currentItem;
            if (item != null && readerObject != null) {
                saveSettings();
                try {
                    SharedPreferences prefs = getPreferences(0);
                    SharedPreferences.Editor edit = prefs.edit();
                    StringBuilder pageKey = new StringBuilder("PAGE");
                    b = bridge;
                    r = readerObject;
                    String key = pageKey.append(item.key).toString();
                    int pageIndex = b.getPageIndex(r);
                    edit.putInt(key, pageIndex);
                    StringBuilder posKey = new StringBuilder("POS");
                    b = bridge;
                    r = readerObject;
                    key = posKey.append(item.key).toString();
                    // Only the built-in pager reports a scroll offset; for external engines POS is
                    // stored as 0.
                    if (b.useBuiltIn) {
                        ReaderPageTracker t = (ReaderPageTracker) r;
                        EpubPagerView p = t.pageSource;
                        pageIndex = p != null ? p.getScrollPos() : 0;
                    } else {
                        pageIndex = 0;
                    }
                    edit.putInt(key, pageIndex);
                    ViewUtils.commit(edit);
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * Chooses what the engine is given: the entry itself for the built-in pager, a FileProvider
     * URI for remote books or when forceStream is set, otherwise a plain File for the local path.
     * Returns null while no engine is set.
     */
    public final Comparable getBookSource() {
        Comparable result = null;
        if (bridge != null) {
            if (bridge.useBuiltIn) {
                result = bookItem;
            } else if (bookItem.isRemote || forceStream) {
                result = FileProvider.buildUri(bookItem);
            } else {
                result = IoUtils.toFile(bookItem.path, false);
            }
        }
        return result;
    }

    /**
     * Starts loading the book named by the intent's URI on a WorkerThread; an intent without a URI
     * leaves the current book as it is. Called from onCreate and onNewIntent, so a later intent
     * can replace the open book.
     */
    public final void openBook(Intent intent) {
        Uri uri = ViewUtils.getIntentUri(intent);
        if (uri != null) {
            AppLogger.infoTagged("EBookReaderAct", "Uri: " + uri);
            String path = AppUtils2.uriToPath(uri);
            if (mainView == null) {
                mainView = (FrameLayout) contentContainer.findViewById(R.id.main_view);
            }
            // An earlier load still in progress is told to stop before its replacement starts.
            if (loadThread != null && !loadThread.isInterrupted()) {
                loadThread.interrupt();
            }
            loadThread = new WorkerThread(new UiTask3(this, uri, path, intent, (byte) 2));
            loadThread.start();
        }
    }

    /**
     * Writes orientation, night mode and full screen both to the shared preferences and to the
     * cached Properties, so getSetting sees the new values at once. The preference under
     * "ebook_reader" is key=value lines: orientation 0, night mode off and full screen on give
     * orientation=0, night_mode=false and fullscreen=true joined by newlines.
     */
    public final void saveSettings() {
        SettingsStore store = AppImpl.storage;
        int o = orientation;
        boolean nMode = nightMode;
        boolean fsIsLandscape = fullScreen;
        store.getClass();
        Properties props = new Properties();
        props.setProperty("orientation", String.valueOf(o));
        props.setProperty("night_mode", String.valueOf(nMode));
        props.setProperty("fullscreen", String.valueOf(fsIsLandscape));
        String serialized = "orientation=" + o + "\n";
        serialized = serialized + "night_mode=" + nMode + "\n";
        serialized = serialized + "fullscreen=" + fsIsLandscape;
        SharedPreferences.Editor editor = store.prefsEditor;
        editor.putString("ebook_reader", serialized);
        // commit writes synchronously, so the settings are stored before saveState goes on to the
        // position entries.
        editor.commit();
        store.ebookReaderProps = props;
    }

    /**
     * The book's path and its type, the lower-case extension ("pdf", "epub", "mobi"...); a name
     * without one takes the extension of the intent's MIME type.
     */
    public final String[] bookInfo(Intent intent, FileEntry7 item) {
        String type = item.extension != null ? item.extension.toLowerCase(java.util.Locale.ROOT) : "";
        // An extension taken from the name always wins; the MIME lookup may also return null,
        // leaving the type empty.
        if (type.isEmpty() && intent != null && intent.getType() != null) {
            String fromMime = MimeTypeMap.getSingleton().getExtensionFromMimeType(intent.getType());
            if (fromMime != null) {
                type = fromMime.toLowerCase(java.util.Locale.ROOT);
            }
        }
        return new String[]{item.path, type};
    }

    /**
     * Worker-thread part of opening the book once the engine is chosen: the engine's document
     * object is made and the saved page and scroll position are read back.
     */
    public final void prepareDocument() {
        if (bridge != null) {
            // The document type comes from the book's file name, not from the intent.
            readerObject = bridge.createDocument(this, MimeTypes.fromName(bookItem.getName()));
        }
        // Runs even when no engine was set.
        restoreState();
    }

    /**
     * Reads the saved page and scroll for currentItem, defaulting to 0. A null currentItem throws
     * inside the try and leaves both fields unchanged.
     */
    public final void restoreState() {
        try {
            SharedPreferences prefs = getPreferences(0);
            savedPage = prefs.getInt("PAGE" + currentItem.key, 0);
            savedScroll = prefs.getInt("POS" + currentItem.key, 0);
            // Keep the per-book position store small
            if (prefs.getAll().size() > 100) {
                SharedPreferences.Editor edit = prefs.edit();
                edit.clear();
                ViewUtils.commit(edit);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Mirror of nextPage: moving back from page 0 gives idx -1, which wraps to cnt - 1, for
     * example 9 in a 10-page book.
     */
    public final void previousPage() {
        if (bridge != null) {
            PdfDocumentBridge b = bridge;
            Object r = readerObject;
            if (b.useBuiltIn) {
                ReaderPageTracker t = (ReaderPageTracker) r;
                EpubPagerView p = t.pageSource;
                int idx = p.getCurrentItem() - 1;
                int cnt = p.getPageCount();
                if (idx >= cnt) {
                    idx = 0;
                } else if (idx < 0) {
                    idx = cnt - 1;
                }
                p.goToPage(false, idx);
            } else {
                try {
                    b.invokeMethod("goPrev", new Class[]{Object.class}, new Object[]{r});
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * Copies text to the clipboard and shows a toast carrying the 1-based page number, so page
     * index 4 is reported as 5. Empty text is ignored; any failure is logged and reported with a
     * generic failure toast.
     */
    public final void copyAndNotify(String text) {
        if (!StringUtils2.isEmpty(text)) {
            try {
                ViewUtils.copyText(text, null);
                int pageIndex = bridge.getPageIndex(readerObject);
                int pageNumber = pageIndex + 1;
                int messageId = R.string.copied_x_files;
                ToastUtils.show(this, LocaleHelper.getStringFor(messageId, LocaleHelper.currentLocale, new Object[]{pageNumber}), 0, false);
            } catch (Throwable e) {
                AppLogger.errorFormat("EBookReaderAct", "COPY", StringUtils2.stackTraceOf(e));
                ToastUtils.show(this, R.string.failed, 0, false);
            }
        }
    }

    /**
     * Writes the current page to rootDir and returns the entry for the written path, or null with
     * no engine. Base name novel, page index 2 and format png give novel-p3.png.
     */
    public final FileEntry7 exportPage(String rootDir, String format) throws Exception {
        if (bridge == null) {
            return null;
        } else {
            int p = bridge.getPageIndex(readerObject);
            StringBuilder nameBuilder = new StringBuilder();
            String exportPath = StringUtils2.joinPath(rootDir, nameBuilder.append(currentItem.getBaseName()).append("-p").append(p + 1).append(".").append(format).toString());
            PdfDocumentBridge b = bridge;
            Object r = readerObject;
            PointF size;
            // The page size comes from the tracker for the built-in pager and from
            // getPageSizeZoomed for external engines; a failed lookup yields a 0 by 0 size.
            if (b.useBuiltIn) {
                size = ((ReaderPageTracker) r).lastTouch;
            } else {
                try {
                    size = (PointF) b.invokeMethod("getPageSizeZoomed", new Class[]{Object.class, Integer.TYPE}, new Object[]{r, p});
                } catch (Throwable ignored) {
                    size = new PointF();
                }
            }

            AbstractFileSystem fileSystem = EncryptionChecker.get(exportPath);
            OutputStream bo = fileSystem.openOutputStream(-1L, exportPath);

            // The stream is closed in finally even when the engine's exportPage throws; that
            // exception still reaches the caller.
            try {
                PdfDocumentBridge b2 = bridge;
                Object r2 = readerObject;
                int width = (int) (size.x * 1.0F);
                int height = (int) (size.y * 1.0F);
                // Only external engines render the page into the stream.
                if (!b2.useBuiltIn) {
                    b2.invokeMethod("exportPage", new Class[]{Object.class, Integer.TYPE, Integer.TYPE, Integer.TYPE, OutputStream.class, String.class}, new Object[]{r2, p, width, height, bo, format});
                }
            } finally {
                IoUtils.closeQuietly(bo);
            }

            return fileSystem.getEntry(exportPath);
        }
    }

    /**
     * Shows a dialog whose input is prefilled with the current 1-based page and whose OK button
     * passes the input and the page count to PageJumpClickListener. No dialog appears while no
     * engine is set, and a failed reflective count leaves pageCount at 0.
     */
    public final void showGoToDialog() {
        BaseDialog dialog = new MessageDialog(this, LocaleHelper.getString(R.string.go_to), null, 0);
        int pageCount = 0;
        PdfDocumentBridge b = bridge;
        if (b == null) {
            return;
        }
        Object t = readerObject;
        int count;
        if (b.useBuiltIn) {
            count = ((ReaderPageTracker) t).getPageCount();
        } else {
            try {
                count = (Integer) b.invokeMethod("getPageCount", new Class[]{Object.class}, new Object[]{t});
            } catch (Throwable ignored) {
                count = pageCount;
            }
        }
        pageCount = count;

        StringBuilder pageText = new StringBuilder();
        String currentPageStr = pageText.append("").append(bridge.getPageIndex(readerObject) + 1).toString();
        dialog.startRow();
        MiEditText input = dialog.addInput(10, "", true, 2, currentPageStr, null, null, 0, currentPageStr.length(), true, DisplayUtils.size10 * 6, null, true, true);
        input.setImeActionLabel(LocaleHelper.getString(R.string.go), 6);
        input.setImeOptions(268435462);
        input.setOnEditorActionListener(dialog.getEditorActionListener());
        dialog.addMessageView(11, StringUtils.concatNumber(pageCount, "/ "), false, -2);
        dialog.cancelListener = null;
        dialog.okListener = new PageJumpClickListener(this, input, pageCount);
        dialog.setOkTextRes(R.string.go);
        dialog.showForced(false);
    }

    /**
     * Searches for the find field's text in the given direction. The built-in pager searches only
     * the page now shown, and only when that view is a VfsHost; external engines use findNext,
     * whose failures are logged, not thrown.
     */
    public final void findText(boolean forward) {
        if (bridge != null) {
            PdfDocumentBridge b = bridge;
            Object r = readerObject;
            StringBuilder builder = new StringBuilder();
            String searchText = MiscUtils.appendText(searchField, builder, "");
            if (b.useBuiltIn) {
                ReaderPageTracker t = (ReaderPageTracker) r;
                EpubPagerView p = t.pageSource;
                View v = p.getPageView(p.getCurrentItem());
                if (v != null && v instanceof VfsHost) {
                    ((VfsHost) v).getWebView().findText(searchText, forward);
                    return;
                }
            } else {
                try {
                    b.invokeMethod("findNext", new Class[]{Object.class, Boolean.TYPE, String.class}, new Object[]{r, forward, searchText});
                } catch (Throwable e) {
                    AppLogger.errorTagged("PDF", StringUtils2.stackTraceOf(e));
                }
            }
        }
    }

    /**
     * A result is offered to an external engine first; handleDocumentTree runs afterwards for
     * every result, whatever the engine did with it.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        ViewUtils.refresh();
        if (bridge != null) {
            PdfDocumentBridge b = bridge;
            Object r = readerObject;
            if (!b.useBuiltIn) {
                try {
                    b.invokeMethod("onActivityResult", new Class[]{Object.class, Integer.TYPE, Integer.TYPE, Intent.class}, new Object[]{r, requestCode, resultCode, intent});
                } catch (Throwable ignored) {
                }
            }
        }
        handleDocumentTree(requestCode, resultCode, intent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.overflow) {
            onMoreMenuClick(v);
        } else if (id == R.id.toggle) {
            onBackPressed();
        } else if (id == R.id.find_next) {
            findText(true);
        } else if (id == R.id.find_prev) {
            findText(false);
        } else if (id == R.id.find_close) {
            clearSearch();
        } else if (id == R.id.btn_left) {
            previousPage();
        } else if (id == R.id.btn_right) {
            nextPage();
        }
    }

    /**
     * Reads the reader-wide settings before building the page: full screen defaults to on,
     * orientation to 0 and night mode to off. The loading indicator is shown and the page buttons
     * wired before openBook runs.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView(true, ResourceIds.page_reader);
        setTitle(LocaleHelper.getString(R.string.ebook_reader));
        styleTitleViews(-16777216);
        setupBackButton();
        setupOverflowButton();
        setFullScreen(Boolean.parseBoolean(getSetting("fullscreen", "true")));
        orientation = Integer.parseInt(getSetting("orientation", "0"));
        updateOrientationTracker(orientation);
        nightMode = Boolean.parseBoolean(getSetting("night_mode", "false"));
        loadingView = (MiCircleView) findViewById(R.id.loading_view);
        loadingView.show();
        nextButton = (ViewGroup) findViewById(R.id.btn_right);
        nextButton.setContentDescription(LocaleHelper.getString(R.string.next));
        nextButton.setOnClickListener(this);
        prevButton = (ViewGroup) findViewById(R.id.btn_left);
        prevButton.setContentDescription(LocaleHelper.getString(R.string.previous));
        prevButton.setOnClickListener(this);
        openBook(getIntent());
    }

    /**
     * The engine's document is released before the superclass teardown; an unfinished load is
     * interrupted afterwards.
     */
    @Override
    public final void onDestroy() {
        if (bridge != null) {
            bridge.destroyDoc(readerObject);
        }
        super.onDestroy();
        if (loadThread != null && !loadThread.isInterrupted()) {
            loadThread.interrupt();
        }
    }

    /**
     * External engines get the first look at a key press, but only when exportable is set; a true
     * result consumes the key. Otherwise D-pad left (21) and numpad 4 (148) turn back, D-pad right
     * (22) and numpad 6 (150) turn forward, and the menu key (82) briefly shows the top bar when
     * the root layout is hidden, then falls through to the default handling.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (exportable && bridge != null) {
            PdfDocumentBridge b = bridge;
            Object r = readerObject;
            if (!b.useBuiltIn) {
                try {
                    handled = (Boolean) b.invokeMethod("onEvent", new Class[]{Object.class, Integer.TYPE, KeyEvent.class}, new Object[]{r, keyCode, event});
                } catch (Throwable ignored) {
                }
            }
        }

        if (handled) {
            return true;
        }

        switch (keyCode) {
            case 21:
            case 148:
                previousPage();
                return true;
            case 22:
            case 150:
                nextPage();
                return true;
            case 82:
                if (rootLayout.getVisibility() != 0) {
                    showTopBarBriefly();
                }
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Handles back (4), enter (66) and media play/pause (85) on release; any other key returns
     * false without calling the superclass.
     */
    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            // Back unwinds in order: an open find panel closes; on the built-in pager, for EPUB or
            // touch-enabled pagers, the page's WebView history, then the pager's page history,
            // then a jump to page 0; an external engine gets onBackPressed. The activity closes
            // only when nothing consumed the key.
            case 4:
                if (bridge != null) {
                    if (findPanel != null && findPanel.getVisibility() == 0) {
                        clearSearch();
                        return true;
                    }
                    PdfDocumentBridge b = bridge;
                    Object r = readerObject;
                    if (b.useBuiltIn) {
                        ReaderPageTracker t = (ReaderPageTracker) r;
                        EpubPagerView p = t.pageSource;
                        Stack stack = p.history;
                        if (p.isEpub || p.touchListenerEnabled) {
                            View v = p.getPageView(p.getCurrentItem());
                            if (v instanceof VfsHost) {
                                VfsHost host = (VfsHost) v;
                                WebView hostWebView = host.webView;
                                if (hostWebView != null && hostWebView.canGoBack()) {
                                    host.getWebView().goBack();
                                    handled = true;
                                }
                            }
                            if (!handled) {
                                // The top entry is dropped and the pager moves to the one below
                                // it: with history [0, 5, 12] it pops 12 and shows page 5.
                                if (stack.size() > 1) {
                                    if (stack.size() > 1) {
                                        stack.pop();
                                        p.goToPage(false, (Integer) stack.lastElement());
                                    } else if (p.getCurrentItem() > 0) {
                                        p.goToPage(false, 0);
                                    }
                                    handled = true;
                                } else if (p.getCurrentItem() > 0) {
                                    p.setCurrentItem(0);
                                    handled = true;
                                }
                            }
                        }
                    } else {
                        try {
                            handled = (Boolean) b.invokeMethod("onBackPressed", new Class[]{Object.class}, new Object[]{r});
                        } catch (Throwable ignored) {
                        }
                    }

                    if (handled) {
                        return true;
                    }
                }

                onBackPressed();
                return true;
            case 66:
                // Enter runs a forward search when the field has text, disabling the field
                // meanwhile and enabling it again only if DeviceInfo.isReady() is true.
                if (!StringUtils2.isEmpty(searchField.getText())) {
                    refreshBrowser();
                    searchField.setEnabled(false);
                    findText(true);
                    if (DeviceInfo.isReady()) {
                        searchField.setEnabled(true);
                        return true;
                    }
                    return true;
                }
                break;
            case 85:
                // Media play/pause opens the go-to-page dialog.
                showGoToDialog();
                return true;
            default:
                break;
        }

        return false;
    }

    /**
     * Builds the overflow popup from reader_menu. Full screen and night mode get check icons
     * matching the current state; export is dropped unless exportable is set, print where the
     * device cannot print, and find unless findEnabled, canSearch or exportable is set. Go-to,
     * orientation, kept print and find items and any unlisted item have their titles ellipsized;
     * metadata, exit, properties and share are left as loaded.
     */
    @Override
    public void onMoreMenuClick(View v) {
        ArrayList menuItems = AppUtils3.loadMenu(this, R.menu.reader_menu);
        Drawable onIcon = ThemeUtils.getDrawable(IconRes.btn_check_on, false, false);
        Drawable offIcon = ThemeUtils.getDrawable(IconRes.btn_check_off, false, false);
        Iterator iterator = menuItems.iterator();

        while (iterator.hasNext()) {
            ListEntry it = (ListEntry) iterator.next();
            int id = it.itemId;
            Drawable icon;
            if (id != R.id.menu_goto && id != R.id.menu_orientation_by) {
                if (id != R.id.menu_metadata && id != R.id.menu_exit && id != R.id.menu_properties) {
                    if (id == R.id.menu_fullscreen) {
                        icon = fullScreen ? onIcon : offIcon;
                        it.icon = icon;
                        it.setChecked(fullScreen);
                        continue;
                    }
                    if (id == R.id.night_mode) {
                        icon = nightMode ? onIcon : offIcon;
                        it.icon = icon;
                        it.setChecked(nightMode);
                        continue;
                    }
                    if (id == R.id.menu_export) {
                        if (!exportable) {
                            // Iterator.remove drops the item safely while the list is being
                            // walked.
                            iterator.remove();
                        }
                        continue;
                    }
                    if (id != R.id.menu_share) {
                        if (id == R.id.menu_print) {
                            if (!DeviceInfo.isPrintSupported()) {
                                iterator.remove();
                                continue;
                            }
                        } else if (id == R.id.menu_find && !findEnabled && !canSearch && !exportable) {
                            iterator.remove();
                        }
                    } else {
                        continue;
                    }
                } else {
                    continue;
                }
            }
            StringBuilder builder = new StringBuilder();
            String ellipsized = StringUtils.ellipsize(it, builder, "\u2026");
            it.title = ellipsized;
        }

        MenuItemAdapter adapter = new MenuItemAdapter(this, menuItems, Dimens2.popup_item_height, 0);
        popup.setAdapter(adapter);
        popup.setItemClickListener(menuItemListener);
        popup.show(v);
    }

    /**
     * A new intent reuses this activity and loads its book in place of the current one.
     */
    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        openBook(intent);
    }

    /**
     * Position is saved first, then an external engine gets onPause, and the superclass call comes
     * last.
     */
    @Override
    public final void onPause() {
        saveState();
        if (bridge != null) {
            PdfDocumentBridge b = bridge;
            Object r = readerObject;
            if (!b.useBuiltIn) {
                try {
                    b.invokeMethod("onPause", new Class[]{Object.class}, new Object[]{r});
                } catch (Throwable ignored) {
                }
            }
        }
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The screen is kept on each time the reader resumes.
        setKeepScreenOn(true);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        // Saves the position here as well as in onPause, before the superclass stores instance
        // state.
        saveState();
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    public final void onStart() {
        // External engines are told of the start before the superclass callback runs.
        if (bridge != null) {
            PdfDocumentBridge b = bridge;
            Object r = readerObject;
            if (!b.useBuiltIn) {
                try {
                    b.invokeMethod("onStart", new Class[]{Object.class}, new Object[]{r});
                } catch (Throwable ignored) {
                }
            }
        }
        super.onStart();
    }

    @Override
    public final void onStop() {
        // External engines are told of the stop before the superclass callback runs.
        if (bridge != null) {
            PdfDocumentBridge b = bridge;
            Object r = readerObject;
            if (!b.useBuiltIn) {
                try {
                    b.invokeMethod("onStop", new Class[]{Object.class}, new Object[]{r});
                } catch (Throwable ignored) {
                }
            }
        }
        super.onStop();
    }
}
