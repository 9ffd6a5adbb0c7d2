/*
 * An EditText subclass for one editor tab. It draws a line-number gutter to the left of the text,
 * replays undo and redo steps from a history vector, and switches between editable and read-only
 * input modes. It also throttles redraws. The isUpdatingSpans flag is held during drawing and span
 * cleanup so that redraw requests raised meanwhile are dropped. The lineStarts cache and
 * cursorRect are shared between onDraw and drawLineNumbers. scrollView must be set before the
 * first draw, because onDraw and drawLineNumbers read its scroll offsets. Layout and selection
 * changes are reported to TextEditorActivity through listener objects that carry the activity and
 * the editor.
 */
package com.fenbemex.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Layout;
import android.text.TextPaint;
import android.text.method.ArrowKeyMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.SuggestionSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.TextEditorActivity;

import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Pattern;

import libs.AppLogger;
import libs.AppUtils2;
import libs.AppUtils4;
import libs.CursorPosition;
import libs.DeviceInfo;
import libs.DisplayUtils;
import libs.EditStep;
import libs.EditorReader;
import libs.EditorScrollListener;
import libs.PathWriter;
import libs.Permissions;
import libs.Marker5;
import libs.SettingsStore;
import libs.SkipUnderlineSpan;
import libs.SpanTouchMovement;
import libs.StringUtils;
import libs.StringUtils2;
import libs.SyntaxSpan;
import libs.TaggedHolder;
import libs.Api23Calls;
import libs.ThemeUtils;
import libs.ViewUtils;
import libs.DocxValueConverter;

// Editor widget handling text editing and styling
public class MiEditor extends MiEditText implements Comparable {

	/**
	 * Gap in pixels between the line numbers and the text area; onDraw subtracts it from
	 * gutterWidth when painting the gutter background.
	 */
	public static final int lineNumberMargin = DisplayUtils.size5;

	public int scrollStep;
	public Charset charset;
	public boolean dirty;
	public long lastSaveTime;
	public Intent intent;
	public EditorReader reader;
	public boolean active;
	public boolean wrapEnabled;
	/**
	 * Line number of the first line in the loaded text, minus one; drawLineNumbers labels the line
	 * at lineStarts index i as lineNumberStart + i + 1.
	 */
	public int lineNumberStart;
	public boolean drawSuppressed;
	public TextPaint lineNumberPaint;
	public boolean applyingHistory;
	public long lastInvalidateTime;
	public boolean editable;
	public long lastModified;
	public Point touchPoint;
	public CharSequence pendingContent;
	public int pageOffset;
	public int indentWidth;
	public boolean loaded;
	public int verticalPadding;
	public MiScrollView scrollView;
	public int lastBottom;
	public int firstVisibleOffset;
	public String title;
	public String label;
	public boolean suppressed;
	public boolean focusGuard;
	public int scrollOffset;
	public boolean highlightLine;
	public Permissions permissions;
	public String tagName;
	public boolean showCursor;
	public boolean pendingText;
	public libs.FileEntry7 document;
	public char[] buffer;
	public PathWriter undoHistory;
	/**
	 * Cached sorted offsets: 0 followed by the index of every newline up to the end of the visible
	 * area; built lazily by drawLineNumbers and reused while non-null.
	 */
	public ArrayList lineStarts;
	// Whether whitespace characters are displayed
	public boolean showWhitespace;
	public SyntaxSpan syntaxSpan;
	public Rect cursorRect;
	public EditorScrollListener layoutListener;
	public int lineHeight;
	public int selectionOffset;
	public boolean showLineNumbers;
	public Marker5 preDrawListener;
	/**
	 * Current left padding: verticalPadding plus, when line numbers are shown, the measured width
	 * of the widest number and lineNumberMargin.
	 */
	public int gutterWidth;
	public int lastRight;
	public EditorScrollListener selectionListener;
	public int minLines = 1;
	public int maxLines = 2;
	public StringBuilder textBuilder = new StringBuilder();
	public long lastEditTime = -1;
	public int pendingLine = -1;
	public boolean editingAllowed = true;
	/**
	 * Number of lines in the text last passed to setText (newline count + 1), used to size the
	 * gutter.
	 */
	public int lineNumberBase = 1;
	/**
	 * Holds the layout line of the caret (line) and the lineStarts index (index) whose gutter row
	 * is highlighted.
	 */
	public final CursorPosition cursorLine = new CursorPosition();
	public final TaggedHolder repaintTask = new TaggedHolder(this, (byte) 4);
	// Tab state kept by TextEditorActivity: the file shown, its real path, and the loaded window
	// (offset/base in chars, loadedBytes read so far; readAhead chars per skip step).
	public libs.FileEntry7 file;
	public String path;
	public String pathId;
	public boolean isContentFile;
	public boolean isSpecial;
	// Set when the tab holds a new document in a generated temp file rather than one the user chose.
	public boolean isTemp;
	public boolean isAllowed;
	public boolean isRemote;
	public boolean autoCharset;
	public boolean busy;
	public boolean endReached;
	public boolean fullView;
	public boolean canReload;
	public boolean updatingStatus;
	public long offset;
	public long base;
	public long loadedBytes;
	public long resultOffset;
	public int readAhead;
	public int startOffset;
	public int maxHistory;
	public int lineBreakType;
	public Point lineSize;

