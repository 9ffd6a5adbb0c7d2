/*
 * Prints a text file as a PDF through the Android print framework. onStart builds the paint,
 * measures one '#' as the size of a character cell, and reads the text into lines. onLayout uses
 * the printer attributes to find the content area, wraps lines to its width and reports the page
 * count. onWrite draws a title header, the wrapped lines and page numbers page by page. Fields set
 * in earlier callbacks are used by later ones, so the framework's onStart, onLayout, onWrite order
 * is required.
 */
package libs;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.pdf.PrintedPdfDocument;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

public final class PdfPrintAdapter extends PrintDocumentAdapter {
	public final FileEntry7 fileName;
	public final Activity activity;
	public final ConverterPair settings;
	/**
	 * Lower bound, in points, for every page margin.
	 */
	public final int minMargin;
	public final float fontSize;
	/**
	 * Set by onLayout and used by onWrite.
	 */
	public PrintAttributes printAttributes;
	/**
	 * lines after wrapping to the page width; rebuilt on each layout.
	 */
	public ArrayList wrappedLines;
	public ArrayList lines;
	public Paint paint;
	/**
	 * right holds the width of a '#' and bottom holds one line height including leading. All line
	 * and column math divides by these.
	 */
	public RectF charBounds;

	public PdfPrintAdapter(Activity activity, FileEntry7 fileName, ConverterPair settings, float fontSize) {
		this.fileName = fileName;
		minMargin = DisplayUtils.size5;
		this.settings = settings;
		this.activity = activity;
		this.fontSize = fontSize;
	}

	public final android.graphics.Rect computeContentRect(PrintAttributes attributes) {
		PrintAttributes.MediaSize mediaSize = attributes.getMediaSize();
		// Mils are thousandths of an inch and PDF units are 72 per inch. For example, a width of
		// 8270 mils gives 8.27 × 72 = 595.
		int fullWidth = (int) (mediaSize.getWidthMils() / 1000.0F * 72.0F);
		int fullHeight = (int) (mediaSize.getHeightMils() / 1000.0F * 72.0F);
		PrintAttributes.Margins margins = attributes.getMinMargins();
		int minLeft = (int) (margins.getLeftMils() / 1000.0F * 72.0F);
		int minTop = (int) (margins.getTopMils() / 1000.0F * 72.0F);
		int minRight = (int) (margins.getRightMils() / 1000.0F * 72.0F);
		int minBottom = (int) (margins.getBottomMils() / 1000.0F * 72.0F);
		// Each side takes the larger of the printer minimum and minMargin. Right and bottom are
		// subtracted from the page size to give edges.
		return new android.graphics.Rect(Math.max(minLeft, minMargin), Math.max(minTop, minMargin), fullWidth - Math.max(minRight, minMargin), fullHeight - Math.max(minBottom, minMargin));
	}

	public final void drawPageNumber(PdfDocument.Page page, android.graphics.Rect contentRect, int pageIndex) {
		java.lang.String label = StringBuilders.concat(pageIndex, "");
		Canvas canvas = page.getCanvas();
		// x is half the content width minus half the label width; the baseline sits one line
		// height above the content bottom.
		canvas.drawText(label, (float) contentRect.width() / 2.0F - paint.measureText(label) / 2.0F, contentRect.bottom - charBounds.height(), paint);
	}

	public final void drawHeader(PdfDocument.Page page, android.graphics.Rect contentRect, int maxChars) {
		java.lang.String title = fileName.getDisplayName();
		// Long titles are cut so the total stays at maxChars. For example, with maxChars 20 a
		// 25-char title becomes 17 chars plus "...".
		if (title.length() >= maxChars) {
			title = title.substring(0, Math.max(0, maxChars - 3)) + "...";
		}

		Canvas canvas = page.getCanvas();
		float x = (float) contentRect.width() / 2.0F - paint.measureText(title) / 2.0F;
		// The baseline is one line height below the content top.
		float y = contentRect.top + charBounds.height();
		canvas.drawText(title, x, y, paint);
	}

