package libs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiButton;
import com.fenbemex.widgets.MiDraggableListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A dialog that lists items, mostly ListEntry rows shown by a MenuItemAdapter, and hands a
 * picked row to its item listener. After a pick the dialog closes unless dismissOnSelect
 * (or closeOnSelect) is false. The OK and cancel buttons run positiveListener and negativeListener;
 * the footer text, when given, shows under the list.
 */
public class OptionDialog extends BaseDialog implements AdapterView.OnItemClickListener, OnSelectionListener {
	public final String footer;
	public final ArrayList items = new ArrayList();
	/** The collection handed to setItems and its rows then: refresh() shows the caller's later changes to it. */
	private Collection source;
	private ArrayList sourceRows;
	/** A MiDraggableListView once the rows are sortable (enableDrag). */
	public ListView listView;
	/** The list's view, whose height callers may cap. */
	public View Zero;
	public final MiButton actionButton;
	public final MenuItemAdapter adapter;
	/** A row above the list and one under it (hidden until a caller fills and shows it). */
	public final LinearLayout headerRow, footerRow;
	public AdapterView.OnItemClickListener itemListener;
	public View.OnClickListener addListener;
	public Object itemRemoveListener;
	public Drawable checkedIcon = ThemeUtils.getDrawable(IconRes.btn_check_on, false, false);
	public Drawable uncheckedIcon = ThemeUtils.getDrawable(IconRes.btn_check_off, false, false);
	public Drawable checkedIndicator = checkedIcon, uncheckedIndicator = uncheckedIcon;
	public Object checkedValue = Boolean.TRUE, uncheckedValue = Boolean.FALSE;
	public boolean dismissOnSelect = true, closeOnSelect = true, autoDismiss = true, autoCancel = true;
	public boolean singleChoice, sortable, showCheckboxes, busy;
	/** Whether a search box filters the rows; this dialog builds none, and its callers turn it off. */
	public boolean showSearch;

	public OptionDialog(Context context, String title, String footer) {
		this(context, title, footer, ResourceIds.dialog_list);
	}

