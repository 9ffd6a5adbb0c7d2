/*
 * Handles long presses on several kinds of views through one listener type. The constructor stores
 * a kind code and a source object, and onLongClick casts the source to the type that kind expects.
 * Kind 0 shows a menu item's description. Kinds 1 and default select the pressed grid row and open
 * an edit dialog. Kind 2 shows a breadcrumb's path, and kind 3 seeks the player. Every branch
 * except kind 3 reports the press as consumed.
 */
package libs;

import android.graphics.Point;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.BrowseActivity;
import com.fenbemex.activities.LocalizeActivity;
import com.fenbemex.activities.PlayerActivity;
import com.fenbemex.activities.SQLiteEditorActivity;
import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiEditText;
import com.fenbemex.widgets.MiTabBar;

import java.util.List;

public final class LongClickDispatcher implements View.OnLongClickListener {
    /**
     * Selects the branch in onLongClick: 0 menu item, 1 localize row, 2 tab bar crumb, 3 player
     * button, and any other value the SQLite row branch.
     */
    public final byte kind;
    /**
     * Cast to the type the kind's branch expects (MenuItemAdapter, ItemViewHolder, MiTabBar,
     * PlayerActivity or RowHolder), so a mismatched pair fails with a ClassCastException when
     * pressed.
     */
    public final Object source;

