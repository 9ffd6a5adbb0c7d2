/*
 * Binds an AlignedRowView to a LocalizeAdapter. Each cell is tagged with its column index and
 * given the holder's shared click and long-click listeners, so one pair of listeners serves every
 * cell.
 */
package libs;

import android.widget.TextView;

public final class ItemViewHolder extends ViewHolder {
    public final LocalizeAdapter parent;

    public final ViewClickListener viewClickListener = new ViewClickListener(this, (byte) 1);

    public final LongClickDispatcher longClickListener = new LongClickDispatcher(this, (byte) 1);

    public final AlignedRowView row;

    public ItemViewHolder(LocalizeAdapter context, AlignedRowView view) {
        super(view);
        this.parent = context;
        this.row = view;
        for (int i = 0; i < this.row.cells.size(); i++) {
            // Every cell must be a TextView; any other view type fails this cast.
            android.view.View item = (TextView) this.row.cells.get(i);
            item.setTag(Integer.valueOf(i));
            item.setOnClickListener(this.viewClickListener);
            item.setOnLongClickListener(this.longClickListener);
        }
    }
}
