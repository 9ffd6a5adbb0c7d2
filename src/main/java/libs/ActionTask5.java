/*
 * Runnable that performs one of three browse actions chosen by the action byte, using a path and a
 * name captured at construction. Action 1 reposts the same path and name as action 0, after 200
 * ms, on the main handler. Action 0 may open a drawer location built from both strings. Any other
 * value treats the name as a URL.
 */
package libs;

import com.fenbemex.activities.BrowseActivity;
import com.fenbemex.activities.PreferenceActivity;
import com.fenbemex.beta.R;
import com.fenbemex.services.DuplicatesService;

import java.util.HashMap;

public final class ActionTask5 implements Runnable {
    public final byte action;
    public final BrowseActivity activity;
    public final String name;
    public final String path;

    public ActionTask5(BrowseActivity browseActivity, String str, String str2, byte b) {
        this.action = b;
        this.activity = browseActivity;
        this.path = str;
        this.name = str2;
    }

    @Override
    public final void run() {
        byte b = this.action;
        String str = this.name;
        String str2 = this.path;
        BrowseActivity browseActivity = this.activity;
        switch (b) {
            case 0:
                ThreadGroup threadGroup = BrowseActivity.browseThreads;
                HashMap tasks = DuplicatesService.threads;
                // Proceeds only while DuplicatesService has a thread registered under the hash of
                // the path; otherwise the task does nothing.
                if (DuplicatesService.getThread(StringUtils2.hashString(str2)) != null) {
                    // The drawer target is a category URI joined with the path and the name
                    // concatenated directly, with no separator added between them.
                    String fullPath = StringUtils.joinPath(FileStateTracker.categoryUriString(68719476738L), new StringBuilder(str2).append(str).toString());
                    browseActivity.drawer.openPathOrNew(fullPath);
                }
                return;
            case 1:
                ThreadGroup threadGroup2 = BrowseActivity.browseThreads;
                // The constructor takes path then name, so passing str2 then str keeps both values
                // in their original roles.
                AppContext.mainHandler().postDelayed(new ActionTask5(browseActivity, str2, str, (byte) 0), 200L);
                return;
            default:
                ThreadGroup threadGroup3 = BrowseActivity.browseThreads;
                // The shared current path is set before openUrl runs.
                RenameKeys.currentPath = str2;
                if (!PreferenceActivity.openUrl(browseActivity, str)) {
                    ToastUtils.show(R.string.failed);
                }
                return;
        }
    }
}
