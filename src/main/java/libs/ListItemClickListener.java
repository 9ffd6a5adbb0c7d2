/*
 * On a list click, reads the clicked entry's subtitle and runs a DispatchTask3 with it on a new
 * InterruptibleThread, so the work happens off the calling thread.
 */
package libs;

import com.fenbemex.activities.BaseActivity;

import java.util.ArrayList;

public final class ListItemClickListener extends AbstractBase {
   public final BaseActivity activity;
   public final ArrayList items;
   public final FileEntry7 parentHolder;
   public final BrowseDrawerController sessionHolder;

   public ListItemClickListener(BaseActivity activity, ArrayList items, FileEntry7 parentHolder, BrowseDrawerController sessionHolder) {
      this.items = items;
      this.activity = activity;
      this.sessionHolder = sessionHolder;
      this.parentHolder = parentHolder;
   }

   @Override
   public final void onItemClick(android.view.View view, int position) {
      // Concatenating with the empty string turns a null subtitle into the text "null".
      java.lang.String subtitle = "" + ((ListEntry)this.items.get(position)).getSubtitle();
      (new InterruptibleThread(new DispatchTask3(this.parentHolder, subtitle, this.activity, this.sessionHolder, (byte)8))).start();
   }
}
