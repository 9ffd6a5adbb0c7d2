/*
 * Routes GestureDetector callbacks to one of several views chosen by kind, and works on that
 * view's fields directly. For the editor, it selects words on double tap and long press, places
 * the cursor on single tap, and drags selection handles on scroll, with onDown recording which
 * handle was touched. For the gallery, it handles double-tap zoom, fling panning and toggling
 * controls on tap. The list uses a fling to drop a dragged item, the web view cancels its search
 * on tap, and the swipe callback records whether a fling counted as a swipe. Any callback or kind
 * without its own case falls back to SimpleOnGestureListener's defaults.
 */
package libs;

import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.fenbemex.widgets.MiDraggableListView;

/**
 * The kind selects the owner's type: 0 is EditorView, 1 is MiDraggableListView, 2 is GalleryView, 3
 * is CodeWebView and 4 is ActionCallback. Each case casts view to that type.
 */
public final class ViewGestureListener extends GestureDetector.SimpleOnGestureListener {
    /**
     * Fixed at construction; it decides which cast every callback applies to view.
     */
    public final byte kind;
    public final android.view.View view;

    public ViewGestureListener(android.view.View view, byte b) {
        kind = b;
        this.view = view;
    }

    /**
     * Returns true when the tap was used: a word selected in the editor, or a zoom handled in the
     * gallery.
     */
    @Override
    public boolean onDoubleTap(MotionEvent motionEvent) {
        byte b = kind;
        android.view.View owner = view;
        switch (b) {
            case (byte) 0:
                EditorView editor = (EditorView) owner;
                CodeEditorView codeEditorView = editor.editor;
                // Subtracting the editor's scroll from the touch y gives the content y; its line,
                // together with the raw x, chooses the word. A false result leaves the editor as
                // it was and does not redraw it.
                if (editor.selectWordAt(codeEditorView.getLayout().getLineForVertical((int) (motionEvent.getY() - editor.scrollY)), motionEvent.getX())) {
                    codeEditorView.invalidateAll();
                    return true;
                }
                return false;
            case (byte) 2:
                GalleryView coverView = (GalleryView) owner;
                float eventX = motionEvent.getX();
                float eventY = motionEvent.getY();
                boolean doubleTapEvent;
                // Without zoom enabled, a ready image or a known offset, the tap goes to
                // onDoubleTapEvent, which returns the default result.
                if (!coverView.zoomEnabled || !coverView.ready || coverView.offset == null) {
                    doubleTapEvent = onDoubleTapEvent(motionEvent);
                } else {
                    // A new detector with a new kind-2 listener replaces the view's own.
                    // resetGestures and the doubleTapZooming flag then mark a zoom in progress,
                    // which onFling checks before panning.
                    GestureDetector gestureDetector = new GestureDetector(coverView.getContext(), new ViewGestureListener(coverView, (byte) 2));
                    coverView.gestureDetector = gestureDetector;
                    coverView.resetGestures();
                    coverView.doubleTapZooming = true;
                    PointF tapPoint = new PointF(eventX, eventY);
                    PointF focusPoint = new PointF(eventX, eventY);
                    float tapX = tapPoint.x;
                    float tapY = tapPoint.y;
                    PointF center = new PointF();
                    if (coverView.offset == null) {
                        center = null;
                    } else {
                        // The tap is mapped to image coordinates by removing the offset and
                        // dividing by scale; for example, tap x 300, offset x 100 and scale 2 give
                        // image x 100.
                        center.set((tapX - coverView.offset.x) / coverView.scale, (tapY - coverView.offset.y) / coverView.scale);
                    }

                    float scale = coverView.scale;
                    float fitScale = coverView.fitScale;
                    float targetScale = coverView.doubleTapZoomScale;
                    // choose the scale to switch to
                    if (scale == targetScale) {
                        // For example, with fitScale 0.5 and doubleTapZoomScale 2: scale 2 goes to
                        // 1, scale 1 goes to 0.5, scale 3 goes to 0.5, scale 0.3 goes to 0.5, and
                        // scale 0.5 goes to 2.
                        targetScale = 1.0f;
                    } else if (scale == 1.0f && fitScale != scale) {
                        targetScale = fitScale;
                    } else if ((scale > targetScale && scale != fitScale) || !(scale >= fitScale)) {
                        targetScale = fitScale;
                    }
                    // Counts as zooming in only when the current scale is at most 90% of the
                    // target: 1 to 2 counts, 1.9 to 2 does not.
                    boolean zoomIn = ((double) scale) <= ((double) targetScale) * 0.9;
                    int i = coverView.zoomStyle;
                    // Style 2 does not animate; it stores the pending scale and centre and
                    // invalidates the view.
                    if (i == 2) {
                        coverView.pendingOrigin = null;
                        coverView.pendingScale = targetScale;
                        coverView.pendingCenter = center;

                        coverView.invalidate();


                    } else if (i != 1 && zoomIn) {
                        if (i == 0) {
                            ZoomAnimation zoomAnimation = new ZoomAnimation(coverView, targetScale, center, focusPoint);
                            zoomAnimation.interruptible = false;
                            zoomAnimation.duration = coverView.zoomDuration;
                            zoomAnimation.origin = 4;
                            zoomAnimation.start();
                        }
                    } else {
                        ZoomAnimation zoomAnimation = new ZoomAnimation(coverView, targetScale, center);
                        zoomAnimation.interruptible = false;
                        zoomAnimation.duration = coverView.zoomDuration;
                        zoomAnimation.origin = 4;
                        zoomAnimation.start();
                    }
                    // Reported as handled even when the chosen branch starts no animation.
                    doubleTapEvent = true;
                }
                return doubleTapEvent;
            case (byte) 3:
                // The web view defers to onDoubleTapEvent, which returns false by default.
                return onDoubleTapEvent(motionEvent);
            default:
                return super.onDoubleTap(motionEvent);
        }
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        byte b = kind;
        android.view.View owner = view;
        boolean z = false;
        switch (b) {
            case (byte) 0:
                EditorView editor = (EditorView) owner;
                SelectionHandles selHandles = editor.selectionHandles;
                // beginDrag chooses the handle under the touch, if any; activeHandle 0 means none,
                // and active is set from that.
                selHandles.beginDrag(motionEvent.getX(), motionEvent.getY());
                if (selHandles.activeHandle != 0) {
                    z = true;
                }
                selHandles.active = z;
                // Clearing lastLine means the next scroll starts without line stickiness.
                editor.lastLine = -1;
                // Always true for the editor, whether or not a handle was hit.
                return true;
            case (byte) 4:
                ((ActionCallback) owner).swiped = false;
                return true;
            default:
                return super.onDown(motionEvent);
        }
    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float f, float f2) {
        byte b = kind;
        android.view.View owner = view;
        switch (b) {
            case (byte) 1:
                MiDraggableListView miDraggableListView = (MiDraggableListView) owner;
                if (miDraggableListView.dragView != null) {
                    // The drag stops only on a fling faster than 1000 pixels per second in x that
                    // ends past two thirds of the drag view's width; for example, a view 300 wide
                    // needs an end x above 200.
                    if (f > 1000.0f) {
                        android.graphics.Rect rect = miDraggableListView.dropRect;
                        miDraggableListView.dragView.getDrawingRect(rect);
                        if (motionEvent2.getX() > rect.right * 2 / 3.0f) {
                            miDraggableListView.stopDrag(true);
                        }
                    }
                    // While a drag is in progress the fling is always used, even when it does not
                    // stop the drag.
                    return true;
                }
                return false;
            case (byte) 2:
                int i;
                GalleryView coverView = (GalleryView) owner;
                // Panning starts only when the image is ready, the finger has moved more than 50
                // pixels on either axis at more than 500 pixels per second on either axis, and no
                // double-tap zoom is active.
                if (coverView.ready && coverView.offset != null && motionEvent != null && ((Math.abs(motionEvent.getX() - motionEvent2.getX()) > 50.0f || Math.abs(motionEvent.getY() - motionEvent2.getY()) > 50.0f) && (Math.abs(f) > 500.0f || Math.abs(f2) > 500.0f) && !coverView.doubleTapZooming)) {
                    // The offset moves by a quarter of the velocity (for example, x velocity 2000
                    // shifts it by 500); the next line turns that offset into the image point that
                    // will sit at the view's centre.
                    PointF pointF = new PointF(coverView.offset.x + (0.25f * f), coverView.offset.y + (0.25f * f2));
                    pointF.set(((GalleryView.viewWidth(coverView) / 2.0f) - pointF.x) / coverView.scale, ((GalleryView.viewHeight(coverView) / 2.0f) - pointF.y) / coverView.scale);
                    ZoomAnimation zoomAnimation = new ZoomAnimation(coverView, pointF);
                    zoomAnimation.easing = 1;
                    zoomAnimation.panLimited = false;
                    zoomAnimation.origin = 3;
                    zoomAnimation.start();
                    i = 1;
                } else {
                    i = 0;
                }
                if (i != 0) {
                    return true;
                }
                // A fling too small to pan falls through to the default result.
                break;
            case (byte) 4:
                ActionCallback actionCallback = (ActionCallback) owner;
                // A swipe needs horizontal travel beyond swipeMinDistance and an x velocity below
                // swipeVelocityLimit; the velocity is compared with its sign, not its magnitude.
                if (Math.abs(motionEvent.getX() - motionEvent2.getX()) > actionCallback.swipeMinDistance && f < actionCallback.swipeVelocityLimit) {

                    actionCallback.swiped = true;
                }
                return super.onFling(motionEvent, motionEvent2, f, f2);
        }
        return super.onFling(motionEvent, motionEvent2, f, f2);
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {
        switch (kind) {
            case (byte) 0:
                EditorView editor = (EditorView) view;
                float eventX = motionEvent.getX();
                float eventY = motionEvent.getY();
                SelectionHandles selHandles = editor.selectionHandles;
                // Clearing the active handle means a later scroll moves no handle until onDown
                // chooses one again.
                selHandles.activeHandle = 0;
                editor.performHapticFeedback(0);
                CodeEditorView codeEditorView = editor.editor;
                EditorLayout layout = codeEditorView.getLayout();
                boolean subFlag1 = false;
                if (layout != null) {
                    // The highlight follows the press in content coordinates.
                    layout.highlightY = eventY - editor.scrollY;
                    float max = Math.max(0.0f, eventX - codeEditorView.getPaddingLeft());
                    // Clamps x to the text area between the paddings, then shifts it by the
                    // horizontal scroll. For example, with paddings of 10, width 500 and scroll
                    // 40, a press at 5 becomes 40 and a press at 600 becomes 529.
                    eventX = Math.min(codeEditorView.getWidth() - codeEditorView.getPaddingRight() - 1, max) + codeEditorView.getHScrollX();
                    // A word is searched for only when x lies within the laid-out width: the wrap
                    // width when wrapping, otherwise the widest line plus extraWidth.
                    if (eventX >= 0.0f) {
                        subFlag1 = eventX <= (layout.wrapEnabled ? layout.layoutWidth : layout.getMaxWidth() + 0.0f + layout.extraWidth);
                    }
                }
                // When no word is found, or the press lies beyond the text, the cursor is placed
                // at the pressed offset instead and the insertion marker is shown there.
                if (!subFlag1 || !editor.selectWordAt(codeEditorView.getLayout().getLineForVertical((int) (eventY - editor.scrollY)), eventX)) {
                    layout = codeEditorView.getLayout();
                    float textX = eventX - editor.scrollX;
                    int offset = layout.getOffsetForHorizontal(layout.getLineForVertical((int) (eventY - editor.scrollY)), textX);
                    codeEditorView.getText().setSelection(offset, offset, false);
                    // In insert mode the handle and touch point are first set to −1, −1; the touch
                    // point is then moved to the cursor's position below.
                    if (codeEditorView.props.insertMode) {
                        selHandles.setHandlePosition(-1.0f, -1.0f, 2);
                        editor.touchPoint.set(-1.0f, -1.0f);
                    }
                    PointF offsetPoint = codeEditorView.getLayout().pointAt(offset);
                    editor.touchPoint.set(offsetPoint.x + editor.scrollX, offsetPoint.y + editor.scrollY);
                    editor.setInsertionVisible(true);
                }
                // Redraws in both branches.
                codeEditorView.invalidateAll();
                return;
            default:
                super.onLongPress(motionEvent);
                return;
        }
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float f, float f2) {
        switch (kind) {
            case (byte) 0:
                EditorView editor = (EditorView) view;
                float eventX = motionEvent2.getX();
                float eventY = motionEvent2.getY();
                EditorInputConnection editorInputConnection = editor.inputConnection;
                SelectionHandles selHandles = editor.selectionHandles;
                CodeEditorView codeEditorView = editor.editor;
                EditableText text = codeEditorView.getText();
                // Scrolling only drags a selection handle; with no text or no active handle, the
                // event is not used.
                if (text == null || selHandles.activeHandle == 0) {
                    return false;
                }
                // The handle's text position removes the grab offset recorded on touch and the
                // editor's scroll.
                float textX = (eventX - selHandles.touchOffsetX) - editor.scrollX;
                float textY = (eventY - selHandles.touchOffsetY) - editor.scrollY;
                float lineHeight = codeEditorView.getLayout().lineHeight;
                EditorLayout layout = codeEditorView.getLayout();
                // The probe sits half a line below the handle point; for example, line height 40
                // and y 100 probe at 120.
                float probeY = 0.5f * lineHeight + textY;
                int line = layout.getLineForVertical((int) probeY);
                // Only a move to a neighbouring line is held back; larger jumps take effect at
                // once.
                if (editor.lastLine != -1 && Math.abs(line - editor.lastLine) == 1) {
                    // stay on the previous line while the point is still inside it
                    float lineTop = codeEditorView.getLayout().getLineTop(editor.lastLine);
                    if (probeY > lineTop && probeY < lineTop + lineHeight) {
                        line = editor.lastLine;
                    }
                }
                editor.lastLine = line;
                int i;
                int k;
                // Handle 2 moves a collapsed cursor; a target outside the text, or equal to
                // selection.minor, is ignored.
                if (selHandles.activeHandle == 2) {
                    k = codeEditorView.getLayout().getOffsetForHorizontal(line, textX);
                    if (k < 0 || k > codeEditorView.getTextLength() || k == editorInputConnection.selection.minor) {
                        return false;
                    }
                    codeEditorView.getText().setSelection(k, k, false);
                    codeEditorView.collapsible.onSelectionChanged(null);
                    i = 1;
                } else if (selHandles.activeHandle == 1) {
                    k = codeEditorView.getLayout().getOffsetForHorizontal(line, textX);
                    if (k < 0 || k > codeEditorView.getText().length()) {
                        return false;
                    }
                    Version2 selectionRange = editorInputConnection.selection;
                    if (k != selectionRange.major) {
                        if (k >= selectionRange.minor) {
                            selHandles.activeHandle = 3;
                            codeEditorView.getText().setSelection(selectionRange.minor, k, false);
                        } else {
                            codeEditorView.getText().setSelection(k, selectionRange.minor, false);
                            codeEditorView.collapsible.onSelectionChanged(null);
                        }
                    }
                    i = 1;
                } else if (selHandles.activeHandle == 3) {
                    k = codeEditorView.getLayout().getOffsetForHorizontal(line, textX);
                    if (k < 0 || k > codeEditorView.getText().length()) {
                        return false;
                    }
                    Version2 selectionRange = editorInputConnection.selection;
                    if (k != selectionRange.minor) {
                        if (k <= selectionRange.major) {
                            selHandles.activeHandle = 1;
                            codeEditorView.getText().setSelection(k, selectionRange.major, false);
                        } else {
                            codeEditorView.getText().setSelection(selectionRange.major, k, false);
                            codeEditorView.collapsible.onSelectionChanged(null);
                        }
                    }
                    i = 1;
                } else {
                    i = 0;
                }
                // Redraws whenever a known handle was active, even if the offset did not change.
                if (i != 0) {
                    codeEditorView.invalidateAll();
                    return true;
                }
                return false;
            default:
                return super.onScroll(motionEvent, motionEvent2, f, f2);
        }
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        byte b = kind;
        android.view.View owner = view;
        switch (b) {
            case (byte) 2:
                GalleryView coverView = (GalleryView) owner;
                // When enabled, a tap toggles the page controls through the parent holder's state,
                // which must be an ImagePage; the click is performed either way.
                if (coverView.toggleOnTap) {
                    ((ImagePage) ((TaggedHolder) coverView.parent).state).toggleControls(true);
                }
                coverView.performClick();
                return true;
            case (byte) 3:
                FindListener findListener = ((CodeWebView) owner).eventListener;
                // With a find listener set, the tap cancels the search and is reported as not
                // used; without one, the default result applies.
                if (findListener != null) {
                    findListener.onSearchCancelled();
                    return false;
                }
                return super.onSingleTapConfirmed(motionEvent);
            default:
                return super.onSingleTapConfirmed(motionEvent);
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        switch (kind) {
            case (byte) 0:
                EditorView editor = (EditorView) view;
                CodeEditorView codeEditorView = editor.editor;
                float x = motionEvent.getX();
                float y = motionEvent.getY();
                SelectionHandles selHandles = editor.selectionHandles;
                int i = selHandles.activeHandle;
                // Only a tap with no handle under it closes the popup and moves the cursor; with a
                // handle active, the editor just redraws.
                if (i == 0) {
                    editor.popup.dismiss();
                    if (codeEditorView.props.insertMode) {
                        // In insert mode the handle moves to the raw tap point, while the cursor
                        // offset is computed from the tap in content coordinates; the input method
                        // is then restarted after the selection change.
                        selHandles.setHandlePosition(x, 0.0f + y, 2);
                        editor.touchPoint.set(x, y);
                        EditorLayout layout = codeEditorView.getLayout();
                        x -= editor.scrollX;
                        y -= editor.scrollY;
                        EditableText editableText = layout.text;
                        // With no text in the layout, the offset step is skipped but input is
                        // still restarted.
                        if (editableText != null) {
                            int k = layout.getOffsetForHorizontal(layout.getLineForVertical((int) y), x);
                            editableText.setSelection(k, k, false);
                        }
                        editor.inputConnection.inputMethodManager.restartInput(editor);
                    }
                }
                codeEditorView.invalidateAll();
                // Always true for the editor.
                return true;
            default:
                return super.onSingleTapUp(motionEvent);
        }
    }
}
