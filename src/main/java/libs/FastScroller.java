package libs;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.SectionIndexer;

import com.fenbemex.widgets.MiListView;

/**
 * Draws and controls the fast scroll thumb of a list view.
 */
public final class FastScroller {


  /**
   * The thumb shows as pressed only while dragging; every other state clears it.
   */
  public final static int[] PRESSED_STATES =
      new int[]{android.R.attr.state_pressed};
  public final static int[] DEFAULT_STATES = new int[]{};

  /** Scroller is hidden. */
  private final static int STATE_HIDDEN = 0;

  /** Scroller is visible. */
  private final static int STATE_VISIBLE = 2;

  /** Scroller is being dragged. */
  private final static int STATE_DRAGGING = 3;

  /** Scroller is fading out. */
  private final static int STATE_EXITING = 4;

  public final MiListView listView;

  public final Handler handler;
  public final ActionRunnable6 actionRunnable;

  public int revealPosition;

  public boolean alwaysVisible;

  public int alpha = 0;

  public Drawable thumbDrawable;

  /** Width of the scroll thumb. */
  public int thumbWidth;

  /** Height of the scroll thumb. */
  public int thumbHeight;

  /** Y-position of the thumb within the track. */
  public int thumbTop;

  /** Side of the thumb: 1 for left, 2 for right. */
  public int alignment;

  /** Number of items in the adapter. */
  public int lastTotalCount = -1;

  /** Adapter managing the sections. */
  public BaseAdapter baseAdapter;

  /** Section indexer of the adapter. */
  public SectionIndexer sectionIndexer;

  /** Sections of the adapter. */
  public Object[] sections;

  /** Number of header views in the list. */
  public int headerCount;


  /** Size of the preview rectangle. */
  public int thumbDiameter;


  /** Whether the thumb has to be shown again on the next scroll. */
  public boolean pendingShow;

  /** Track the last section to be shown for fast scrolling */
  public int lastSectionPosition;

  /** Whether the list is long enough to need the scroller. */
  public boolean longList;

  /** Whether the list is being scrolled. */
  public boolean scrolling;

  /** Whether the current section should be previewed. */
  public boolean sectionVisible;

  /** First visible item at the last scroll. */
  public int lastScrollPosition;

  /** Current state of the scroller. */
  public int state;

  public float scale;

  /** Distance a press on the thumb must move before it becomes a drag. */
  public int touchSlop;

  /** Whether a press on the thumb is waiting to become a drag. */
  public boolean dragging;

  /**
   * Posted 180 ms after a press on the thumb: a press held that long starts the drag at the
   * pressed position (scale) without waiting for a move.
   */
  public final Runnable dragRunnable = () -> {
    beginDrag();
    updateThumbPosition(true, (int) scale);
    dragging = false;
  };

  /** Bounds of the section preview. */
  public RectF thumbRect;

  public Paint previewPaint;

  /** Task used to fade out the scroller. */
  public ViewInvalidator hideTask;

  /**
   * Constructs a FastScroller for the specified view.
   */
  public FastScroller(MiListView iView) {
    new Rect();
    handler = AppUtils4.mainHandler();
    actionRunnable = new ActionRunnable6(this, (byte) 9);
    listView = iView;
  }


  /**
   * Starts a drag gesture for the scroll thumb.
   */
  public final void beginDrag() {
    // Dragging cancels any pending hide before the sections are loaded.
    setState(STATE_DRAGGING);

    if (baseAdapter == null) {
      updateSections();
    }

    final MiListView iView = listView;
    // Keeps parent views from intercepting the drag.
    iView.requestDisallowInterceptTouchEvent(true);
    iView.setScrollState(1);

    // Emulate a cancel event down the view hierarchy.
    final MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
    if (cancel == null) {
      return;
    }

    // The synthetic cancel ends the list's own touch handling. The event is recycled after use.
    iView.onTouchEvent(cancel);
    cancel.recycle();
  }

