package libs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.print.pdf.PrintedPdfDocument;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.webkit.WebView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Hands a page, a picture or a text to the system print service as one print job.
 */
public final class PrintHelper {
    private PrintHelper() {
    }

    /** Prints what the web view shows. */
    public static void print(Activity activity, WebView webView, String title) {
        PrintManager manager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
        manager.print(title, webView.createPrintDocumentAdapter(title), null);
    }

    /** Prints the bitmap on one page of the given size, scaled to fit and centred. */
    public static void printBitmap(Activity activity, Bitmap bitmap, String title, PrintAttributes.MediaSize mediaSize) {
        PrintManager manager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
        PrintAttributes attributes = new PrintAttributes.Builder().setMediaSize(mediaSize)
                .setColorMode(PrintAttributes.COLOR_MODE_COLOR).build();
        manager.print(title, new PageAdapter(activity, title, bitmap, null, 0f), attributes);
    }

    /**
     * Prints the text of an editor at the editor's text size: a saved file's text through
     * PdfPrintAdapter, which heads each page with the file's name and numbers it.
     */
    public static void print(Activity activity, FileEntry7 file, CharSequence text, float textSize, PrintAttributes.MediaSize mediaSize) {
        PrintManager manager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
        String title = file != null ? file.getName() : "Text";
        PrintAttributes attributes = new PrintAttributes.Builder().setMediaSize(mediaSize)
                .setColorMode(PrintAttributes.COLOR_MODE_MONOCHROME).build();
        manager.print(title, file != null ? new PdfPrintAdapter(activity, file, new ConverterPair(null, text, false, (byte) 0), textSize)
                : new PageAdapter(activity, title, null, text, textSize), attributes);
    }

    /** Lays the bitmap or the text out on the pages the print service asks for. */
    static final class PageAdapter extends PrintDocumentAdapter {
        final Context context;
        final String title;
        final Bitmap bitmap;
        final CharSequence text;
        final float textSize;
        PrintAttributes attributes;
        /** Line index each page starts at, for text. */
        final ArrayList<Integer> pageStarts = new ArrayList<>();
        StaticLayout layout;

        PageAdapter(Context context, String title, Bitmap bitmap, CharSequence text, float textSize) {
            this.context = context;
            this.title = title;
            this.bitmap = bitmap;
            this.text = text;
            this.textSize = textSize;
        }

        @Override
        public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancel,
                LayoutResultCallback callback, Bundle extras) {
            if (cancel.isCanceled()) {
                callback.onLayoutCancelled();
                return;
            }
            attributes = newAttributes;
            int pages = 1;
            if (text != null) {
                // Pages are measured in points (1/72 inch), as PrintedPdfDocument makes them.
                PrintAttributes.MediaSize size = newAttributes.getMediaSize() != null ? newAttributes.getMediaSize()
                        : PrintAttributes.MediaSize.ISO_A4;
                layoutText(size.getWidthMils() * 72 / 1000, size.getHeightMils() * 72 / 1000);
                pages = pageStarts.size();
            }
            PrintDocumentInfo documentInfo = new PrintDocumentInfo.Builder(title + ".pdf")
                    .setContentType(text != null ? PrintDocumentInfo.CONTENT_TYPE_DOCUMENT : PrintDocumentInfo.CONTENT_TYPE_PHOTO)
                    .setPageCount(pages).build();
            callback.onLayoutFinished(documentInfo, !newAttributes.equals(oldAttributes));
        }

        private int margin(int pageWidth) {
            return pageWidth / 14;
        }

        private void layoutText(int pageWidth, int pageHeight) {
            TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
            // Page units are points; the editor's size in pixels is kept within readable bounds.
            paint.setTextSize(Math.max(6f, Math.min(textSize > 0f ? textSize / 2f : 10f, 18f)));
            int margin = margin(pageWidth);
            layout = new StaticLayout(text, paint, pageWidth - 2 * margin, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
            pageStarts.clear();
            int usable = pageHeight - 2 * margin;
            int line = 0;
            int lineCount = layout.getLineCount();
            do {
                pageStarts.add(line);
                int top = layout.getLineTop(line);
                while (line < lineCount && layout.getLineBottom(line) - top <= usable) {
                    line++;
                }
                if (line < lineCount && layout.getLineTop(line) == top) {
                    line++;
                }
            } while (line < lineCount);
        }

        @Override
        public void onWrite(PageRange[] ranges, ParcelFileDescriptor destination, CancellationSignal cancel,
                WriteResultCallback callback) {
            PrintedPdfDocument document = new PrintedPdfDocument(context, attributes);
            int pages = text != null ? pageStarts.size() : 1;
            try {
                for (int index = 0; index < pages; index++) {
                    if (cancel.isCanceled()) {
                        callback.onWriteCancelled();
                        return;
                    }
                    if (!contains(ranges, index)) {
                        continue;
                    }
                    PdfDocument.Page page = document.startPage(index);
                    if (text != null) {
                        drawTextPage(page.getCanvas(), page.getInfo().getPageWidth(), page.getInfo().getPageHeight(), index);
                    } else {
                        drawBitmap(page.getCanvas(), page.getInfo().getPageWidth(), page.getInfo().getPageHeight());
                    }
                    document.finishPage(page);
                }
                FileOutputStream out = new FileOutputStream(destination.getFileDescriptor());
                try {
                    document.writeTo(out);
                } finally {
                    IoUtils.closeQuietly(out);
                }
                callback.onWriteFinished(ranges);
            } catch (IOException e) {
                callback.onWriteFailed(e.getMessage());
            } finally {
                document.close();
            }
        }

        private boolean contains(PageRange[] ranges, int index) {
            for (PageRange range : ranges) {
                if (range.equals(PageRange.ALL_PAGES) || (index >= range.getStart() && index <= range.getEnd())) {
                    return true;
                }
            }
            return false;
        }

        private void drawBitmap(Canvas canvas, int pageWidth, int pageHeight) {
            if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
                return;
            }
            int margin = margin(pageWidth);
            float scale = Math.min((pageWidth - 2f * margin) / bitmap.getWidth(), (pageHeight - 2f * margin) / bitmap.getHeight());
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            matrix.postTranslate((pageWidth - bitmap.getWidth() * scale) / 2f, (pageHeight - bitmap.getHeight() * scale) / 2f);
            canvas.drawBitmap(bitmap, matrix, null);
        }

        private void drawTextPage(Canvas canvas, int pageWidth, int pageHeight, int index) {
            int margin = margin(pageWidth);
            int first = pageStarts.get(index);
            int end = index + 1 < pageStarts.size() ? pageStarts.get(index + 1) : layout.getLineCount();
            int top = layout.getLineTop(first);
            int bottom = layout.getLineTop(end);
            canvas.save();
            canvas.translate(margin, margin - top);
            canvas.clipRect(0, top, layout.getWidth(), bottom);
            layout.draw(canvas);
            canvas.restore();
        }
    }
}