	public MiEditor(Context context) {
		this(context, null);
	}

	public MiEditor(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		iconEnabled = false;
	}

	@Override
	public final void applyTheme() {
		// -1 forces the first onDraw to treat the view as resized and run the pre-draw listener.
		lastBottom = lastRight = -1;
		verticalPadding = DisplayUtils.size10;
		cursorRect = new Rect();
		lineNumberPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

		int baseColor = ThemeUtils.getColor("TEXT_GRID_SECONDARY", "#000000");

		// Editor properties are loaded once and cached on the shared SettingsStore, so later
		// readers reuse the same Properties object.
		SettingsStore settings = AppImpl.storage;
		Properties properties = settings.textEditorProps;
		if (properties == null) {
			properties = settings.loadProperties("text_editor");
			settings.textEditorProps = properties;
		}
		showWhitespace = Boolean.parseBoolean(
				properties.getProperty("show_whitespace", "false"));
		SettingsStore settings2 = AppImpl.storage;
		Properties properties2 = settings2.textEditorProps;
		if (properties2 == null) {
			properties2 = settings2.loadProperties("text_editor");
			settings2.textEditorProps = properties2;
		}
		showLineNumbers = Boolean.parseBoolean(
				properties2.getProperty("line_numbers", "true"));

		// setTextSize below calls updatePadding again once the number paint has its final size.
		updatePadding();

		lineNumberPaint.setColor(baseColor);
		lineNumberPaint.setTypeface(ThemeUtils.monospaceTypeface);
		lineNumberPaint.setTextAlign(Paint.Align.RIGHT);

		Typeface defaultFont = ThemeUtils.defaultTypeface;
		Typeface customFont = ThemeUtils.customTypeface;
		setTypeface(customFont != null ? customFont : defaultFont);
		setIncludeFontPadding(false);
		if (DeviceInfo.hasTextLayoutOptions()) {
			if (DeviceInfo.hasNewLineBreaker()) {
				Api23Calls.setSimpleLineBreak(this);
			} else {
				Api23Calls.setSimpleLineBreak(this);
			}
			Api23Calls.disableHyphenation(this);
		}
		setHorizontallyScrolling(false);
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		ViewUtils.apply(this, null);
		setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.mediumTextSize);
		setClickable(false);
		setFocusable(true);
		setFocusableInTouchMode(true);
		setSelectAllOnFocus(false);

		setTextColor(ThemeUtils.getColor("SYNTAX_STRING", "#000000"));
		setHintTextColor2(baseColor);
		setHighlightColor(ThemeUtils.getColor(
				"TEXT_EDIT_SELECTION_BACKGROUND", "#000000"));
		setCursorColor(ThemeUtils.getColor("BG_BAR_MAIN", "#000000"));