  /**
   * Updates the thumb position based on a motion event.
   * 
   * @param setSelection whether the list selection follows the thumb
   * @param offset the touch position
   */
  public final void updateThumbPosition(boolean setSelection, int offset) {
    final MiListView iView = listView;
    final int offsetY = iView.getPaddingTop();
    final int bottomOffsetY = iView.getPaddingBottom();
    // The thumb top is clamped to [paddingTop, height - paddingBottom - thumbHeight]. With padding
    // 0, offset 300 and thumbHeight 50, it lands at 250.
    int pos = offsetY + offset - thumbHeight;
    if (pos < offsetY) {
      pos = offsetY;
    } else if (pos > (iView.getHeight() - bottomOffsetY - thumbHeight)) {
      pos = (iView.getHeight() - bottomOffsetY - thumbHeight);
    }

    thumbTop = pos;

    if (!setSelection) {
      return;
    }

    // Divides by the full height minus the thumb height, not by the padded track.
    final float normalizedY = (float) (pos - offsetY) / (iView.getHeight() - thumbHeight);
    final int itemCount = iView.getCount();
    scrolling = false;

    // The snap tolerance is one eighth of one item's share; 100 items give 0.00125.
    final float cutOff = 1.0f / itemCount / 8;
    final Object[] sections = this.sections;
    int sectionIndex;
    if (sections != null && sections.length > 1) {
      final int nSections = sections.length;

      // The section is picked by proportion: normalizedY 0.3 with 4 sections gives section 1. The
      // result is clamped to the last section.
      int exactSection = (int) (normalizedY * nSections);
      if (exactSection >= nSections) {
        exactSection = nSections - 1;
      }

      final SectionIndexer sectionIndexer = this.sectionIndexer;

      int sectionPos = sectionIndexer.getPositionForSection(exactSection);
      final int nextSectionPos;

      int nextSectionIndex = exactSection + 1;
      if (exactSection < nSections - 1) {
        nextSectionPos = sectionIndexer.getPositionForSection(nextSectionIndex);
      } else {
        nextSectionPos = itemCount;
      }

      int prevIndex = exactSection;
      // When the next section starts at the same item, walks back to the first earlier section
      // with a different position. Reaching section 0 keeps exactSection.
      if (nextSectionPos == sectionPos) {
        // In case of duplicate positions, go back to the first section with another position
        while (true) {
          if (prevIndex > 0) {
            prevIndex--;
            final int prevPos = sectionIndexer.getPositionForSection(prevIndex);
            if (prevPos == sectionPos) {
              if (prevIndex == 0) {
                // For start section we cannot go any
                // further back
                prevIndex = exactSection;
                sectionIndex = 0;
                break;
              }
              continue; // Need to go further to get next lower
                        // section
            }

            sectionPos = prevPos;
          } else {
            prevIndex = exactSection;
          }
          sectionIndex = prevIndex;
          break;
        }
      } else {
        sectionIndex = prevIndex;
      }

      // Skip following sections that start at the same position
      int index = exactSection + 2;
      // Later sections sharing nextSectionPos widen the interpolation span.
      while (index < nSections && sectionIndexer.getPositionForSection(index) == nextSectionPos) {
        index++;
        nextSectionIndex++;
      }

      final float prevThreshold = prevIndex / (float) nSections;
      final float nextThreshold = nextSectionIndex / (float) nSections;
      int targetPos;
      // Snaps to the section start when within cutOff of its threshold, otherwise interpolates.
      // With 4 sections, normalizedY 0.3, sectionPos 20 and nextSectionPos 40, the target is 20 +
      // 0.05 * 20 / 0.25 = 24.
      if (prevIndex == exactSection && normalizedY - prevThreshold < cutOff) {
        targetPos = sectionPos;
      } else {
        targetPos = sectionPos + (int) ((normalizedY - prevThreshold)
            * (nextSectionPos - sectionPos) / (nextThreshold - prevThreshold));
      }

      // Clamp to the last item.
      if (targetPos > itemCount - 1) {
        targetPos = itemCount - 1;
      }

      // Header views come before adapter positions, so headerCount is added.
      iView.setSelection(targetPos + headerCount);
    } else {
      sectionIndex = -1;

      // Map the position linearly onto the items
      int targetPos = (int) (normalizedY * itemCount);
      // With 200 items, 0.5 gives 100; 1.0 would give 200, which is clamped to 199.
      if (targetPos > itemCount - 1) {
        targetPos = itemCount - 1;
      }

      iView.setSelection(headerCount + targetPos);

      // Update the exact position if the section changes.
      final int sectionPos = targetPos + headerCount;
      if (sectionPos != lastSectionPosition) {
        lastSectionPosition = sectionPos;
      }
    }

    if (sectionIndex >= 0 && sections != null) {
      final String text = sections[sectionIndex].toString();
      // A single-space section is the placeholder from updateSections and shows no preview.
      sectionVisible = (text.length() != 1 || text.charAt(0) != ' ') && sectionIndex < sections.length;
    } else {
      sectionVisible = false;
    }
  }

