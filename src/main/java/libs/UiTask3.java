/*
 * Dispatches on a byte code to one of twelve unrelated UI or loading jobs, unpacking four generic
 * object slots into the types that each case expects. The general constructor fills all four slots
 * and the code. The two typed constructors fix codes 3 and 5 and place their arguments in the
 * slots those cases read. Each case casts its slots without checking, so callers must pass objects
 * that match the chosen code.
 */
package libs;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.text.Editable;
import android.view.View;
import android.widget.TextView;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.BaseActivity;
import com.fenbemex.activities.ConfigServerActivity;
import com.fenbemex.activities.EBookReaderActivity;
import com.fenbemex.activities.ImageViewerActivity;
import com.fenbemex.activities.TextEditorActivity;
import com.fenbemex.beta.R;
import com.fenbemex.providers.FileProvider;
import com.fenbemex.widgets.MiCombo;
import com.fenbemex.widgets.MiDraggableListView;
import com.fenbemex.widgets.MiEditor;
import com.fenbemex.widgets.MiImageView;

import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.ListIterator;
import java.util.HashMap;
import java.util.List;

public final class UiTask3 implements Runnable {
   public final byte code;
   public final Object variable;
   public final Object value;
   public final Object param;
   public final Object extra;

   public UiTask3(Object variable, Object value, Object param, Object extra, byte code) {
      this.code = code;
      this.variable = variable;
      this.value = value;
      this.param = param;
      this.extra = extra;
   }

