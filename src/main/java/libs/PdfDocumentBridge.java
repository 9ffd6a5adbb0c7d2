/*
 * Gives the app one PDF interface, backed either by an add-on or by built-in classes. Add-on calls
 * go by method name through invokeMethod to the add-on's Reader class. When useBuiltIn is set,
 * most methods return empty results or work through ReaderPageTracker and its EpubPagerView. A
 * caller creates a document with createDocument and, where needed, a doc with createDoc, queries
 * or renders them, and releases each with destroyDoc. Two static helpers stand apart: one exports
 * a PDF's text to a file, and one renders a first-page bitmap with the platform PdfRenderer.
 */
package libs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.webkit.WebView;

import com.fenbemex.beta.R;
import com.fenbemex.providers.FileProvider;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class PdfDocumentBridge extends BaseAddon {
    /**
     * Chooses the built-in path in every instance method; a new bridge starts false, so it uses
     * the add-on.
     */
    public boolean useBuiltIn;

    /**
     * Writes an optional metadata summary, then each page's text under a numbered separator, to a
     * temp file, and copies that file to destPath. The bridge is new, so every call here goes
     * through the add-on.
     */
    public static void exportPdfToText(FileEntry7 entry, String destPath, String charsetName, String password, Thread thread) throws Exception {
        // Exports refuse to start without the add-on, failing with a localized message.
        if (!Addons.pdf.checkInstalled(null)) {
            throw new Exception(LocaleHelper.getString(R.string.install_update_addon));
        }

        PdfDocumentBridge bridge = new PdfDocumentBridge();
        Writer writer = null;
        BufferingOutputStream output = null;
        Object doc = null;
        Object document = null;
        try {
            document = bridge.createDocument(AppUtils4.appContext, "application/pdf");
            Uri uri = FileProvider.buildUri(entry);
            doc = bridge.createDoc(document, uri, password);
            // A null doc is turned into an exception, which leaves through propagate while the
            // finally block still releases both objects.
            if (doc == null) {
                throw new NullPointerException("DOC NULL!");
            }

            // getPageCount returns 0 on failure, which yields a file with at most the metadata
            // summary.
            int pageCount = bridge.getPageCount(document, doc);
            // The temp name uses the current time in milliseconds, so separate exports get
            // separate files.
            File file = new File(AppUtils2.getTempDir(), "pdf-" + System.currentTimeMillis());
            output = new BufferingOutputStream(SdFileSystem.openOutput(file, false), SdFileSystem.bufferSize);
            writer = new OutputStreamWriter(output, charsetName);

            try {
                String[] metadata = null;
                // Metadata is asked for only on the add-on path, and any failure while reading or
                // writing it is swallowed so the page text is still exported.
                if (!bridge.useBuiltIn) {
                    metadata = (String[]) bridge.invokeMethod("getMetadata", new Class[]{Object.class, Object.class, String.class}, new Object[]{document, uri, password});
                }

                if (metadata != null && metadata.length > 0) {
                    String summary = new MediaMetadataHelper().buildSummary(metadata).toString();
                    writer.write(summary.toCharArray(), 0, summary.length());
                    writer.write("\n\n");
                }
            } catch (Throwable e) {
            }

            int page = 0;
            while (page < pageCount) {
                // Interruption is checked before each page, so a cancelled export stops between
                // pages and skips the copy.
                if (thread.isInterrupted()) {
                    throw new InterruptedException();
                }

                String text = bridge.getPageText(document, doc, page) + "\n\n";
                // Separators count from 1: page index 0 is written as "1 -----…".
                writer.write(page + 1 + " -----------------------------------\n\n");
                writer.write(text.toCharArray(), 0, text.length());
                ++page;
            }

            // Closing before the copy makes the buffered text reach the temp file; the finally
            // block closes both again, which closeQuietly is expected to tolerate.
            IoUtils.closeQuietly(writer);
            IoUtils.closeQuietly(output);
            AppUtils3.copyToPath(SdFileSystem.wrap(file), destPath, true);
        } catch (Throwable e) {
            throw ViewUtils.propagate(e);
        } finally {
            IoUtils.closeQuietly(writer);
            IoUtils.closeQuietly(output);
            // Both the doc and the document are released even on failure; destroyDoc ignores
            // nulls.
            bridge.destroyDoc(doc);
            bridge.destroyDoc(document);
        }
    }

    /**
     * Returns null for any source other than a Uri or String path, for an empty PDF, or on any
     * error, which is logged under the PDF tag.
     */
    public static Bitmap renderFirstPageBitmap(Object source, int width, int height) {
        ParcelFileDescriptor descriptor = null;
        PdfRenderer renderer = null;
        PdfRenderer.Page page = null;
        try {
            if (source instanceof Uri) {
                descriptor = AppUtils4.resolver.openFileDescriptor((Uri) source, "r");
                renderer = new PdfRenderer(descriptor);
            } else if (source instanceof String) {
                descriptor = SdFileSystem.openDescriptor((String) source, "r", null, null, null);
                renderer = new PdfRenderer(descriptor);
            }

            if (renderer == null || renderer.getPageCount() <= 0) {
                return null;
            }

            page = renderer.openPage(0);
            PointF size = new PointF((float) page.getWidth(), (float) page.getHeight());
            // The larger ratio makes the bitmap cover both requested sides while keeping the
            // page's shape. For example, a 612×792 page asked for 300×300 gets scale max(0.490,
            // 0.379) = 0.490 and a 300×388 bitmap.
            float scale = Math.max((float) width / size.x, (float) height / size.y);
            Point scaled = new Point((int) (size.x * scale), (int) (size.y * scale));
            Bitmap bitmap = Bitmap.createBitmap(scaled.x, scaled.y, Bitmap.Config.ARGB_8888);
            page.render(bitmap, null, null, 1);
            return bitmap;
        } catch (Throwable e) {
            AppLogger.errorTagged("PDF", StringUtils2.throwableToString(e));
            return null;
        } finally {
            // The page is closed before the renderer, since PdfRenderer keeps only one page open
            // at a time.
            IoUtils.closeQuietly(page);
            IoUtils.closeQuietly(descriptor);
            IoUtils.closeQuietly(renderer);
        }
    }

    @Override
    public final Addon getConfig() {
        return Addons.pdf;
    }

    @Override
    public final String getCommandsClassName() {
        // Names the add-on class the reflective calls are made on.
        return Addons.pdf.packageName.concat(".Reader");
    }

    /**
     * Resolves a TrueType font and a charset, then has the add-on write the input text as a PDF to
     * output; on the built-in path it does nothing.
     */
    public final void convertTextToPdf(InputStream input, BufferingOutputStream output, String charsetName, String fontPath, int fontSize, float spacing, String header, Thread thread) {
        if (this.useBuiltIn) {
            return;
        }

        String resolvedFont;
        if (StringUtils2.isEmpty(fontPath)) {
            // With no font given, the system font folder is scanned; an unreadable or empty folder
            // raises "No TTF Font found!".
            File[] fonts = new File("/system/fonts/").listFiles();
            if (fonts == null || fonts.length <= 0) {
                DocxValueConverter.throwException("No TTF Font found!");
                return;
            }

            String found = fontPath;
            for (File font : fonts) {
                String name = font.getName().toLowerCase(Locale.ENGLISH);
                // Names are lowercased first, so a name containing "droidsans.ttf" in any case is
                // chosen; otherwise the first listed file is used.
                if (name.endsWith(".ttf") && name.contains("droidsans.ttf")) {
                    found = font.getPath();
                    break;
                }
            }

            resolvedFont = StringUtils2.isEmpty(found) ? fonts[0].getPath() : found;
        } else {
            resolvedFont = fontPath;
        }

        FileEntry7 fontEntry = AppUtils3.resolve(resolvedFont);
        // The font is copied once to a temp file keyed by the entry's uniqueId and reused
        // afterwards.
        File tempFont = new File(AppUtils2.getTempDir(), "temp-" + fontEntry.uniqueId);
        if (!tempFont.exists()) {
            AppUtils3.copyEntryTo(fontEntry, tempFont.getPath());
        }

        Typeface typeface = Typeface.createFromFile(tempFont.getPath());
        if (typeface != null) {
            // The add-on receives both the Typeface and a stream over the same temp copy.
            InputStream fontStream = SdFileSystem.openInput(tempFont, 0L);
            Charset charset = Charsets2.defaultCharset;
            if (!StringUtils2.isEmpty(charsetName)) {
                try {
                    // An unknown charset name keeps the default charset instead of failing.
                    charset = Charset.forName(charsetName);
                } catch (Throwable e) {
                }
            }

            Context host = (Context) this.host;
            // The host context is used when set, else the application context.
            Context context = host == null ? AppUtils4.appContext : host;

            this.invokeMethod("convertToPDF", new Class[]{Context.class, InputStream.class, OutputStream.class, Charset.class, Typeface.class, InputStream.class, Integer.TYPE, Float.TYPE, String.class, Thread.class}, new Object[]{context, input, output, charset, typeface, fontStream, Integer.valueOf(fontSize), Float.valueOf(spacing), header, thread});
            return;
        }

        // Reached only when no Typeface was created.
        DocxValueConverter.throwException("No font!!");
    }

    public final Object createDoc(Object document, Comparable source, String password) {
        if (this.useBuiltIn) {
            return null;
        }
        // Unlike createDocument, add-on failures here are not caught and reach the caller.
        return this.invokeMethod("createDoc", new Class[]{Object.class, Object.class, String.class}, new Object[]{document, source, password});
    }

    public final Object createDocument(Context context, String mimeType) {
        if (this.useBuiltIn) {
            // Built-in documents are ReaderPageTracker objects, and the other built-in branches
            // cast to that type.
            return new ReaderPageTracker(context);
        }

        try {
            // Any failure yields null, which callers must check before use.
            return this.invokeMethod("createDocument", new Class[]{Context.class, String.class}, new Object[]{context, mimeType});
        } catch (Throwable e) {
            return null;
        }
    }

    public final void createReaderUI(Object document, boolean hasChapters, Comparable source, Drawable background, int page, int mode, ConverterPair listener, String title, boolean flag) {
        if (this.useBuiltIn) {
            // The built-in reader is an EpubPagerView owned by the tracker: touches go to the
            // forwarder and page changes to the tracker, and EPubLoader then loads the book from
            // the given page.
            ReaderPageTracker tracker = (ReaderPageTracker) document;
            FileEntry7 book = (FileEntry7) source;
            ReaderEventForwarder forwarder = new ReaderEventForwarder(listener, document, mode);
            tracker.listener = listener;
            (tracker.pageSource = new EpubPagerView(tracker.context, 0)).setOnTouchedListener(forwarder);
            EpubPagerView pager = tracker.pageSource;
            pager.setPageChangedListener(tracker);
            pager.book = book;
            pager.hasChapters = hasChapters;
            // EPUB books get equal padding of pageMargin on all sides; for other files, touch
            // handling is turned on only for web documents.
            if ("epub".equalsIgnoreCase(book.extension)) {
                pager.isEpub = true;
                int margin = pager.pageMargin;
                pager.setPadding(margin, margin, margin, margin);
            } else {
                pager.touchListenerEnabled = MimeTypes.isWebDocument(pager.book.extension);
            }

            AppUtils3.executeTask(new EPubLoader(pager, page, tracker, tracker), new Object[0][]);
            return;
        }

        // The add-on UI gets its colors, selection handles, uppercase labels and thumb tint from
        // the app theme.
        ColorDrawable selectionColor = new ColorDrawable(ColorMath.resolveColor(1001, "#222222"));
        Drawable handleLeft = ThemeUtils.getDrawable(IconRes.handle_left, false, false);
        Drawable handleRight = ThemeUtils.getDrawable(IconRes.handle_right, false, false);
        String copyLabel = LocaleHelper.getString(R.string.copy).toUpperCase(Locale.ROOT);
        String selectAllLabel = LocaleHelper.getString(R.string.select_all).toUpperCase(Locale.ROOT);
        int thumbTint = ThemeUtils.getColor("TINT_SCROLL_THUMBS", "#000000");
        this.invokeMethod("createUI", new Class[]{Object.class, Object.class, Drawable.class, Integer.TYPE, Object.class, String.class, Boolean.TYPE, Drawable.class, Drawable.class, Drawable.class, String.class, String.class, Integer.TYPE}, new Object[]{document, source, background, Integer.valueOf(page), listener, title, Boolean.valueOf(flag), selectionColor, handleLeft, handleRight, copyLabel, selectAllLabel, Integer.valueOf(thumbTint)});
    }

    public final Bitmap getPageBitmap(Object document, Object source, int page, int width, int height) {
        if (this.useBuiltIn) {
            return null;
        }
        try {
            return (Bitmap) this.invokeMethod("getBitmap", new Class[]{Object.class, Object.class, Integer.TYPE, Integer.TYPE, Integer.TYPE, String.class}, new Object[]{document, source, Integer.valueOf(page), Integer.valueOf(width), Integer.valueOf(height), null});
        } catch (Throwable e) {
            // A failure whose text mentions "password" gives a placeholder of the requested size
            // labeled as encrypted; other failures give null.
            if (StringUtils2.throwableToString(e).contains("password")) {
                return ImageUtils.createTextIcon(LocaleHelper.getString(R.string.encrypted), Color.parseColor("#f2f2f2"), ColorMath.withAlpha(-16777216, 100), null, 10, width, height);
            }

            return null;
        }
    }

    public final int getPageCount(Object document, Object doc) {
        if (this.useBuiltIn) {
            return 0;
        }

        try {
            // Failures give 0 pages.
            return (Integer) this.invokeMethod("getPageCount", new Class[]{Object.class, Object.class}, new Object[]{document, doc});
        } catch (Throwable e) {
            return 0;
        }
    }

    public final int getPageIndex(Object document) {
        if (this.useBuiltIn) {
            // On the built-in path the tracker reports the current page.
            return ((ReaderPageTracker) document).getCurrentPage();
        }

        try {
            return (Integer) this.invokeMethod("getPageIndex", new Class[]{Object.class}, new Object[]{document});
        } catch (Throwable e) {
            return 0;
        }
    }

    public final PointF getPageSize(Object document) {
        if (this.useBuiltIn) {
            return ((ReaderPageTracker) document).lastTouch;
        }

        try {
            return (PointF) this.invokeMethod("getPageSize", new Class[]{Object.class}, new Object[]{document});
        } catch (Throwable e) {
            // Failures give a zero PointF.
            return new PointF();
        }
    }

    public final String getPageText(Object document, Object doc, int page) {
        if (this.useBuiltIn) {
            EpubPagerView pager = ((ReaderPageTracker) document).pageSource;
            // EPUB text comes from the page-th resource entry, decoded with the page charset.
            // Non-web documents ask the layout, while web documents and missing entries return
            // null.
            if (pager.isEpub) {
                IndexEntry entry = (IndexEntry) pager.resourceLoader.items.get(page);
                if (entry != null) {
                    return StringUtils2.decodeSafe(entry.getData(), Charsets.pageCharset);
                }
            } else if (!pager.touchListenerEnabled) {
                return pager.layoutInfo.getPageText(page);
            }

            return null;
        }

        // Add-on failures are not caught, so an error here aborts an export.
        return (String) this.invokeMethod("getPageText", new Class[]{Object.class, Object.class, Integer.TYPE}, new Object[]{document, doc, Integer.valueOf(page)});
    }

    public final Bitmap loadThumbnail(Context context, String mimeType, Uri uri, int width, int height) {
        if (this.useBuiltIn) {
            return null;
        }

        Object document = null;
        Bitmap bitmap;
        try {
            // When the platform renderer exists and the add-on is absent, the first page is drawn
            // with PdfRenderer instead.
            if (DeviceInfo.supportsPdfRenderer() && !Addons.pdf.checkInstalled(null)) {
                return PdfDocumentBridge.renderFirstPageBitmap(uri, width, height);
            }

            document = this.createDocument(context, mimeType);
            // Page 0 is rendered at the requested size, and the document is destroyed on both the
            // success and the failure path.
            bitmap = document != null ? this.getPageBitmap(document, uri, 0, width, height) : null;
        } catch (Throwable e) {
            this.destroyDoc(document);
            return null;
        }

        this.destroyDoc(document);
        return bitmap;
    }

    public final List getToc(Object document) {
        if (this.useBuiltIn) {
            List<LabeledItem2> chapters = ((ReaderPageTracker) document).pageSource.getChapterList();
            ArrayList list = new ArrayList();
            for (LabeledItem2 chapter : chapters) {
                // Each chapter becomes an array of rank, label, summary and tag.
                list.add(new Object[]{Integer.valueOf(chapter.rank), chapter.label, chapter.summary, chapter.tag});
            }

            return list;
        }

        try {
            return (List) this.invokeMethod("getToc", new Class[]{Object.class}, new Object[]{document});
        } catch (Throwable e) {
            // Failures give an empty list.
            return new ArrayList();
        }
    }

    public final void jumpToPage(String anchor, int page, Object document) {
        if (this.useBuiltIn) {
            ((ReaderPageTracker) document).pageSource.loadPage(page, anchor);
            return;
        }

        try {
            this.invokeMethod("jumpTo", new Class[]{Object.class, Integer.TYPE}, new Object[]{document, Integer.valueOf(page)});
        } catch (Throwable e) {
        }
    }

    public final void destroyDoc(Object document) {
        // A null document is ignored, so callers can release objects that were never created.
        if (document == null) {
            return;
        }

        try {
            int i = 0;
            if (this.useBuiltIn) {
                EpubPagerView pager = ((ReaderPageTracker) document).pageSource;
                // For EPUB and web pagers, each child's WebView is stopped, detached and
                // destroyed; other pagers need no cleanup.
                if (pager != null && (pager.isEpub || pager.touchListenerEnabled)) {
                    while (i < pager.getChildCount()) {
                        VfsHost child = (VfsHost) pager.getChildAt(i);
                        WebView webView = child.webView;
                        if (webView != null) {
                            webView.stopLoading();
                            child.removeView(child.webView);
                            child.webView.destroy();
                        }

                        ++i;
                    }
                }

                return;
            }

            // Add-on documents are released through onDestroy with a null second argument; errors
            // are swallowed.
            this.invokeMethod("onDestroy", new Class[]{Object.class, Object.class}, new Object[]{document, null});
        } catch (Throwable e) {
        }
    }

    /** Only the Encrypt add-on decrypts; the PDF add-on never does. */
    @Override
    public byte[] decryptBytes(CryptoVolume volume, byte[] data, byte[] iv) {
        // The exception message is the add-on's package name.
        throw new UnsupportedOperationException(getConfig().packageName);
    }

    @Override
    public String toFilename(byte[] data) {
        // File names are not derived here either; the call fails with the package name as its
        // message.
        throw new UnsupportedOperationException(getConfig().packageName);
    }
}
