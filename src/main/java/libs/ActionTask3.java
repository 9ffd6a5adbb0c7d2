/*
 * Runs one of two background jobs, chosen by which constructor built the object, and hands the
 * result to the UI thread. The browse job resolves entries from a source string and a file model.
 * The tag-editing job collects "tageditor" cache paths for the selected files, reads tags from a
 * single file, and posts a MetaTagTask to the activity. The four Object fields hold the
 * constructor arguments untyped, and onResult casts them back according to kind. Failures are
 * logged, and only the tag-editing job tells the user.
 */
package libs;

import android.app.Activity;

import com.fenbemex.beta.R;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ActionTask3 implements ResultListener {
    /**
     * Set to 0 by the browse constructor and 1 by the tag-editing constructor; any value other
     * than 0 takes the default branch, the same as 1.
     */
    public final byte kind;
    public final java.lang.Object attempts;
    public final java.lang.Object key;
    public final java.lang.Object extra;
    public final java.lang.Object result;

    /**
     * Tag-editing mode: the set of files to edit, the file whose metadata is read, the helper that
     * opens and parses it, and the activity whose UI thread receives the result.
     */
    public ActionTask3(MediaMetadataHelper yr, HashSet arg, FileEntry7 rp, ArtHelper rz, Activity arg1) {
        this.kind = 1;
        this.attempts = arg;
        this.key = rp;
        this.extra = rz;
        this.result = arg1;
    }

    /**
     * Browse mode: the controller whose activity gets the UI task, a label for the message
     * callback, the source to resolve, and the model it is resolved against.
     */
    public ActionTask3(BrowseDrawerController r, String arg, String arg1, BaseFileModel sv) {
        this.kind = 0;
        this.attempts = r;
        this.key = arg;
        this.extra = arg1;
        this.result = sv;
    }

    @Override
    public final void onResult(ByteProgressListener t) {
        byte kind = this.kind;
        java.lang.Object result = this.result;
        java.lang.Object extra = this.extra;
        java.lang.Object key = this.key;
        java.lang.Object attempts = this.attempts;
        switch (kind) {
            case 0: {
                BrowseDrawerController r = (BrowseDrawerController) attempts;
                String label = (String) key;
                String source = (String) extra;
                BaseFileModel model = (BaseFileModel) result;

                try {
                    // The same point, map and flag go to resolveEntries and then to MetaTagTask,
                    // so whatever the resolver writes into them reaches the UI-thread task.
                    android.graphics.Point point = new android.graphics.Point(0, 0);
                    LinkedHashMap entries = new LinkedHashMap();
                    ShowMessageCallback callback = new ShowMessageCallback(r, label);
                    AtomicBoolean active = new AtomicBoolean(true);
                    ArrayList items = Wrapper2.resolveEntries(source, model, point, entries, active);
                    // A null result posts nothing, so the callback is never handed on.
                    if (items != null) {
                        MetaTagTask task = new MetaTagTask(r, source, items, entries, point, callback, active, (byte) 0);
                        r.activity.runOnUiThread(task);
                    }
                } catch (Throwable e) {
                    // Any Throwable is only logged under "HUB"; the browse job shows the user
                    // nothing.
                    AppLogger.errorTagged("HUB", StringUtils2.getStackTrace(e));
                }
                break;
            }
            default: {
                HashSet tagsSet = (HashSet) attempts;
                FileEntry7 mediaFile = (FileEntry7) key;
                ArtHelper cov = (ArtHelper) extra;
                Activity activity = (Activity) result;

                try {
                    // Editing more than one file skips reading metadata and starts from an empty
                    // TagData.
                    boolean tagsEdited = tagsSet.size() > 1;
                    LinkedHashSet cachedTags = new LinkedHashSet();
                    // Cache paths are gathered only for a writable file; for a read-only one
                    // cachedTags stays empty.
                    if (!mediaFile.readOnly) {
                        Iterator editCache = tagsSet.iterator();

                        while (editCache.hasNext()) {
                            FileEntry7 sibling = (FileEntry7) editCache.next();
                            // Each selected file gets a "tageditor" child whose relative path is
                            // kept; the LinkedHashSet drops repeated paths and keeps first-seen
                            // order.
                            FileEntry7 editFile = sibling.createChild("tageditor", new ModeProgressListener((byte) 1));
                            Object editPath = SdFileSystem.toRelative(editFile);
                            cachedTags.add(editPath);
                        }
                    }

                    // With three files selected, tagsEdited is true, so nothing is opened and
                    // parsing starts from a new TagData; with one file (or none), mediaFile is
                    // opened and parsed.
                    Object metadata = tagsEdited ? null : cov.open(mediaFile, true);
                    TagData tagMap = metadata != null ? cov.parse(metadata, true) : new TagData();
                    // Checked after the slow read, so a cancelled run posts nothing; the
                    // InterruptedException falls into the catch below, which also shows the
                    // not-supported toast.
                    if (TaskRunner.isCancelled()) {
                        throw new InterruptedException();
                    }

                    activity.runOnUiThread(new MetaTagTask(cov, activity, metadata, tagMap, tagsSet, cachedTags, mediaFile, (byte) 2));
                } catch (Throwable e) {
                    AppLogger.errorFormat("META_HELPER", "EDIT_TAGS", StringUtils2.getStackTrace(e));
                    String msg = LocaleHelper.getString(R.string.not_supported);
                    ToastUtils.showToast(msg);
                }
            }
        }
    }
}
