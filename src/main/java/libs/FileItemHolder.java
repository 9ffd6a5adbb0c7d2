/*
 * Turns clicks, long presses and key presses on one grid item view into calls on the browsing
 * activity, taking the grid, cursor and dispatchers from the BaseFileModel that is shared by the
 * grid. Clicks, and Space or Enter key-ups, call onGridItemClick with the adapter position. A long
 * press fetches the entry from the drawer and sets the pager's drag mode. Left and right key-downs
 * move focus to the neighbouring item, deferring to a kind-1 ViewTask when that item has no view
 * yet.
 */
package libs;

import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;

import com.fenbemex.activities.BrowseActivity;
import com.fenbemex.widgets.MiPager;

/**
 * View holder for one grid item. It is its own click, long-click and key listener, and holders
 * sort by the item view's position.
 */
public final class FileItemHolder extends ViewHolder implements Comparable, View.OnClickListener, View.OnLongClickListener, View.OnKeyListener {
    /**
     * Last key action that onKey saw. The finally block writes it on every call, so during a
     * key-up it still holds the action of the event before it.
     */
    public int Omega;
    public final BaseFileModel One;

    public FileItemHolder(BaseFileModel baseFileModel, GridItemView gridItemView) {
        super(gridItemView);
        this.One = baseFileModel;
        gridItemView.setOnClickListener(this);
        gridItemView.setOnLongClickListener(this);
        gridItemView.setOnKeyListener(this);
    }

    @Override
    public final int compareTo(Object obj) {
        // Compares positions as longs with branches rather than subtraction, giving -1, 0 or 1. An
        // argument that is not a FileItemHolder fails the cast.
        FileItemHolder fileItemHolder = (FileItemHolder) obj;
        long j = ((GridItemView) ((ViewHolder) this).itemView).position;
        long j2 = ((GridItemView) ((ViewHolder) fileItemHolder).itemView).position;
        if (j >= j2) {
            return j != j2 ? 1 : 0;
        }
        return -1;
    }

    @Override
    public final void onClick(View view) {
        // A click acts only while the grid is not scrolling and an onSelect dispatcher is set.
        if (this.One.holder.getScrollState() == 0) {
            TaskDispatcher2 taskDispatcher2 = this.One.onSelect;
            if (taskDispatcher2 != null) {
                GridItemView gridItemView = (GridItemView) ((ViewHolder) this).itemView;
                int f = getAdapterPosition();
                BrowseActivity activity = (BrowseActivity) taskDispatcher2.first;
                BrowseGridView browseGridView = (BrowseGridView) taskDispatcher2.second;
                BrowseActivity.onGridItemClick(activity, browseGridView, gridItemView, f);
            }
        }
    }

    @Override
    public final boolean onKey(View view, int i, KeyEvent keyEvent) {
        BrowseGridView browseGridView = this.One.holder;
        Cursor2 cursor2 = this.One.cursor;
        int i2 = -1;
        try {
            if (this.One.onSelect != null) {
                if (keyEvent.getAction() == 0) {
                    // Key codes 22 and 21 are DPAD_RIGHT and DPAD_LEFT, and only a key-down
                    // (action 0) moves focus.
                    if (i == 22 || i == 21) {
                        boolean z = i == 22;
                        int f = getAdapterPosition();
                        if (f != -1) {
                            if (!z) {
                                int columns = cursor2.getSpanCount();
                                // Left in column 0 sets i2 to 0 and skips the move. The down then
                                // reaches the action check below and returns false, leaving the
                                // key to the system. Right has no such check, so at the end of a
                                // row it steps on to the next item.
                                if (cursor2.columnOf(f, columns) == 0) {
                                    i2 = 0;
                                }
                            }
                            if (i2 != 0) {
                                if (z) {
                                    f++;
                                } else {
                                    f--;
                                }
                                if (f >= 0 && f < this.One.getItemCount()) {
                                    View m = cursor2.viewAt(f);
                                    if (m != null) {
                                        m.requestFocus();
                                    } else {
                                        // The neighbour has no laid-out view yet, so the grid
                                        // scrolls to it and a posted ViewTask requests focus after
                                        // the scroll has been processed.
                                        browseGridView.scrollToPosition(f);
                                        browseGridView.post(new ViewTask(this, f, (byte) 1));
                                    }
                                    return true;
                                }
                            }
                        }
                    }
                }
                if (keyEvent.getAction() != 1) {
                    return false;
                }
                // Every key-up stores a point just inside the item's hit rect as the grid's touch
                // position: the bottom-right corner, or the top-left corner for Space (62).
                Rect rect = new Rect();
                view.getHitRect(rect);
                browseGridView.touchX = rect.right - 1;
                browseGridView.touchY = rect.bottom - 1;
                View holderView = ((ViewHolder) this).itemView;
                if (i == 62) {
                    browseGridView.touchX = rect.left + 1;
                    browseGridView.touchY = rect.top + 1;
                    TaskDispatcher2 taskDispatcher2 = this.One.onSelect;
                    int f2 = getAdapterPosition();
                    BrowseActivity.onGridItemClick((BrowseActivity) taskDispatcher2.first, (BrowseGridView) taskDispatcher2.second, (GridItemView) holderView, f2);
                    return true;
                } else if (this.Omega == 0 || !(i == 66 || i == 160)) {
                    return false;
                } else {
                    TaskDispatcher2 taskDispatcher22 = this.One.onSelect;
                    GridItemView gridItemView = (GridItemView) holderView;
                    int f3 = getAdapterPosition();
                    BrowseActivity.onGridItemClick((BrowseActivity) taskDispatcher22.first, (BrowseGridView) taskDispatcher22.second, gridItemView, f3);
                    return true;
                }
            }
            return false;
        } finally {
            this.Omega = keyEvent.getAction();
        }
    }

    @Override
    public final boolean onLongClick(View view) {
        TaskDispatcher2 taskDispatcher2 = this.One.onLongSelect;
        if (taskDispatcher2 != null) {
            int f = getAdapterPosition();
            BrowseActivity activity = (BrowseActivity) taskDispatcher2.first;
            BrowseGridView browseGridView = (BrowseGridView) taskDispatcher2.second;
            ThreadGroup threadGroup = BrowseActivity.browseThreads;
            browseGridView.touchX = 0.0f;
            browseGridView.touchY = 0.0f;
            BrowseActivity.interruptBrowseThread(browseGridView.getId());
            // Interrupts the browse thread for this grid's id before asking the drawer for the
            // entry at the pressed position.
            FileEntry7 entry = activity.drawer.getFileForResult(browseGridView, f, true, null);
            MiPager dragShadow = activity.pager;
            BaseFileModel controller = this.One;
            // Dragging on from here selects when the pressed item ended up selected, else
            // deselects.
            dragShadow.setDragContains(controller.selected.contains(entry));
            // The long press is consumed only when the drawer returned an entry.
            if (entry != null) {
                return true;
            }
            return false;
        }
        return false;
    }

    public final GridItemView getItemView() {
        return (GridItemView) ((ViewHolder) this).itemView;
    }
}
