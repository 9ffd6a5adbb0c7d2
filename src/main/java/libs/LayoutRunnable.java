/*
 * A Runnable whose mode selects one of five jobs, with payload and result holding per-mode data:
 * mode 0 shows the editor popup at a visible selection end, 1 announces result for accessibility,
 * 2 restarts the bookmark update thread of a BrowseDrawerController, 3 scrolls the editor so the
 * caret or dragged handle stays on screen, and any other mode colors PlayerActivity from the
 * palette a ClipboardTask produced. The CodeEditorView and EditorView constructors allocate the
 * RectF or Rect that modes 0 and 3 reuse.
 */
package libs;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.PlayerActivity;

public final class LayoutRunnable implements Runnable {
    public final byte mode;
    public final Object payload;
    public Object result;

    public LayoutRunnable(CodeEditorView codeEditorView) {
        this.mode = (byte) 0;
        this.payload = codeEditorView;
        this.result = new RectF();
    }

    /**
     * Sets result to a one-line-high box from x - gap, moved left by editorView.scrollX -
     * editorView.scrollY and clamped at 0, to x + gap: x 100, y 40, gap 8, zero offset and line
     * height 20 give (92, 40, 108, 60).
     */
    public void layoutRectAt(float x, float y, int gap) {
        Rect rect = (Rect) this.result;
        int i = (int) x;
        EditorView editorView = (EditorView) this.payload;
        rect.set(Math.max(0, (i - gap) - (editorView.scrollX - editorView.scrollY)), (int) y, i + gap, (int) editorView.editor.getLayout().getLineHeight() + ((int) y));
    }

