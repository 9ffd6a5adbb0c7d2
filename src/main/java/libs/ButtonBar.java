/*
 * Builds a row of icon buttons from a SwipeMenu's item list, giving each button its list position
 * as its view id. Clicks and long clicks act only when a listener is set and the callback reports
 * active. A click passes the button id and the drawer entry at selectedIndex to the drawer
 * controller, then runs the owner's close callback. A long click shows a short hint toast for ids
 * 0 and 1.
 */
package libs;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenbemex.beta.R;
import java.util.ArrayList;

public final class ButtonBar extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {
   public ActionCallback callback;
   public ContextListAdapter listener;
   public int selectedIndex;

   public ButtonBar(SwipeMenu args) {
      super((android.content.Context)args.context);
      ArrayList items = (ArrayList)args.items;
      int size = items.size();

      // Each button's id is its position in the list.
      for(int index = 0; index < size; index++) {
         IconEntry2 entry = (IconEntry2)items.get(index);
         // entry.count sets the button width; -1 is MATCH_PARENT, so each button fills the bar's
         // height.
         LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(entry.count, -1);
         ImageView button = new ImageView(this.getContext());
         button.setLayoutParams(params);
         button.setId(index);
         button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
         button.setImageDrawable(entry.icon);
         ViewUtils.setBackground(button, null);
         button.setFocusable(false);
         button.setOnClickListener(this);
         button.setOnLongClickListener(this);
         this.addView(button);
         button.setContentDescription(entry.name);
      }

   }

   @Override
   public final void onClick(View view) {
      if (this.listener != null && this.callback.isActive()) {
         ContextListAdapter adapter = this.listener;
         int id = view.getId();
         BarState state = adapter.owner;
         BrowseStateListener actionListener = state.browseListener;
         if (actionListener != null) {
            // selectedIndex picks the drawer entry the action applies to, and the button id picks
            // the action itself.
            int position = this.selectedIndex;
            BrowseDrawerController controller = ((BrowseStateListener)actionListener).host;
            controller.onDrawerAction((ListEntry)controller.drawerList.getAdapter().getItem(position), id);
         }

         // The close callback runs even when no browse listener is set, so the bar still closes.
         ActionCallback closeCallback = state.closeCallback;
         if (closeCallback != null) {
            closeCallback.close();
         }
      }

   }

   @Override
   public final boolean onLongClick(View view) {
      if (this.listener != null && this.callback.isActive()) {
         ContextListAdapter adapter = this.listener;
         int id = view.getId();
         BrowseStateListener actionListener = adapter.owner.browseListener;
         if (actionListener != null) {
            BrowseStateListener stateListener = (BrowseStateListener)actionListener;
            int hint;
            // Only ids 0 and 1 have hints (delete and modify); any other id still returns true,
            // which consumes the long click without showing a toast.
            switch (id) {
               case 0:
                  hint = R.string.delete;
                  break;
               case 1:
                  hint = R.string.modify;
                  break;
               default:
                  return true;
            }

            ToastUtils.show(stateListener.host.activity, hint, 0, false);
            return true;
         }
      }

      // Returning false leaves the long press unhandled when the bar is inactive or no browse
      // listener is set.
      return false;
   }
}