  /**
   * Draws the fast scroller thumb to the specified canvas.
   * 
   * @param canvas the canvas to render to
   */
  public final void drawThumb(Canvas canvas) {
    final int state = this.state;
    if (state == STATE_HIDDEN) {
      return;
    }

    final int drawableY = this.thumbTop;
    final MiListView iView = listView;
    final int viewWidth = iView.getWidth();
    final int tMax;
    // While exiting, the hide task's alpha drives the fade. Below 104 the thumb alpha is twice
    // that value, so both reach 0 together.
    if (state == STATE_EXITING) {
      tMax = hideTask.getAlpha();
      if (tMax < 104) {
        thumbDrawable.setAlpha(tMax * 2);
      }
      int drawableX = 0;
      switch (alignment) {
        case 1:
          // Slides the thumb off its edge in proportion to alpha. With thumbWidth 40, alpha 208
          // leaves it in place and 104 moves it 20 pixels out.
          drawableX = thumbWidth * tMax / 208 - thumbWidth;
          break;
        case 2:
          drawableX = viewWidth - thumbWidth * tMax / 208;
          break;
      }

      thumbDrawable.setBounds(drawableX, 0, thumbWidth + drawableX, thumbHeight);
      // The next scroll then restores the bounds and full alpha through showThumb.
      pendingShow = true;
    } else {
      tMax = -1;
    }

    // The bounds start at y 0, so the canvas is shifted to thumbTop and back.
    canvas.translate(0, drawableY);
    thumbDrawable.draw(canvas);
    canvas.translate(0, -drawableY);

    if (state == STATE_DRAGGING && sectionVisible) {
      // Dragging with a visible section preview is not handled
      throw new NullPointerException();
    }

    if (state == STATE_EXITING) {
      // Alpha 0 ends the fade; otherwise only the thumb strip is invalidated to draw the next
      // step.
      if (tMax == 0) {
        setState(STATE_HIDDEN);
      } else {
        final int bBottom = thumbHeight + drawableY;
        iView.invalidate(viewWidth - thumbWidth, drawableY, viewWidth, bBottom);
      }
    }
  }

  /**
   * Get the associated adapter and sections for fast scrolling.
   */
  public final void updateSections() {
    // A missing adapter leaves all section fields unchanged.
    Adapter adapter = listView.getAdapter();
    if (adapter == null) {
      return;
    }

    sectionIndexer = null;
    // Unwraps in order: AdapterWrapper, then HeaderViewListAdapter, whose header count is
    // recorded.
    if (adapter instanceof AdapterWrapper) {
      adapter = ((AdapterWrapper) adapter).wrappedAdapter;
    }

    if (adapter instanceof HeaderViewListAdapter) {
      headerCount = ((HeaderViewListAdapter) adapter).getHeadersCount();
      adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
    }

    // A non-BaseAdapter keeps the earlier baseAdapter and sections, but the indexer stays cleared.
    if (adapter instanceof BaseAdapter) {
      baseAdapter = (BaseAdapter) adapter;
      if (adapter instanceof SectionIndexer) {
        sectionIndexer = (SectionIndexer) adapter;
        sections = sectionIndexer.getSections();
        if (sections == null) {
          // The single-space placeholder keeps sections at length 1, which selects the linear
          // mapping.
          sections = new String[] { " " };
        }
      } else {
        sections = new String[] { " " };
      }
    }
  }

  /**
   * Returns whether the specified points are inside the bounds of the thumb
   * image.
   * 
   * @param x the x coordinate to check against the scrollbar
   * @param y the y coordinate to check against the scrollbar
   * @return true if (x,y) is inside the scroller bounds, false otherwise
   */
  public final boolean isTouchOnThumb(float x, float y) {
    // Alignment 1 tests the left strip and any other value the right strip; the vertical test
    // includes both ends.
    final boolean inside = alignment != 1 ? x > listView.getWidth() - thumbWidth : x < thumbWidth;
    if (inside) {
      final int top = thumbTop;
      if (y >= top && y <= top + thumbHeight) {
        return true;
      }
    }

    return false;
  }

