/*
 * Runs one of two jobs for a LocalizeActivity, chosen by the action byte. Action 0 opens a "mail
 * to" chooser for the given intent and reports a failure with a log entry and a toast. Any other
 * action loads string resources from the file or folder the intent points to. It fills the
 * activity's paired target and base lists, works out a locale code and selects a resource. It then
 * always posts a UiTask2 to the UI thread, carrying an error text, or null when nothing went
 * wrong.
 */
package libs;

import android.content.Intent;
import android.net.Uri;

import com.fenbemex.activities.BaseActivity;
import com.fenbemex.activities.LocalizeActivity;

import com.fenbemex.beta.R;
import java.util.ArrayList;
import java.util.Iterator;

public final class LocalizeIntentTask implements Runnable {
    public final byte action;
    public final LocalizeActivity activity;
    public final Intent intent;

    public LocalizeIntentTask(LocalizeActivity localizeActivity, Intent intent, byte action) {
        this.action = action;
        this.activity = localizeActivity;
        this.intent = intent;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                LocalizeActivity localizeActivity = activity;
                Intent intent = this.intent;
                int columnWidth = LocalizeActivity.wideColumnWidth;
                try {
                    // A failure to start the chooser is caught below, so it never escapes run.
                    ViewUtils.startIntent(localizeActivity, Intent.createChooser(intent, LocaleHelper.getString(R.string.mail_to)), null);
                    return;
                } catch (Throwable th) {
                    AppLogger.errorTagged("LocalizeAct", StringUtils2.describeMessage(th));
                    ToastUtils.show(R.string.failed);
                    return;
                }
            }
            default: {
                LocalizeActivity localizeActivity = activity;
                final ArrayList targets = localizeActivity.targetResources;
                int columnWidth = LocalizeActivity.wideColumnWidth;
                ArrayList bases = localizeActivity.baseResources;
                // This branch must run on an InterruptibleThread, or the cast throws
                // ClassCastException.
                InterruptibleThread interruptibleThread = (InterruptibleThread) Thread.currentThread();
                String str = null;
                Uri uri = ViewUtils.getDataUri(intent);
                ArrayList intentUris = BaseActivity.getIntentUris(intent);
                // A single URI in the intent's URI list replaces the data URI. With two or more,
                // the data URI is kept.
                if (intentUris != null && intentUris.size() > 0 && intentUris.size() == 1) {
                    uri = IoUtils.parseUri((String) intentUris.get(0), false);
                }
                // Errors leave this block early so the resources are not shown
                done:
                if (uri == null) {
                    AppLogger.errorTagged("LocalizeAct", "No file!");
                    str = LocaleHelper.getString(R.string.failed);
                } else {
                    FileEntry7 file = BaseActivity.createFromIntent(intent, uri, false);
                    localizeActivity.useAppResources = intent.getBooleanExtra("internal", false);
                    if (intent.hasExtra("locale")) {
                        localizeActivity.localeCode = intent.getStringExtra("locale");
                    }
                    // When interrupted, loading is skipped and the UI task is still posted, with
                    // str still null.
                    if (!interruptibleThread.isInterrupted()) {
                        // A single strings.xml, arrays.xml or plurals.xml inside a "values..."
                        // folder is widened to that folder. For example res/values-de/strings.xml
                        // loads all of values-de and remembers "strings.xml" so it can be
                        // reselected.
                        if (!file.isDirectory) {
                            String fileName = file.name;
                            fileName.getClass();
                            switch (fileName) {
                                case "strings.xml":
                                case "arrays.xml":
                                case "plurals.xml":
                                    FileEntry7 parent = file.getProvider().lookup(file.getParentPath());
                                    if (parent != null && parent.name.startsWith("values")) {
                                        localizeActivity.selectedFileName = file.name;
                                        file = parent;
                                        break;
                                    }
                                    break;
                            }
                        }
                        // This compares object identity, so a reload is skipped only when the very
                        // same FileEntry7 instance is passed again.
                        if (localizeActivity.originalFile != file) {
                            localizeActivity.originalFile = file;
                            targets.clear();
                            bases.clear();
                            // A "mil" extension, matched in any case, is handled like a folder by
                            // the listing branch below.
                            localizeActivity.disableFallback = "mil".equalsIgnoreCase(localizeActivity.originalFile.extension);
                            FileEntry7 current = localizeActivity.originalFile;
                            int index = 0;
                            if (current.isDirectory || localizeActivity.disableFallback) {
                                // hideFirstColumn is static, so the value is shared by every
                                // LocalizeActivity.
                                LocalizeActivity.hideFirstColumn = true;
                                try {
                                    ArrayList files = new ArrayList();
                                    AppUtils3.listFiles(localizeActivity.originalFile.path, new EncryptionCheckFilter(files, (byte) 1));
                                    new MediaSorter(new QueryRequest(3)).sortList(files);
                                    // folderName starts as the folder's display name. Each
                                    // directory in the sorted listing overwrites it, so the last
                                    // one listed decides the "values" check.
                                    String folderName = localizeActivity.originalFile.getDisplayName();
                                    Iterator iterator = files.iterator();
                                    while (iterator.hasNext()) {
                                        FileEntry7 entry = (FileEntry7) iterator.next();
                                        if (entry.isDirectory) {
                                            folderName = entry.name;
                                        } else {
                                            ResourceEntry resource = localizeActivity.detectResource(entry);
                                            if (resource != null) {
                                                // targets and bases are both inserted at the same
                                                // index, so entry i of each list always belongs to
                                                // the same file.
                                                targets.add(index, resource);
                                                if (resource.file.name.equals(localizeActivity.selectedFileName)) {
                                                    // lastIndex follows the remembered file name, so the
                                                    // earlier choice stays selected after the reload.
                                                    localizeActivity.lastIndex = index;
                                                }
                                                bases.add(index, localizeActivity.findValuesEntry(entry, resource.kind));
                                                index++;
                                            }
                                        }
                                    }
                                    // The lists are already filled when an unsupported folder is
                                    // reported.
                                    if (!folderName.startsWith("values")) {
                                        str = LocaleHelper.getString(R.string.not_supported);
                                        break done;
                                    } else {
                                        if (StringUtils2.isEmpty(localizeActivity.localeCode) && folderName.length() > 7) {
                                            // substring(7) drops the seven characters of
                                            // "values-". For example "values-pt-rBR" gives
                                            // "pt-rBR".
                                            localizeActivity.localeCode = folderName.substring(7);
                                        }
                                    }
                                } catch (Throwable th2) {
                                    str = StringUtils2.describeMessage(th2);
                                    break done;
                                }
                            } else {
                                LocalizeActivity.hideFirstColumn = false;
                                ResourceEntry resource = localizeActivity.detectResource(current);
                                if (resource == null) {
                                    // index is reused here as a flag, where 1 means the file was
                                    // not recognised as a resource.
                                    index = 1;
                                }
                                if (resource != null) {
                                    targets.add(0, resource);
                                    if (resource.file.name.equals(localizeActivity.selectedFileName)) {
                                        localizeActivity.lastIndex = 0;
                                    }
                                    bases.add(0, localizeActivity.findValuesEntry(current, resource.kind));
                                }
                                if (index != 0) {
                                    str = LocaleHelper.getString(R.string.not_supported);
                                    break done;
                                } else if (StringUtils2.isEmpty(localizeActivity.localeCode)) {
                                    // The locale is taken from the parent folder name. For example
                                    // ".../values-fr/strings.xml" gives "fr".
                                    String folderName = StringUtils2.getFileName(current.getParentPath(), false, false);
                                    if (folderName.startsWith("values-")) {
                                        localizeActivity.localeCode = folderName.substring(7);
                                    }
                                }
                            }
                            if (StringUtils2.isEmpty(localizeActivity.localeCode)) {
                                // "xx" is stored when no locale was found in the intent or the
                                // folder name, and lastLocale is then left as it was.
                                localizeActivity.localeCode = "xx";
                            } else {
                                // Only the first two characters are parsed, so "pt-rBR" yields the
                                // display language for "pt".
                                localizeActivity.lastLocale = LocaleHelper.parseLocale(localizeActivity.localeCode.substring(0, 2)).getDisplayLanguage();
                            }
                            localizeActivity.selectResource(localizeActivity.lastIndex);
                        }
                    }
                }
                // Action 3 of UiTask2 receives str, which is null after a successful load or an
                // interrupt.
                localizeActivity.runOnUiThread(new UiTask2(localizeActivity, str, (byte) 3));
                return;
            }
        }
    }
}
