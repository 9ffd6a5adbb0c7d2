/*
 * Runs one action picked by the mode byte each time test is called, and always returns true. Mode
 * 0 opens the /legal/privacy page from the BrowseActivity held in obj. Mode 1 hands the FileEntry7
 * in the first argument to the ActionNames callback and then to FileUrlCheck. Any other mode
 * processes obj as a FileEntry7.
 */
package libs;

import com.fenbemex.activities.BrowseActivity;
import com.fenbemex.activities.PreferenceActivity;

public final class ActivityAction implements VarargsPredicate
{

    public final java.lang.Object obj;
    public final byte mode;

    public ActivityAction( java.lang.Object obj, byte mode )
    {
        this.mode = mode;
        this.obj = obj;
    }

    @Override
    public final boolean test( java.lang.Object[] args )
    {
        switch (mode) {
            case 0:
                BrowseActivity activity = (BrowseActivity) obj;
                ThreadGroup group = BrowseActivity.browseThreads;
                PreferenceActivity.openFenbemexUrl(activity, "/legal/privacy");

                break;
            case 1:
               ActionNames actions = (ActionNames)this.obj;
               FileEntry7 entry = (FileEntry7) args[0];
               // A null first argument skips both the callback and the URL check.
               if (entry != null) {
                  actions.onFileDone(entry);
                  FileUrlCheck.check(entry);
               }

               break;
            default:
               PackageHelper.process((FileEntry7)this.obj);
         }

      return true;
   }

}