  public final void onScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    // Are there enough scroll items to require scrolling?
    if (lastTotalCount != totalItemCount && visibleItemCount > 0) {
      lastTotalCount = totalItemCount;
      longList = (totalItemCount / visibleItemCount) >= 3;
    }

    // Dismiss the fast scroller if we have scrolled
    // and we have determined that we do not need it
    if (!longList) {
      if (state != STATE_HIDDEN) {
        setState(STATE_HIDDEN);
      }
      return;
    }

    // See if we need scroll items
    final int scrollRange = totalItemCount - visibleItemCount;
    // While dragging the thumb follows the finger, so scroll updates leave it alone.
    if (scrollRange > 0 && state != STATE_DRAGGING) {
      if (sectionIndexer == null || baseAdapter == null) {
        updateSections();
      }

      final MiListView iView = listView;
      final int height = iView.getHeight();
      final int offsetY = iView.getPaddingTop();
      final int bottomOffsetY = iView.getPaddingBottom();
      final int scrollBarSize = height - offsetY - bottomOffsetY;
      final int scrollOffset = firstVisibleItem;

      // Proportional to the first visible item: track 1000, thumb 100, item 50 of range 100 gives
      // 450, plus top padding.
      final int y = (scrollBarSize - thumbHeight) * scrollOffset / scrollRange;
      thumbTop = y + iView.getPaddingTop();

      if (pendingShow) {
        showThumb();
        pendingShow = false;
      }
    }

    scrolling = true;

    // The first visible item changed.
    if (firstVisibleItem != lastScrollPosition) {
      lastScrollPosition = firstVisibleItem;

      // Expand the scroller and schedule a hide
      // unless we're currently
      // on top of the thumb dragging it.
      if (state != STATE_DRAGGING) {
        // Setting VISIBLE removes any earlier hide callback, so only one hide is pending, 1500 ms
        // after the latest move.
        setState(STATE_VISIBLE);
        handler.postDelayed(hideTask, 1500);
      }
    }
  }

  public final void onSizeChanged(int w, int h) {
    if (thumbDrawable != null) {
      if (alignment != 1) {
        thumbDrawable.setBounds(w - thumbWidth, 0, w, thumbHeight);
      } else {
        thumbDrawable.setBounds(0, 0, thumbWidth, thumbHeight);
      }
    }

    // The preview box is centered horizontally with its top at a tenth of the height; thumbRect
    // must already be set.
    thumbRect.left = (w - thumbDiameter) / 2;
    thumbRect.right = thumbRect.left + thumbDiameter;
    thumbRect.top = h / 10;
    thumbRect.bottom = thumbRect.top + thumbDiameter;
  }

  public final void updateDrawableState() {
    final int[] state = this.state == STATE_DRAGGING ? PRESSED_STATES : DEFAULT_STATES;
    if (thumbDrawable != null && thumbDrawable.isStateful()) {
      thumbDrawable.setState(state);
    }
  }

  /**
   * "Shows" the scrollbar. Must be called on the UI thread.
   */
  public final void showThumb() {
    // Work out where the thumb should go
    final MiListView iView = listView;
    final int w = iView.getWidth();

    // Alignment values other than 1 and 2 leave the bounds untouched.
    switch (alignment) {
      case 1:
        thumbDrawable.setBounds(0, 0, thumbWidth, thumbHeight);
        break;
      case 2:
        thumbDrawable.setBounds(w - thumbWidth, 0, w, thumbHeight);
        break;
    }
    // drawThumb's slide divides by 208, so full alpha means no offset.
    thumbDrawable.setAlpha(208);
  }

  public final void setState(int state) {
    final MiListView iView = listView;
    final Handler handler = this.handler;
    switch (state) {
      case STATE_HIDDEN:
        handler.removeCallbacks(hideTask);
        iView.invalidate();
        break;
      case STATE_DRAGGING:
        handler.removeCallbacks(hideTask);
        break;
      case STATE_VISIBLE:
        if (this.state != STATE_VISIBLE) {
          showThumb();
        }
        handler.removeCallbacks(hideTask);
        break;
      case STATE_EXITING:
        final int width = iView.getWidth();
        final int top = thumbTop;
        final int bottom = thumbHeight + top;
        iView.invalidate(width - thumbWidth, top, width, bottom);
        break;
    }
    // Assigned after the switch so the VISIBLE case can compare against the previous state; the
    // drawable state then follows the new one.
    this.state = state;
    updateDrawableState();
  }

}