	public OptionDialog(Context context, String title, String footer, int layout) {
		super(context, true, true);
		setContentView(layout);
		setupLayout(0, title);
		titleText = title;
		this.footer = footer;
		actionButton = okButton;
		adapter = new MenuItemAdapter(context, items, 0, 0);
		listView = new ListView(context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setDivider(null);
		listView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2, 1f));
		headerRow = new LinearLayout(context);
		headerRow.setOrientation(LinearLayout.VERTICAL);
		contentView.addView(headerRow);
		contentView.addView(listView);
		Zero = listView;
		if (!StringUtils2.isEmpty(footer)) {
			TextView footerView = new TextView(context);
			footerView.setText(footer);
			footerView.setGravity(Gravity.CENTER);
			footerView.setPadding(DisplayUtils.size10, DisplayUtils.size5, DisplayUtils.size10, DisplayUtils.size5);
			contentView.addView(footerView);
		}
		footerRow = new LinearLayout(context);
		footerRow.setGravity(Gravity.CENTER_VERTICAL);
		footerRow.setVisibility(View.GONE);
		contentView.addView(footerRow);
		setOkVisible(false);
		setCancelVisible(false);
	}

	// ----- items

	public final void setItems(Collection list, AdapterView.OnItemClickListener listener, boolean checkable) {
		ArrayList copy = list == null ? null : new ArrayList(list);
		items.clear();
		if (copy != null) {
			items.addAll(copy);
		}
		source = list;
		sourceRows = new ArrayList(items);
		itemListener = listener;
		showCheckboxes = checkable;
		adapter.checkable = checkable;
		refresh();
	}

	public final void setItems(Object[] list, AdapterView.OnItemClickListener listener) {
		setItems(list == null ? null : Arrays.asList(list), listener, false);
	}

	public final void setStringItems(Object[] list, AdapterView.OnItemClickListener listener) {
		setItems(list, listener);
	}

	public final void setTextItems(Object[] list, AdapterView.OnItemClickListener listener) {
		setItems(list, listener);
	}

	public final void setSimpleItems(Object[] list, AdapterView.OnItemClickListener listener) {
		setItems(list, listener);
	}

	/** Items at the given row height (0 or less keeps the natural height). */
	public final void setArrayItems(Object[] list, AdapterView.OnItemClickListener listener, Drawable rowBackground,
			int height, int selection) {
		setItems(list, listener);
		if (selection >= 0 && selection < items.size()) {
			listView.setSelection(selection);
		}
	}

	/** Items whose action button (icon, label) runs actionListener with the row as its view's tag. */
	public final void setItemsWithAction(Collection list, AdapterView.OnItemClickListener listener, int selection,
			View.OnClickListener actionListener, int icon, int label, boolean checkable, int iconSize, boolean compact) {
		addListener = actionListener;
		adapter.setAction(actionListener, ThemeUtils.getDrawable(icon, false, false), label);
		adapter.iconSize = iconSize;
		setItems(list, listener, checkable);
		if (selection > 0 && selection < items.size()) {
			listView.setSelection(selection);
		}
	}

	/** Items whose icons (pictures such as skin previews) show at iconSize. */
	public final void setGridItems(Collection list, AdapterView.OnItemClickListener listener, int selection,
			boolean checkable, int iconSize) {
		adapter.iconSize = iconSize;
		setItems(list, listener, checkable);
		if (selection > 0 && selection < items.size()) {
			listView.setSelection(selection);
		}
	}

	/** A checkable row titled by the string resource title, which is also its id. */
	public final ListEntry createCheckItem(boolean checked, int title) {
		ListEntry entry = new ListEntry(title, LocaleHelper.getString(title));
		entry.checkable = true;
		entry.checked = checked;
		entry.sideIcon = checked ? checkedIndicator : uncheckedIndicator;
		return entry;
	}

	public final ArrayList getItems() {
		return items;
	}

	/** The ListEntry rows that are checked; every row of a list shown without check boxes (the player's playlist, Copy to). */
	public final ArrayList getSelectedItems() {
		ArrayList selected = new ArrayList();
		for (Object o : items) {
			if (o instanceof ListEntry && (((ListEntry) o).checked || !showCheckboxes)) {
				selected.add(o);
			}
		}
		return selected;
	}

	public final MenuItemAdapter getAdapter() {
		return adapter;
	}

	public final void refresh() {
		// Rows changed in dialog.items itself stay; a change to the caller's own list replaces them.
		ArrayList now = source == null || source == items ? null : new ArrayList(source);
		if (now != null && !now.equals(sourceRows)) {
			items.clear();
			items.addAll(now);
			sourceRows = now;
		}
		adapter.notifyDataSetChanged();
	}

	public final void refreshList() {
		refresh();
	}

	/** The rows can be dragged by their icon (the drag handle) into a new order: the list becomes a MiDraggableListView. */
	public final void enableDrag() {
		sortable = true;
		if (listView instanceof MiDraggableListView) {
			return;
		}
		MiDraggableListView list = new MiDraggableListView(getContext());
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		list.setDivider(null);
		list.setLayoutParams(listView.getLayoutParams());
		list.setPadding(listView.getPaddingLeft(), 0, listView.getPaddingRight(), 0);
		list.setDraggable(true);
		list.setSortListener(this);
		int index = contentView.indexOfChild(listView);
		contentView.removeView(listView);
		contentView.addView(list, index);
		listView = list;
		Zero = list;
	}

	public final void enableDragSort() {
		enableDrag();
	}

	/** A dropped row takes its new place in the caller's list too, whose positions the item listener reads. */
	@Override
	public void onItemMoved(ListEntry moved, ListEntry target, ListEntry next, int fromPosition, int toPosition) {
		if (source instanceof List && source != items) {
			List list = (List) source;
			int from = list.indexOf(moved);
			if (from >= 0) {
				if (from < toPosition) {
					Collections.rotate(list.subList(from, toPosition + 1), -1);
				} else {
					Collections.rotate(list.subList(toPosition, from + 1), 1);
				}
				sourceRows = new ArrayList(source);
			}
		}
	}

	public final void setShowCheckboxes(boolean show) {
		showCheckboxes = show;
		adapter.checkable = show;
		refresh();
	}

	public final void setListMode(boolean list) {
		listView.setVisibility(list ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = position < items.size() ? items.get(position) : null;
		// A disabled row (such as a button that may not be hidden) takes no taps.
		if (item instanceof ListEntry && !((ListEntry) item).enabled) {
			return;
		}
		if (showCheckboxes && item instanceof ListEntry) {
			ListEntry e = (ListEntry) item;
			if (singleChoice) {
				for (Object o : items) {
					if (o instanceof ListEntry) {
						((ListEntry) o).setChecked(false);
						((ListEntry) o).sideIcon = uncheckedIcon;
					}
				}
			}
			e.setChecked(!e.checked || singleChoice);
			e.sideIcon = e.checked ? checkedIcon : uncheckedIcon;
		}
		if (itemListener != null) {
			itemListener.onItemClick(parent, view, position, id);
		}
		// The row's check mark, turned here or by the listener, shows at once.
		refresh();
		if (dismissOnSelect && closeOnSelect && autoDismiss && !showCheckboxes) {
			dismiss();
		}
	}

	// ----- buttons and look

	public final void setPositiveButton(int text) {
		setOkTextRes(text);
		setOkVisible(true);
	}

	public final void setPositiveButtonText(int text) {
		setPositiveButton(text);
	}

	public final void setNegativeButton(int text) {
		setCancelTextRes(text);
		setCancelVisible(true);
	}

	public final void setNeutralButton(String text) {
		setCancelText(text);
		setCancelVisible(true);
	}

	/** A second action in the cancel button's place: it runs listener and keeps the dialog. */
	public final void setNeutralButton(int text, View.OnClickListener listener) {
		setNegativeButton(text);
		negativeListener = listener;
		dismissOnCancel = false;
	}

	/** A button that adds an item: it runs addListener and keeps the list open for the item. */
	public final void setAddButton(int text) {
		setOkTextRes(text);
		setOkVisible(true);
		positiveListener = addListener;
		dismissOnOk = false;
	}

	public final void setPositiveVisible(boolean visible) {
		setOkVisible(visible);
	}

	public final void setNegativeVisible(boolean visible) {
		setCancelVisible(visible);
	}

	public final void setShowOk(boolean visible) {
		setOkVisible(visible);
	}

	public final void setShowCancel(boolean visible) {
		setCancelVisible(visible);
	}

	public final void setShowButtons(boolean visible) {
		setButtonsVisible(visible);
	}

	public final void setShowActions(boolean visible) {
		setButtonsVisible(visible);
	}

	public final void setShowTitle(boolean visible) {
		View header = findViewById(R.id.dialog_header);
		if (header != null) {
			header.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	/** Compact rows drop the list's side padding. */
	public final void setCompact(boolean compact) {
		int pad = compact ? 0 : DisplayUtils.size10;
		listView.setPadding(pad, 0, pad, 0);
	}

	public final void setSubtitle(String subtitle, boolean bold) {
		setTitleWithSubtitle(String.valueOf(getTitleText()), subtitle == null ? null : subtitle.trim());
	}

	public final void setSummary(CharSequence summary, boolean bold) {
		setSubtitle(summary == null ? null : summary.toString(), bold);
	}

	private CharSequence titleText;

	private CharSequence getTitleText() {
		return titleText == null ? "" : titleText;
	}

	@Override
	public void setTitle(CharSequence title) {
		titleText = title;
		super.setTitle(title);
	}

	public final void setModal(boolean modal) {
		setCanceledOnTouchOutside(!modal);
	}

	public final void setOutsideCancelable(boolean cancelable) {
		setCanceledOnTouchOutside(cancelable);
	}

	public final void setBackCancelable(boolean cancelable) {
		setCancelable(cancelable);
	}

	public final void setCloseable(boolean closeable) {
		setCancelable(closeable);
		setCanceledOnTouchOutside(closeable);
	}

	public final void setAutoDismiss(boolean dismiss) {
		autoDismiss = dismiss;
		dismissOnOk = dismiss;
	}

	public void setBusy(boolean busy) {
		this.busy = busy;
	}

	public boolean isBusy() {
		return busy;
	}

	public final void showDialog(boolean force) {
		showForced(force);
		show();
	}

	public final void showMenu(boolean force) {
		showDialog(force);
	}

	public final void display(boolean force) {
		showDialog(force);
	}

	@Override
	public void onClick(View v) {
		// The listeners set here take the place of BaseDialog's okListener and cancelListener.
		if (v == okButton && positiveListener != null) {
			hideKeyboard(lastEditText);
			positiveListener.onClick(v);
			if (dismissOnOk && autoDismiss) {
				dismiss();
			}
			return;
		}
		if (v == cancelButton && negativeListener != null) {
			hideKeyboard(lastEditText);
			negativeListener.onClick(v);
			if (dismissOnCancel && autoCancel) {
				dismiss();
			}
			return;
		}
		if (v == okButton && !autoDismiss && okListener == null || v == cancelButton && !autoCancel) {
			return;
		}
		super.onClick(v);
	}
}
