/*
 * Button that works as a drop-down: it shows the selected item's text, and a ListPopup lists the
 * adapter's items. Binding an adapter resets the selection to the first item, or to -1 with a
 * no-item label when the adapter is empty. A click in the popup updates the selection and label,
 * passes the click to the caller's listener and dismisses the popup. onDraw keeps the open list's
 * highlighted row in step with selectedIndex.
 */
package com.fenbemex.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import java.util.ArrayList;

import libs.ListEntry;
import libs.Dimens2;
import libs.DeviceInfo;
import libs.DisplayUtils;
import libs.FocusableListView;
import libs.ListPopup;
import libs.LocaleHelper;
import libs.MenuItemAdapter;
import libs.PopupHolder;
import com.fenbemex.beta.R;
import libs.IconRes;
import libs.ThemeUtils;
import libs.ViewClickListener;
import libs.ViewUtils;

public class MiCombo extends Button implements AdapterView.OnItemClickListener {
    public final ListPopup popup;
    public MenuItemAdapter adapter;
    public AdapterView.OnItemClickListener itemListener;
    public int selectedIndex;

    public MiCombo(Context context) {
        this(context, null);
    }

    public MiCombo(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.spinnerStyle);
        this.selectedIndex = 0;
        this.setOnClickListener(new ViewClickListener(this, (byte) 2));
        this.setMaxLines(1);
        // 16 is Gravity.CENTER_VERTICAL, and unit 0 in setTextSize below is
        // TypedValue.COMPLEX_UNIT_PX.
        this.setGravity(16);
        this.setTextColor(ThemeUtils.getColor("TEXT_POPUP_PRIMARY", "#000000"));
        this.setTypeface(ThemeUtils.typeface);
        this.setTextSize(0, DisplayUtils.primaryTextSize);
        ViewUtils.setEllipsize(this, TextUtils.TruncateAt.END);
        ViewUtils.setBackground(this, ThemeUtils.createStateList(ThemeUtils.getDrawable(IconRes.spinner_default, false, false), ThemeUtils.getDrawable(IconRes.spinner_pressed, false, false), null, null, true));
        this.popup = new ListPopup(context);
        this.popup.setItemClickListener(this);
        this.setFocusable(true);
    }

    private void setItemText(Object item) {
        // ListEntry items show their title, and all others show toString(). A null item would throw
        // here.
        this.setText(item instanceof ListEntry ? ((ListEntry) item).getTitle() : item.toString());
    }

    public final void bindAdapter(MenuItemAdapter adapter, AdapterView.OnItemClickListener listener, boolean hasSubtitle) {
        this.adapter = adapter;
        // A null listener keeps any earlier one, so rebinding items does not drop it.
        if (listener != null) {
            this.itemListener = listener;
        }
        // The popup is measured against the new adapter before the label is set; hasSubtitle is
        // written only when the adapter has items.
        this.popup.measureContent(adapter, 0);
        if(adapter.getCount() <= 0) {
            this.selectedIndex = -1;
            this.setItemText(LocaleHelper.getString(R.string.no_item));
        } else {
            adapter.hasSubtitle = hasSubtitle;
            this.selectedIndex = 0;
            this.setItemText(adapter.getItem(0));
        }
    }

    /**
     * The list form and both array forms all go through bindAdapter; only setItemArrayChecked
     * passes a subtitle flag that can be true.
     */
    public final void setItemList(ArrayList items, AdapterView.OnItemClickListener listener) {
        bindAdapter(new MenuItemAdapter(this.getContext(), items, Dimens2.popup_item_height, 0), listener, false);
    }


    public final void setItemArray(Object[] items, AdapterView.OnItemClickListener listener) {
        bindAdapter(new MenuItemAdapter(getContext(), items, Dimens2.popup_item_height), listener, false);
    }

    public final void setItemArrayChecked(Object[] items, AdapterView.OnItemClickListener listener, boolean hasSub) {
        bindAdapter(new MenuItemAdapter(getContext(), items, Dimens2.popup_item_height), listener, hasSub);
    }


    public MenuItemAdapter getAdapter() {
        return this.adapter;
    }

    public int getItemCount() {
        // 0 when no adapter is bound yet.
        return this.adapter != null ? this.adapter.getCount() : 0;
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    public Object getSelectedItem() {
        return this.adapter != null ? this.adapter.getItem(this.selectedIndex) : null;
    }


    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        ListPopup popup = this.popup;
        AdapterView<?> view = popup.popup.listView;
        int currentSelection;

        if (view != null) {
            currentSelection = view.getSelectedItemPosition();
        } else {
            // A missing list view counts as position -1.
            currentSelection = -1;
        }

        int targetSelection = this.selectedIndex;

        if (currentSelection != targetSelection) {
            PopupHolder popupWindow = popup.popup;
            FocusableListView listView = popupWindow.listView;

            // The list is moved only while the popup is showing and has a list view.
            if (popupWindow.popupWindow.isShowing() && listView != null) {
                listView.touchFocus = false;
                listView.setSelection(targetSelection);


                // Choice mode 0 is ListView.CHOICE_MODE_NONE, so the row is checked only when the
                // list keeps a choice.
                if (DeviceInfo.supportsChoiceMode() && listView.getChoiceMode() != 0) {
                    listView.setItemChecked(targetSelection, true);
                }
            }
        }
    }


    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The selection is updated before the caller's listener runs, so getSelectedIndex inside
        // that listener already gives the clicked position; the popup closes afterwards.
        this.setSelection(position);
        if (this.itemListener != null) {
            this.itemListener.onItemClick(parent, view, position, id);
        }

        this.popup.dismiss();
    }

    public void setListener(AdapterView.OnItemClickListener listener) {
        this.itemListener = listener;
    }

    public void setSelection(int index) {
        if (this.adapter == null) return;
        // Out-of-range indexes are handled differently at each end: with 3 items, setSelection(5)
        // shows the no-item text and keeps selectedIndex, while setSelection(-2) sets
        // selectedIndex to 0 without changing the label.
        if (index >= this.adapter.getCount()) {
            this.setItemText(LocaleHelper.getString(R.string.no_item));
            return;
        }
        if (index < 0) {
            this.selectedIndex = 0;
            return;
        }
        this.selectedIndex = index;
        Object item = this.adapter.getItem(index);
        // A null item keeps the previous label while selectedIndex still moves.
        if (item != null) {
            this.setItemText(item);
        }
    }
}