   public void run() {
      switch(this.code) {
      case 0: {
         FilterRunnable task = (FilterRunnable)this.variable;
         Thread thread = (Thread)this.value;
         BaseFileModel source = (BaseFileModel)this.param;
         Point position = (Point)this.extra;
         ActionBarController controller = task.controller;
         // This result is applied only if the loading thread was not interrupted. A cursor-paged
         // source is cleared first. Then the count label, the refresh indicator and the empty view
         // are updated, and a file-list source also triggers a grid refresh.
         if (!thread.isInterrupted()) {
            if (source instanceof CursorPager) {
               source.clear(true);
            }

            controller.updateCountLabel(task.grid, position, false);
            task.grid.setRefreshingState(false);
            BrowseGridView adapter = task.grid;
            adapter.setEmptyVisible(adapter.getCount() == 0);
            if (source instanceof FileListStore) {
               controller.activityHost.refreshGrid(task.grid, true);
            }
         }

         return;
      }
      case 1: {
         ConfigServerActivity activity = (ConfigServerActivity)this.variable;
         FileEntry7 file = (FileEntry7)this.value;
         StringBuilder firstText = (StringBuilder)this.param;
         StringBuilder secondText = (StringBuilder)this.extra;
         boolean running = ConfigServerActivity.editing;
         try {
            // Both text buffers are converted to strings for the key import; any failure is logged
            // and reported with a wrong-key toast.
            CertificateViewer.importKeys(activity, file, String.valueOf(firstText), String.valueOf(secondText), null, null);
         } catch (Throwable e) {
            AppLogger.errorTagged("ServersConfig", StringUtils2.List(e));
            ToastUtils.show(activity, R.string.wrong_key, 0, false);
         }

         return;
      }
      case 2: {
         // Loads a book on the current thread, and the cast requires that thread to be a
         // WorkerThread. The steps are: resolve the file, read its info, pick a rendering bridge,
         // prepare the document, and post the ready task unless interrupted. Any exception closes
         // the activity and posts task code 4 after 200 ms.
         EBookReaderActivity activity = (EBookReaderActivity)this.variable;
         Uri uri = (Uri)this.value;
         String path = (String)this.param;
         Intent intent = (Intent)this.extra;
         int flags = EBookReaderActivity.defaultFlags;
         WorkerThread worker = (WorkerThread)Thread.currentThread();

         try {
            activity.bookItem = null;
            activity.currentItem = null;
            // A local-server URL is first resolved through the file provider; a failure there is
            // ignored so that the path-based lookup below can still try.
            if (LocalServer.isLocalUrl(uri.toString())) {
               try {
                  activity.bookItem = FileProvider.getFile(uri);
               } catch (Throwable ignored) {
               }
            }

            FileEntry7 item = activity.bookItem;
            if (item == null) {
               item = FileUtils.entryForPath(path);
               activity.bookItem = item;
            }

            if (item == null) {
               // Neither lookup found the file; the exception goes to the outer catch, which
               // closes the reader.
               throw new NullPointerException("Not found > " + path);
            }

            activity.bookName = BaseActivity.resolvePath(intent, item);
            activity.runOnUiThread(new ReaderRunnable(activity, (byte)4));
            activity.currentItem = activity.bookItem;
            activity.forceStream = activity.currentItem.getFileSystem().isSynced(null);
            // Index 0 of the info array becomes both the book path and the item key; index 1 is
            // the string compared against "pdf", "epub" and "mobi".
            String[] info = activity.bookInfo(intent, activity.bookItem);
            activity.bookPath = activity.currentItem.key = info[0];
            activity.docTitle = info[1];
            // The three flags exclude one another because each is an equality test on the same
            // string; for example, "epub" sets only findEnabled.
            activity.exportable = "pdf".equals(activity.docTitle);
            activity.findEnabled = "epub".equals(activity.docTitle);
            activity.canSearch = "mobi".equals(activity.docTitle);
            if (activity.findEnabled || activity.canSearch || activity.exportable) {
               activity.runOnUiThread(new ReaderRunnable(activity, (byte)5));
            }

            activity.bridge = new PdfDocumentBridge();
            // A type listed in supportedExtensions uses the built-in renderer. Otherwise only a
            // PDF continues, and only if the PDF add-on reports it is installed. Each other case
            // closes the activity and posts task code 3 or 2 after 200 ms.
            if (activity.supportedExtensions.contains(activity.docTitle)) {
               activity.bridge.useBuiltIn = true;
            } else {
               if (!activity.exportable) {
                  activity.finish();
                  AppContext.mainHandler.postDelayed(new TaskRunnable((byte)3), 200L);
                  return;
               }

               if (!Addons.pdf.checkInstalled(null)) {
                  activity.bridge = null;
                  activity.finish();
                  AppContext.mainHandler.postDelayed(new TaskRunnable((byte)2), 200L);
                  return;
               }
            }

            // An external renderer on an item that is neither local nor streamed works on a copy
            // wrapped by SdFileSystem.User.
            if (!activity.bridge.useBuiltIn && !activity.currentItem.isLocal && !activity.forceStream) {
               activity.currentItem = SdFileSystem.User(activity.bookItem.newCopy(null, null));
            }

            activity.prepareDocument();
            // The UI update is skipped if the load was cancelled while the document was being
            // prepared.
            if (!worker.isInterrupted()) {
               activity.runOnUiThread(new ReaderRunnable(activity, (byte)0));
            }
         } catch (Throwable e) {
            AppLogger.errorTagged("EBookReaderAct", StringUtils2.List(e));
            activity.finish();
            AppContext.mainHandler.postDelayed(new TaskRunnable((byte)4), 200L);
         }

         return;
      }
      case 3: {
         // Fills one text view per hash, matched by index, so views must be at least as long as
         // hashes. The thread is checked before each row. A stop throws InterruptedException,
         // which the catch ignores, while other errors are logged.
         HashDialog dialog = (HashDialog)this.variable;
         String[] hashes = (String[])this.param;
         Thread thread = (Thread)this.value;
         TextView[] views = (TextView[])this.extra;

         try {
            for(int i = 0; i < hashes.length; ++i) {
               if (ThreadUtils.isStopped(thread)) {
                  throw new InterruptedException();
               }

               TextView view = views[i];
               String hash;
               // An empty hash shows the localized unknown string, and that same text is what the
               // click and long-click handlers receive.
               if (StringUtils2.isEmpty(hashes[i])) {
                  hash = LocaleHelper.getString(R.string.unknown);
               } else {
                  hash = hashes[i];
               }

               HashDialog.setUpperText(view, hash);
               view.setOnClickListener(new ClickHandler(dialog, hash, (byte)7));
               view.setOnLongClickListener(new LongClickHandler(dialog, hash, (byte)2));
            }
         } catch (Throwable e) {
            if (!ThreadUtils.isInterruption(e)) {
               AppLogger.debugFormat("HashDialog", thread.getName(), StringUtils2.stackTraceOf(e));
            }
         }

         return;
      }
      case 4: {
         // An existing adapter is refilled in place unless the global forceNewAdapter flag is set.
         // In that case a new adapter is built and the flag is reset, so only the next refresh is
         // forced.
         BrowseDrawerController controller = (BrowseDrawerController)this.variable;
         MenuItemAdapter adapter = (MenuItemAdapter)this.value;
         ArrayList list = (ArrayList)this.param;
         MiDraggableListView view = (MiDraggableListView)this.extra;
         if (adapter != null && !ThreadUtils.forceNewAdapter) {
            List items = adapter.getItems();
            items.clear();
            items.addAll(list);
            view.getInputAdapter().notifyDataSetChanged();
            BrowseDrawerController.applyItemStyle(adapter);
         } else {
            ThreadUtils.forceNewAdapter = false;
            MenuItemAdapter created = new MenuItemAdapter(controller.activity, list, 0, 1);
            view.setAdapter(created);
            BrowseDrawerController.applyItemStyle(created);
         }

         // Drawer option 5 drives fast scroll and option 1 drives dragging; both are reapplied on
         // either path.
         view.setFastScrollEnabled(AppImpl.storage.getDrawerOptions()[5]);
         view.setDraggable(AppImpl.storage.getDrawerOptions()[1]);
         return;
      }
      case 5: {
         // result[1] holds a type code and result[2] the subtitle. The entry is updated only when
         // its id pairs with the type: 0 ftp, 1 http, 2 sftp, 3 smb, 4 dlna. Any other combination
         // leaves the view and dialog untouched.
         Object[] result = (Object[])this.variable;
         ListEntry entry = (ListEntry)this.value;
         View view = (View)this.param;
         OptionDialog dialog = (OptionDialog)this.extra;
         int type = (Integer)result[1];
         String subtitle = (String)result[2];
         int itemId = entry.itemId;
         if (type == 4 && itemId == R.id.server_dlna || type == 0 && itemId == R.id.server_ftp
               || type == 2 && itemId == R.id.server_sftp || type == 3 && itemId == R.id.server_smb
               || type == 1 && itemId == R.id.server_http) {
            BrowseDrawerController.setServerLabel(entry);
            if (!StringUtils2.isEmpty(subtitle)) {
               entry.subtitle = subtitle;
            } else {
               entry.subtitle = "";
            }

            // The view is re-enabled and the dialog refreshed only after the label and subtitle
            // have been set.
            view.setEnabled(true);
            dialog.refresh();
         }

         return;
      }
      case 6: {
         ImageViewerActivity activity = (ImageViewerActivity)this.variable;
         FileEntry7 file = (FileEntry7)this.value;
         Uri uri = (Uri)this.param;
         Uri outputUri = (Uri)this.extra;
         int mode = ImageViewerActivity.DEFAULT_MODE;
         // Opens a chooser for an edit intent on the output URI. The URI is passed both as the
         // data and as the output extra, with read and write permission granted to the receiving
         // app.
         IntentHelper.showChooser(activity, new Intent("android.intent.action.EDIT").setDataAndType(outputUri, "image/*").putExtra("output", outputUri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION), null, R.string.edit);
         return;
      }
      case 7:
         // Passes the four slots straight to MediaThumbnails.releaseResources, with a final flag
         // of true.
         MediaThumbnails.releaseResources(this.variable, (FileEntry7)this.value, (CancellationSignal)this.param, (ParcelFileDescriptor)this.extra, true);
         return;
      case 8: {
         BitmapHolder image = (BitmapHolder)this.variable;
         ArtState state = (ArtState)this.value;
         FileEntry7 file = (FileEntry7)this.param;
         MiImageView view = (MiImageView)this.extra;
         // A null image leaves the state and the view untouched. Otherwise the bitmap is stored in
         // the state, linked to the file and shown, and chart mode is turned off.
         if (image != null) {
            Bitmap bitmap = state.data = image.bitmap;
            state.itemFlag = true;
            state.link = file;
            view.setImageBitmap(bitmap);
            view.setChartEnabled(false);
         }

         return;
      }
      case 9: {
         ViewTag tag = (ViewTag)this.variable;
         String alias = (String)this.value;
         ErrorReporter2 reporter = (ErrorReporter2)this.param;
         BaseDialog dialog = (MessageDialog)this.extra;
         // The reporter's result is cast to a certificate and stored under the alias in the tag's
         // map. The alias combo is then rebuilt from that map and pointed at the alias, and the
         // dialog is dismissed afterwards.
         Certificate entry = (Certificate)reporter.result;
         switch(tag.type) {
         case 0: {
            HashMap extras = tag.extras;
            View view = tag.view;
            extras.put(alias, entry);
            MiCombo combo = (MiCombo)BaseDialog.findSiblingView(view, R.string.alias);
            combo.setItemList(SigningUtils.toKeyItems(extras), null);
            // The selection index is the alias's position in the map's key iteration order.
            combo.setSelection(new ArrayList(extras.keySet()).indexOf(alias));
            break;
         }
         default: {
            HashMap extras = tag.extras;
            View view = tag.view;
            extras.put(alias, entry);
            MiCombo combo = (MiCombo)BaseDialog.findSiblingView(view, R.string.alias);
            combo.setItemList(SigningUtils.toKeyItems(extras), null);
            combo.setSelection(new ArrayList(extras.keySet()).indexOf(alias));
            break;
         }
         }

         dialog.dismiss();
         return;
      }
      case 10: {
         ArtHelper helper = (ArtHelper)this.variable;
         BitmapHolder image = (BitmapHolder)this.value;
         FileEntry7 file = (FileEntry7)this.param;
         MiImageView view = (MiImageView)this.extra;
         // Like case 8, except that the state comes from the helper and chart mode is turned off
         // even when the image is null.
         if (image != null) {
            ArtState state = (ArtState)helper.artState;
            Bitmap bitmap = state.data = image.bitmap;
            state.itemFlag = true;
            state.link = file;
            view.setImageBitmap(bitmap);
         }

         view.setChartEnabled(false);
         return;
      }
      default: {
         TextEditorActivity activity = (TextEditorActivity)this.variable;
         Thread thread = (Thread)this.value;
         MiEditor editor = (MiEditor)this.param;
         View button = (View)this.extra;
         int mode = TextEditorActivity.ZERO;
         Dialog dialog = activity.findDialog;
         // Whether the find dialog was showing is recorded up front. Only in that case is the
         // dialog dismissed after the work and the button re-enabled in the finally block.
         boolean showing = dialog != null && dialog.isShowing();

         try {
            SearchState state = activity.searchState;
            if (state != null) {
               ArrayList<Integer> matches = state.matches;
               int count = matches.size();
               // With no matches, the search state is dropped and the task returns. The finally
               // block still re-enables the button, but the dialog stays open.
               if (count <= 0) {
                  activity.searchState = null;
                  ToastUtils.show(activity, R.string.not_found, 0, false);
                  return;
               }

               // Replace-all stops when the list runs out or the thread is interrupted. It then
               // clears the search, refreshes the buttons and shows a toast with count, the size
               // of the match list.
               if (state.replaceAll) {
                  // Replaces backwards from the last match, so earlier offsets stay valid: with 3
                  // matches, replacements go third, second, first.
                  ListIterator<Integer> node = matches.listIterator(count);
                  while (node.hasPrevious() && !thread.isInterrupted()) {
                     int start = node.previous();
                     Editable text = editor.getText();
                     // Each replacement spans matchLength characters from the stored start offset.
                     text.replace(start, state.matchLength + start, state.replacement);
                  }

                  activity.clearSearch(editor);
                  activity.updateButtons(editor);
                  ToastUtils.show(activity, LocaleHelper.getString(R.string.done) + " (" + count + ")", 0, false);
               } else {
                  activity.selectMatch(editor);
                  activity.updateFindStatus();
               }
            }

            if (showing) {
               activity.findDialog.dismiss();
            }
         } catch (Throwable e) {
            AppLogger.errorContext("TextEditorAct", "doFindAll", StringUtils2.List(e));
         } finally {
            if (button != null && showing) {
               button.setEnabled(true);
            }
         }

         return;
      }
      }
   }

   /**
    * Fixes code 3, with hashes in param and the thread in value, matching that case's casts.
    */
   public UiTask3(HashDialog dialog, String[] hashes, Thread thread, TextView[] views) {
      this.code = 3;
      this.variable = dialog;
      this.param = hashes;
      this.value = thread;
      this.extra = views;
   }

   /**
    * Fixes code 5, with result, entry, view and dialog in the slots that case 5 reads.
    */
   public UiTask3(BrowseDrawerController owner, Object[] result, ListEntry entry, View view, OptionDialog dialog) {
      this.code = 5;
      this.variable = result;
      this.value = entry;
      this.param = view;
      this.extra = dialog;
   }
}
