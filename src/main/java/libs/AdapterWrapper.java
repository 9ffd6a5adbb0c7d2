package libs;

import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiDraggableListView;

/**
 * The drag list's adapter: each row of the wrapped adapter sits in a FrameLayout of its own, so
 * the list can grow a row's frame to open the gap for a dragged row, or shrink the source row's
 * frame, without touching the row itself. The row is pinned to the top of its frame
 * (MiDraggableListView.setGravityTop moves it). The frame's tag is the row's icon, the handle a
 * drag starts from. Data, ids, view types and observers pass straight through to the wrapped adapter.
 */
public final class AdapterWrapper implements WrapperListAdapter {
    public final MiDraggableListView listView;
    public final ListAdapter wrappedAdapter;

    public AdapterWrapper(MiDraggableListView listView, ListAdapter adapter) {
        this.listView = listView;
        this.wrappedAdapter = adapter;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        FrameLayout frame;
        View row;
        if (convertView instanceof FrameLayout && ((FrameLayout) convertView).getChildCount() > 0) {
            frame = (FrameLayout) convertView;
            View old = frame.getChildAt(0);
            row = wrappedAdapter.getView(position, old, parent);
            if (row != old) {
                frame.removeAllViews();
                frame.addView(row, new FrameLayout.LayoutParams(-1, -2, Gravity.TOP));
            }
        } else {
            frame = new FrameLayout(parent.getContext());
            frame.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
            row = wrappedAdapter.getView(position, null, parent);
            frame.addView(row, new FrameLayout.LayoutParams(-1, -2, Gravity.TOP));
        }
        frame.setTag(row.findViewById(R.id.file_image));
        return frame;
    }

    @Override
    public final ListAdapter getWrappedAdapter() {
        return wrappedAdapter;
    }

    @Override
    public final boolean areAllItemsEnabled() {
        return wrappedAdapter.areAllItemsEnabled();
    }

    @Override
    public final boolean isEnabled(int position) {
        return wrappedAdapter.isEnabled(position);
    }

    @Override
    public final void registerDataSetObserver(DataSetObserver observer) {
        wrappedAdapter.registerDataSetObserver(observer);
    }

    @Override
    public final void unregisterDataSetObserver(DataSetObserver observer) {
        wrappedAdapter.unregisterDataSetObserver(observer);
    }

    @Override
    public final int getCount() {
        return wrappedAdapter.getCount();
    }

    @Override
    public final Object getItem(int position) {
        return wrappedAdapter.getItem(position);
    }

    @Override
    public final long getItemId(int position) {
        return wrappedAdapter.getItemId(position);
    }

    @Override
    public final boolean hasStableIds() {
        return wrappedAdapter.hasStableIds();
    }

    @Override
    public final int getItemViewType(int position) {
        return wrappedAdapter.getItemViewType(position);
    }

    @Override
    public final int getViewTypeCount() {
        return wrappedAdapter.getViewTypeCount();
    }

    @Override
    public final boolean isEmpty() {
        return wrappedAdapter.isEmpty();
    }
}
