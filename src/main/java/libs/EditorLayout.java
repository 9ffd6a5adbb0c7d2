package libs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.text.BreakIterator;

/**
 * The code editor's text layout: maps offsets to display rows and x positions and back, measures
 * and draws the rows of the EditableText. A row is a '\n'-separated line, or with wrap on, one
 * wrapped row from the text's SpanEditor. Rows are 0-based; getLineNumber gives the 1-based text
 * line a row belongs to. Wrapping runs on a worker thread through TaskRunnable2.
 */
public final class EditorLayout {
	public static final int TAB_COLUMNS = 4;
	public final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	public final Paint rulerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public final boolean wrapEnabled;
	public final Handler handler = new Handler(Looper.getMainLooper());
	public final BreakIterator wordIterator = BreakIterator.getWordInstance();
	/** The highlighted row, -1 for none. */
	public int highlightLine = -1;
	/** The EditorView that shows this layout; set by CodeEditorView.applyProps. */
	public EditorView view;
	public EditableText text;
	/** The thread of the running wrap pass, or null. */
	public InterruptibleThread worker;
	public String indent = "\t";
	public float lineHeight;
	public float cursorHeight;
	public float charWidth;
	public float lineSpacing;
	public float extraWidth;
	public float fixedWidth;
	public boolean widthFixed;
	public float highlightY = -1f;
	public float savedScroll = -1f;
	public float cachedScrollOffset = -1f;
	public int cursorColor;
	public int lineHighlightColor;
	public int highlightColor;
	public int rulerColor;
	public int lineColor;
	public int visibleLineStart;
	public int visibleLineEnd;
	public int visibleLineCount;
	public int lineCountCache;
	public int[] lineNumbers;
	/** True while the rows are not usable (a wrap pass is pending or running). */
	public boolean detached;
	public boolean layoutRunning;
	public boolean layoutPending;
	public int layoutWidth;
	public float maxWidthCache = -1f;
	private int measuredLength = -1;

	public EditorLayout(Context context, Typeface base, boolean wrap, int textSize, boolean bold, boolean monospace) {
		this.wrapEnabled = wrap;
		final Typeface typeface = base != null ? base : monospace ? Typeface.MONOSPACE : Typeface.DEFAULT;
		paint.setTypeface(bold ? Typeface.create(typeface, Typeface.BOLD) : typeface);
		rulerPaint.setTypeface(Typeface.MONOSPACE);
		rulerPaint.setTextAlign(Paint.Align.RIGHT);
		setTextSize(textSize, context.getResources().getDisplayMetrics());
		detached = wrap;
	}

	/** Clamps offset into the text and keeps it off the middle of a surrogate pair. */
	public static int offsetBoundary(EditableText text, int offset, boolean forward) {
		if (text == null) {
			return 0;
		}
		final int length = text.length();
		offset = Math.max(0, Math.min(length, offset));
		if (offset > 0 && offset < length && Character.isLowSurrogate(text.charAt(offset)) && Character.isHighSurrogate(text.charAt(offset - 1))) {
			offset += forward ? 1 : -1;
		}
		return offset;
	}

