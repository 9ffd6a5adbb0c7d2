/*
 * Implements the on-screen text surface of a code editor: it draws the caret and selection
 * handles, turns key, touch and focus events into edits, selection changes and popup actions, and
 * gives the input method an EditorInputConnection. Key input runs through dispatchKeyEvent for
 * control shortcuts, then onKeyDown, which tries the callback's shortcuts and then onKeyInternal,
 * which tries clipboard keys, the TextKeyListener and finally CastHelper movement handling;
 * onKeyMultiple replays whichever path succeeded. The selection offsets live in
 * inputConnection.selection and are read by the clipboard, drawing and focus code, with -1 meaning
 * no selection. Caret blinking uses one CursorBlinkTask posted on the main handler; it is stopped
 * on detach, screen-off and window focus loss, and restarted through scheduleBlink.
 */
package libs;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.text.method.MetaKeyKeyListener;
import android.text.method.TextKeyListener;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.fenbemex.activities.CodeEditorActivity;

import com.fenbemex.beta.R;
import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Reads the text and layout through editor and the selection through inputConnection.selection;
 * the scrollX and scrollY fields are added to layout coordinates to get view coordinates.
 */
public final class EditorView extends View {
    /**
     * Static, so it applies to every instance; when false, showPopupAt hides the read-aloud button
     * after all other visibility choices.
     */
    public static boolean readAloudEnabled = true;
    /**
     * Static engine used by speak, which dereferences it directly, so it must be assigned before
     * speak is called.
     */
    public static TextToSpeech tts;
    /**
     * Fixed at construction; onCreateInputConnection adds one extra inputType bit when this is
     * true.
     */
    public final boolean capitalizeSentences;
    /**
     * Init with tag 28 targeting this view; cut, copy, paste, undo, redo and popup dismissal all
     * go through it, and the popup's callback is set to the same object.
     */
    public final Init actions;
    /**
     * May be null; onKeyDown offers shortcuts to it first, and onKeyUp casts its target to
     * CodeEditorActivity to handle Back.
     */
    public final Init callback;
    public final CodeEditorView editor;
    /**
     * When false, no input connection is created, the cut and paste popup buttons are hidden, no
     * caret is drawn, and the paste, cut and undo shortcuts are refused.
     */
    public boolean editable;
    public final SelectionHandles selectionHandles;
    /**
     * True only when the editor's props.insertMode is on and the caller asked for it; it controls
     * drawing of handle 2 and its gesture exclusion rect.
     */
    public boolean insertionVisible;
    public boolean selectionChanged;
    public boolean movingForward;
    public boolean reshowPopup;
    public int lastLine = -1;
    public boolean softInputEnabled = true;
    /** Set when the input method reports that it showed the keyboard (ResultFlagReceiver). */
    public boolean softInputShown;
    public int lastSelectionEnd;
    public final EditorInputConnection inputConnection;
    public final SpanController spanController;
    public int lastKeyFlags;
    public int measuredHeight;
    public int measuredWidth;
    /**
     * Horizontal offset added to layout x values, for example in selectWordAt, getFocusedRect and
     * showPopupAt.
     */
    public int scrollX;
    /**
     * Vertical offset added to line tops; onMeasure also uses it as a margin above and below the
     * content.
     */
    public int scrollY;
    /**
     * Set by onConfigurationChanged; nothing in this class reads or resets it.
     */
    public boolean configChanged;
    /**
     * When true, the next onLayout posts layoutRunnable after 180 ms and clears it;
     * setInsertionVisible runs the runnable immediately and also clears it.
     */
    public boolean layoutPending;
    /**
     * Records whether the first, non-repeat press of the current key was handled as a movement
     * key; onKeyInternal then consumes later repeats of that key even when they are not handled,
     * and onKeyUp clears it on release.
     */
    public boolean keyHandled;
    /**
     * Created lazily by scheduleBlink and reused. Its stopped flag is set on detach, screen-off
     * and window focus loss, and cleared before rescheduling.
     */
    public CursorBlinkTask blinkTask;
    public boolean blinkPaused;
    /**
     * Built without capitalization or autotext; when null, cut and paste are refused and the
     * character-input path in onKeyInternal is skipped.
     */
    public TextKeyListener keyListener;
    /**
     * Shared by every EditorView through CastHelper.defaultInstance; the first view constructed
     * creates it.
     */
    public final CastHelper keyHandler;
    /**
     * The undo owner whose host is this view; undo counts and the redo-stack scan only count
     * entries tagged with it.
     */
    public final ViewOwner owner;

    public final GestureDetector gestureDetector;
    public final EditorPopup popup;
    public final Handler handler;
    /**
     * Posted 10 ms after postLongPressCheck and removed again on the next call.
     */
    public final DelayedRunnable longPressRunnable;
    /**
     * Posted 3 s after the insertion handle is shown; each new call removes the pending post
     * first, restarting the delay.
     */
    public final DelayedRunnable autoHideRunnable;
    public final LayoutRunnable layoutRunnable;
    public final DragSelector dragSelector;
    public final Paint cursorPaint;
    /**
     * Caret position in view coordinates; onDraw places the caret and handle 2 from it, and (-1,
     * -1) marks no position.
     */
    public final PointF touchPoint = new PointF(-1.0F, -1.0F);
    /**
     * One density-independent pixel converted to pixels, for example 3.0 at density 3; used as the
     * caret half-width and the underline thickness.
     */
    public final float cursorWidth;
    /**
     * Tab is never passed to the key listener; onKeyInternal sets this or shiftTabPending instead
     * and clears both at the start of every call.
     */
    public boolean tabPending;
    public boolean shiftTabPending;
    /**
     * Phase origin for blinking: onDraw shows the caret during the first 500 ms of every 1000 ms
     * measured from this time.
     */
    public long lastBlinkTime;
    /**
     * True between ACTION_DOWN and ACTION_UP or ACTION_CANCEL; postLongPressCheck does nothing
     * while a finger is down.
     */
    public boolean touchActive;
    public int pendingKeyCode = -1;
    /**
     * Coordinates saved by postLongPressCheck for longPressRunnable to read when it fires.
     */
    public float pressX;
    public float pressY;