		updateMinimumSize();
	}

	@Override
	public final int compareTo(Object another) {
		// Orders editors by view id; compatible with equals and hashCode, which also use getId.
		return this.getId() - ((MiEditor) another).getId();
	}

	/**
	 * Strips styling spans from the whole text with layout suppressed and redraws blocked;
	 * suppressLayout is restored even if removal fails, while isUpdatingSpans is always left
	 * false.
	 */
	public final void replaceTextSilently(final Editable editable) {
		boolean oldSuppressLayout = suppressLayout;
		suppressLayout = true;
		isUpdatingSpans = true;
		try {
			removeStaleSpans(editable, 0, editable.length());
		} finally {
			isUpdatingSpans = false;
			suppressLayout = oldSuppressLayout;
		}
	}

	/**
	 * Counts '\n' characters in text[0, min(limit, length)); null text gives 0. Example: "a\nb\n"
	 * with limit 3 gives 1.
	 */
	public static int countNewlinesBefore(int limit, CharSequence text) {
		if (text == null)
			return 0;
		int total = 0;
		int i = Math.max(0, 0);
		int safeLimit = Math.min(text.length(), limit);
		while (i < safeLimit) {
			if (text.charAt(i) == '\n')
				total++;
			i++;
		}
		return total;
	}

	/**
	 * Returns the indices of '\n' in [max(0, offset), min(length, limit)), in ascending order.
	 * Example: "ab\ncd\n" over [0, 6) gives [2, 5].
	 */
	public static ArrayList findNewlineIndices(CharSequence text, int offset,
			int limit) {
		if (text == null) {
			return new ArrayList();
		}
		Pattern p = AppUtils2.appDataPattern;
		ArrayList indices = new ArrayList();
		int i = Math.max(0, offset);
		int safeLimit = Math.min(text.length(), limit);
		while (i < safeLimit) {
			if (text.charAt(i) == '\n') {
				indices.add(i);
			}
			i++;
		}
		return indices;
	}

	/**
	 * Removes every CharacterStyle in the range except SuggestionSpan (where supported) and plain
	 * UnderlineSpan that is not a SkipUnderlineSpan; failures are logged, not thrown.
	 */
	public static void removeStaleSpans(Editable editable, int start, int end) {
		try {
			CharacterStyle[] spans = editable.getSpans(start, end,
					CharacterStyle.class);

			for (int i = 0; i < spans.length; i++) {
				CharacterStyle span = spans[i];
				// Keep suggestion spans and plain underline spans, remove others
				boolean isSystemSpan = DeviceInfo.hasSuggestionSpans()
						&& (span instanceof SuggestionSpan)
						|| (span instanceof UnderlineSpan)
						&& !(span instanceof SkipUnderlineSpan);

				if (!isSystemSpan) {
					editable.removeSpan(span);
				}
			}
		} catch (Throwable th) {
			AppLogger.errorFormat("Editor", "RMV_SPANS", StringUtils2.toStackTrace(th));
		}
	}

	@Override
	public final boolean equals(Object o) {
		// Equal when the other object is an editor whose hash code, which is its view id, matches
		// this id.
		return o instanceof MiEditor && o.hashCode() == this.getId();
	}

	public final void invalidateUnlessSilenced() {
		// Bypasses the 10 ms throttle of invalidate but still respects the span-update flag.
		if (!isUpdatingSpans) {
			// Only invalidate if not in silent update mode
			super.invalidate();
		}
	}

	/**
	 * Zero-based line of the caret, found by counting newlines before the selection start.
	 */
	public int getCurrentLine() {
		CharSequence text = this.getText().subSequence(0, getSelectionStart());
		return findNewlineIndices(text, 0, text == null ? 0 : text.length())
				.size();
	}

	/**
	 * Does nothing when editingAllowed is false. Read-only mode installs the shared
	 * SpanTouchMovement so spans still react to touch; editable mode restores arrow-key movement.
	 * The movement method is replaced only when it is not already of the wanted type.
	 */
	public void setEditable(boolean z) {
		if (this.editingAllowed) {
			this.editable = z;
			setEnabled(z);
			if (!z
					&& (getMovementMethod() == null || !(getMovementMethod() instanceof SpanTouchMovement))) {
				// Set touch movement for read-only mode
				if (SpanTouchMovement.sInstance == null) {
					SpanTouchMovement.sInstance = new SpanTouchMovement();
				}
				super.setMovementMethod(SpanTouchMovement.sInstance);
			} else if (z
					&& (getMovementMethod() == null || !(getMovementMethod() instanceof ArrowKeyMovementMethod))) {
				super.setMovementMethod(ArrowKeyMovementMethod.getInstance());
			}
		}
	}

	public void setEditable22(boolean z) {
		setEditable(z);
	}

	@Override
	public void setEnabled(boolean z) {
		if (this.editingAllowed) {
			// The view is interactive only if it is both editable and enabled.
			boolean z3 = this.editable && z;
			// The soft keyboard on focus follows editable, using the public API where present and
			// otherwise reflection on either method name; reflection failures are ignored.
			if (DeviceInfo.hasShowSoftInputOnFocus()) {
				setShowSoftInputOnFocus(this.editable);
			} else if (DeviceInfo.hasHiddenSoftInputApi()) {
				try {
					Method method = EditText.class.getMethod(
							"setShowSoftInputOnFocus",
							new Class[] { Boolean.TYPE });
					method.setAccessible(true);
					method.invoke(this, new Object[] { Boolean
							.valueOf(this.editable) });
				} catch (Throwable th) {
				}
			} else if (DeviceInfo.getSdkVersion() >= 15) {
				try {
					Method method = EditText.class.getMethod(
							"setSoftInputShownOnFocus",
							new Class[] { Boolean.TYPE });
					method.setAccessible(true);
					method.invoke(this, new Object[] { Boolean
							.valueOf(this.editable) });
				} catch (Throwable th2) {
				}
			}
			ViewUtils.setInputEnabled(this, this.editable);
			if (this.editable) {
				setClickable(z3);
				setLongClickable(z3);
				setFocusableInTouchMode(z3);
				setFocusable(z);
				// 1 is a text input type and 0 means no input type, so read-only editors accept no
				// IME text.
				setRawInputType(1);
			} else {
				setRawInputType(0);
			}
			// Re-attaches the stored key listener only while interactive; null blocks hardware key
			// input.
			setKeyListener(z3 ? this.savedKeyListener : null);
			if (DeviceInfo.hasSuggestionSpans()) {
				setCursorVisible(z);
			}
			if (z3) {
				// Re-applies the syntax span without discarding undo history.
				initUndoAndSpans(false);
			}
		}
	}

	public MiScrollView getScrollView() {
		return scrollView;
	}

	/**
	 * Returns the offset just after the newline that ends line lineIndex - 1, i.e. the start of
	 * line lineIndex. Example: "ab\ncd\nef" with lineIndex 2 stops after the newline at 5 and
	 * returns 6. Indices past the last line give the offset after the final newline.
	 */
	public final int getLineStartOffset(int lineIndex) {
		if (lineIndex <= 0)
			return 0;
		CharSequence text = getText();
		int currentLineStart = 0;
		int currentLineIndex = 0;
		int length = text.length();
		for (int i = 0; i < length; i++) {
			if (text.charAt(i) == '\n') {
				if (lineIndex == currentLineIndex) {
					break;
				}
				currentLineIndex++;
				currentLineStart = i;
			}
		}
		return currentLineStart + 1;
	}

	@Override
	public final int hashCode() {
		return this.getId();
	}

	/**
	 * True when a history exists and its position differs from its limit.
	 */
	public final boolean hasUndoHistory() {
		return undoHistory != null
				&& undoHistory.position != undoHistory.limit;
	}

	@Override
	public final void invalidate() {
		// Drops redraw requests while spans are being updated or within 10 ms of
		// lastInvalidateTime.
		if (!isUpdatingSpans
				&& System.currentTimeMillis() - lastInvalidateTime > 10) {
			super.invalidate();
		}
	}

	/**
	 * history.limit is the count of applied steps. Redo takes the step at limit, if any, and
	 * advances limit. It then replaces the step's oldText range with newText and puts the caret
	 * after the inserted text.
	 */
	public final synchronized void redo() {
		try {
			PathWriter history = undoHistory;
			int index = history.limit;
			Vector steps = (Vector) history.buffer;
			EditStep editStep;
			if (index == steps.size()) {
				editStep = null;
			} else {
				editStep = (EditStep) steps.get(history.limit);
				history.limit++;
			}
			if (editStep == null) {
				return;
			}
			int position = editStep.start;
			int replaceLen = position
					+ (editStep.oldText == null ? 0 : editStep.oldText.length());
			// applyingHistory marks this replacement as a history replay rather than a new edit.
			applyingHistory = true;
			getText().replace(position, replaceLen, editStep.newText);
			applyingHistory = false;
			replaceTextSilently(getText());
			requestFocus();
			setSelection(editStep.newText == null ? position : position
					+ editStep.newText.length());
			invalidate();
		} catch (Throwable th) {
			AppLogger.errorFormat("Editor", "REDO", StringUtils2.toStackTrace(th));
		}
	}

	public final void updatePadding() {
		// Example: with verticalPadding 10, base 1 and start 99, the width of "100" is measured
		// and added with lineNumberMargin.
		int paddingWidth = verticalPadding;
		if (showLineNumbers) {
			int maxLineNumber = lineNumberBase + lineNumberStart;
			paddingWidth += (int) lineNumberPaint.measureText("" + maxLineNumber)
					+ lineNumberMargin;
		}
		// Apply new padding if changed
		if (gutterWidth != paddingWidth) {
			gutterWidth = paddingWidth;
			setPadding(
					paddingWidth,
					verticalPadding,
					wrapEnabled ? verticalPadding : 0,
					verticalPadding);
		}
	}

	public final void initUndoAndSpans(boolean resetUndo) {
		if (resetUndo) {
			undoHistory = new PathWriter(this);
		}
		if (syntaxSpan == null) {
			syntaxSpan = new SyntaxSpan(this);
		}
		try {
			Editable text = getText();
			// Spans the whole text so the syntax span follows every change.
			text.setSpan(syntaxSpan, 0, text.length(), 6553618);
		} catch (Throwable th) {
			AppLogger.error(th);
		}
	}

	@Override
	public final void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
		updateMinimumSize();
	}

	// Main drawing method for the editor
	@Override
	public final void onDraw(Canvas canvas) {
		try {
			// Set for the whole draw so that invalidations caused while drawing are ignored;
			// cleared in finally.
			isUpdatingSpans = true;
			// A change in bottom or right edge means a new size. A pending load that was deferred
			// by drawSuppressed is then delivered to the activity once.
			if (lastBottom != getBottom() || lastRight != getRight()) {
				lastBottom = getBottom();
				lastRight = getRight();
				if (preDrawListener != null) {
					// Load any pending changes
					EditorScrollListener listener = (EditorScrollListener) preDrawListener;
					TextEditorActivity activity = listener.activity;
					MiEditor editor = listener.editor;
					if (editor.drawSuppressed) {
						editor.drawSuppressed = false;
						activity.sendLoadResult(editor);
					}
				}
			}
			lineNumberPaint.setAlpha(255);
			try {
				// Update current line position
				getLineBounds(cursorLine.line, cursorRect);
			} catch (Exception e) {
				try {
					getLineBounds(cursorLine.line = getLayout().getLineForOffset(
							getSelectionStart()), cursorRect);
				} catch (Exception ex) {
				}
			}

			drawLineNumbers(canvas);

			// The same paint is reused at low alpha for the gutter background and the caret-line
			// band.
			lineNumberPaint.setAlpha(30);
			if (showLineNumbers) {
				// Draw gutter background
				canvas.drawRect(scrollView.getHScrollX() + 0, getTop(),
						scrollView.getHScrollX()
								+ (gutterWidth - lineNumberMargin), getBottom(),
						lineNumberPaint);
			}

			if (editable && isFocused()) {
				// Highlight current line in the gutter of a focused editor
				try {
					cursorRect.left = scrollView.getHScrollX();
					cursorRect.right = scrollView.getHScrollX()
							+ (gutterWidth - lineNumberMargin);

					canvas.drawRect(cursorRect, lineNumberPaint);
				} catch (Exception e) {
				}
			}

			canvas.save();
			// Clipping keeps the text from painting over the gutter; the clip follows horizontal
			// scroll so the gutter stays fixed on screen.
			canvas.clipRect(scrollView.getHScrollX() + gutterWidth, getTop(),
					scrollView.getHScrollX() + getWidth() - lineNumberMargin,
					getBottom());
			super.onDraw(canvas);
			canvas.restore();
		} catch (Throwable th) {
			AppLogger.errorFormat("Editor", "DRAW", StringUtils2.toStackTrace(th));
		} finally {
			isUpdatingSpans = false;
		}
	}

	@Override
	public final void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		// Hides the soft keyboard when the editor loses focus.
		if (!gainFocus && (getContext() instanceof Activity)) {
			AppUtils2.toggleKeyboard(((Activity) getContext()), null, false);
		}
	}

	@Override
	public final void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		if (changed)
			updatePadding();
		// Always passes changed = true so the superclass re-lays out the text on every pass.
		super.onLayout(true, left, top, right, bottom);
		if (layoutListener != null) {
			// After layout, the activity refreshes its buttons, progress and toolbar. It also
			// posts a delayed message for this editor while a search is active.
			TextEditorActivity tea = (TextEditorActivity) this.layoutListener.activity;
			MiEditor editor = (MiEditor) this.layoutListener.editor;
			tea.updateButtons(editor);
			tea.updateProgress(editor);
			if (tea.searchState != null) {
				tea.postDelayedMessage(200, 30, editor);
			}
			tea.updateToolbar(editor);
		}
	}

	@Override
	public final void onMeasure(int i, int i2) {
		super.onMeasure(i, i2);
	}

	@Override
	public final void onSelectionChanged(int selStart, int selEnd) {
		super.onSelectionChanged(selStart, selEnd);
		// Notify selection listener if set
		if (this.selectionListener != null) {
			TextEditorActivity tea = this.selectionListener.activity;
			MiEditor editor = this.selectionListener.editor;
			// Each selection change posts a delayed message for this editor to the activity.
			tea.postDelayedMessage(400, 30, editor);
		}
	}

	@Override
	public final boolean onTouchEvent(MotionEvent motionEvent) {
		try {
			return super.onTouchEvent(motionEvent);
		} catch (Throwable th) {
			// Exceptions from touch handling are logged and the event is reported as consumed.
			AppLogger
					.errorFormat("Editor", "TOUCH_EVENT", StringUtils2.describeMessage(th));
			return true;
		}
	}

	@Override
	public final boolean requestRectangleOnScreen(Rect rect) {
		// A cursor-only selection asks for scrolling only on devices that allow it; a range
		// selection always does.
		return DeviceInfo.allowsCursorRectRequests() || getSelectionStart() != getSelectionEnd() ? super
				.requestRectangleOnScreen(rect) : false;
	}

	public final void drawLineNumbers(Canvas canvas) {
		if (this.drawSuppressed) {
			return;
		}
		Layout layout = getLayout();
		if (layout != null) {
			CharSequence charSequence = getText();
			if (charSequence.length() > 0) {
				int i;
				// The cache and firstVisibleOffset are only rebuilt when lineStarts is null,
				// covering text up to the end of the last visible layout line.
				if (lineStarts == null) {
					int firstLineVisible = layout
							.getLineForVertical(scrollView.getScrollY());
					int scrollY = scrollView.getScrollY();
					int lastVisibleLine = layout.getLineForVertical(scrollY
							+ scrollView.getHeight());

					i = Math.min(charSequence.length(),
							layout.getLineEnd(lastVisibleLine));
					firstVisibleOffset = AppUtils4.clampInt(0, i,
							layout.getLineStart(firstLineVisible));

					lineStarts = findNewlineIndices(charSequence, 0, i);

					lineStarts.add(0, 0);

				}

				// Searching for firstVisibleOffset - 1 finds the first logical line starting at or
				// after the first visible offset. Example: lineStarts [0, 2, 5] with
				// firstVisibleOffset 3 searches 2, hits index 1, and line "cd" is labelled 2 when
				// lineNumberStart is 0.
				int startIndex = Collections.binarySearch(lineStarts,
						firstVisibleOffset - 1);

				if (startIndex < 0) {
					startIndex = -startIndex - 1;
				}

				if (startIndex < lineStarts.size()) {
					for (int index = startIndex; index < lineStarts.size(); index++) {
						int start = (Integer) lineStarts.get(index);

						if (index != 0) {
							// Cached entries after index 0 are newline positions, so the line
							// begins one character later.
							start += 1;

							start = Math.min(start, charSequence.length());
						}

						int line = layout.getLineForOffset(start);
						// lineHeight is reset by setTextSize and re-taken from the caret
						// rectangle.
						if (lineHeight == 0) {
							lineHeight = (cursorRect.bottom - cursorRect.top);
						}

						// For the caret's logical line, cursorRect spans all its wrapped layout
						// lines. The last logical line extends to the layout's full height.
						if (isFocused() && cursorLine.index == index) {

							int start2 = layout.getLineForOffset(start);
							int end = (index + 1 < lineStarts.size() ? Math.min(
									(Integer) lineStarts.get(index + 1) + 1,
									charSequence.length())
									: charSequence.length());
							end = layout.getLineForOffset(end) - 1;
							if (end < start2) {
								end = start2;
							}
							cursorRect.top = getPaddingTop()
									+ layout.getLineTop(start2);
							if (index + 1 == lineStarts.size()) {
								cursorRect.bottom = getPaddingTop()
										+ layout.getHeight();
							} else {
								cursorRect.bottom = getPaddingTop()
										+ layout.getLineBottom(end);
							}

						}

						int number = (lineNumberStart + index) + 1;
						if (showLineNumbers) {

							// Draw line number
							float yPos = getPaddingTop()
									+ (layout.getLineTop(line) + layout
											.getLineBottom(line)) / 2f;
							float ascent = lineNumberPaint.ascent();
							// Shifts the baseline so the number is vertically centered between the
							// line's top and bottom.
							yPos -= (lineNumberPaint.descent() + ascent) / 2f;

							canvas.drawText(StringUtils.padNumber(number, ""),
									scrollView.getHScrollX() + gutterWidth
											- DisplayUtils.size5
											- lineNumberMargin, yPos,
									lineNumberPaint);
						}

						// Stops once a line starts below the visible bottom of the scroll view.
						if (layout.getLineTop(line) > scrollView.getScrollY()
								+ scrollView.getHeight()) {
							break;
						}
					}
				} else if (isFocused()) {
					// With no cached line at or after the visible start, the highlight covers the
					// visible area.
					cursorRect.top = scrollView.getScrollY();
					cursorRect.bottom = cursorRect.top + scrollView.getHeight();
				}
			}
		}
	}

	public void setOnPreDrawListener(Marker5 onPreDrawListener) {
		this.preDrawListener = onPreDrawListener;
	}

	public void setOnZoomListener(DocxValueConverter onZoomListener) {
	}

	public void setScrollView(MiScrollView scrollView) {
		this.scrollView = scrollView;
	}

	@Override
	public final void setText(CharSequence charSequence, TextView.BufferType bufferType) {
		// Counts lines in the new text before the superclass stores it, so padding can be resized
		// immediately after.
		lineNumberBase = countNewlinesBefore(charSequence == null ? 0
				: charSequence.length(), charSequence) + 1;
		super.setText(charSequence, bufferType);
		updatePadding();
	}

	@Override
	public final void setTextSize(int unit, float size) {
		super.setTextSize(unit, size);
		// Line numbers are drawn at 70% of the text size; the cached line height is discarded and
		// padding recomputed.
		lineNumberPaint.setTextSize(size * 0.7f);
		lineHeight = 0;
		updatePadding();
	}

	public void setWrap(boolean enabled) {
		wrapEnabled = enabled;
		// With wrapping, text does not scroll horizontally and gets right padding; without it,
		// right padding is 0.
		setHorizontallyScrolling(!enabled);
		updatePadding();
	}

	public final void updateMinimumSize() {
		Point point = DisplayUtils.getDisplaySize();
		// Minimum size is the display size less fixed margins, recomputed on configuration
		// changes.
		setMinWidth(point.x - DisplayUtils.size10 * 2);
		setMinHeight(point.y - DisplayUtils.size10 * 11);
	}

	@Override
	public final void postInvalidate() {
		if (!isUpdatingSpans
				&& System.currentTimeMillis() - lastInvalidateTime > 10) {
			super.postInvalidate();
		}
	}

	@Override
	public final void postInvalidateOnAnimation() {
		if (!isUpdatingSpans
				&& System.currentTimeMillis() - lastInvalidateTime > 10) {
			super.postInvalidateOnAnimation();
		}
	}

	/**
	 * Wraps the selected text with the specified tag (bold, italic, underline).
	 * 
	 * @param wrapType 1 = italic, 2 = underline, anything else = bold.
	 * @return true if the selection was valid and wrapped, false otherwise.
	 */
	// Apply formatting to selected text
	public final boolean wrapSelectionWithTag(int wrapType) {
		// Get the editable text
		Editable editable = getEditable();
		if (editable != null) {
			// Get selection start and end positions
			int selectionStart = getSelectionStart();
			int selectionEnd = getSelectionEnd();
			// Check if selection is valid
			if (selectionStart >= 0 && selectionEnd >= selectionStart) {
				String openTag;
				String closeTag;
				if (wrapType == 1) {
					openTag = "[i]";
					closeTag = "[/i]";
				} else if (wrapType == 2) {
					openTag = "[u]";
					closeTag = "[/u]";
				} else {
					openTag = "[b]";
					closeTag = "[/b]";
				}
				editable.insert(selectionStart, openTag);
				// The opening tag shifted the selection, so the closing tag goes at selectionEnd
				// plus its length. Example: selection 2..5 with "[b]" puts "[/b]" at 8.
				editable.insert(selectionEnd + openTag.length(), closeTag);
				return true;
			}
		}
		return false;
	}

	/**
	 * Steps limit back by one and reverts that step: the range covering newText is replaced by
	 * oldText, and the caret goes after the restored text. Does nothing at limit 0.
	 */
	public final synchronized void undo() {
		try {
			PathWriter history = undoHistory;
			int index = history.limit;
			EditStep editStep;
			if (index == 0) {
				editStep = null;
			} else {
				int previous = history.limit = index - 1;
				editStep = (EditStep) ((Vector) history.buffer).get(previous);
			}
			if (editStep == null) {
				return;
			}
			int position = editStep.start;
			// Calculate end position
			int endPosition = position
					+ (editStep.newText == null ? 0 : editStep.newText.length());
			applyingHistory = true;

			getText().replace(position, endPosition, editStep.oldText);

			applyingHistory = false;
			replaceTextSilently(getText());
			requestFocus();
			// Set cursor position to end of restored text
			setSelection(editStep.oldText == null ? position : position
					+ editStep.oldText.length());
			invalidate();
		} catch (Throwable th) {
			AppLogger.errorFormat("Editor", "UNDO", StringUtils2.toStackTrace(th));
		}
	}

}
