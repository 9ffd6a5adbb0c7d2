/*
 * Runs one of three follow-up actions when a result arrives, chosen by the type byte fixed at
 * construction. The target and callback fields hold the objects that action works on, and onResult
 * casts them to the types that branch expects. Type 0 saves a code editor's text, uploads it when
 * the source is remote and modified, then posts the finishing step to the editor activity's UI
 * handler. Type 1 hands either nothing or a copy of a grid's items, with a BrowseCallback, to the
 * object held by UsbStorageHelper's resource. Any other type prepares a set of file entries for
 * sharing while reporting progress, then opens the system chooser or the app's own chooser.
 */
package libs;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.BrowseActivity;
import com.fenbemex.activities.CodeEditorActivity;

import com.fenbemex.beta.R;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ActionCallback3 implements ResultListener {
   /**
    * Selects the branch in onResult: 0 is the editor save, 1 is the browse grid, and any other
    * value is the share action.
    */
   public final byte type;
   public final java.lang.Object target;
   public final KeyEvent.Callback callback;
   public final boolean flag;

   /**
    * Fixes the type at 1, so onResult always takes the browse branch with the controller as target
    * and the grid as callback.
    */
   public ActionCallback3(BrowseDrawerController controller, boolean flag, BrowseGridView grid) {
      this.type = 1;
      this.target = controller;
      this.flag = flag;
      this.callback = grid;
   }

   /**
    * The caller must pair target and callback with the types the chosen branch casts to; a
    * mismatch makes the cast in onResult throw ClassCastException.
    */
   public ActionCallback3(java.lang.Object target, KeyEvent.Callback callback, boolean flag, byte type) {
      this.type = type;
      this.target = target;
      this.callback = callback;
      this.flag = flag;
   }

   @Override
   public final void onResult(ByteProgressListener context) {
      byte type = this.type;
      boolean flag = this.flag;
      KeyEvent.Callback callback = this.callback;
      java.lang.Object target = this.target;
      switch(type) {
      case 0:
         CodeEditorActivity editorActivity = (CodeEditorActivity)target;
         CodeEditorView editor = (CodeEditorView)callback;
         boolean saveFlag = this.flag;

         try {
            // The document is saved before anything else, so the returned entry exists both for
            // the upload below and for the task posted to the UI handler.
            FileEntry7 entry = editorActivity.saveDocument(editor, editor.getText(), false, editor.charset, editor.lineBreakType);
            FileEntry7 uploaded;
            // With an active selection the save is only logged as a temp save, and uploaded stays
            // null.
            if(editor.selectionActive) {
               Logger3.enqueue("CodeEditorAct", "Save temp file.");
               uploaded = null;
            } else if(editor.modified && editor.sourceFile.remote) {
               AbstractFileSystem fileSystem = EncryptionChecker.get(editor.filePath);
               StreamOpener opener = new StreamOpener(entry, (byte)0);
               uploaded = fileSystem.upload(new ContentSource(opener), 0L, editor.filePath, null, null, true);
               // A null upload result becomes an exception so the catch below logs it and shows
               // the error instead of posting the UI task.
               if(uploaded == null) {
                  throw new Exception("Couldn't upload! --> " + editor.filePath);
               }

               if(fileSystem.hasFileIds()) {
                  // current is built before encodingName is overwritten on the next line, so it is
                  // looked up with the editor's previous value.
                  FileEntry7 current = FileEntry7.create(editor.filePath, editor.encodingName, fileSystem, false);
                  editor.encodingName = uploaded.remotePath;
                  editorActivity.getIntent().putExtra("real_id", uploaded.remotePath);
                  // DeviceInfo.update runs only when the uploaded version differs from the current
                  // one and current.check(0) passes.
                  if(uploaded.version != current.version && current.check(0)) {
                     DeviceInfo.update(current, false);
                  }
               }
            } else {
               uploaded = null;
            }

            // uploaded is non-null only when an upload ran in this call.
            editorActivity.uiHandler.post(new MultiActionTask(editorActivity, editor, uploaded, entry, saveFlag, (byte)1));
         } catch (Throwable e) {
            // A failure skips the posted task, but onSaveFinished below still runs because the
            // catch does not return.
            Logger3.errorFormat("CodeEditorAct", "SC", StringUtils2.describeMessage(e));
            ToastUtils.showError(StringUtils2.stackTraceOf(e));
         }

         editor.onSaveFinished();
         return;
      case 1:
         BrowseDrawerController controller = (BrowseDrawerController)target;
         BrowseGridView grid = (BrowseGridView)callback;
         BrowseActivity browseActivity = controller.activity;
         // With flag set, the thumbnail loader's memory cache is cleared and the processor gets
         // null items; otherwise it gets a new ArrayList copied from the adapter's items, so later
         // adapter changes do not alter the list being processed.
         if(flag) {
            ThumbnailManager reporter = AppImpl.secondaryReporter;
            BrowseCallback browseCallback = new BrowseCallback(controller, grid, (byte)0);
            ThumbnailLoader paging = (ThumbnailLoader)reporter.loader;
            paging.clearMemory();
            ((LazyHolder)UsbStorageHelper.getInstance().resource).get().process(browseActivity, null, browseCallback);
         } else {
            ArrayList items = new ArrayList<>(grid.getIAdapter().getItems());
            BrowseCallback browseCallback = new BrowseCallback(controller, grid, (byte)1);
            ((LazyHolder)UsbStorageHelper.getInstance().resource).get().process(browseActivity, items, browseCallback);
         }

         return;
      default:
         // In this branch target must be a HashSet of FileEntry7 and callback an Activity.
         java.util.Set files = (HashSet)target;
         Activity activity = (Activity)callback;

         try {
            PackageUtils.requestPermission("PERM_SHARE_REM_KEY", false);
            LinkedHashSet shared = new LinkedHashSet<>();
            // Each entry counts two progress steps, one before and one after it is handled. With 3
            // files max is 6: the first entry reports 1 then 2, the second 3 then 4, the third 5
            // then 6.
            int total = files.size() * 2;
            Iterator iterator = files.iterator();
            int progress = 0;

            while(iterator.hasNext()) {
               FileEntry7 entry = (FileEntry7)iterator.next();
               long max = total;
               TaskRunner.updateProgress(activity, progress + 1, max);
               java.lang.String tempDir = StorageUtils.createTempName();
               // Secure entries of this kind (APK) are resolved into a temp location. If resolving
               // fails, the original entry is shared.
               if(DeviceInfo.supportsTask() && entry.category == 524288L && entry.meta != null && ((ContentInfo2)entry.meta).secure) {
                  // The token is finished right after the resolve attempt, whether it returned an
                  // entry, returned null or threw.
                  ArchiveJob token = ActionNames.newCancelToken();
                  FileEntry7 resolved;
                  try {
                     resolved = AppImpl.cacheManager.resolve(entry, tempDir, false, token, true);
                  } catch (Throwable e) {
                     Logger3.errorTagged("IntentHelper", StringUtils2.stackTraceOf(e));
                     resolved = null;
                  }

                  token.finish();
                  if(resolved != null) {
                     entry = resolved;
                  }
               } else if(!StringUtils2.isEmpty(entry.nameHint)) {
                  ApplicationInfo appInfo;
                  java.lang.String name;
                  // The name comes from the installed app's info when available, otherwise from
                  // nameHint. Entries of this kind (APK) get ".apk" appended.
                  if(entry.category == 524288L && (appInfo = PackageUtils.getApplicationInfo2(128, entry.packageName)) != null) {
                     name = PackageUtils.buildApkName(appInfo, null, entry.packageName, false, true);
                  } else {
                     name = null;
                  }

                  if(StringUtils2.isEmpty(name)) {
                     name = entry.nameHint;
                  }

                  // For entries of the 524288 category the joined path also gets ".apk", so a name
                  // "app" under the temp directory ends in "app.apk".
                  java.lang.String path = StringUtils2.joinPath(tempDir, name);
                  if(entry.category == 524288L) {
                     path = path + ".apk";
                  }

                  // An entry already at that path is reused, and the copy runs only when none is
                  // found.
                  FileEntry7 copy = PathUtils.findEntryOrNull(path);
                  if(copy == null) {
                     try {
                        copy = entry.getFileSystem().copyEntry(entry, path, true, null, null);
                     } catch (Throwable e) {
                        Logger3.errorTagged("IntentHelper", StringUtils2.stackTraceOf(e));
                        // After a failed copy, cached data for the target path is cleared and the
                        // original entry is shared instead.
                        SdFileSystem.clearCache(path);
                        copy = null;
                     }
                  }

                  if(copy != null) {
                     entry = copy;
                  }
               }

               progress += 2;
               TaskRunner.updateProgress(activity, progress, max);
               // The LinkedHashSet keeps entries in processing order and drops any that are equal
               // to one already added.
               shared.add(entry);
            }

            Intent shareIntent = IntentHelper.buildShareIntent(shared, flag);
            SettingsStore settings = AppImpl.storage;
            AtomicBoolean systemShare = settings.systemShare;
            // The system_share preference is read only on first use and cached in the settings
            // object, so later calls skip the preferences lookup.
            if(systemShare == null) {
               systemShare = new AtomicBoolean(settings.prefs.getBoolean("system_share", DeviceInfo.defaultSystemShare()));
               settings.systemShare = systemShare;
            }

            // With system sharing on, the platform chooser is started on the UI thread and the
            // method returns without the custom chooser.
            if(systemShare.get()) {
               try {
                  java.lang.String title = LocaleHelper.getString(R.string.share);
                  PackageUtils.requestPermission("PERM_SHARE_REM_KEY", false);
                  Intent chooser = Intent.createChooser(shareIntent, title);
                  activity.runOnUiThread(new TaskDispatcher(activity, chooser, (byte)29));
               } catch (Throwable e) {
                  Logger3.errorFormat("IntentHelper", "SA2", StringUtils2.stackTraceOf(e));
               }

               return;
            }

            // offer the Bluetooth share target when it is installed
            ResolveInfo bluetoothInfo = null;
            try {
               // getActivityInfo throws when the component is missing; the empty catch then leaves
               // bluetoothInfo null and the chooser is still shown.
               ActivityInfo activityInfo = AppContext.context.getPackageManager().getActivityInfo(new ComponentName("com.android.bluetooth", "com.android.bluetooth.opp.BluetoothOppLauncherActivity"), 0);
               bluetoothInfo = new ResolveInfo();
               bluetoothInfo.activityInfo = activityInfo;
            } catch (Throwable e) {
            }

            IntentHelper.showChooser(activity, shareIntent, bluetoothInfo, R.string.share);
            return;
         } catch (Throwable e) {
            // Any failure while preparing the share is logged and reported with a failed toast,
            // and nothing is shared.
            Logger3.errorFormat("IntentHelper", "BSF", StringUtils2.stackTraceOf(e));
            ToastUtils.show(activity, R.string.failed, 0, false);
         }

         return;
      }
   }
}