    /**
     * Builds the helpers first, then binds an undo owner to this view, then makes the view
     * focusable and clickable so it receives touches, keys and focus, and creates the popup last
     * so it can take this view and actions.
     */
    public EditorView(CodeEditorView editorView, SelectionHandles handles, Init callback, boolean capitalizeSentences) {
        super(editorView.getContext());
        spanController = new SpanController();
        handler = AppContext.mainHandler();
        gestureDetector = new GestureDetector(getContext(), new ViewGestureListener(this, (byte) 0));
        longPressRunnable = new DelayedRunnable(this, (byte) 0);
        cursorPaint = new Paint();
        dragSelector = new DragSelector(this, handler);
        autoHideRunnable = new DelayedRunnable(this, (byte) 1);
        layoutRunnable = new LayoutRunnable(this);
        actions = new Init(this, (byte) 28);
        keyListener = new TextKeyListener(TextKeyListener.Capitalize.NONE, false);
        editable = true;
        // Register this view as the data of the undo owner, or reuse the existing owner
        ViewOwner currentOwner = spanController.owner;
        // An owner already bound to a different view is an error; an owner without a host is
        // claimed by this view, and an owner already hosting this view is kept as it is.
        if (currentOwner != null) {
            EditorView data = (EditorView) currentOwner.host;
            if (data != this) {
                if (data != null) {
                    throw new IllegalStateException("Owner " + currentOwner + " already exists with data " + (EditorView) currentOwner.host + " but giving different data " + this);
                }
                currentOwner.host = this;
            }
        } else {
            // No owner yet, so one is created with tag 9 and stored back on spanController, where
            // later undo and redo lookups find it.
            currentOwner = new ViewOwner(spanController, (byte) 9);
            currentOwner.host = this;
            spanController.owner = currentOwner;
        }
        owner = currentOwner;
        editor = editorView;
        selectionHandles = handles;
        this.callback = callback;
        this.capitalizeSentences = capitalizeSentences;
        inputConnection = new EditorInputConnection(this, getContext(), editorView);
        setFocusable(true);
        setClickable(true);
        setLongClickable(true);
        // Focus in touch mode lets a tap focus the view, and isCursorVisible requires focus before
        // the caret is drawn or blinks.
        setFocusableInTouchMode(true);
        setWillNotDraw(false);
        // The CastHelper is created only once, with tag 3, and later instances reuse it.
        CastHelper sharedHandler = CastHelper.defaultInstance;
        if (sharedHandler == null) {
            sharedHandler = new CastHelper((byte) 3);
            CastHelper.defaultInstance = sharedHandler;
        }
        keyHandler = sharedHandler;
        cursorWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0F, DisplayUtils.getMetrics());
        popup = new EditorPopup(getContext(), this);
        popup.callback = actions;
        // Popup dismissals are reported to PopupDismissHandler bound to this view.
        popup.setOnDismissListener(new PopupDismissHandler(this, (byte) 0));
    }

    /**
     * Selects US English on every call; if the engine reports missing data or an unsupported
     * language it only logs, otherwise it queues the text after any utterance already playing.
     */
    public static void speak(String text) {
        int result = tts.setLanguage(Locale.US);
        if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
            Logger3.errorTagged("error", "This Language is not supported");
        } else {
            tts.speak(text, TextToSpeech.QUEUE_ADD, null);
        }
    }

    /**
     * Paste needs a key listener, non-negative selection ends and clipboard content; FeatureFlags2
     * decides between the current ClipboardManager, checked with hasPrimaryClip, and the older
     * text ClipboardManager, checked with hasText.
     */
    public final boolean canPaste() {
        if (keyListener == null) {
            return false;
        }
        // major and minor hold the selection start and end offsets; clearSelectionState sets both
        // to -1 to mean no selection.
        Version2 selection = inputConnection.selection;
        if (selection.major < 0 || selection.minor < 0) {
            return false;
        }

        if (FeatureFlags2.hasClipboardManager()) {
            ClipboardManager clipboardManager = (ClipboardManager) AppContext.appContext.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
            if (clipboardManager == null || !clipboardManager.hasPrimaryClip()) {
                return false;
            }
        } else {
            android.text.ClipboardManager deprecatedClipboardManager = (android.text.ClipboardManager) AppContext.appContext.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
            if (deprecatedClipboardManager == null || !deprecatedClipboardManager.hasText()) {
                return false;
            }
        }

        return true;
    }

    // Returns 0 if not handled, -1 if consumed, 1 if handled by the key listener, 2 if handled as a movement key
    public final int onKeyInternal(int keyCode, KeyEvent keyEvent, KeyEvent keyEventForIme) {
        // A disabled view returns 0 so the callers fall through to the default handling.
        if (!isEnabled()) {
            return 0;
        }
        tabPending = false;
        shiftTabPending = false;
        // Only a first, non-modifier press resets keyHandled, so auto-repeats keep the result of
        // the press that started them.
        if (keyEvent.getRepeatCount() == 0 && !KeyEvent.isModifierKey(keyCode)) {
            keyHandled = false;
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is taken only while the popup is showing; otherwise it continues to the
                // later stages.
                if (popup.isShowing()) {
                    actions.dismissPopup(false);
                    return -1;
                }
                break;
            case KeyEvent.KEYCODE_ENTER:
                // Enter without modifiers that carries the editor-action flag is consumed here;
                // onKeyUp performs the focus move for it.
                if (KeyMetaHelper.impl.hasNoModifiers(keyEvent.getMetaState()) && (keyEvent.getFlags() & KeyEvent.FLAG_EDITOR_ACTION) != 0) {
                    return -1;
                }
                break;
            case KeyEvent.KEYCODE_CUT:
                // Cut needs non-empty text, a non-collapsed selection with a valid start and a key
                // listener; copy below needs no key listener.
                if (KeyMetaHelper.impl.hasNoModifiers(keyEvent.getMetaState()) && editor.getText().length() > 0) {
                    Version2 selection = inputConnection.selection;
                    int start = selection.major;
                    int end = selection.minor;
                    if (start >= 0 && start != end && keyListener != null) {
                        actions.cut();
                        return -1;
                    }
                }
                break;
            case KeyEvent.KEYCODE_COPY:
                if (KeyMetaHelper.impl.hasNoModifiers(keyEvent.getMetaState()) && editor.getText().length() > 0) {
                    Version2 selection = inputConnection.selection;
                    int start = selection.major;
                    int end = selection.minor;
                    if (start >= 0 && start != end) {
                        actions.copySelection();
                        return -1;
                    }
                }
                break;
            case KeyEvent.KEYCODE_PASTE:
                // Paste relies on canPaste for the selection, listener and clipboard checks.
                if (KeyMetaHelper.impl.hasNoModifiers(keyEvent.getMetaState()) && canPaste()) {
                    actions.paste();
                    return -1;
                }
                break;
            default:
                break;
        }

        // Character-input stage. When an ACTION_MULTIPLE event is given, onKeyOther handles it; an
        // AbstractMethodError leaves useKeyDown true, so the plain onKeyDown path runs instead.
        if (keyListener != null && inputConnection != null) {
            boolean useKeyDown = true;
            if (keyEventForIme != null) {
                boolean consumedByIme;
                try {
                    inputConnection.beginBatchEdit();
                    consumedByIme = keyListener.onKeyOther(this, editor.getText(), keyEventForIme);
                    useKeyDown = false;
                } catch (AbstractMethodError e) {
                    consumedByIme = false;
                } finally {
                    // The finally keeps beginBatchEdit and endBatchEdit balanced even when
                    // onKeyOther throws.
                    inputConnection.endBatchEdit();
                }

                if (consumedByIme) {
                    return -1;
                }
            }
            if (useKeyDown) {
                // Tab is withheld from the listener; the meta test with mask 1 chooses
                // shiftTabPending over tabPending.
                if (keyCode != KeyEvent.KEYCODE_TAB) {
                    // Let TextKeyListener handle character input
                    inputConnection.beginBatchEdit();
                    boolean handledByListener = keyListener.onKeyDown(this, editor.getText(), keyCode, keyEvent);
                    inputConnection.endBatchEdit();
                    if (handledByListener) {
                        return 1;
                    }
                } else if (KeyMetaHelper.impl.hasModifiers(keyEvent.getMetaState(), 1)) {
                    shiftTabPending = true;
                } else {
                    tabPending = true;
                }
            }
        }

        // Movement stage; it needs a layout because CastHelper.handleKey works on the editor's
        // layout and text.
        if (keyHandler != null && editor.getLayout() != null) {
            boolean tryDirect = true;
            if (keyEventForIme != null) {
                try {
                    EditableText editable = editor.getText();
                    int metaState = CastHelper.getMetaState(editable, keyEventForIme);
                    int otherKeyCode = keyEventForIme.getKeyCode();
                    boolean handledByKeyHandler;
                    // For an ACTION_MULTIPLE event, handleKey is repeated up to repeatCount times
                    // and stops at the first failure; for example, with repeatCount 3, two
                    // successes and then a failure still count as handled and return -1.
                    if (otherKeyCode != 0 && keyEventForIme.getAction() == KeyEvent.ACTION_MULTIPLE) {
                        int repeatCount = keyEventForIme.getRepeatCount();
                        handledByKeyHandler = false;
                        for (int i = 0; i < repeatCount && CastHelper.handleKey(editor, editable, otherKeyCode, metaState, keyEventForIme); i++) {
                            handledByKeyHandler = true;
                        }
                        if (handledByKeyHandler) {
                            // Once handled, the meta state in the text is advanced past this
                            // keypress and locked meta states are reset.
                            MetaKeyKeyListener.adjustMetaAfterKeypress(editable);
                            CastHelper.resetLockedMeta(editable);
                        }
                    } else {
                        handledByKeyHandler = false;
                    }
                    if (handledByKeyHandler) {
                        return -1;
                    }
                    // Once the ACTION_MULTIPLE event is processed without AbstractMethodError, the
                    // direct path is skipped even when nothing was handled.
                    tryDirect = false;
                } catch (AbstractMethodError e) {
                }
            }

            if (tryDirect && editor.getText() != null) {
                EditableText editable = editor.getText();
                boolean handledByKeyHandler = CastHelper.handleKey(editor, editable, keyCode, CastHelper.getMetaState(editable, keyEvent), keyEvent);
                if (handledByKeyHandler) {
                    MetaKeyKeyListener.adjustMetaAfterKeypress(editable);
                    CastHelper.resetLockedMeta(editable);
                }

                // Returning 2 tells onKeyMultiple to repeat through handleKey; keyHandled is set
                // only for a first, non-modifier press.
                if (handledByKeyHandler) {
                    if (keyEvent.getRepeatCount() == 0 && !KeyEvent.isModifierKey(keyCode)) {
                        keyHandled = true;
                    }

                    return 2;
                }
            }
        }

        // Nothing handled this event; it is still consumed when it repeats a key whose first press
        // moved the cursor.
        return keyHandled && !KeyEvent.isModifierKey(keyCode) ? -1 : 0;
    }

    /**
     * A collapsed caret, where major equals minor, is not a selection, and neither is a pair
     * containing -1.
     */
    public final boolean hasSelection() {
        Version2 selection = inputConnection.selection;
        return selection.major >= 0 && selection.minor >= 0 && selection.minor != selection.major;
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        try {
            if (event.getAction() == KeyEvent.ACTION_DOWN && KeyMetaHelper.impl.isCtrlPressed(event)) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_C:
                    case KeyEvent.KEYCODE_COPY:
                        if (editor.getText().length() > 0) {
                            Version2 selection = inputConnection.selection;
                            int start = selection.major;
                            int end = selection.minor;
                            if (start >= 0 && start != end) {
                                actions.copySelection();
                                return true;
                            }
                        }
                        break;
                    case KeyEvent.KEYCODE_V:
                    case KeyEvent.KEYCODE_PASTE:
                        if (canPaste()) {
                            actions.paste();
                            return true;
                        }
                        break;
                    case KeyEvent.KEYCODE_X:
                    case KeyEvent.KEYCODE_CUT:
                        if (editor.getText().length() > 0) {
                            Version2 selection = inputConnection.selection;
                            int start = selection.major;
                            int end = selection.minor;
                            if (start >= 0 && start != end && keyListener != null) {
                                actions.cut();
                                return true;
                            }
                        }
                        break;
                    case KeyEvent.KEYCODE_Z:
                        // Undo runs only when the undo stack holds at least one entry tagged with
                        // this view's owner.
                        if (spanController.countUndos(new ViewOwner[]{owner}) > 0) {
                            actions.undo();
                            return true;
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable err) {
            Logger3.errorFormat("Keys", "KEYS", StringUtils.toStackTrace(err));
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Returns false and leaves the selection unchanged when no non-blank span is found. For
     * example, on line "foo bar" starting at offset 10, a tap on the "a" gives in-line offset 5;
     * with word boundaries, following gives 7 and previous gives 4, so offsets 14 to 17 are
     * selected.
     */
    public final boolean selectWordAt(int line, float x) {
        SelectionHandles handles = selectionHandles;
        handles.activeHandle = 0;
        CodeEditorView ll = editor;
        EditorLayout layout = ll.getLayout();
        float left = scrollX;
        // The layout works in its own coordinates, so the scroll offset is removed before
        // hit-testing and added back to the handle x values.
        float localX = x - left;
        BreakIterator wordIterator = layout.wordIterator;
        EditableText layoutText = layout.text;
        Object[] info = null;
        if (layoutText != null) {
            String lineText = layout.getLineText(line, null);
            if (lineText.length() != 0) {
                int offset = layout.getOffsetForHorizontal(line, localX);
                int lineStart = layout.getLineStart(line);
                wordIterator.setText(lineText);
                // The in-line offset is kept within the line's characters by AppContext.clamp, so
                // a tap past the end of the line still finds a boundary.
                int following = wordIterator.following(AppContext.clamp(0, lineText.length() - 1, offset - lineStart));
                int previous = wordIterator.previous();
                // Rejects missing boundaries, an empty span and a span that is only whitespace,
                // for example a tap between two spaces.
                if (previous != -1 && following != -1 && previous != following
                        && lineText.substring(previous, following).trim().length() != 0) {
                    int start = previous + lineStart;
                    float startX = layout.getPrimaryHorizontal(line, start);
                    int end = lineStart + following;
                    float endX = layout.getPrimaryHorizontal(line, end);
                    // Left and right x are ordered with min and max and shifted by scrollX,
                    // followed by the start and end offsets.
                    info = new Object[]{Math.min(startX, endX) + left, Math.max(startX, endX) + left, start, end};
                }
            }
        }
        if (info == null) {
            return false;
        }
        float top = scrollY;
        float yPos = ll.getLayout().getLineTop(line) + top;
        handles.startHandlePos.set(((Float) info[0]).floatValue(), yPos);
        handles.endHandlePos.set(((Float) info[1]).floatValue(), yPos);
        // The cursor is first moved to the start, then the selection is extended to the end
        // without the final flag set.
        ll.setSelectionAndInvalidate((Integer) info[2]);
        ll.getText().select((Integer) info[2], (Integer) info[3], false);
        return true;
    }

    /**
     * Any pending check is cancelled first, and a new one is posted only when the layout is
     * attached, no popup is showing and a real selection exists.
     */
    public final void postLongPressCheck(float x, float y) {
        if (!touchActive) {
            handler.removeCallbacks(longPressRunnable);
            EditorLayout layout = editor.layout;
            if (layout != null && !layout.detached && !popup.isShowing() && hasSelection()) {
                pressX = x;
                pressY = y;
                handler.postDelayed(longPressRunnable, 10L);
            }
        }
    }

    /**
     * Handles 1 and 3 are the selection ends and 2 is the insertion handle, as drawn in onDraw;
     * all three, the caret point and the selection offsets are cleared before the redraw, popup
     * dismissal, keyboard hide and exclusion update.
     */
    public final void clearSelectionState() {
        selectionHandles.setHandlePosition(-1.0F, -1.0F, 2);
        selectionHandles.setHandlePosition(-1.0F, -1.0F, 1);
        selectionHandles.setHandlePosition(-1.0F, -1.0F, 3);
        touchPoint.set(-1.0F, -1.0F);
        Version2 selection = inputConnection.selection;
        selection.major = -1;
        selection.minor = -1;
        editor.invalidate();
        actions.dismissPopup(false);
        inputConnection.hideSoftInput();
        updateGestureExclusion();
    }

    @Override
    public final void getFocusedRect(Rect r) {
        Version2 selection = inputConnection.selection;
        int mEnd = selection.minor;
        if (mEnd < 0) {
            super.getFocusedRect(r);
            return;
        }
        int mStart = selection.major;
        // A forward range covers its lines; a collapsed or reversed pair is treated as a caret at
        // the end offset.
        if (mStart >= 0 && mStart < mEnd) {
            int startLine = editor.getLayout().getLineForOffset(mStart);
            int endLine = editor.getLayout().getLineForOffset(mEnd);
            r.top = (int) editor.getLayout().getLineTop(startLine);
            EditorLayout layout = editor.getLayout();
            // The bottom is the top of the last line plus one line height, rounded up.
            r.bottom = (int) (float) Math.ceil((double) layout.getLineTop(endLine) + (double) layout.getLineHeight());
            if (startLine == endLine) {
                r.left = (int) editor.getLayout().getPrimaryHorizontal(startLine, mStart);
                r.right = (int) editor.getLayout().getPrimaryHorizontal(startLine, mEnd);
            } else {
                float f = editor.getLayout().getPrimaryHorizontal(startLine, mStart);
                float f2 = editor.getLayout().getPrimaryHorizontal(endLine, mEnd);
                r.left = (int) Math.min(f, f2);
                r.right = (int) Math.max(f, f2);
            }
        } else {
            int line = editor.getLayout().getLineForOffset(mEnd);
            r.top = (int) editor.getLayout().getLineTop(line);
            EditorLayout layout = editor.getLayout();
            r.bottom = (int) (float) Math.ceil((double) layout.getLineTop(line) + (double) layout.getLineHeight());
            int cursorX = (int) editor.getLayout().getPrimaryHorizontal(line, mEnd);
            // A caret at x = 100 gives a rectangle from 98 to 102.
            r.left = cursorX - 2;
            r.right = cursorX + 2;
        }
        r.offset(scrollX, scrollY);
        // The bottom is extended by the handle size so the handle under the text is kept in view
        // as well.
        r.bottom = (int) (r.bottom + selectionHandles.handleSize);
    }

    /**
     * The caret shows only for a collapsed, valid selection in an editable, enabled, focused view;
     * scheduleBlink, onDraw and setInsertionVisible all rely on this test.
     */
    public final boolean isCursorVisible() {
        return editable &&
                editor.isEnabled() &&
                isFocused() &&
                (editor.getSelectionStart() >= 0 && editor.getSelectionEnd() >= 0) &&
                (editor.getSelectionStart() == editor.getSelectionEnd());
    }

    @Override
    public final boolean hasOnClickListeners() {
        return false;
    }

    /**
     * Restarts the 3 s auto-hide only when the insertion handle will actually show, then redraws,
     * restarts the blink and runs layoutRunnable right away, clearing layoutPending so onLayout
     * does not post it again.
     */
    public final void setInsertionVisible(boolean visible) {
        boolean insertMode = editor.props.insertMode;
        insertionVisible = insertMode && visible;
        if (insertionVisible && !hasSelection() && isCursorVisible()) {
            removeCallbacks(autoHideRunnable);
            postDelayed(autoHideRunnable, 3000L);
        }
        invalidate();
        scheduleBlink();
        layoutRunnable.run();
        layoutPending = false;
    }

    public final void showPopupAt(float x, float y, boolean fromFloatingButton) {
        EditorPopup popup = this.popup;
        if (popup.isShowing()) {
            popup.dismiss();
        }
        // The content view is detached from any former parent before showing, since a view can
        // have only one parent.
        View content = popup.getContentView();
        if (content != null && content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        int[] coords = new int[2];
        getLocationOnScreen(coords);
        // The line height is truncated to int before doubling, for example 40.7 becomes 80.
        float approxLineHeight = (int) editor.getLayout().getLineHeight() * 2;
        // Near the top (y below two line heights) the popup goes below the touch: with line height
        // 40 and y = 50, it lands at 50 + 80 + spacing, or 50 + 40 + spacing in floating mode.
        // Otherwise it sits nine spacing units above y.
        float popupY = y < approxLineHeight ? (fromFloatingButton ? approxLineHeight / 2.0f : approxLineHeight) + DisplayUtils.spacing + y : y - DisplayUtils.spacing * 9;
        // The x position is clamped at 0 after subtracting popupOffset so the popup never starts
        // off the left edge.
        float popupX = Math.max(0f, coords[0] + x + scrollX - DisplayUtils.popupOffset);
        Point loc = new Point((int) popupX, coords[1] + (int) popupY);
        boolean isEditable = editable;
        ArrayList<View> extraButtons = popup.intentButtons;
        popup.floatingMode = fromFloatingButton;
        // Floating mode keeps only paste, and only when editable; the normal mode shows cut only
        // when editable, plus copy, select-all, read-aloud, share and the intent buttons.
        if (!isEditable) {
            popup.cutButton.setVisibility(View.GONE);
            popup.pasteButton.setVisibility(View.GONE);
        } else {
            popup.cutButton.setVisibility(View.VISIBLE);
            popup.pasteButton.setVisibility(View.VISIBLE);
        }
        if (fromFloatingButton) {
            popup.cutButton.setVisibility(View.GONE);
            popup.copyButton.setVisibility(View.GONE);
            // The select-all button is found by the id R.string.select_all.
            popup.getContentView().findViewById(R.string.select_all).setVisibility(View.GONE);
            popup.readAloudButton.setVisibility(View.GONE);
            popup.shareButton.setVisibility(View.GONE);
            for (View button : extraButtons) {
                button.setVisibility(View.GONE);
            }
        } else {
            if (isEditable) {
                popup.cutButton.setVisibility(View.VISIBLE);
            }
            popup.copyButton.setVisibility(View.VISIBLE);
            popup.getContentView().findViewById(R.string.select_all).setVisibility(View.VISIBLE);
            popup.readAloudButton.setVisibility(View.VISIBLE);
            popup.shareButton.setVisibility(View.VISIBLE);
            for (View button : extraButtons) {
                button.setVisibility(View.VISIBLE);
            }
        }
        if (readAloudEnabled == false) {
            popup.readAloudButton.setVisibility(View.GONE);
        }
        try {
            // Show failures are logged rather than thrown.
            popup.showAtLocation(this, Gravity.NO_GRAVITY, loc.x, loc.y);
        } catch (Throwable err) {
            Logger3.errorTagged("Keys", StringUtils.toMessage(err));
        }
    }

    /**
     * Restarts the blink phase and reposts the single task 500 ms later; removing it first
     * prevents duplicate posts. When the caret is hidden, it only removes the task.
     */
    public final void scheduleBlink() {
        if (isCursorVisible()) {
            lastBlinkTime = SystemClock.uptimeMillis();
            CursorBlinkTask task = blinkTask;
            if (task == null) {
                task = new CursorBlinkTask(this);
                blinkTask = task;
            }
            handler.removeCallbacks(task);
            handler.postDelayed(blinkTask, 500L);
        } else if (blinkTask != null) {
            handler.removeCallbacks(blinkTask);
        }
    }

    public final void updateGestureExclusion() {
        // Builds copies of the handle hit rects: both selection handles when a selection exists,
        // otherwise the insertion handle when it is visible. An empty list clears any earlier
        // exclusion.
        if (FeatureFlags2.hasGestureExclusion()) {
            ArrayList<Rect> exclusionRects = new ArrayList<>();
            if (hasSelection()) {
                Rect startRect = selectionHandles.startHitRect;
                Rect endRect = selectionHandles.endHitRect;
                if (!startRect.isEmpty()) {
                    exclusionRects.add(new Rect(selectionHandles.startHitRect));
                }
                if (!endRect.isEmpty()) {
                    exclusionRects.add(new Rect(endRect));
                }
            } else if (insertionVisible && !selectionHandles.middleHitRect.isEmpty()) {
                exclusionRects.add(new Rect(selectionHandles.middleHitRect));
            }
            setSystemGestureExclusionRects(exclusionRects);
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (blinkTask != null) {
            blinkTask.stopped = false;
            scheduleBlink();
        }
    }

    @Override
    public final boolean onCheckIsTextEditor() {
        return editable;
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        configChanged = true;
    }

    @Override
    public final InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        if (!editable) {
            return null;
        } else {
            // Base input type; capitalizeSentences adds one further bit on top of it.
            outAttrs.inputType = 0xa0001;
            if (capitalizeSentences) {
                outAttrs.inputType = 0xa0001 | 0x4000;
            }
            outAttrs.imeOptions = 0x52000000;
            Version2 selection = inputConnection.selection;
            outAttrs.initialSelStart = selection.major;
            outAttrs.initialSelEnd = selection.minor;
            outAttrs.initialCapsMode = inputConnection.getCursorCapsMode(0);
            return inputConnection;
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        if (blinkTask != null && !blinkTask.stopped) {
            ((EditorView) blinkTask.target).handler.removeCallbacks(blinkTask);
            blinkTask.stopped = true;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CodeEditorView editor = this.editor;
        // Draws nothing while the text is null or the layout is detached.
        if (editor.getText() != null && !editor.getLayout().detached) {
            // Hit rects are zeroed every frame so a handle not drawn this frame leaves an empty
            // rect, which updateGestureExclusion skips.
            selectionHandles.startHitRect.set(0, 0, 0, 0);
            selectionHandles.endHitRect.set(0, 0, 0, 0);
            selectionHandles.middleHitRect.set(0, 0, 0, 0);
            // Selection handles are hidden in floating popup mode.
            if (hasSelection() && !this.popup.floatingMode) {
                selectionHandles.draw(canvas, 1, editor.getLayout().cursorHeight);
                selectionHandles.draw(canvas, 3, editor.getLayout().cursorHeight);
            } else if (editable) {
                if (touchPoint.x >= editor.getHScrollX() + scrollX - scrollY && isCursorVisible()) {
                    if (insertionVisible) {
                        float cursorHeight = editor.getLayout().cursorHeight;
                        selectionHandles.setHandlePosition(touchPoint.x, touchPoint.y + cursorHeight, 2);
                        selectionHandles.draw(canvas, 2, cursorHeight);
                    }
                    // Blink phase: 1300 ms after lastBlinkTime gives 300, so the caret shows; 1700
                    // ms gives 700, so it is hidden.
                    if (editable && editor.isEnabled() && (SystemClock.uptimeMillis() - lastBlinkTime) % 1000L < 500L) {
                        if (editor.props.insertMode) {
                            // Insert mode draws a vertical bar two cursorWidth wide centred on
                            // touchPoint.x; otherwise an underline one character wide is drawn at
                            // the bottom of the caret line.
                            canvas.drawRect(touchPoint.x - cursorWidth, touchPoint.y, touchPoint.x + cursorWidth, touchPoint.y + editor.getLayout().cursorHeight, cursorPaint);
                        } else {
                            canvas.drawRect(touchPoint.x, touchPoint.y + editor.getLayout().cursorHeight - cursorWidth, touchPoint.x + editor.getLayout().charWidth + cursorWidth, touchPoint.y + editor.getLayout().cursorHeight + cursorWidth, cursorPaint);
                        }
                    }
                }
            }
            updateGestureExclusion();
        }
    }

    @Override
    public final void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        EditorInputConnection connection = inputConnection;
        if (connection.batchEditDepth != 0) {
            connection.batchEditDepth = 0;
            UndoInputFilter state = connection.inputState;
            state.mergeAllowed = false;
            state.pendingUndo = false;
        }
        if (!gainFocus) {
            actions.dismissPopup(false);
            connection.hideSoftInput();
        }
        scheduleBlink();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            Init keyCallback = callback;
            return keyCallback != null && keyCallback.onKeyShortcut(keyCode, event)
                    || onKeyInternal(keyCode, event, null) != 0
                    || super.onKeyDown(keyCode, event);
        } catch (Throwable err) {
            Logger3.errorFormat("Keys", "KEYS", StringUtils.toStackTrace(err));
        }
        return false;
    }

    @Override
    public final boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        KeyEvent downEvent = KeyEvent.changeAction(event, KeyEvent.ACTION_DOWN);
        int what = onKeyInternal(keyCode, downEvent, event);
        if (what == 0) {
            return super.onKeyMultiple(keyCode, repeatCount, event);
        }
        if (what != -1) {
            int remaining = repeatCount;
            KeyEvent upEvent = KeyEvent.changeAction(event, KeyEvent.ACTION_UP);
            CodeEditorView editor = this.editor;
            if (what == 1) {
                keyListener.onKeyUp(this, editor.getText(), keyCode, upEvent);
                while (--remaining > 0) {
                    keyListener.onKeyDown(this, editor.getText(), keyCode, downEvent);
                    keyListener.onKeyUp(this, editor.getText(), keyCode, upEvent);
                }
            } else if (what == 2 && editor.getText() != null) {
                while (--remaining > 0) {
                    EditableText content = editor.getText();
                    if (CastHelper.handleKey(editor, content, keyCode, CastHelper.getMetaState(content, downEvent), downEvent)) {
                        MetaKeyKeyListener.adjustMetaAfterKeypress(content);
                        CastHelper.resetLockedMeta(content);
                    }
                }
            }
        }
        return true;
    }

    @Override
    public final boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE) && hasSelection()) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                KeyEvent.DispatcherState ds = getKeyDispatcherState();
                if (ds != null) {
                    ds.startTracking(event, this);
                }

                return true;
            }

            if (event.getAction() == KeyEvent.ACTION_UP) {
                KeyEvent.DispatcherState ds = getKeyDispatcherState();
                if (ds != null) {
                    ds.handleUpEvent(event);
                }

                if (event.isTracking() && !event.isCanceled()) {
                    CodeEditorView editor = this.editor;
                    editor.setSelectionAndInvalidate(editor.getSelectionEnd());
                    return true;
                }
            }
        }

        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    public final boolean onKeyShortcut(int keyCode, KeyEvent event) {
        if (KeyMetaHelper.impl.hasModifiers(event.getMetaState(), 4096)) {
            switch (keyCode) {
                case 29:
                    EditableText content = ((EditorView) actions.target).editor.getText();
                    try {
                        content.select(0, content.length(), false);
                    } catch (Throwable err) {
                    }
                    return true;
                case 31:
                    actions.copySelection();
                    return true;
                case 50:
                    if (editable) {
                        actions.paste();
                        return true;
                    }
                    break;
                case 52:
                    if (editable) {
                        actions.cut();
                        return true;
                    }
                    break;
                case 54:
                    if (editable && spanController.countUndos(new ViewOwner[]{owner}) > 0) {
                        actions.undo();
                        return true;
                    }
                    break;
                default:
                    break;
            }
        } else if (KeyMetaHelper.impl.hasModifiers(event.getMetaState(), 4097)) {
            switch (keyCode) {
                case 50:
                    if (editable) {
                        actions.paste();
                        return true;
                    }
                    break;
                case 54:
                    if (editable) {
                        ViewOwner[] owners = new ViewOwner[]{owner};
                        ArrayList entries = spanController.redoStack;
                        // Count the redo entries that belong to this owner
                        int next = 0;
                        int count = 0;
                        while (true) {
                            next = SpanController.findNextState(entries, owners, next);
                            if (next < 0) {
                                break;
                            }
                            count++;
                            next++;
                        }
                        if (count > 0) {
                            actions.redo();
                            return true;
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        return super.onKeyShortcut(keyCode, event);
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        Init keyCallback = callback;
        if (keyCallback != null) {
            CodeEditorActivity activity = (CodeEditorActivity) keyCallback.target;
            CodeEditorView ll = activity.currentEditor;
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (activity.bottomBar != null && activity.bottomBar.getVisibility() != View.VISIBLE) {
                    activity.bottomBar.setVisibility(View.VISIBLE);
                    return true;
                }
                if (activity.searchMode) {
                    activity.exitSearchMode(ll);
                    return true;
                }
                if (activity.popup != null && activity.popup.isShowing()) {
                    activity.popup.dismiss();
                    return true;
                }
                activity.saveSettings(ll, null);
                if (ll.modified) {
                    activity.showUnsavedDialog(ll, R.string.save);
                    return true;
                }
            }
        }

        if (!isEnabled()) {
            return super.onKeyUp(keyCode, event);
        }
        // Releasing a non-modifier key ends the repeat-consuming state set in onKeyInternal.
        if (!KeyEvent.isModifierKey(keyCode)) {
            keyHandled = false;
        }

        CodeEditorView editor = this.editor;
        if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER) {
            // Any key other than unmodified Enter goes to the key listener's onKeyUp before super.
            if (keyCode != KeyEvent.KEYCODE_ENTER || !KeyMetaHelper.hasNoModifiers(event)) {
                if (keyListener != null && keyListener.onKeyUp(this, editor.getText(), keyCode, event)) {
                    return true;
                }
                return super.onKeyUp(keyCode, event);
            }
            // Enter with the editor-action flag moves focus down; a found view that refuses focus
            // is reported as a warning and false is returned, and when no view is found the
            // keyboard is hidden.
            if ((event.getFlags() & KeyEvent.FLAG_EDITOR_ACTION) != 0) {
                View nextFocus = focusSearch(View.FOCUS_DOWN);
                if (nextFocus != null) {
                    if (nextFocus.requestFocus(View.FOCUS_DOWN)) {
                        super.onKeyUp(keyCode, event);
                        return true;
                    }
                    ErrorThrower.warn("focus search returned a view that wasn't able to take focus!");
                    return false;
                }
                if ((event.getFlags() & KeyEvent.FLAG_EDITOR_ACTION) != 0) {
                    inputConnection.hideSoftInput();
                }
            }
            return super.onKeyUp(keyCode, event);
        }

        // The centre key without modifiers opens the keyboard when the view is editable and has
        // text and a layout.
        if (KeyMetaHelper.hasNoModifiers(event) && keyHandler != null && editor.getText() != null && editor.getLayout() != null && editable) {
            inputConnection.showSoftInput();
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (layoutPending) {
            handler.removeCallbacks(layoutRunnable);
            handler.postDelayed(layoutRunnable, 180L);
            layoutPending = false;
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measuredWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        measuredHeight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        CodeEditorView editor = this.editor;
        if (editor.getText() != null) {
            try {
                boolean rewrapped = false;
                if (measuredWidth > 0) {
                    EditorLayout layout = editor.getLayout();
                    boolean wordWrap = layout.wrapEnabled;
                    if (wordWrap && !layout.layoutRunning && (layout.layoutWidth == 0 || wordWrap && (wordWrap ? layout.text : null) != layout.text)) {
                        editor.getLayout().rewrap(editor.collapsible, measuredWidth - scrollX - scrollY, false);
                        rewrapped = true;
                    }
                }
                if (!rewrapped) {
                    // Without a rewrap, the view grows to its content. For example, with scrollY
                    // 10, content height 2000 and line height 20, the height is max(spec, 2010) +
                    // 20 + 10 = 2040 when the spec is smaller.
                    measuredWidth = Math.max(measuredWidth, scrollX + (int) editor.getLayout().getMaxWidth() + (editor.props.compact ? 0 : scrollY * 2));
                    EditorLayout layout = editor.getLayout();
                    measuredHeight = Math.max(measuredHeight, scrollY + (int) layout.getLineTop(layout.getLineCount())) + (int) editor.getLayout().getLineHeight() + scrollY;
                }
            } catch (Throwable throwable) {
                // A failure is logged, and the spec-derived size is still applied below.
                Logger3.errorTagged("Keys", StringUtils.toMessage(throwable));
            }
        }

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    public final void onScreenStateChanged(int screenState) {
        if (screenState == 0) {
            CursorBlinkTask blinkTask = this.blinkTask;
            if (blinkTask != null && !blinkTask.stopped) {
                ((EditorView) blinkTask.target).handler.removeCallbacks(blinkTask);
                blinkTask.stopped = true;
            }
        } else if (screenState == 1) {
            CursorBlinkTask blinkTask = this.blinkTask;
            if (blinkTask != null) {
                blinkTask.stopped = false;
                scheduleBlink();
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        boolean res = super.onTouchEvent(event);

        int action = MotionActions.getActionMasked(event);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                this.touchActive = true;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.touchActive = false;
                this.selectionHandles.active = false;
                this.editor.restartCursorBlink();
                break;

            default:
                break;
        }

        if (editor.scrollbarState != 2) {
            return this.gestureDetector.onTouchEvent(event);
        }

        return res;
    }

    @Override
    public final void onWindowFocusChanged(boolean focused) {
        super.onWindowFocusChanged(focused);
        CursorBlinkTask blinkTask = this.blinkTask;
        if (focused) {
            if (blinkTask != null) {
                blinkTask.stopped = false;
                scheduleBlink();
            }
        } else {
            if (blinkTask != null && !blinkTask.stopped) {
                ((EditorView) blinkTask.target).handler.removeCallbacks(blinkTask);
                blinkTask.stopped = true;
            }

            EditorInputConnection connection = inputConnection;
            if (connection.batchEditDepth != 0) {
                connection.batchEditDepth = 0;
                UndoInputFilter state = connection.inputState;
                state.mergeAllowed = false;
                state.pendingUndo = false;
            }
        }
    }
}