    @Override // java.lang.Runnable
    public final void run() {
        Object obj = this.payload;
        switch (this.mode) {
            case 0: {
                RectF rectF = (RectF) this.result;
                CodeEditorView codeEditorView = (CodeEditorView) obj;
                EditorView editorView = codeEditorView.editorView;
                // The visible area in content coordinates, from the scroll offsets and the view
                // size.
                rectF.set(codeEditorView.getHScrollX(), codeEditorView.getScrollY(), codeEditorView.getWidth() + codeEditorView.getHScrollX(), codeEditorView.getScrollY() + codeEditorView.getHeight());
                PointF startPoint = codeEditorView.getLayout().pointAt(codeEditorView.getSelectionStart());
                // The popup goes to the selection start if visible, else the end if visible, else
                // a fixed spot size10 right of and four size10 below the visible top-left.
                if (rectF.contains(startPoint.x, startPoint.y)) {
                    editorView.showPopupAt(startPoint.x, startPoint.y, false);
                    return;
                }
                PointF endPoint = codeEditorView.getLayout().pointAt(codeEditorView.getSelectionEnd());
                if (rectF.contains(endPoint.x, endPoint.y)) {
                    editorView.showPopupAt(endPoint.x, endPoint.y, false);
                } else {
                    editorView.showPopupAt(rectF.left + DisplayUtils.size10, rectF.top + (DisplayUtils.size10 * 4), false);
                }
                return;
            }
            case 1:
                AppUtils2.announceForAccessibility((String) this.result);
                return;
            case 2:
                try {
                    InterruptibleThread interruptibleThread = (InterruptibleThread) this.result;
                    // A still-running earlier update thread is interrupted before a new one
                    // starts; the new thread is kept in result for the next run.
                    if (interruptibleThread != null && !interruptibleThread.isInterrupted()) {
                        ((InterruptibleThread) this.result).interrupt();
                    }
                    // The drawer list stacks from the bottom when the bar is at the bottom.
                    if (AppImpl.storage.isBottomBar()) {
                        ((BrowseDrawerController) obj).drawerList.setStackFromBottom(true);
                    } else {
                        ((BrowseDrawerController) obj).drawerList.setStackFromBottom(false);
                    }
                    InterruptibleThread interruptibleThread2 = new InterruptibleThread(new ErrorPoster(this, (byte) 19));
                    this.result = interruptibleThread2;
                    interruptibleThread2.start();
                    return;
                } catch (Throwable th) {
                    AppLogger.errorFormat("HUB", "1", "Update bookmarks --> " + StringUtils2.stackTraceOf(th));
                    return;
                }
            case 3: {
                Rect rect = (Rect) this.result;
                EditorView editorView = (EditorView) obj;
                PointF touchPoint = editorView.touchPoint;
                SelectionHandles handles = editorView.selectionHandles;
                CodeEditorView codeView = editorView.editor;
                // One character width is the margin on each side of the target point.
                int gap = (int) codeView.getLayout().charWidth;
                if (editorView.hasSelection()) {
                    int dragMode;
                    // tabPending or activeHandle 3 targets the end handle, widened right by
                    // handleSize; shiftTabPending or activeHandle 1 targets the start handle,
                    // widened left by handleSize; otherwise the handle on the moving side is
                    // followed at the touch height. Each pending flag is cleared once used.
                    if (!editorView.tabPending && (dragMode = handles.activeHandle) != 3) {
                        if (!editorView.shiftTabPending && dragMode != 1) {
                            if (editorView.movingForward) {
                                layoutRectAt(handles.endHandlePos.x, touchPoint.y, gap);
                            } else {
                                layoutRectAt(handles.startHandlePos.x, touchPoint.y, gap);
                            }
                        } else {
                            editorView.shiftTabPending = false;
                            PointF first = handles.startHandlePos;
                            int x = (int) first.x;
                            int y = (int) first.y;
                            rect.set(Math.max(0, x - (int) handles.handleSize - (editorView.scrollX - editorView.scrollY)), y, x + gap, (int) codeView.getLayout().getLineHeight() + y);
                        }
                    } else {
                        editorView.tabPending = false;
                        PointF second = handles.endHandlePos;
                        int x = (int) second.x;
                        int y = (int) second.y;
                        rect.set(Math.max(0, x - gap - (editorView.scrollX - editorView.scrollY)), y, x + (int) handles.handleSize, (int) codeView.getLayout().getLineHeight() + y);
                    }
                } else {
                    float x = touchPoint.x;
                    // Without a selection the touch point is used; a negative or NaN coordinate
                    // fails these checks and nothing is scrolled.
                    if (!(x >= 0.0F)) {
                        return;
                    }
                    float y = touchPoint.y;
                    if (!(y >= 0.0F)) {
                        return;
                    }
                    layoutRectAt(x, y, gap);
                }
                // true asks for an immediate scroll rather than an animated one.
                editorView.requestRectangleOnScreen(rect, true);
                return;
            }
            default:
                ClipboardTask clipboardTask = (ClipboardTask) obj;
                BitmapDrawable bitmapDrawable = (BitmapDrawable) clipboardTask.payload;
                PlayerActivity playerActivity = (PlayerActivity) clipboardTask.extra;
                try {
                    // The swatch comes from the palette's map entry for ColorScheme.PRESET_1,
                    // falling back to the palette's extra; a failure is logged and the code below
                    // falls back to the theme color.
                    DocumentHandler palette = (DocumentHandler) clipboardTask.result;
                    ColorScheme target = ColorScheme.PRESET_1;
                    if ((this.result = (PaletteSwatch) ((KeyedMap) palette.state).get(target)) == null) {
                        this.result = (PaletteSwatch) ((DocumentHandler) clipboardTask.result).extra;
                    }
                } catch (Throwable th2) {
                    AppLogger.errorFormat("PlayerAct", "S", StringUtils2.stackTraceOf(th2));
                }
                PaletteSwatch paletteSwatch = (PaletteSwatch) this.result;
                if (paletteSwatch != null) {
                    // The swatch color fills the background; text is white (-1) on a dark swatch
                    // and black (-16777216) otherwise, judged from the palette's extra when
                    // present, and the second color is the fill brightened by 50.
                    int color = paletteSwatch.rgb;
                    PaletteSwatch paletteSwatch2 = (PaletteSwatch) ((DocumentHandler) clipboardTask.result).extra;
                    if (paletteSwatch2 != null) {
                        paletteSwatch = paletteSwatch2;
                    }
                    boolean isDark = ColorMath.isDark(paletteSwatch.rgb);
                    int i = isDark ? -1 : -16777216;
                    boolean running = PlayerActivity.isOpen;
                    playerActivity.applyColors(false, bitmapDrawable, i, ColorMath.adjustBrightness(color, 50), isDark ? -1 : -16777216, color);
                    return;
                }
                // Without a swatch the theme's primary color is used, brightened by 35, with white
                // text.
                int i2 = ThemeUtils.primaryColor;
                boolean running = PlayerActivity.isOpen;
                playerActivity.applyColors(false, bitmapDrawable, -1, ColorMath.adjustBrightness(i2, 35), -1, i2);
                return;
        }
    }

    /**
     * result stays null unless the caller sets it; mode 1 needs it to hold the announcement text
     * before run.
     */
    public LayoutRunnable(Object obj, byte b) {
        this.mode = b;
        this.payload = obj;
    }

    public LayoutRunnable(EditorView editorView) {
        this.mode = (byte) 3;
        this.payload = editorView;
        this.result = new Rect();
    }
}
