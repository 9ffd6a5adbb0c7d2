/*
 * Wraps a list adapter so that each row becomes a swipeable container: the wrapped adapter builds
 * the row content, and this class pairs that content with a button menu built from the owner's
 * menu creator. Every other ListAdapter call is forwarded to the wrapped adapter, except
 * isEnabled, which turns any thrown error into false. Recycled rows have their scroll and menu
 * state reset before the wrapped adapter rebinds them.
 */
package libs;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;

public final class ContextListAdapter implements WrapperListAdapter {
    /**
     * Supplies the menuCreator that is read each time a new row is built, so replacing it affects
     * only rows created afterwards.
     */
    public final BarState owner;
    public final ListAdapter adapter;
    /**
     * Used only to construct the SwipeMenu for each new row.
     */
    public final Context context;

    @Override
    public final boolean areAllItemsEnabled() {
        // getWrappedAdapter returns the adapter field, so these calls and the direct field calls
        // reach the same object.
        return ((ListAdapter)this.getWrappedAdapter()).areAllItemsEnabled();
    }

    @Override
    public final void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
        this.adapter.unregisterDataSetObserver(dataSetObserver);
    }

    @Override
    public final int getCount() {
        return this.adapter.getCount();
    }

    @Override
    public final Object getItem(int n) {
        return this.adapter.getItem(n);
    }

    @Override
    public final long getItemId(int n) {
        return this.adapter.getItemId(n);
    }

    @Override
    public final int getItemViewType(int n) {
        return ((ListAdapter)this.getWrappedAdapter()).getItemViewType(n);
    }

    @Override
    public final View getView(int n, View object, ViewGroup viewGroup) {
        ListAdapter listAdapter = (ListAdapter)this.getWrappedAdapter();
        if (object == null) {
            // The content must be a ViewGroup, because the wrapped adapter's view is cast before
            // it is nested in the swipe container.
            ViewGroup contentView = (ViewGroup)listAdapter.getView(n, object, viewGroup);
            Context context = this.context;
            SwipeMenu swipeMenu = new SwipeMenu(context);
            listAdapter.getItemViewType(n);
            SwipeMenuCreator menuCreator = this.owner.menuCreator;
            if (menuCreator != null) {
                MenuCreatorCallback callback = (MenuCreatorCallback)menuCreator;
                View listView = (BarState)callback.listView;
                // Entries are read in pairs, so an odd-length array throws on the last index; for
                // example, a length of 4 yields two items, at i = 0 and i = 2.
                int[] itemSpecs = (int[])callback.itemSpecs;
                // each item is described by an icon id followed by a title id
                for (int i = 0; i < itemSpecs.length; i += 2) {
                    listView.getContext();
                    IconEntry2 item = new IconEntry2();
                    item.count = DisplayUtils.dpUnit * 6;
                    item.icon = ThemeUtils.getDrawable(itemSpecs[i], false, false);
                    item.name = LocaleHelper.getString(itemSpecs[i + 1]);
                    ((ArrayList)swipeMenu.items).add(item);
                }
            }
            ButtonBar menuView = new ButtonBar(swipeMenu);
            // The menu reports back to this adapter.
            menuView.listener = this;
            // The parent passed to getView must be a BarState, because its interpolators configure
            // the open and close animation; any other parent throws ClassCastException.
            BarState barState = (BarState)viewGroup;
            ActionCallback actionCallback = new ActionCallback(contentView, menuView, barState.getCloseInterpolator(), barState.getOpenInterpolator());
            actionCallback.setPosition(n);
            return actionCallback;
        }
        ActionCallback actionCallback = (ActionCallback)object;
        // A recycled row may still be animating, so both scrollers are forced to finished by
        // copying currVelocity into currY before the row is reused.
        if (actionCallback.isScrolling()) {
            ActionCallback defaultAuth = actionCallback;
            ViewScroller first = (ViewScroller)defaultAuth.first;
            first.currY = first.currVelocity;
            first.finished = true;
            ViewScroller second = (ViewScroller)defaultAuth.second;
            second.currY = second.currVelocity;
            second.finished = true;
        }
        // An open menu (state 1) is closed without animation so that a reused row never shows the
        // previous item's menu.
        if (actionCallback.menuState == 1) {
            actionCallback.menuState = 0;
            actionCallback.updateMenu(0);
        }
        actionCallback.setPosition(n);
        // The return value is ignored, so the rebind relies on the wrapped adapter filling the
        // passed content view in place.
        listAdapter.getView(n, actionCallback.getContentView(), viewGroup);
        return actionCallback;
    }

    @Override
    public final int getViewTypeCount() {
        return ((ListAdapter)this.getWrappedAdapter()).getViewTypeCount();
    }

    @Override
    public final void registerDataSetObserver(DataSetObserver dataSetObserver) {
        this.adapter.registerDataSetObserver(dataSetObserver);
    }

    @Override
    public final ListAdapter getWrappedAdapter() {
        return this.adapter;
    }

    @Override
    public final boolean hasStableIds() {
        return ((ListAdapter)this.getWrappedAdapter()).hasStableIds();
    }

    @Override
    public final boolean isEmpty() {
        return ((ListAdapter)this.getWrappedAdapter()).isEmpty();
    }

    @Override
    public final boolean isEnabled(int n) {
        // Any Throwable from the wrapped adapter, such as an out-of-range index, makes the row
        // report as disabled instead of propagating.
        try {
            return this.adapter.isEnabled(n);
        } catch (Throwable throwable) {
            return false;
        }
    }

    public ContextListAdapter(BarState barState, Context context, ListAdapter listAdapter) {

        this.owner = barState;
        this.adapter = listAdapter;
        this.context = context;
    }
}
