/*
 * A two-way scrolling code editor: this vertical ScrollView holds a horizontal FastScrollView,
 * which holds the EditorView that shows the text. loadText reads a file into a TextBuffer, turning
 * CR and CRLF into LF, and createText and setText turn that buffer into the shown EditableText.
 * applyProps rebuilds the shared EditorLayout whenever settings change, and most other methods
 * reach the text through that layout, so the constructor must call it before anything else runs.
 * dispatchDraw paints the ruler, selection, touch row and both scroll thumbs itself, and
 * onInterceptTouchEvent handles pinch zoom, dragging the vertical thumb and tapping the ruler to
 * select a line.
 */
package libs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.method.TextKeyListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.fenbemex.activities.CodeEditorActivity;

import com.fenbemex.beta.R;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Locale;

/**
 * Equality, hashing and ordering all use the view id, so two editors with the same id count as
 * equal.
 */
public class CodeEditorView extends ScrollView implements Comparable {
	public static final int NONE = 0;
	public final PointF touchStart = new PointF();
	public final PointF totalMove = new PointF();
	public final android.graphics.Rect verticalThumbBounds = new android.graphics.Rect();
	/**
	 * The all -1 rectangle means no highlight; highlightRange and setHighlightRect(false) reset it
	 * to this.
	 */
	public final RectF highlightRect = new RectF(-1, -1, -1, -1);
	public final int padding;
	public final int smallSpacing;
	public final Paint selectionPaint = new Paint();
	public final FastScrollView scrollView;
	public final EditorView editorView;
	public final SelectionHandles selectionHandles;
	public final Collapsible collapsible;
	/**
	 * Posted 2500 ms after each setScrollbarVisible call; applyProps and setText also run it
	 * directly.
	 */
	public final ActionRunnable6 hideScrollbarTask;
	/**
	 * Reposted by restartCursorBlink, so a burst of calls leads to one run 180 ms after the last.
	 */
	public final LayoutRunnable layoutTask;
	public final WordBoundaryFinder wordIterator = new WordBoundaryFinder();
	public final Paint highlightPaint = new Paint();
	public final Drawable verticalThumb;
	public boolean xmlConverted;
	public boolean busy;
	/**
	 * Finger distance and text size taken when the second pointer goes down; each pinch step
	 * scales from these two values.
	 */
	public int startPointerDistance;
	public int startTextSize;
	/**
	 * While set, onTouchEvent sends every event back to onInterceptTouchEvent so the pinch logic
	 * keeps receiving them.
	 */
	public boolean pinching;
	/**
	 * 0 means the horizontal thumb is active, 1 means the vertical thumb is shown, and 2 means the
	 * vertical thumb is being dragged.
	 */
	public int scrollbarState;
	public EditorLayout layout;
	public EditorProps props;
	public boolean initialized;
	public boolean modified;
	public Permissions controller;
	public Marker infoListener;
	public Intent intent;
	public java.lang.String encodingName;
	public Charset charset;
	/**
	 * These two values are compared with the current undo count and text length in isStateChanged.
	 */
	public int lastSpanState;
	public int lastTextLength;
	/**
	 * Set by loadText: 1 for LF (the default), 2 once a CRLF is seen, 3 for a lone CR; the values
	 * match the indexes of getLineBreakValues, where 0 is auto.
	 */
	public int lineBreakType = 1;
	public boolean findMode;
	public java.lang.String syntaxName;
	public boolean loading;
	public boolean closing;
	public boolean selectionActive;
	public java.lang.String filePath;
	public FileEntry7 sourceFile;
	public java.lang.String fileName;
	public boolean untitled;
	public boolean contentFile;
	public boolean restrictedVolume;
	public boolean needsTempFile;
	public boolean autoCharset;
	public boolean byteMode;
	public boolean replaceEnabled;
	/** Set once focus and keyboard were scheduled after the first text set (RenameTask kind 0). */
	public boolean scrolled;
	/**
	 * The nesting order (this, then scrollView, then editorView) gives vertical scrolling outside
	 * and horizontal scrolling inside. applyProps runs last because it creates the first
	 * EditorLayout, which getText, getRulerWidth and the drawing code all read.
	 */
	public CodeEditorView(Context context, EditorProps p, final Init init) {
		super(context);
		padding = Dimens.size3 * 3;
		smallSpacing = Dimens.size3;
		collapsible = new Collapsible(this);
		hideScrollbarTask = new ActionRunnable6(this, (byte) 2);
		layoutTask = new LayoutRunnable(this);
		setFillViewport(true);
		setSmoothScrollingEnabled(true);
		setVerticalScrollBarEnabled(false);
		setWillNotDraw(false);
		verticalThumb = ThemeUtils.getDrawable(IconRes.scroll_thumb_editor, false, false);
		final Drawable horizontalThumb = ThemeUtils.getDrawable(IconRes.scroll_horizontal, false, false);
		final Drawable lctr = ThemeUtils.getDrawable(IconRes.handle_left, false, false);
		final Drawable ctr = ThemeUtils.getDrawable(IconRes.handle_middle, false, false);
		final Drawable rctr = ThemeUtils.getDrawable(IconRes.handle_right, false, false);
		selectionHandles = new SelectionHandles(ctr, lctr, rctr);
		scrollView = new FastScrollView(this, horizontalThumb);
		scrollView.topInset = padding;
		final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1, Gravity.FILL);
		addView(scrollView, params);
		editorView = new EditorView(this, selectionHandles, init, p.plainText);
		final FrameLayout.LayoutParams editorParams = new FrameLayout.LayoutParams(-1, -1, Gravity.FILL);
		scrollView.addView(editorView, editorParams);
		applyProps(p);
	}
	/**
	 * The raw file stream may pass through three replacements: a decoded binary XML file, a docx
	 * conversion, or gpg decryption with a key the user enters. The result is decoded with
	 * view.charset, and every character is appended to the buffer after line breaks are made
	 * uniform.
	 */
	public static TextBuffer loadText(CodeEditorActivity activity, int unitId, CodeEditorView view, InterruptibleThread thread) throws IOException, InterruptedException {
		final int unit = DeviceInfo.arraySize(unitId);
		TextBuffer textBuffer = new TextBuffer("", 0, 0, unit);
		PushbackLineReader reader = null;
		InputStream rawInput = null;
		try {
			rawInput = view.sourceFile.openStream(0L);
			final java.lang.String s = view.sourceFile.extension;
			final long fileSize = view.sourceFile.size;
			// The size is cast to int on the detection call below, so it is only tried when it
			// fits.
			if ("xml".equalsIgnoreCase(s) && fileSize < 2147483647L) {
				final int size = view.sourceFile.getBufferSize();
				// rawInput is replaced by the wrapper, so the rest of the method and the finally
				// block use it whether or not the file turns out to be XML.
				final PeekStream peekStream = new PeekStream(rawInput, size);
				rawInput = peekStream;
				if (XmlDetector.isRecognizedXml(peekStream, (int) fileSize)) {
					view.xmlConverted = true;
					final Locale us = Locale.US;
					// A recognized file is read whole and decoded, then served from memory as
					// UTF-8 bytes; the file stream is closed at once.
					final java.lang.String decodeManifest = BinaryXmlDecoder.decodeManifest(IoUtils.readAllBytes(peekStream));
					final byte[] bytesOrNull = StringUtils.getBytesOrNull(decodeManifest, Charsets2.UTF_8);
					IoUtils.closeQuietly(peekStream);
					rawInput = new ByteStream(bytesOrNull);
				}
			}
			if ("docx".equalsIgnoreCase(s)) {
				rawInput = DocxConverter.convert(rawInput, view.charset);
			} else if ("gpg".equalsIgnoreCase(s)) {
				final CodeEditorActivity codeEditorActivity = activity;
				final java.lang.String string = LocaleHelper.getString(R.string.enter_key);
				final java.lang.String inputKey = MessageDialog.promptText(codeEditorActivity, string, null, R.string.enter_key, 129, LocaleHelper.getString(R.string.ok), LocaleHelper.getString(R.string.cancel));
				// A cancelled key prompt aborts the load with an IOException.
				if (inputKey == null) {
					throw new IOException();
				}
				rawInput = CryptoStreams.openDecrypted(rawInput, inputKey.toCharArray());
			}
			// This catches a conversion or decryption step that returned no stream.
			if (rawInput == null) {
				throw new IOException();
			}
			final Charset charset = view.charset;
			final InputStreamReader streamReader = new InputStreamReader(rawInput, charset);
			reader = new PushbackLineReader(streamReader, 524288);
			view.lineBreakType = 1;
			// CR and CRLF are stored as LF; the detected line break style is kept in lineBreakType
			boolean afterCr = false;
			int read;
			// Example: "a\r\nb" gives 'a', then '\r' stored as '\n' with the type set to 3, then
			// '\n' skipped with the type set to 2, then 'b'. The buffer holds "a\nb" and the type
			// is 2. Once 2 is set, a later lone CR does not change it.
			while ((read = reader.read()) >= 0) {
				// Cancellation is checked before each character, so a large file stops promptly
				// and nothing is returned.
				if (ThreadUtils.isCancelled(thread)) {
					throw new InterruptedException();
				}
				if (read == 13) {
					if (view.lineBreakType != 2) {
						view.lineBreakType = 3;
					}
					afterCr = true;
					read = 10;
				} else if (read == 10 && afterCr) {
					view.lineBreakType = 2;
					afterCr = false;
					continue;
				} else {
					afterCr = false;
				}
				textBuffer.append((char) read);
			}
			return textBuffer;
		} finally {
			// Both are closed quietly, so a failure while closing never hides the result or the
			// exception from the try block.
			IoUtils.closeQuietly(reader);
			IoUtils.closeQuietly(rawInput);
		}
	}
	public static java.lang.String[] getLineBreakValues() {
		// The array order matches the lineBreakType values, from 0 for auto to 3 for CR.
		return new java.lang.String[]{LocaleHelper.getString(R.string.auto), LocaleHelper.getString(R.string.line_break_lf), LocaleHelper.getString(R.string.line_break_crlf), LocaleHelper.getString(R.string.line_break_cr)};
	}
	@Override
	public CharSequence getAccessibilityClassName() {
		return CodeEditorView.class.getName();
	}
	/**
	 * This is the screen Y of the view's top, used to turn raw touch Y into view coordinates.
	 */
	private float getScreenY() {
		final int[] array = new int[2];
		getLocationOnScreen(array);
		return array[1];
	}
	private int getTextHash() {
		if (this.getText() == null) {
			return 0;
		}
		return this.getText().hashCode();
	}
	/**
	 * This builds the SpanEditor from the current layout's wrap flag, paint and spacing, so it
	 * must run after layout is replaced.
	 */
	private void setLayout(final EditableText text) {
		if (text != null) {
			text.spanLayout = new SpanEditor(text, layout.wrapEnabled, layout.paint, layout.lineSpacing);
		}
	}
	/**
	 * Wraps the buffer and wires in the editor's undo input filter. Syntax loading uses
	 * props.highlight, or the fallback when that is empty, and is skipped when fileSize is exactly
	 * 1073741824.
	 */
	public final EditableText createText(final TextBuffer buffer, final java.lang.String fallbackSyntax, final long fileSize, final InterruptibleThread interruptibleThread) {
		final EditableText text2 = new EditableText(buffer.length(), buffer);
		final UndoInputFilter inputFilter = editorView.inputConnection.inputState;
		text2.autoIndent = props.autoIndent;
		text2.undoFilter = inputFilter;
		if (inputFilter != null) {
			text2.filters = new InputFilter[]{inputFilter};
		}
		if (fileSize != 1073741824L) {
			text2.loadContent(StringUtils.isEmpty(props.highlight) ? fallbackSyntax : props.highlight, interruptibleThread);
		}
		this.setLayout(text2);
		return text2;
	}
	/**
	 * This does nothing unless the editor view reports a selection.
	 */
	public final void restartCursorBlink() {
		final EditorView view = this.editorView;
		if (view.hasSelection()) {
			view.scheduleBlink();
			this.removeCallbacks(this.layoutTask);
			this.postDelayed(this.layoutTask, 180L);
		}
	}
	/**
	 * Y is clamped into the padded area and then shifted by the scroll. Example: paddings 0,
	 * height 1000, y 1200, scrollY 500 gives min(999, 1200) + 500 = 1499.
	 */
	public final int lineForY(final float n) {
		final float top = Math.max(0.0f, n - getPaddingTop());
		final float y = Math.min(getHeight() - getPaddingBottom() - 1, top) + getScrollY();
		return this.layout.getLineForVertical((int) y);
	}
	@Override
	public final int compareTo(final java.lang.Object o) {
		return getId() - ((CodeEditorView) o).getId();
	}
	@Override
	public final void dispatchDraw(final Canvas canvas) {
		if (getText() == null) {
			return;
		}
		if (layout.detached) {
			return;
		}
		if (props.lineNumbers) {
			final int rulerWidth = getRulerWidth();
			final int height = getHeight();
			final float n = getScrollY();
			final Paint rulerPaint = layout.rulerPaint;
			rulerPaint.setColor(layout.rulerColor);
			canvas.drawRect(0.0f, n, (float) rulerWidth, n + height, rulerPaint);
		}
		final EditorView editorView = this.editorView;
		// A negative touch Y means there is no touched row to mark.
		if (layout.lineHeight > 0.0f && editorView.touchPoint.y >= 0.0f) {
			canvas.drawRect(0.0f, editorView.touchPoint.y - 1.2f, (float) this.getWidth(), 1.2f + (editorView.touchPoint.y + layout.lineHeight), highlightPaint);
		}
		final int selectionColor = props.selectionColor;
		final Paint selectionPaint = this.selectionPaint;
		selectionPaint.setColor(selectionColor);
		if (layout != null && !layout.detached) {
			final int selectionStart = this.getSelectionStart();
			final int selectionEnd = this.getSelectionEnd();
			if (selectionStart != selectionEnd && selectionStart >= 0 && selectionEnd >= 0) {
				final int min = Math.min(selectionStart, selectionEnd);
				final int max = Math.max(selectionStart, selectionEnd);
				final int lineOf = layout.getLineForOffset(min);
				int i = layout.getLineForOffset(max);
				if (i > lineOf && layout.getLineStart(i) == max) {
					--i;
				}
				final float lineHeight = layout.lineHeight;
				final float rulerWidth2 = (float) this.getRulerWidth();
				final float n2 = this.padding;
				final float width = getWidth();
				final int scrollX = this.scrollView.getScrollX();
				for (int j = lineOf; j <= i; ++j) {
					final int lineStartOffset = layout.getLineStart(j);
					final EditableText text = layout.text;
					int count;
					if (text != null) {
						// The text's line methods are called with j + 1, as elsewhere in this
						// class; wrapped layouts take the end from the SpanEditor instead.
						if (!layout.wrapEnabled) {
							count = text.getLineEnd(j + 1);
						} else if (text.spanLayout != null) {
							count = text.spanLayout.getLineWidth(j + 1);
						} else {
							count = 0;
						}
					} else {
						count = 0;
					}
					final int max2 = Math.max(min, lineStartOffset);
					final int min2 = Math.min(max, count);
					if (max2 < min2) {
						final float xOffsetAt = layout.getPrimaryHorizontal(j, max2);
						final float xOffsetAt2 = layout.getPrimaryHorizontal(j, min2);
						final float min3 = Math.min(xOffsetAt, xOffsetAt2);
						final float max3 = Math.max(xOffsetAt, xOffsetAt2);
						float n3;
						float n4;
						// Middle lines run from the ruler to the full width. The first line starts
						// at its start X and runs to the width, and the last line runs from the
						// ruler to its end X. X values include the ruler and padding minus the
						// horizontal scroll.
						if (j > lineOf && j < i) {
							n3 = rulerWidth2;
							n4 = width;
						} else {
							final float n5 = rulerWidth2 + n2;
							n3 = min3 + n5 - scrollX;
							n4 = n5 + max3 - scrollX;
							if (j == lineOf && j < i) {
								n4 = width;
							} else if (j == i && j > lineOf) {
								n3 = rulerWidth2;
							}
						}
						// The clamps keep the selection off the ruler and inside the view.
						final float max4 = Math.max(rulerWidth2, n3);
						final float min4 = Math.min(width, n4);
						if (max4 < min4) {
							final float y = layout.getLineTop(j) + n2;
							canvas.drawRect(max4, y - 1.2f, min4, y + lineHeight + 1.2f, selectionPaint);
						}
					}
				}
			}
		}
		// Any failure while drawing the ruler is swallowed, so the children and thumbs are still
		// drawn.
		try {
			if (props.lineNumbers) {
				final EditorLayout layout = this.layout;
				final int n6 = this.getRulerWidth() - this.smallSpacing;
				final EditorLayout layout2 = this.layout;
				final float textSize = layout2.paint.getTextSize();
				final Paint rulerPaint2 = layout2.rulerPaint;
				// This centers the ruler font against the text font. Example: text size 40, ruler
				// size 30, padding 12 gives an offset of 5 + 12 = 17.
				final float n9 = (textSize - rulerPaint2.getTextSize()) / 2.0f + padding;
				layout.drawRuler(canvas, n6, layout2.getLineTop(layout2.visibleLineStart) + n9 - rulerPaint2.ascent());
			}
		} catch (Throwable t) {
		}
		super.dispatchDraw(canvas);
		final int editorWidth = editorView.getWidth();
		final FastScrollView scrollView = this.scrollView;
		final Drawable thumb = scrollView.thumb;
		final View hostView = this;
		final android.graphics.Rect thumbBounds = scrollView.bounds;
		// The thumb width is proportional to the visible share, with thumbWidth as a minimum.
		// Example: host 1000 and editor 4000 give 250, and scrollX 2000 gives left 500, capped at
		// 750.
		if (!scrollView.active) {
			thumbBounds.set(0, 0, 0, 0);
		} else {
			final int hostWidth = hostView.getWidth();
			final int thumbWidth = Math.max(scrollView.thumbWidth, hostWidth * hostWidth / editorWidth);
			final int left = Math.min(scrollView.getScrollX() * hostWidth / editorWidth, hostWidth - thumbWidth);
			final int hostScrollY = hostView.getScrollY();
			final int bottom = hostView.getHeight() + hostScrollY;
			thumbBounds.set(left, bottom - thumb.getIntrinsicHeight(), thumbWidth + left, bottom);
			thumb.setBounds(thumbBounds);
			thumb.draw(canvas);
		}
		// The thumb position is the scrolled fraction times the travel plus scrollY, since the
		// canvas is in scrolled coordinates. Example: height 1000, editor 3000, scrollY 1000 give
		// 0.5, and a thumb of 100 gives a top of 450 + 1000 = 1450.
		if (scrollbarState == 1 || scrollbarState == 2) {
			final float n10;
			if (editorView.getHeight() <= this.getHeight()) {
				n10 = 0.0f;
			} else {
				n10 = (float) this.getScrollY() / (editorView.getHeight() - this.getHeight());
			}
			final Drawable verticalThumb = this.verticalThumb;
			int n15 = (int) (n10 * (this.getHeight() - verticalThumb.getIntrinsicHeight()) + this.getScrollY());
			final int n14 = verticalThumb.getIntrinsicHeight() + n15;
			if (n14 > this.getHeight() + this.getScrollY()) {
				n15 = this.getHeight() + this.getScrollY() - verticalThumb.getIntrinsicHeight();
			}
			this.verticalThumbBounds.set(this.getWidth() - verticalThumb.getIntrinsicWidth(), n15, this.getWidth(), verticalThumb.getIntrinsicHeight() + n15);
			verticalThumb.setBounds(this.verticalThumbBounds);
			verticalThumb.draw(canvas);
			return;
		}
		// Zero bounds make the touch test in onInterceptTouchEvent miss while the thumb is hidden.
		this.verticalThumbBounds.set(0, 0, 0, 0);
	}
	public final boolean isStateChanged() {
		final EditorView view = this.editorView;
		final ViewOwner[] owners = {view.owner};
		// This is true when the undo count or text length differs from the values last recorded.
		return view.spanController.countUndos(owners) != lastSpanState || getTextLength() != lastTextLength;
	}
	@Override
	public final boolean equals(final java.lang.Object o) {
		return o instanceof CodeEditorView && ((CodeEditorView) o).getId() == this.getId();
	}
	public final void refreshLayout() {
		final EditorLayout layout = this.layout;
		if (layout != null) {
			// Posting to the editor view's queue runs the refresh after the current event
			// finishes.
			layout.view.post(new LayoutRefresh(layout, (byte) 1));
		}
	}
	/**
	 * Selects n..n2 and records the highlight in view coordinates, with the earlier point first.
	 * It then asks for a margin of one line above and two below to be scrolled into view. For
	 * equal non-negative offsets only the cursor moves and the highlight is cleared.
	 */
	public final void highlightRange(final int n, final int n2) {
		final EditorView editorView = this.editorView;
		editorView.clearSelectionState();
		final RectF highlightRect = this.highlightRect;
		if (n >= 0 && n2 >= 0 && n != n2) {
			this.getText().select(n, n2, true);
			final PointF pointAt = this.layout.pointAt(n);
			final PointF pointAt2 = this.layout.pointAt(n2);
			final float x = pointAt.x + (this.getRulerWidth() + this.padding);
			final float y = pointAt.y + this.padding;
			final float x2 = pointAt2.x + (this.getRulerWidth() + this.padding);
			final float y2 = pointAt2.y + this.padding;
			if (!(y > y2) && (y != y2 || !(x > x2))) {
				highlightRect.set(x, y, x2, y2);
			} else {
				highlightRect.set(x2, y2, x, y);
			}
			final int n3 = (int) Math.min(x, x2) - this.getRulerWidth();
			final int n4 = (int) Math.min(y, y2) - (int) this.layout.lineHeight;
			final int n5 = (int) Math.max(x, x2);
			final int n6 = (int) Math.max(y, y2);
			final android.graphics.Rect rect = new android.graphics.Rect(n3, n4, n5, (int) this.layout.lineHeight * 2 + n6);
			editorView.requestRectangleOnScreen(rect, true);
		} else {
			highlightRect.set(-1.0f, -1.0f, -1.0f, -1.0f);
			if (n == n2 && n >= 0) {
				this.getText().select(n, n2, true);
			}
		}
		editorView.invalidate();
		this.invalidate();
	}
	public int getCurrentLine() {
		// A missing selection (-1) is treated as offset 0.
		final int line = this.layout.getLineForOffset(Math.max(0, this.getSelectionStart()));
		return this.layout.getLineNumber(line);
	}
	public int getHScrollX() {
		return this.scrollView.getScrollX();
	}
	public java.lang.String getHighlightAs() {
		return this.props.highlight;
	}
	public EditorLayout getLayout() {
		return this.layout;
	}
	public int getLineCount() {
		if (this.getText() != null) {
			final SpanEditor spanLayout = this.getText().spanLayout;
			if (spanLayout == null) {
				return 0;
			}
			return spanLayout.getLineCount();
		} else {
			return 0;
		}
	}
	public EditorProps getProps() {
		return this.props;
	}
	public int getRulerWidth() {
		if (this.scrollView != null) {
			// updatePadding stores the ruler width here.
			return this.scrollView.offsetX;
		}
		return 0;
	}
	public int getSelectionEnd() {
		if (this.getText() != null) {
			// Both ends are span positions of the selection markers; with no text both getters
			// return -1.
			return this.getText().getSpanStart(Selection.SELECTION_END);
		}
		return -1;
	}
	public int getSelectionStart() {
		if (this.getText() != null) {
			return this.getText().getSpanStart(Selection.SELECTION_START);
		}
		return -1;
	}
	public EditableText getText() {
		if (this.layout != null) {
			return this.layout.text;
		}
		return null;
	}
	public int getTextSize() {
		return this.props.textSize;
	}
	public int getVisibleLineEnd() {
		return this.layout.visibleLineEnd;
	}
	public int getVisibleLineStart() {
		return this.layout.visibleLineStart;
	}
	public WordBoundaryFinder getWordIterator() {
		return this.wordIterator;
	}
	/**
	 * The ruler width is charWidth times the digit count of the line count plus two smallSpacing.
	 * Example: 1234 lines, charWidth 10, spacing 8 give 40 + 16 = 56. The editor's left padding is
	 * ruler plus padding, and the other sides get padding.
	 */
	public final void updatePadding() {
		int width = 0;
		if (props.lineNumbers) {
			final EditorLayout layout = this.layout;
			if (layout.text != null) {
				final float charWidth = layout.charWidth;
				final StringBuilder builder = new StringBuilder();
				final SpanEditor spanLayout = layout.text.spanLayout;
				if (spanLayout != null) {
					width = spanLayout.getLineCount();
				}
				// ruler width follows the number of digits of the line count
				width = Math.round(charWidth * builder.append(width).append("").toString().length());
			}
			width += smallSpacing * 2;
		}
		scrollView.offsetX = width;
		final int rulerWidth = getRulerWidth();
		final EditorView view = this.editorView;
		view.scrollX = rulerWidth + padding;
		view.scrollY = padding;
		// setPadding is skipped when nothing changed, which avoids a needless relayout.
		if (view.getPaddingLeft() == view.scrollX && view.getPaddingTop() == view.scrollY) {
			return;
		}
		view.setPadding(view.scrollX, view.scrollY, view.scrollY, view.scrollY);
	}
	@Override
	public final int hashCode() {
		return this.getId();
	}
	public final int getTextLength() {
		if (this.getText() != null) {
			return this.getText().length();
		}
		return 0;
	}
	/**
	 * The meta bits are KeyEvent's shift (65), ctrl (0x3000) and alt (0x12) flags, each the
	 * general plus left-key flag. Action 0 is a key down with full metadata where supported,
	 * action 1 is a plain key up, and any other action returns false.
	 */
	public final boolean sendKeyEvent(final int keyCode, final int action, final boolean shift, final boolean ctrl, final boolean alt) {
		int metaState;
		if (shift) {
			metaState = 65;
		} else {
			metaState = 0;
		}
		if (ctrl) {
			metaState |= 0x3000;
		}
		final int fullMetaState = alt ? metaState | 0x12 : metaState;
		KeyMetaHelper.impl.setMetaState(fullMetaState);
		final long millis = java.lang.System.currentTimeMillis();
		final KeyEvent keyEvent;
		if (DeviceInfo.supportsKeyMetadata()) {
			keyEvent = new KeyEvent(millis, millis, action, keyCode, 0, fullMetaState, 0, 0, 6, 257);
		} else {
			keyEvent = new KeyEvent(millis, millis, action, keyCode, 0, fullMetaState);
		}
		if (action != 0) {
			if (action != 1) {
				return false;
			}
			return this.editorView.onKeyUp(keyCode, new KeyEvent(action, keyCode));
		} else {
			return this.editorView.onKeyDown(keyCode, keyEvent);
		}
	}
	/** Ends input into this editor: the keyboard goes and the editor view loses focus. */
	public final void stopEditing() {
		editorView.inputConnection.hideSoftInput();
		editorView.clearSelectionState();
		editorView.clearFocus();
	}
	/** Drops the pending tasks, the undo history and the text of a closed editor. */
	public final void release() {
		// Pending tasks and the layout worker are stopped before reset clears the text they would
		// use.
		removeCallbacks(hideScrollbarTask);
		removeCallbacks(layoutTask);
		final InterruptibleThread worker = layout.worker;
		if (worker != null) {
			worker.interrupt();
		}
		reset();
	}
	public final void invalidateAll() {
		this.invalidate();
		this.scrollView.invalidate();
		this.editorView.invalidate();
	}
	/**
	 * Clears undo history and ruler caches and drops the text, after which getText returns null
	 * and dispatchDraw draws nothing. The layout object itself stays for a later setText.
	 */
	public final void reset() {
		final EditorView view = this.editorView;
		final ViewOwner[] owners = {view.owner};
		final SpanController spanController = view.spanController;
		spanController.reset(owners, -1);
		spanController.detach(owners);
		this.lastTextLength = this.getTextLength();
		final EditorLayout layout = this.layout;
		layout.lineCountCache = 0;
		layout.lineNumbers = null;
		if (layout.text != null) {
			layout.text.clearSpans();
			layout.text.clear();
			layout.text = null;
		}
	}
	/**
	 * Only acts when the editor is editable. Under the text lock it removes the selection, empties
	 * the document handler's three lists and replaces the whole text.
	 */
	public final void setTextContent(final java.lang.String content) {
		if (this.getText() != null && props.editable) {
			final EditableText text = this.getText();
			synchronized (text) {
				text.removeSpan(Selection.SELECTION_START);
				text.removeSpan(Selection.SELECTION_END);
				final DocumentHandler documentHandler = text.documentHandler;
				if (documentHandler != null) {
					((IntArrayList) documentHandler.state).size = 0;
					((IntArrayList) documentHandler.secondary).size = 0;
					((IntArrayList) documentHandler.extra).size = 0;
				}
				text.replace(0, text.length(), content, 0, content.length());
			}
		}
	}
	public final void replaceRange(final int start, final int end, final java.lang.String content) {
		if (this.getText() != null && props.editable) {
			// This is ignored when there is no text or the editor is not editable.
			this.getText().replace(start, end, content, 0, content.length());
		}
	}
	@Override
	public final boolean onGenericMotionEvent(final MotionEvent motionEvent) {
		// Scroll handling is only tried when a key handler exists. An AbstractMethodError from it
		// falls back to the default handling.
		if (this.editorView.keyHandler != null) {
			try {
				this.getText();
				if (CastHelper.handleScroll(this, motionEvent)) {
					return true;
				}
			} catch (AbstractMethodError abstractMethodError) {
			}
		}
		return super.onGenericMotionEvent(motionEvent);
	}
	@Override
	public final boolean onInterceptTouchEvent(final MotionEvent motionEvent) {
		final View scrollView = this.scrollView;
		final int actionMasked = MotionActions.getActionMasked(motionEvent);
		boolean lineSelected = false;
		try {
			// Masked actions: 5 is a second pointer down, 2 a move, and 1, 3 and 6 are up, cancel
			// and pointer up.
			if (motionEvent.getPointerCount() == 2) {
				if (actionMasked != 2) {
					if (actionMasked == 5) {
						this.startTextSize = props.textSize;
						this.startPointerDistance = AppUtils2.getPointerDistance(motionEvent);
						this.pinching = true;
						// In wrap mode a running layout worker is interrupted so zooming does not
						// race it.
						if (props.wrap) {
							final InterruptibleThread active = layout.worker;
							if (active != null) {
								active.interrupt();
							}
							layout.detached = false;
						}
						return true;
					}
				} else if (this.pinching) {
					final int n = AppUtils2.getPointerDistance(motionEvent) - this.startPointerDistance;
					if (n == 0) {
						return true;
					}
					// pinch zoom: text size doubles every 100 pixels of finger distance
					final int n2 = (int) (this.startTextSize * Math.pow(2.0, n / 100.0f));
					if (n2 > 160 || n2 < 10) {
						return true;
					}
					final EditorProps props = this.props;
					if (n2 != props.textSize) {
						props.textSize = n2;
						// In wrap mode the layout is resized and rewrapped in place on each step,
						// and the full applyProps waits until the pinch ends.
						if (props.wrap) {
							layout.setTextSize(n2, this.getResources().getDisplayMetrics());
							updatePadding();
							final int n3 = scrollView.getWidth() - this.getRulerWidth() - this.padding;
							if (n3 > 0) {
								layout.rewrap(this.collapsible, n3, true);
							}
							this.updateVisibleLines();
							this.invalidateAll();
							super.requestLayout();
							return true;
						}
						this.applyProps(props);
						return true;
					}
					return true;
				}
			}
			// The pinch ends on up, cancel or pointer up, which also consumes that event.
			if (this.pinching && (actionMasked == 1 || actionMasked == 3 || actionMasked == 6)) {
				this.pinching = false;
				if (props.wrap) {
					this.applyProps(props);
				}
				return true;
			}
		} catch (Throwable t) {
		}
		final int action = motionEvent.getAction();
		final SelectionHandles selectionHandles = this.selectionHandles;
		final PointF totalMove = this.totalMove;
		final PointF touchStart = this.touchStart;
		// Raw screen coordinates are turned into content coordinates for the handle hit test. A
		// touch on the vertical thumb starts a thumb drag and is left to the children.
		if (action == 0) {
			touchStart.x = motionEvent.getX();
			touchStart.y = motionEvent.getY();
			totalMove.x = 0.0f;
			totalMove.y = 0.0f;
			final int rawX = (int) motionEvent.getRawX();
			final int rawX2 = scrollView.getScrollX() + rawX;
			final int[] array = new int[2];
			scrollView.getLocationOnScreen(array);
			final int n9 = rawX2 - (int) (float) array[0];
			final int n10 = (int) motionEvent.getRawY();
			selectionHandles.beginDrag(n9, this.getScrollY() + n10 - (int) this.getScreenY());
			selectionHandles.active = selectionHandles.activeHandle != 0;
			if (this.verticalThumbBounds.contains((int) touchStart.x, this.getScrollY() + (int) touchStart.y)) {
				this.scrollbarState = 2;
				this.invalidate();
				return false;
			}
		} else if (action == 2) {
			final float x = motionEvent.getX();
			final float y = motionEvent.getY();
			totalMove.x = Math.abs(x - touchStart.x) + totalMove.x;
			totalMove.y = Math.abs(y - touchStart.y) + totalMove.y;
			touchStart.x = x;
			touchStart.y = y;
			if (this.scrollbarState == 2) {
				// Finger Y maps to a scroll share. Example: height 1000, thumb 100, editor 3000, y
				// 450 give 0.5 times 2000, so scrollY is 1000.
				scrollTo(getScrollX(), (int) (Math.min(touchStart.y / (getHeight() - verticalThumb.getIntrinsicHeight()), 1.0f) * (editorView.getHeight() - getHeight())));
				return false;
			}
			// Scrolling is intercepted only when no handle is dragged and vertical travel is at
			// least as large as horizontal.
			if (!selectionHandles.active) {
				final float moveY = totalMove.y;
				if (moveY != 0.0f && !(totalMove.x > moveY)) {
					return super.onInterceptTouchEvent(motionEvent);
				}
			}
			return false;
		} else if (action == 1 || action == 3) {
			// A tap on the ruler selects the whole text line under it. For a wrapped row, the row
			// start is first moved back to the start of its text line.
			if (action == 1 && props.lineNumbers) {
				final float x = touchStart.x;
				if (x > 0.0f && x < getRulerWidth() && getTextLength() > 0) {
					if (selectionHandles.active) {
						selectionHandles.active = false;
						return false;
					}
					final int line = lineForY(touchStart.y);
					if (line >= 0) {
						int offset = layout.getLineStart(line);
						if (offset > 0) {
							// binary search for the start of the text line that contains this row
							final EditorLayout layout = this.layout;
							final EditableText text = layout.text;
							int high;
							if (text == null) {
								high = 1;
							} else {
								final SpanEditor spanLayout = text.spanLayout;
								if (spanLayout == null) {
									high = 0;
								} else {
									high = spanLayout.getLineCount();
								}
							}
							int low = -1;
							// low stays at -1 or a line starting at or before offset, and high at
							// a line starting after it. Example: starts 0, 10, 25 and offset 30
							// end with low 2, giving start 25.
							while (high - low > 1) {
								final int mid = (high + low) / 2;
								final EditableText current = layout.text;
								if ((current == null ? 0 : current.getLineStart(mid + 1)) > offset) {
									high = mid;
									continue;
								}
								low = mid;
							}
							final int textLine = Math.max(low, 0);
							final EditableText current = this.layout.text;
							if (current == null) {
								offset = 0;
							} else {
								offset = current.getLineStart(textLine + 1);
							}
						}
						// A line is only selected when its start lies before the end of the text.
						if (offset + 1 <= getTextLength()) {
							SelectionUtils.setSelection(getText(), offset, offset);
							final EditableText text = getText();
							SelectionUtils.extendSelection(text, SelectionUtils.lineOffsetAfter(text, layout, 1));
							lineSelected = true;
						}
					}
					return lineSelected;
				}
			}
			selectionHandles.active = false;
			// Releasing a thumb drag returns to state 1 and restarts the hide timer.
			if (this.scrollbarState == 2) {
				this.setScrollbarVisible(true);
				return true;
			}
		}
		return super.onInterceptTouchEvent(motionEvent);
	}
	@Override
	public final void onLayout(final boolean b, final int n, final int n2, final int n3, final int n4) {
		super.onLayout(b, n, n2, n3, n4);
	}
	@Override
	public final void onScrollChanged(final int n, final int n2, final int n3, final int n4) {
		super.onScrollChanged(n, n2, n3, n4);
		// Nothing is updated while the layout is detached. The vertical thumb appears on scroll
		// only when content is taller than the view and no drag is running.
		if (layout != null && !layout.detached) {
			if (this.updateVisibleLines()) {
				this.invalidateAll();
			}
			if (this.scrollbarState != 2) {
				final View child = this.getChildAt(0);
				if (child != null && child.getHeight() > this.getHeight()) {
					this.setScrollbarVisible(true);
				}
			}
		}
	}
	@Override
	public final void onSizeChanged(final int n, final int n2, final int n3, final int n4) {
		super.onSizeChanged(n, n2, n3, n4);
		if (this.getText() != null && this.updateVisibleLines()) {
			this.invalidateAll();
		}
	}
	@Override
	public final boolean onTouchEvent(final MotionEvent motionEvent) {
		if (this.pinching) {
			this.onInterceptTouchEvent(motionEvent);
			return true;
		}
		return super.onTouchEvent(motionEvent);
	}
	/**
	 * Settings are applied in place; colors and the text all move onto a freshly built layout.
	 */
	public final void applyProps(EditorProps editorProps) {
		this.props = editorProps;
		this.setEditable(editorProps.editable);
		this.setBackgroundColor(props.backgroundColor);
		this.editorView.cursorPaint.setColor(props.gutterColor);
		this.highlightPaint.setColor(props.textColor);
		// Read the text before replacing layout: getText() reads layout.text, so it would return
		// null from the fresh EditorLayout.
		final EditableText text = this.getText();
		// Every props change builds a new EditorLayout. Fields set directly on the old layout are
		// lost unless re-applied below.
		this.layout = new EditorLayout(this.getContext(), props.typeface, props.wrap, props.textSize, props.boldStyle, props.monospace);
		this.layout.view = this.editorView;
		this.setLayout(text);
		this.layout.cursorColor = props.cursorColor;
		this.layout.lineHighlightColor = props.lineHighlightColor;
		this.layout.highlightColor = props.highlightColor;
		this.layout.rulerColor = props.rulerColor;
		this.layout.lineColor = -65536;
		if (this.infoListener != null) {
			((MultiCallback) this.infoListener).scheduleUpdate(0, 0, 0, 0, 0, 0, 0);
		}
		// Running the task now resets the scrollbars at once instead of waiting for the timer.
		this.hideScrollbarTask.run();
		this.layout.layoutText(text);
		this.editorView.clearSelectionState();
		this.setHighlightRect(false);
		// Without wrapping, the layout is attached and the visible range computed here. In wrap
		// mode detached is left as it stands, and drawing and scroll updates skip work while it is
		// set.
		if (!this.props.wrap) {
			this.layout.detached = false;
			this.updateVisibleLines();
		}
		this.collapsible.clearHighlight();
	}
	public final void requestRedraw() {
		final EditorLayout layout = this.layout;
		// This differs from refreshLayout only in the refresh kind and in having no null check on
		// layout.
		layout.view.post(new LayoutRefresh(layout, (byte) 0));
	}
	/**
	 * The vertical and horizontal thumbs are mutually exclusive. Each call restarts the 2500 ms
	 * hide timer.
	 */
	public final void setScrollbarVisible(final boolean visible) {
		final FastScrollView scrollView = this.scrollView;
		if (visible) {
			this.scrollbarState = 1;
			scrollView.active = false;
		} else {
			this.scrollbarState = 0;
			scrollView.active = true;
		}
		final ActionRunnable6 hideScrollbarTask = this.hideScrollbarTask;
		this.removeCallbacks(hideScrollbarTask);
		this.postDelayed(hideScrollbarTask, 2500L);
		this.restartCursorBlink();
		this.invalidate();
	}
	public final boolean updateVisibleLines() {
		final EditorLayout layout = this.layout;
		final float height = this.getHeight();
		final float top = this.getScrollY() - this.padding;
		layout.visibleLineCount = Math.round(height / layout.getLineHeight());
		final int firstLineAt = layout.getLineForVertical((int) top);
		final int max = Math.max(0, Math.min(layout.getLineCount(), layout.visibleLineCount + firstLineAt + 1) - 1);
		final boolean changed = !(layout.visibleLineStart == firstLineAt && layout.visibleLineEnd == max);
		layout.visibleLineStart = firstLineAt;
		layout.visibleLineEnd = max;
		final int last = Math.min(max, layout.getLineCount() - 1);
		final int count = last - firstLineAt + 1;
		if (layout.lineNumbers == null || layout.lineNumbers.length != count) {
			layout.lineNumbers = new int[count];
		}
		if (!layout.wrapEnabled) {
			for (int i = 0; i < layout.lineNumbers.length; ++i) {
				layout.lineNumbers[i] = firstLineAt + i + 1;
			}
		} else if (layout.text != null) {
			// rows continuing a wrapped line get the negated number of that line
			int lineNumber = 1;
			int k = 0;
			for (int j = 0; j <= last; ++j) {
				final boolean b = layout.text.getLineStart(lineNumber) == layout.getLineStart(j);
				if (j >= firstLineAt) {
					final int[] lineNumbers = layout.lineNumbers;
					lineNumbers[k++] = b ? lineNumber : -(lineNumber - 1);
				}
				if (b) {
					++lineNumber;
				}
			}
		}
		layout.cachedScrollOffset = -1.0f;
		if (changed) {
			this.invalidateAll();
			return true;
		}
		return false;
	}
	public void setAllowSpellCheck(final boolean allowSpellCheck) {
		this.props.allowSpellCheck = allowSpellCheck;
	}
	public void setAutoComplete(final boolean autoComplete) {
		this.props.autoComplete = autoComplete;
	}
	public void setAutoIndent(final boolean autoIndent) {
		this.props.autoIndent = autoIndent;
		if (this.getText() != null) {
			this.getText().autoIndent = autoIndent;
		}
	}
	/**
	 * props is updated even when the view already matches. Turning editing off drops the
	 * selection, and the input method is restarted so the keyboard picks up the change.
	 */
	public void setEditable(final boolean b) {
		props.editable = b;
		final EditorView view = this.editorView;
		final CodeEditorView view2 = view.editor;
		if (b == view.editable) {
			return;
		}
		view.editable = b;
		if (b) {
			view.keyListener = TextKeyListener.getInstance();
		} else {
			view.keyListener = null;
			if (view2.getText() != null) {
				final EditableText text = view2.getText();
				text.removeSpan(Selection.SELECTION_START);
				text.removeSpan(Selection.SELECTION_END);
			}
			view.clearSelectionState();
			view.invalidate();
		}
		final InputMethodManager inputMethodManager = view.inputConnection.inputMethodManager;
		if (inputMethodManager != null) {
			inputMethodManager.restartInput(view);
		}
	}
	public void setHighlightRect(final boolean b) {
		final RectF highlightRect = this.highlightRect;
		// True copies the selection handle positions into the highlight, and false clears it.
		if (b) {
			final SelectionHandles selectionHandles = this.selectionHandles;
			final PointF startHandlePos = selectionHandles.startHandlePos;
			final float x = startHandlePos.x;
			final float y = startHandlePos.y;
			final PointF endHandlePos = selectionHandles.endHandlePos;
			highlightRect.set(x, y, endHandlePos.x, endHandlePos.y);
		} else {
			highlightRect.set(-1.0f, -1.0f, -1.0f, -1.0f);
		}
		this.invalidate();
	}
	public void setInfoUpdateListener(final Marker infoListener) {
		this.infoListener = infoListener;
	}
	public void setNoSoftKey(final boolean b) {
		final EditorView view = this.editorView;
		// The input method is restarted so the soft keyboard change takes effect at once.
		view.softInputEnabled = !b;
		final InputMethodManager inputMethodManager = view.inputConnection.inputMethodManager;
		if (inputMethodManager != null) {
			inputMethodManager.restartInput(view);
		}
	}
	public void setSelectionAndInvalidate(final int n) {
		if (this.getText() != null) {
			// Collapses the selection to a cursor at n.
			this.getText().select(n, n, false);
			this.collapsible.clearHighlight();
		}
	}
	/**
	 * Dims the editor while a long load, save or replace runs (CodeEditorActivity); the next text
	 * set and onSaveFinished undo it.
	 */
	public final void showProgress() {
		loading = true;
		setAlpha(0.5f);
	}
	/** The end of a save (ActionCallback3), failed or not: the editor is shown as idle again. */
	public final void onSaveFinished() {
		loading = false;
		setAlpha(1f);
	}
	/**
	 * Ends the dimmed state first, lays out the new text, then clears undo history and records the
	 * new length. In wrap mode any collapsed highlight is cleared; otherwise a pending selection
	 * is applied.
	 */
	public void setText(final EditableText text) {
		if (loading) {
			onSaveFinished();
		}
		this.layout.layoutText(text);
		final EditorView view = this.editorView;
		view.clearSelectionState();
		final ViewOwner[] owners = {view.owner};
		final SpanController spanController = view.spanController;
		spanController.reset(owners, -1);
		spanController.detach(owners);
		this.lastTextLength = this.getTextLength();
		this.setHighlightRect(false);
		this.hideScrollbarTask.run();
		if (!this.props.wrap) {
			this.layout.detached = false;
		}
		final Collapsible collapsible = this.collapsible;
		text.collapsible = collapsible;
		this.refreshLayout();
		if (this.props.wrap) {
			collapsible.clearHighlight();
			return;
		}
		collapsible.applyPendingSelection();
	}
	public void setTextSize(final float n) {
		final EditorProps props = this.props;
		// The size is truncated to an int, and the whole layout is rebuilt.
		props.textSize = (int) n;
		this.applyProps(props);
	}
	public void setWrap(final boolean wrap) {
		final EditorProps props = this.props;
		props.wrap = wrap;
		this.applyProps(props);
	}
}
