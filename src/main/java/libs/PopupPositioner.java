/*
 * DualModeCodec variant built with mode 6 whose drop-down display hands the window, anchor and
 * offsets to Echo.showAsDropDown.
 */
package libs;

import android.view.View;
import android.widget.PopupWindow;

public final class PopupPositioner extends DualModeCodec {

   public PopupPositioner() {
      super((byte)6);
   }

   @Override
   public final void showDropDown(PopupWindow window, View anchor, int x, int y) {
      Echo.showAsDropDown(window, anchor, x, y);
   }
}