	@Override
	public final void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal signal, LayoutResultCallback callback, android.os.Bundle extras) {
		if (signal.isCanceled()) {
			callback.onLayoutCancelled();
		} else {
			printAttributes = newAttributes;
			android.graphics.Rect contentRect = computeContentRect(newAttributes);
			// maxChars is how many '#' cells fit across. linesPerPage reserves four line heights
			// for header and footer; for example, a height of 700 with 14-point lines gives 50 - 4
			// = 46.
			int maxChars = (int) ((float) contentRect.width() / charBounds.width());
			int linesPerPage = (int) ((float) contentRect.height() / charBounds.height() - 4.0F);
			// Copying leaves lines intact, so a new layout with other attributes starts from the
			// unwrapped text.
			wrappedLines = new ArrayList(lines);

			// Split lines wider than the page, breaking after the last space if there is one
			for (int index = 0; index < wrappedLines.size(); index++) {
				java.lang.String line = (java.lang.String) wrappedLines.get(index);
				if (line.length() > maxChars) {
					// The tail is inserted right after the head and checked on the next pass, so a
					// line is split as often as needed. For example, with maxChars 10, "hello
					// world again" splits at the space at 5 into "hello " and "world again", which
					// splits again into "world " and "again".
					int breakIndex = line.lastIndexOf(" ", maxChars);
					if (breakIndex != -1) {
						java.lang.String head = line.substring(0, breakIndex + 1);
						java.lang.String tail = line.substring(breakIndex + 1);
						wrappedLines.set(index, head);
						wrappedLines.add(index + 1, tail);
					} else {
						java.lang.String head = line.substring(0, maxChars);
						java.lang.String tail = line.substring(maxChars);
						wrappedLines.set(index, head);
						wrappedLines.add(index + 1, tail);
					}
				}
			}

			// Content type 0 is PrintDocumentInfo.CONTENT_TYPE_DOCUMENT.
			PrintDocumentInfo.Builder builder = (new PrintDocumentInfo.Builder(fileName.getDisplayName())).setContentType(0);
			// A partly filled last page is counted too. No lines yields -1, the value
			// PrintDocumentInfo uses for an unknown page count.
			int pageCount = wrappedLines.size() / linesPerPage + (wrappedLines.size() % linesPerPage > 0 ? 1 : 0);
			if (pageCount <= 0) {
				pageCount = -1;
			}

			// The layout is reported as changed whenever the new attributes differ from the old
			// ones.
			callback.onLayoutFinished(builder.setPageCount(pageCount).build(), !newAttributes.equals(oldAttributes));
		}

	}

	@Override
	public final void onStart() {
		super.onStart();
		Typeface typeface = ThemeUtils.defaultTypeface;
		if (ThemeUtils.customTypeface != null) {
			typeface = ThemeUtils.customTypeface;
		}

		// Flag 1 is Paint.ANTI_ALIAS_FLAG, and -16777216 is opaque black (0xFF000000).
		paint = new Paint(1);
		paint.setTypeface(typeface);
		// fontSize is divided by the display's scaledDensity.
		paint.setTextSize(fontSize / DisplayUtils.getMetrics().scaledDensity);
		paint.setColor(-16777216);
		charBounds = new RectF();
		charBounds.right = paint.measureText(new char[]{'#'}, 0, 1);
		float descent = paint.getFontMetrics().descent;
		float lineHeight = descent - paint.getFontMetrics().ascent;
		charBounds.bottom = lineHeight + paint.getFontMetrics().leading;
		wrappedLines = new ArrayList();
		ArrayList readLines = new ArrayList<>();
		BufferedReader reader = null;
		try {
			CharSequence text = (CharSequence) settings.second;
			// settings.second holds the text; a TextContent supplies it through getText.
			java.lang.String content = text instanceof TextContent ? ((TextContent) text).getText() : text.toString();
			reader = new BufferedReader(new StringReader(content), 8192);
			while (true) {
				java.lang.String line = reader.readLine();
				if (line == null) {
					break;
				}
				readLines.add(line);
			}
		} catch (Throwable ex) {
			// On a read error, lines keeps whatever was read before the failure.
			AppLogger.errorFormat("PrintPolicy", "Failed to read " + fileName.getFullPath(), StringUtils2.getStackTrace(ex));
		} finally {
			IoUtils.closeQuietly(reader);
		}
		lines = readLines;
	}

	@Override
	public final void onWrite(PageRange[] ranges, ParcelFileDescriptor descriptor, CancellationSignal signal, WriteResultCallback callback) {
		PrintedPdfDocument document = new PrintedPdfDocument(activity, printAttributes);

		try {
			android.graphics.Rect contentRect = computeContentRect(printAttributes);
			// Recomputed exactly as in onLayout, so pages match the reported count.
			int maxChars = (int) ((float) contentRect.width() / charBounds.width());
			int linesPerPage = (int) ((float) contentRect.height() / charBounds.height() - 4.0F);
			PdfDocument.Page page;
			int pageNumber;
			if (wrappedLines.size() > 0) {
				page = document.startPage(0);
				this.drawHeader(page, contentRect, maxChars);
				// Two line heights are left for the header. Because lineOnPage is incremented
				// before drawing, the first line lands one more line height below.
				float top = contentRect.top + charBounds.height() * 2.0F;
				int size = this.wrappedLines.size();
				pageNumber = 1;
				int lineOnPage = 0;

				for (int index = 0; index < size; index++) {
					java.lang.String line = (java.lang.String) this.wrappedLines.get(index);
					lineOnPage++;
					page.getCanvas().drawText(line, contentRect.left, top + charBounds.height() * lineOnPage, this.paint);
					// A full page is closed and the next one started only when more lines remain,
					// so text that fills the last page exactly ends on that page.
					if (lineOnPage >= linesPerPage && index + 1 < size) {
						drawPageNumber(page, contentRect, pageNumber);
						document.finishPage(page);
						// pageNumber counts pages started, so it is also the zero-based index of
						// the next page.
						page = document.startPage(pageNumber);
						this.drawHeader(page, contentRect, maxChars);
						++pageNumber;
						lineOnPage = 0;
					}
				}
			} else {
				// Empty text still yields one page with the header and the number 0.
				page = document.startPage(1);
				this.drawHeader(page, contentRect, maxChars);
				pageNumber = 0;
			}

			// The last page, full or partial, is numbered and finished here.
			drawPageNumber(page, contentRect, pageNumber);
			document.finishPage(page);

			try {
				FileOutputStream output = new FileOutputStream(descriptor.getFileDescriptor());
				document.writeTo(output);
				PageRange[] written = new PageRange[]{PageRange.ALL_PAGES};
				// The whole document is written and reported as ALL_PAGES, whatever ranges were
				// requested.
				callback.onWriteFinished(written);
			} catch (Throwable ex) {
				java.lang.Object lock = AppLogger.lock;
				Log.v("MiX", "", ex);
				AppLogger.write("V", "MiX", "", ex);
				// A write error is logged and reported to the framework with a fixed message.
				callback.onWriteFailed("Failed to print image");
			}
		} finally {
			// The document and descriptor are closed on every path, including a failed write.
			if (descriptor != null) {
				try {
					descriptor.close();
				} catch (IOException ignored) {
				}

			}
			document.close();
		}
	}
}
