package libs;

import com.fenbemex.widgets.MiTextView;

/** The cell view of a TextGridAdapter row, kept as the view's tag for reuse. */
public final class GridViewHolder {
    public MiTextView textView;
}