	/** Sets the text size in sp and re-measures the row height and character width. */
	public void setTextSize(int size, DisplayMetrics metrics) {
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, metrics));
		rulerPaint.setTextSize(paint.getTextSize() * 0.8f);
		final Paint.FontMetrics fm = paint.getFontMetrics();
		cursorHeight = fm.descent - fm.ascent;
		lineHeight = paint.getFontSpacing();
		lineSpacing = lineHeight - cursorHeight;
		charWidth = paint.measureText("0");
		maxWidthCache = -1f;
		if (wrapEnabled) {
			layoutWidth = 0;
		}
	}

	/** Takes the text to show; with wrap on the rows wait for rewrap. */
	public void layoutText(EditableText text) {
		this.text = text;
		maxWidthCache = -1f;
		lineCountCache = 0;
		if (wrapEnabled) {
			layoutWidth = 0;
			detached = text != null;
		}
	}

	/** Wraps the text to width on a worker thread; TaskRunnable2 posts the result back. */
	public void rewrap(Collapsible collapsible, int width, boolean clear) {
		if (text == null || text.spanLayout == null || width <= 0) {
			return;
		}
		final InterruptibleThread running = worker;
		if (running != null) {
			running.interrupt();
		}
		layoutRunning = true;
		layoutPending = true;
		detached = true;
		maxWidthCache = -1f;
		final WorkerThread thread = new WorkerThread(new TaskRunnable2(this, width, clear, collapsible, (byte) 0), "layout");
		worker = thread;
		thread.start();
	}

	private boolean wrapped() {
		return wrapEnabled && text != null && text.spanLayout != null;
	}

	public int getLineCount() {
		if (text == null) {
			return 1;
		}
		if (wrapped()) {
			final Collapsible widths = text.spanLayout.widths;
			return Math.max(1, widths.feedMeasure - widths.gapLength - 1);
		}
		return Math.max(1, text.getLineCount());
	}

	/** The start offset of row line. */
	public int getLineStart(int line) {
		if (text == null || line <= 0) {
			return 0;
		}
		if (line >= getLineCount()) {
			return text.length();
		}
		if (wrapped()) {
			return text.spanLayout.getLineWidth(line);
		}
		return text.getLineStart(line + 1);
	}

	/** The end offset of row line, before its line break. */
	public int getLineEnd(int line) {
		if (text == null) {
			return 0;
		}
		int end = line + 1 >= getLineCount() ? text.length() : getLineStart(line + 1);
		if (end > getLineStart(line) && text.charAt(end - 1) == '\n') {
			end--;
		}
		return end;
	}

	/** The row holding offset: the last row that starts at or before it. */
	public int getLineForOffset(int offset) {
		int high = getLineCount(), low = -1;
		while (high - low > 1) {
			final int mid = (high + low) / 2;
			if (getLineStart(mid) > offset) {
				high = mid;
			} else {
				low = mid;
			}
		}
		return Math.max(low, 0);
	}

	/** The 1-based text line of row line, or 0 when there is none. */
	public int getLineNumber(int line) {
		if (text == null || line < 0) {
			return 0;
		}
		if (!wrapped()) {
			return line + 1;
		}
		return text.spanLayout.getLineForOffset(getLineStart(line)) + 1;
	}

	public float getLineTop(int line) {
		return line * lineHeight;
	}

	public float getLineHeight() {
		return lineHeight;
	}

	/** The row at y, clamped to the rows there are. */
	public int getLineForVertical(int y) {
		if (lineHeight <= 0f || y <= 0) {
			return 0;
		}
		return Math.min(getLineCount() - 1, (int) (y / lineHeight));
	}

	public String getLineText(int line, StringBuilder out) {
		if (text == null) {
			return "";
		}
		final String s = text.getText(getLineStart(line), getLineEnd(line));
		if (out != null) {
			out.append(s);
		}
		return s;
	}

	/** The width of text[start, end) on a row that starts at rowStart, tabs at TAB_COLUMNS stops. */
	private float measure(int rowStart, int start, int end, float x) {
		final float tabWidth = charWidth * TAB_COLUMNS;
		int run = start;
		for (int i = start; i < end; i++) {
			if (text.charAt(i) == '\t') {
				x += paint.measureText(text, run, i);
				x = tabWidth <= 0f ? x : (float) (Math.floor(x / tabWidth) + 1) * tabWidth;
				run = i + 1;
			}
		}
		return x + paint.measureText(text, run, end);
	}

	/** The x of offset on row line, from the row's left edge. */
	public float getPrimaryHorizontal(int line, int offset) {
		if (text == null) {
			return 0f;
		}
		final int start = getLineStart(line);
		final int end = Math.max(start, Math.min(offset, getLineEnd(line)));
		return measure(start, start, end, 0f);
	}

	/** The offset on row line nearest to x. */
	public int getOffsetForHorizontal(int line, float x) {
		if (text == null) {
			return 0;
		}
		final int start = getLineStart(line);
		final int end = getLineEnd(line);
		float left = 0f;
		for (int i = start; i < end; i++) {
			final float right = measure(start, i, i + 1, left);
			if (x < (left + right) / 2f) {
				return i;
			}
			left = right;
		}
		return end;
	}

	/** The point (row left, row top) of offset. */
	public PointF pointAt(int offset) {
		final int line = getLineForOffset(offset);
		return new PointF(getPrimaryHorizontal(line, offset), getLineTop(line));
	}

	/** The widest row, measured once per text and size. */
	public float getMaxWidth() {
		if (text == null) {
			return 0f;
		}
		if (maxWidthCache < 0f || measuredLength != text.length()) {
			float max = 0f;
			final int count = getLineCount();
			for (int i = 0; i < count; i++) {
				final int start = getLineStart(i);
				max = Math.max(max, measure(start, start, getLineEnd(i), 0f));
			}
			maxWidthCache = max;
			measuredLength = text.length();
		}
		return maxWidthCache;
	}

	/** Draws the numbers of the visible rows right-aligned at x, the first baseline at y. */
	public void drawRuler(Canvas canvas, int x, float y) {
		final int[] numbers = lineNumbers;
		if (numbers == null) {
			return;
		}
		// Numbers are the text colour at half alpha; the highlighted row's number is lineColor.
		final int color = (highlightColor & 0x00FFFFFF) | 0x80000000;
		for (int i = 0; i < numbers.length; i++) {
			// Rows that continue a wrapped line carry a negative number and get none.
			if (numbers[i] > 0) {
				rulerPaint.setColor(visibleLineStart + i == highlightLine ? lineColor : color);
				canvas.drawText(String.valueOf(numbers[i]), x, y + i * lineHeight, rulerPaint);
			}
		}
	}

	/** Paints the band of the row at highlightY (a long press) from left to right, under the text. */
	public void drawStart(Canvas canvas, int left, int top, int right) {
		if (text == null || detached || highlightY < 0f) {
			return;
		}
		final int color = paint.getColor();
		paint.setColor(lineHighlightColor);
		final float y = top + getLineTop(getLineForVertical((int) highlightY));
		canvas.drawRect(left, y, left + right, y + lineHeight, paint);
		paint.setColor(color);
	}

	/**
	 * Draws the visible rows, the text starting at left + top (the ruler and the padding) and top.
	 * Runs take the colour of the syntax highlighting (the text's DocumentHandler: colours in state,
	 * starts in secondary, ends in extra), else of a ForegroundColorSpan, else highlightColor.
	 */
	public void drawEnd(Canvas canvas, int ruler, int top) {
		if (text == null || detached) {
			return;
		}
		final int textColor = highlightColor;
		final float left = ruler + top;
		IntArrayList colors = null, starts = null, ends = null;
		int tokens = 0;
		final DocumentHandler handler = text.documentHandler;
		if (handler != null && handler.state instanceof IntArrayList && handler.secondary instanceof IntArrayList && handler.extra instanceof IntArrayList) {
			colors = (IntArrayList) handler.state;
			starts = (IntArrayList) handler.secondary;
			ends = (IntArrayList) handler.extra;
			tokens = Math.min(colors.size, Math.min(starts.size, ends.size));
		}
		final int first = Math.max(0, visibleLineStart);
		final int last = Math.min(visibleLineEnd, getLineCount() - 1);
		// The tokens are in text order: find the first one that may reach the first visible row.
		int k = 0;
		if (tokens > 0) {
			final int from = getLineStart(first);
			int low = 0, high = tokens;
			while (low < high) {
				final int mid = (low + high) >>> 1;
				if (starts.values[mid] < from) {
					low = mid + 1;
				} else {
					high = mid;
				}
			}
			k = Math.max(0, low - 1);
		}
		for (int line = first; line <= last; line++) {
			final int start = getLineStart(line);
			final int end = getLineEnd(line);
			final float baseline = top + getLineTop(line) - paint.ascent();
			float x = 0f;
			int pos = start;
			while (k < tokens && ends.values[k] <= pos) {
				k++;
			}
			while (pos < end && k < tokens && starts.values[k] < end) {
				final int tokenStart = Math.max(pos, starts.values[k]);
				final int tokenEnd = Math.min(end, ends.values[k]);
				if (tokenStart > pos) {
					x = drawSpans(canvas, pos, tokenStart, textColor, left, x, baseline);
				}
				if (tokenEnd > tokenStart) {
					x = drawRun(canvas, tokenStart, tokenEnd, colors.values[k], left, x, baseline);
				}
				pos = Math.max(pos, tokenEnd);
				if (ends.values[k] > end) {
					break;
				}
				k++;
			}
			if (pos < end) {
				drawSpans(canvas, pos, end, textColor, left, x, baseline);
			}
		}
		paint.setColor(textColor);
	}

	/** Draws text[from, to) coloured by its ForegroundColorSpans; returns the x after it. */
	private float drawSpans(Canvas canvas, int from, int to, int textColor, float left, float x, float baseline) {
		int i = from;
		while (i < to) {
			int next = text.nextSpanTransition(i, to, ForegroundColorSpan.class);
			if (next <= i) {
				next = to;
			}
			int color = textColor;
			for (ForegroundColorSpan span : text.getSpans(i, next, ForegroundColorSpan.class)) {
				// Only a span that covers i colours this run; one that ends at i does not.
				if (text.getSpanStart(span) <= i && text.getSpanEnd(span) > i) {
					color = span.getForegroundColor();
				}
			}
			x = drawRun(canvas, i, next, color, left, x, baseline);
			i = next;
		}
		return x;
	}

	/** Draws text[from, to) in color with tabs to TAB_COLUMNS stops; returns the x after it. */
	private float drawRun(Canvas canvas, int from, int to, int color, float left, float x, float baseline) {
		final float tabWidth = charWidth * TAB_COLUMNS;
		paint.setColor(color);
		int run = from;
		for (int i = from; i < to; i++) {
			if (text.charAt(i) == '\t') {
				canvas.drawText(text, run, i, left + x, baseline, paint);
				x += paint.measureText(text, run, i);
				x = tabWidth <= 0f ? x : (float) (Math.floor(x / tabWidth) + 1) * tabWidth;
				run = i + 1;
			}
		}
		canvas.drawText(text, run, to, left + x, baseline, paint);
		return x + paint.measureText(text, run, to);
	}
}
