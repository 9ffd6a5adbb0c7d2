/*
 * Runnable with two behaviours chosen by mode: mode 0 shows path as a toast on the controller's
 * activity, and any other mode looks up a duplicate-scan finder for path and posts its files back
 * through the controller's uiHandler. The lookup copies each DuplicateFile's path and hash into a
 * new FileEntry7 while holding the finder's filesById lock, then hands the set to a TaskDispatcher
 * built with code 19.
 */
package libs;

import com.fenbemex.services.DuplicatesService;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;

public final class DuplicateScanTask implements Runnable {
    public final byte mode;
    public final BrowseDrawerController context;
    public final java.lang.String path;

    public DuplicateScanTask(BrowseDrawerController context2, java.lang.String str, byte i) {
        this.mode = i;
        this.context = context2;
        this.path = str;
    }

    @Override
    public void run() {
        switch (this.mode) {
            case 0: {
                BrowseDrawerController context2 = this.context;
                java.lang.String str = this.path;
                ToastUtils.show(context2.activity, str, 0, false);
                return;
            }
            default: {
                BrowseDrawerController context3 = this.context;
                java.lang.String str2 = this.path;
                HashMap threads = DuplicatesService.threads;
                java.util.Set<FileEntry7> result = null;

                java.lang.String uniqueId;
                DuplicateGroup globalDuplicateFinder;
                // Only the part before the first '?' is used, so "a/b.txt?x=1" becomes "a/b.txt";
                // a string with no '?' is kept whole.
                uniqueId = FileStateTracker.extractPathFromUri(str2.split("\\?")[0]);
                // An empty extracted path skips the lookup and leaves result null.
                if (!StringUtils2.isEmpty(uniqueId)) {
                    globalDuplicateFinder =
                            DuplicatesService.getThread(StringUtils2.hashString(uniqueId));
                } else {
                    globalDuplicateFinder = null;
                }

                if (globalDuplicateFinder != null) {
                    java.util.Set<FileEntry7> found = new LinkedHashSet<>();
                    // Iterates under the map's monitor, so other code that synchronizes on
                    // filesById cannot change it in the middle of the loop.
                    synchronized (globalDuplicateFinder.filesById) {
                        for (DuplicateFile duplicateFile
                                : (Collection<DuplicateFile>) globalDuplicateFinder.filesById.values()) {
                            AbstractFileSystem fileSystem = CacheRegistry.get(duplicateFile.path);
                            FileEntry7 entry = FileEntry7.create(duplicateFile.path, StringUtils2.getFileName(duplicateFile.path, false, false), fileSystem, false);
                            entry.hash = duplicateFile.hashText;
                            entry.hashId = duplicateFile.hashKey;
                            found.add(entry);
                        }
                    }
                    result = found;
                }
                // result is null when no finder exists and a possibly empty set otherwise; the
                // dispatcher receives either one.
                context3.uiHandler.post(new TaskDispatcher(context3, result, (byte) 19));
                return;
            }
        }
    }
}
