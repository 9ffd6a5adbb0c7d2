/*
 * Decides how to open a file entry and hands it on. It classifies the entry's file system and type
 * into several flags. It then either starts an ActivityActionHandler behind a waiting indicator or
 * calls IntentHelper.openEntry directly, passing the caller's selection and options through. An
 * entry that is null or has an empty path only shows a toast.
 */
package libs;

import android.app.Activity;

import java.util.Set;

public final class FileOpenTask implements Runnable {
   public final Activity activity;
   public final boolean allowSelection;
   public final Set selection;
   public final FileEntry7 file;
   public final boolean forceSend;
   public final boolean fromMenu;
   public final boolean allowSearch;
   public final boolean skipCheck;
   public final boolean isDirectory;
   public final int requestCode;

   public FileOpenTask(Activity activity, boolean allowSelection, Set selection, FileEntry7 file, boolean forceSend, boolean fromMenu, boolean allowSearch, boolean skipCheck, boolean isDirectory, int requestCode) {
      this.activity = activity;
      this.allowSelection = allowSelection;
      this.selection = selection;
      this.file = file;
      this.forceSend = forceSend;
      this.fromMenu = fromMenu;
      this.allowSearch = allowSearch;
      this.skipCheck = skipCheck;
      this.isDirectory = isDirectory;
      this.requestCode = requestCode;
   }

   @Override
   public final void run() {
      Activity act = this.activity;
      FileEntry7 entry = this.file;

      if (entry != null && !StringUtils2.isEmpty(entry.path)) {
         AbstractFileSystem fs = entry.getFileSystem();
         // The encrypted-folder explorers count as remote here even when isRemote is false.
         boolean remoteFs = fs.isRemote() || fs instanceof EncfsExplorer || fs instanceof GocryptFsExplorer;

         boolean contentUri = StringUtils2.isContentUri(entry.path) || StringUtils2.isRelativePath(entry.path);

         // Despite its name, isPdf covers several category codes as well as text and remote-media
         // extensions. When true, it rules out the built-in editors, and on a remote file system
         // it forces a random-access copy.
         boolean isPdf = (entry.category == 16384L && !MimeTypes.isPreviewable(entry.extension))
                 || entry.category == 32768L
                 || entry.category == 65536L
                 || (!"pdf".equalsIgnoreCase(entry.extension) && MimeTypes.isText(entry.extension))
                 || (entry.getFileSystem().isRemote() && MimeTypes.isMedia(entry.extension));

         boolean isEditable = MimeTypes.isText(entry.extension)
                 || MimeTypes.isCode(entry.extension)
                 || MimeTypes.isMarkup(entry.extension);

         boolean useBuiltInEditors = DeviceInfo.editorsAvailable()
                 && !isPdf
                 && AbstractFileSystem.supportsEditing(entry.getFileSystem())
                 && isEditable;

         boolean needsRandomAccessCopy = false;
         if (!useBuiltInEditors) {
            boolean listed = false;
            // An inner entry that is itself an archive is browsed in place and never needs a random-access copy.
            if (fs instanceof ArchiveFileSystem2) {
               String name = "/" + entry.getRelativePath();
               listed = EncryptionChecker.matchesEmptyName(name, ArchiveFileSystem2.archivePattern);
            }
            // Without built-in editors, a copy is needed for plain file paths, or for isPdf
            // entries on a remote file system even when their path is a content path.
            if (!listed && (!contentUri || (remoteFs && isPdf))) {
               needsRandomAccessCopy = true;
            }
         }

         // Applies only to non-local or archive file systems. On those it covers editable remote
         // files, directories, and entries that need neither a copy nor an editor and have a plain
         // path or a remote file system. For example, a remote text file sets remoteFs and
         // isEditable, so it takes the waiting-handler route.
         boolean directAccess = (!fs.isLocal(null)
                 || fs instanceof ArchiveProvider
                 || fs instanceof ArchiveFileSystem2)
                 && ((remoteFs && isEditable) || isDirectory
                 || ((!contentUri || remoteFs) && !needsRandomAccessCopy && !useBuiltInEditors));

         boolean allowSel = this.allowSelection;
         Set sel = this.selection;
         boolean forceSend = this.forceSend;
         boolean fromMenu = this.fromMenu;
         boolean allowSearch = this.allowSearch;
         boolean skipCheck = this.skipCheck;
         int reqCode = this.requestCode;

         // Selections of 100 or more entries also go through the waiting handler, even without
         // direct access.
         if (directAccess || (sel != null && sel.size() >= 100)) {
            TaskRunner.startWaiting(
                    act,
                    true,
                    true,
                    new ActivityActionHandler(
                            directAccess,
                            act,
                            allowSel,
                            sel,
                            entry,
                            forceSend,
                            fromMenu,
                            allowSearch,
                            skipCheck,
                            reqCode,
                            needsRandomAccessCopy
                    )
            );
         } else {
            IntentHelper.openEntry(
                    act,
                    allowSel,
                    sel,
                    entry,
                    forceSend,
                    false,
                    needsRandomAccessCopy,
                    fromMenu,
                    allowSearch,
                    skipCheck,
                    null,
                    reqCode
            );
         }
      } else {
         // A null entry or an empty path ends here, with a toast posted via runOnUiThread.
         act.runOnUiThread(new ToastRunnable(act, (byte)3));
      }
   }
}