    public LongClickDispatcher(Object source, byte kind) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final boolean onLongClick(View view) {
        byte kind = this.kind;
        Object source = this.source;
        switch (kind) {
            case 0: {
                // Shows the menu item's contentDescription as a toast.
                ToastUtils.show(((MenuItemAdapter) source).contentDescription);
                return true;
            }
            case 1: {
                ItemViewHolder holder = (ItemViewHolder) source;
                AlignedRowView row = holder.row;
                LocalizeAdapter adapter = holder.parent;
                // Only one row stays highlighted: the row the adapter remembers is cleared first,
                // even when the dialog below is not opened.
                View previous = adapter.rowView;
                if (previous != null) {
                    previous.setSelected(false);
                }

                // A position of -1 means the holder is no longer tied to a row, and without a
                // factory no dialog can be built, so the press is consumed with the old selection
                // cleared.
                if (holder.getAdapterPosition() != -1 && adapter.factory != null) {
                    row.setSelected(true);
                    adapter.rowView = row;
                    LocalizeActivity owner = adapter.activity;
                    View firstVisible = null;
                    try {
                        // Any failure while reading the first visible child is swallowed and
                        // leaves the scroll point at (0, 0).
                        firstVisible = owner.gridView.getFirstVisibleChild();
                    } catch (Exception e) {
                    }

                    // x holds the pixel offset of the first visible row, y its position
                    Point scroll = firstVisible == null ? new Point(0, 0)
                            : new Point(firstVisible.getTop() - owner.gridView.getLayoutManager().getTopOffset(),
                                    ParentView.getPosition(firstVisible));
                    int rowPosition = holder.getAdapterPosition();
                    LocalizeItemListener host = adapter.factory;
                    Object[] values = adapter.getRowValues(rowPosition);
                    // The pair is passed on as (position, offset), so DismissRestorer receives the
                    // row position before the pixel offset.
                    int y = scroll.y;
                    int x = scroll.x;
                    ((Integer) view.getTag()).intValue();
                    LocalizeActivity activity = host.activity;
                    List<CaseInsensitiveString> keys = activity.filterBar.items;
                    // The title carries the formatted key from column 0 unless the first column is
                    // hidden.
                    String title = LocaleHelper.getString(R.string.modify)
                            + (LocalizeActivity.hideFirstColumn ? "" : "  (" + activity.formatKey((String) values[0]) + ")");
                    MessageDialog dialog = new MessageDialog(activity, title, null, 0);
                    // One input is added per filter bar column, so the dialog's field count
                    // follows the column list, not the row's value count.
                    int length = keys.size();
                    for (int i = 0; i < length; i++) {
                        String label = keys.get(i).text;
                        // Columns beyond the row's values, and null cells, show as empty text.
                        Object value = i < values.length ? values[i] : null;
                        if (value == null) {
                            value = "";
                        }
                        String valstr = "" + value;
                        boolean isLast = i == length - 1;
                        // Only the last field gets a cursor, placed at the end of its text; the
                        // others pass -1 for both.
                        MiEditText field = dialog.addInput(i, label, true, 393217, valstr, null, null, isLast ? 0 : -1,
                                isLast ? valstr.length() : -1, isLast, -1, null, false, false);
                        if (i == 0) {
                            // The first field, which holds the key, is added but hidden.
                            field.setVisibility(8);
                        }

                        // every field except the last one is read-only
                        if (i < length - 1) {
                            // Clearing the input type and key listener stops typing, while
                            // selectable text and focus still allow copying.
                            field.setInputType(0);
                            field.setKeyListener(null);
                            ViewUtils.setSelectableText(field, true);
                            field.setFocusable(true);
                            field.setFocusableInTouchMode(true);
                        }

                        field.setGravity(0x800003);
                        ((LinearLayout.LayoutParams) field.getLayoutParams()).gravity = 0x800003;

                        // View-start text alignment exists only from API 17, so older devices rely
                        // on gravity alone.
                        if (Build.VERSION.SDK_INT >= 17) {
                            field.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                        }

                        // Right-to-left direction is set only on the editable last field, and only
                        // for an RTL locale.
                        if (activity.rtlLocale && i == length - 1) {
                            AccessibilityUtils.setLayoutDirection(field, 1);
                            AccessibilityUtils.setTextDirection(field, 1);
                        }
                    }

                    // Passes the saved scroll point so the grid can be put back after the dialog
                    // closes.
                    dialog.setOnDismissListener(new DismissRestorer(activity, false, y, x, (byte) 0));
                    dialog.okListener = new ChoiceListener(activity, false, values, length, dialog);
                    dialog.cancelListener = new ButtonClickListener(dialog, (byte) 2);
                    // With both auto-dismiss flags off, ChoiceListener and ButtonClickListener
                    // decide when the dialog closes.
                    dialog.dismissOnOk = false;
                    dialog.dismissOnCancel = false;
                    dialog.setPositiveButton(R.string.update);
                    dialog.setNegativeButton(R.string.cancel);
                    dialog.setCancelVisible(true);
                    dialog.show();
                }

                return true;
            }
            case 2: {
                // The crumb's select_path tag holds its path. Content URIs are shown as the file path they resolve to, other
                // paths as they are, in a toast; a null tag does nothing but is still consumed.
                String path = (String) view.getTag(R.id.select_path);
                if (StringUtils2.isContentUri(path)) {
                    TabChangeListener listener = ((MiTabBar) source).tabListener;
                    if (listener != null) {
                        BrowseActivity activity = listener.activity;
                        BrowseDrawerController controller = activity.drawer;
                        // The toast appears only when the tab bar has a listener whose activity
                        // has a drawer; without one, a content URI shows nothing.
                        if (controller != null) {
                            String resolved = FileStateTracker.resolvePath(android.net.Uri.parse(path));
                            // An empty resolved path falls back to showing the raw URI.
                            ToastUtils.show(ThreadUtils.toDisplayPath(StringUtils2.isEmpty(resolved) ? path : resolved, true));
                        }
                    }
                } else if (path != null) {
                    ToastUtils.show(ThreadUtils.toDisplayPath(path, true));
                }
                return true;
            }
            case 3: {
                PermissionHelper playback = AppImpl.permissionHelper;
                boolean handled = false;
                if (playback != null) {
                    long position = playback.getPosition();
                    long duration = playback.getDuration();
                    int id = view.getId();
                    long target;
                    // Next seeks 15000 past the current position and previous goes 5000 back; any
                    // other view gives target 0, which is rejected.
                    if (id == R.id.btn_next) {
                        target = position + 15000L;
                    } else if (id == R.id.btn_previous) {
                        target = position - 5000L;
                    } else {
                        target = 0L;
                    }
                    // The target must lie strictly between 0 and the duration. For example, at
                    // position 3000, previous gives -2000, so nothing is sought and false is
                    // returned, leaving the press unconsumed.
                    if (target > 0L && target < duration) {
                        ((PlayerActivity) source).seekTo(target);
                        handled = true;
                    }
                }
                return handled;
            }
            default: {
                RowHolder holder = (RowHolder) source;
                SqliteRowView row = holder.itemRow;
                SqlRowAdapter adapter = holder.adapter;
                View previous = adapter.rowView;
                if (previous != null) {
                    previous.setSelected(false);
                }

                // Mirrors the localize branch: clear the old highlight, then act only for a bound
                // holder with a factory.
                if (holder.getAdapterPosition() != -1 && adapter.factory != null) {
                    row.setSelected(true);
                    adapter.rowView = row;
                    SQLiteEditorActivity owner = adapter.activity;
                    View firstVisible = null;
                    try {
                        firstVisible = owner.dataGrid.getFirstVisibleChild();
                    } catch (Exception e) {
                    }

                    Point scroll = firstVisible == null ? new Point(0, 0)
                            : new Point(firstVisible.getTop() - owner.dataGrid.getLayoutManager().getTopOffset(),
                                    ParentView.getPosition(firstVisible));
                    // Unlike the localize branch, the row is looked up by getRowPosition rather
                    // than the adapter position.
                    int rowPosition = holder.getRowPosition();
                    DbFileSource host = adapter.factory;
                    Object[] values = adapter.getRowValues(rowPosition);
                    int y = scroll.y;
                    int x = scroll.x;
                    // The view's tag is an Integer column index; a missing tag throws when
                    // unboxed.
                    int index = (Integer) view.getTag();
                    // The activity builds the dialog itself from the row values, the saved scroll
                    // point and the column index.
                    host.activity.showRowDialog(values, y, x, index);
                }

                return true;
            }
        }
    }
}
