/*
 * Loads one folder or query listing into a browse grid on a worker thread. The constructor resets
 * the grid's model and marks it loading. run() then picks one of three loaders: a cursor query for
 * cursor-paged models, the tab's cached items, or a file-system or search walk. Accepted entries
 * go into the model while counts tallies files in x and folders in y, and UI refreshes are
 * throttled through scheduleRefresh. finishLoad sorts the model and posts the final UI step, and
 * failures are posted to the view's handler instead.
 */
package libs;

import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.BrowseActivity;
import com.fenbemex.beta.R;
import com.fenbemex.libs.MixBox;

import exceptions.AlreadyExistsException;
import exceptions.EncfsLockedException;
import exceptions.EncryptedException;
import exceptions.GocryptFsLockedException;
import exceptions.InternalLockException;
import exceptions.LimitExceededException;
import exceptions.LoginIncorrectException;
import exceptions.LollipopStorageAccessDeniedException;
import exceptions.MiSSLException;
import exceptions.NoConnectionException;
import exceptions.NotExistsException;
import exceptions.NotPossibleException;
import exceptions.NotSupportedException;
import exceptions.PermissionDeniedException;
import exceptions.StartupLockedException;
import exceptions.TryAgainException;
import exceptions.UnauthorizedException;

import java.lang.reflect.InvocationTargetException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.regex.Pattern;

public final class FileListLoader implements Runnable {
   /**
    * Heap-tiered limit: 50000 on large-heap devices, then 35000, then 25000, and 15000 when no
    * heap tier matches.
    */
   public static final int TIMEOUT = DeviceInfo.hasLargeHeap() ? 50000 : DeviceInfo.hasMediumHeap() ? 35000 : DeviceInfo.hasSmallHeap() ? 25000 : 15000;
   public final BrowseActivity activity;
   public final BrowseDrawerController drawerController;
   public InterruptibleThread thread;
   public final BrowseGridView view;
   public final BaseFileModel model;
   public final String path;
   public final String initialPath;
   public final boolean clearable;
   public final boolean flagsForEntries;
   public final long pageSize;
   /**
    * Running tally of accepted entries: x counts files and y counts folders. applyScrollPosition
    * uses the sum to bound the restored position.
    */
   public final Point counts = new Point(0, 0);
   public final int[] flags = new int[]{0};
   /**
    * Tab state taken in run() before any loader starts. It supplies the cached cursor or items and
    * the saved scroll key and position.
    */
   public QueryState2 listing;
   public boolean fromCache;
   public boolean fromServer;
   public boolean searching;
   /**
    * Coalesced UI refresh. It is posted only through scheduleRefresh and is dropped by
    * finishLoad's handler purge.
    */
   public final ActionRunnable6 refreshTask;
   /**
    * Time in ms of the last immediate refresh post. Starting at 0 makes the first scheduleRefresh
    * post at once.
    */
   public long lastPost;

   public FileListLoader(BrowseActivity browseActivity, BrowseGridView gridView, String pendingPath) {
      this.refreshTask = new ActionRunnable6(this, (byte)1);
      this.lastPost = 0L;
      this.activity = browseActivity;
      this.drawerController = browseActivity.drawer;
      this.view = gridView;
      this.model = gridView.getIAdapter();
      this.view.setEmptyVisible(false);
      this.drawerController.syncPoint(this.view, new Point(-1, -1), false);
      this.model.clear(false);
      // loading is held false during prepare() and set true afterwards, so the model counts as
      // loading from construction until run() clears it.
      this.model.loading = false;
      this.model.prepare();
      this.model.loading = true;
      this.model.resetCancel();
      this.path = this.model.path;
      this.initialPath = pendingPath;
      this.clearable = this.model instanceof CursorPager;
      this.flagsForEntries = this.model.showThumbs;
      // Non-cursor models always get 8192. For cursor models the value comes from the path, and
      // loadFromCursor rejects zero or negative results.
      this.pageSize = this.clearable ? FileUrlCheck.resolvePageSize(this.path) : 8192L;
      // These three fields are rebuilt by the load: the listing's file system, and the
      // .nothumbnail and .nocache markers met while processing entries.
      this.model.fileSystem = null;
      this.model.noThumbnail = false;
      this.model.noCache = false;
   }

   /**
    * An entry is shown only if it is non-null, its id is not a registered volume id, it matches
    * the pending MIME filter, and it is either not hidden or showHidden is set.
    */
   public static boolean isVisible(FileEntry7 entry, boolean showHidden) {
      if (entry != null) {
         VolumeRegistry registry = AppImpl.volumeRegistry;
         int id = entry.id;
         // The registry is refreshed before the membership test, so ids registered since the last
         // call are excluded too.
         registry.refresh();
         if (!registry.volumeIds.contains(id) && BrowseActivity.matchesFilter(BrowseActivity.pendingMimeFilter, entry)) {
            Pattern pattern = AppUtils2.appDataPattern;
            if (showHidden || !entry.isHidden()) {
               return true;
            }
         }
      }
      return false;
   }

   /**
    * When showHidden is clear, getName() must be non-empty because its first char is read. Excluded
    * ids always return false.
    */
   public static boolean isListable(FileEntry7 entry, boolean showHidden) {
      VolumeRegistry registry = AppImpl.volumeRegistry;
      int id = entry.id;
      registry.refresh();
      if (registry.volumeIds.contains(id)) {
         return false;
      } else {
         // Three separate tests count as hidden: the entry's own flag, a leading dot in the name,
         // and the storage's per-id hidden setting.
         if (!showHidden && (entry.isHidden() || entry.getName().charAt(0) == '.' || AppImpl.storage.isHidden(entry.id))) {
            return false;
         }

         return true;
      }
   }

   public static String toErrorMessage(Throwable throwable) {
      Throwable t = throwable;
      // Reflection wrappers are peeled at most two levels deep, so the mapping below sees the real
      // cause and not the wrapper.
      if (throwable instanceof InvocationTargetException && ((InvocationTargetException)throwable).getTargetException() != null) {
         t = ((InvocationTargetException)throwable).getTargetException();
         if (t instanceof InvocationTargetException && ((InvocationTargetException)t).getTargetException() != null) {
            t = ((InvocationTargetException)t).getTargetException();
         }
      }

      String message = StringUtils2.describe(t);
      // The text test runs before every type test. Any throwable whose description mentions "limit
      // exceeded", whatever its type, yields this fixed English text and not a localized string.
      if (message.toLowerCase(Locale.ROOT).contains("limit exceeded")) {
         return "Limit is exceeded.";
      }
      if (t instanceof EncryptedException) {
         return LocaleHelper.getString(R.string.encrypted);
      }
      if (t instanceof OutOfMemoryError) {
         return LocaleHelper.getString(R.string.not_enough_memory);
      }
      if (t instanceof NotPossibleException) {
         return LocaleHelper.getString(R.string.not_possible);
      }
      if (t instanceof NotSupportedException) {
         return LocaleHelper.getString(R.string.not_supported);
      }
      if (t instanceof MiSSLException) {
         return LocaleHelper.getString(R.string.failed);
      }
      // Five lock or authorization types share the access-denied text. The storage-access
      // exception below maps to the same string.
      if (t instanceof InternalLockException || t instanceof StartupLockedException || t instanceof EncfsLockedException || t instanceof GocryptFsLockedException || t instanceof UnauthorizedException) {
         return LocaleHelper.getString(R.string.access_denied);
      }
      if (t instanceof LoginIncorrectException) {
         return LocaleHelper.getString(R.string.wrong_user_pass);
      }
      if (t instanceof LollipopStorageAccessDeniedException) {
         return LocaleHelper.getString(R.string.access_denied);
      }
      if (t instanceof SocketTimeoutException || t instanceof TryAgainException) {
         return LocaleHelper.getString(R.string.try_again);
      }
      // The prefix check also catches an unknown-host failure that arrives wrapped in a plain
      // IOException, which the instanceof test alone would miss.
      if (t instanceof NoConnectionException || t instanceof UnknownHostException || t.toString().startsWith("java.io.IOException: java.net.UnknownHostException")) {
         return LocaleHelper.getString(R.string.check_connection);
      }
      if (t instanceof NotExistsException) {
         return LocaleHelper.getString(R.string.not_exists);
      }
      if (t instanceof AlreadyExistsException) {
         return LocaleHelper.getString(R.string.file_exists);
      }
      if (t instanceof PermissionDeniedException) {
         return LocaleHelper.getString(R.string.permission_denied);
      }
      // Unmapped types fall back to the description, or to toString() when the description is
      // empty, and the result is then trimmed by cleanErrorString.
      if (StringUtils2.isEmpty(message)) {
         message = t.toString();
      }
      return cleanErrorString(message);
   }

   // Keeps the text after the last "Exception:" marker, falling back to the raw text.
   private static String cleanErrorString(String raw) {
      String cleaned;
      boolean empty;
      try {
         int index = raw.lastIndexOf("Exception: ");
         // A marker at index 0 is not stripped. Example: "java.io.IOException: boom" has the
         // marker at 10, so the substring starts at 20 and yields " boom", beginning with the
         // space after the colon.
         if (index > 0) {
            cleaned = raw.substring(index + 10);
         } else {
            cleaned = raw;
         }

         // If the text after the marker is empty, the raw string is returned instead, so the
         // caller never gets an empty message.
         empty = StringUtils2.isEmpty(cleaned);
      } catch (Throwable e) {
         return raw;
      }

      if (empty) {
         return raw;
      } else {
         return cleaned;
      }
   }

   /**
    * Runs only with the extra details setting on, for previewable, non-folder, non-empty files.
    * The flag value picks one preview source.
    */
   public static void loadPreview(ViewCache msg, FileEntry7 entry, String folderPath) {
      if (AppImpl.storage.isDetailedViewExtra() && entry.previewable && !entry.isFolder && entry.size > 0L) {
         // The three cache kinds share one pattern. A per-ViewCache map is loaded for the folder
         // on first use and reused for later entries, and the entry's name picks its stored info.
         // When loadCache returns null the field stays null, so the next entry tries the load
         // again.
         if (entry.flags == 32768L) {
            HashMap textCache = (HashMap)msg.textCache;
            if (textCache == null) {
               textCache = FileUrlCheck.loadCache(entry.flags, folderPath);
               msg.textCache = textCache;
            }

            if (textCache != null) {
               ContentInfo2.mergeWith(entry, (ContentInfo2)textCache.get(entry.getName()));
            }

         } else if (entry.flags == 65536L) {
            HashMap exifCache = (HashMap)msg.exifCache;
            if (exifCache == null) {
               exifCache = FileUrlCheck.loadCache(entry.flags, folderPath);
               msg.exifCache = exifCache;
            }

            if (exifCache != null) {
               ContentInfo2.mergeWith(entry, (ContentInfo2)exifCache.get(entry.getName()));
            }

         } else if (entry.flags == 16384L) {
            HashMap sizeCache = (HashMap)msg.sizeCache;
            if (sizeCache == null) {
               sizeCache = FileUrlCheck.loadCache(entry.flags, folderPath);
               msg.sizeCache = sizeCache;
            }

            if (sizeCache != null) {
               ContentInfo2.mergeWith(entry, (ContentInfo2)sizeCache.get(entry.getName()));
            }

         } else if (entry.getSource().isReady() && entry.flags == 262144L) {
            if (DeviceInfo.hasLargeHeap() && "zip".equalsIgnoreCase(entry.extension)) {
               try {
                  RecordInfo info = (new ArchiveProvider(false, entry, entry.absolutePath, entry.getSource(), null)).buildInfo();
                  if (!StringUtils2.isEmpty(info.path)) {
                     // Long archive descriptions are cut to 100 characters plus an ellipsis. A
                     // 150-character path becomes 101 characters.
                     if (info.path.length() > 100) {
                        info.path = info.path.substring(0, 100) + "\u2026";
                     }

                     ContentInfo2.mergeWith(entry, new ContentInfo2(info.path));
                  }
               } catch (Throwable ignored) {
               }
            }
         } else if (entry.getSource().isReady() && entry.flags == 524288L) {
            if (DeviceInfo.hasLargeHeap()) {
               try {
                  String[] manifest = MixBox.readMan(entry.getPath());
                  // The manifest result needs at least three elements and a non-empty first one
                  // for the title. The second and third are joined as details with localized
                  // digits, and the third is used only when the second is non-empty.
                  if (manifest != null && manifest.length >= 3 && !StringUtils2.isEmpty(manifest[0])) {
                     ContentInfo2 content = new ContentInfo2(manifest[0]);
                     if (!StringUtils2.isEmpty(manifest[1])) {
                        content.details = LocaleHelper.localizeDigits(manifest[1]);
                        if (!StringUtils2.isEmpty(manifest[2])) {
                           content.details = content.details + " " + LocaleHelper.localizeDigits(manifest[2]);
                        }
                     }

                     ContentInfo2.mergeWith(entry, content);
                  }
               } catch (Throwable ignored) {
               }
            }
         } else if (entry.getSource().isReady() && entry.textCandidate) {
            boolean extended = false;
            // Known text types keep extended false and get a 7-line snippet. Unknown extensions,
            // and AndroidManifest.xml, are previewed only if they are listed in textExtensions,
            // and then they get 90 lines. Otherwise the method returns with no preview.
            if (!MimeTypes.isKnownText(entry.extension) || "AndroidManifest.xml".equalsIgnoreCase(entry.getName())) {
               extended = MimeTypes.textExtensions.contains(entry.extension.toLowerCase(Locale.ROOT));
               if (!extended) {
                  return;
               }
            }

            int lines = extended ? 90 : 7;
            try {
               String text = MixBox.getTextSnippet(
                  entry.absolutePath,
                  lines,
                  50,
                  "webloc".equalsIgnoreCase(entry.extension),
                  extended
               );
               if (text != null) {
                  ContentInfo2.mergeWith(entry, new ContentInfo2(text));
               }
            } catch (Throwable ignored) {
            }
         }
      }
   }

   /**
    * Drains a shared batch list. Entries are copied and the list is cleared under the list's lock,
    * and the model work happens after the lock is released, so producers adding to the list wait
    * only for the copy.
    */
   public final void flushPending(ArrayList<FileEntry7> pending) {
      ArrayList<FileEntry7> copy;
      synchronized (pending) {
         if (!pending.isEmpty()) {
            copy = new ArrayList(pending);
            pending.clear();
         } else {
            return;
         }
      }

      for (FileEntry7 entry : copy) {
         // Marker files set the model's no-thumbnail and no-cache switches. Every drained entry is
         // counted, because this path does not run acceptEntry.
         if (!StringUtils2.isEmpty(entry.getName()) && entry.getName().charAt(0) == '.') {
            if (".nothumbnail".equals(entry.getName())) {
               this.model.noThumbnail = true;
            } else if (".nocache".equals(entry.getName())) {
               this.model.noCache = true;
            }
         }

         if (entry.isFolder) {
            counts.y++;
         } else {
            counts.x++;
         }
      }

      this.model.addAll(copy);
      this.scheduleRefresh();
   }

   public final boolean acceptEntry(BaseFileModel model, FileEntry7 entry, boolean showHidden) {
      if (entry != null) {
         if (!entry.isFolder) {
            // filterFlags records the flag kind shared by the files. The first file sets it, and
            // any file with different flags collapses it to 1048576. Example: flags 32768 then
            // 65536 give 1048576. This runs before the visibility test, so rejected files count
            // too.
            if (model.filterFlags <= 0L) {
               model.filterFlags = entry.flags;
            } else if (entry.flags != model.filterFlags) {
               model.filterFlags = 1048576L;
            }
         }

         if (!AppImpl.cacheManager.isBusy(entry.absolutePath, false)
            && isVisible(entry, showHidden)
            && (model.extensions.isEmpty() || !entry.isFolder && BrowseActivity.matchesFilter(model.extensions, entry))) {
            return true;
         }
      }

      return false;
   }

   /**
    * Example: with 3 files and 2 folders the total is 5. A saved key of 7 is out of range, so the
    * call is scrollToPosition(0, 0). A key of 2 with a saved position of 15 gives
    * scrollToPosition(2, 15). An initial path scrolls to that entry with offset 0.
    */
   public final void applyScrollPosition() {
      int top = 0;
      int position;
      if (!StringUtils2.isEmpty(this.initialPath)) {
         FileEntry7 target = FileEntry7.create(this.initialPath, "", null, false);
         position = this.model.getPosition(target);
      } else {
         int pending = this.view.scrollOffset;
         int pendingCount = this.view.scrollPosition;
         // The view's pending values are consumed once and zeroed, so a later load falls back to
         // the tab's saved key and position.
         this.view.scrollPosition = 0;
         this.view.scrollOffset = 0;
         if (pending <= 0) {
            // listing must be non-null here. run() sets it before any loader runs.
            Integer key = this.listing.key;
            if (key != null) {
               pending = key;
            } else {
               pending = 0;
            }
            pendingCount = this.listing.position;
         }

         int totalCount = this.counts.x + this.counts.y;
         if (pending >= totalCount) {
            pendingCount = 0;
         } else {
            top = pending;
         }

         position = Math.min(totalCount, top);
         top = pendingCount;
      }

      this.view.scrollToPosition(position, top);
   }

   public final void loadFromCursor() throws NotExistsException {
      if (this.pageSize <= 0L) {
         throw new NotExistsException();
      } else {
         // The page size is stored in filterFlags, the same field acceptEntry uses for per-file
         // flags.
         this.model.filterFlags = this.pageSize;
         String search = this.model.getFilter();
         Cursor cursor;
         HashSet selected;
         // The tab's cursor is reused only while it is open and was built for the same page size,
         // which is kept in timestamp. Otherwise a new query runs, and it fills a fresh selection
         // set.
         if (this.listing != null && this.listing.cursor != null && !this.listing.cursor.isClosed() && this.listing.timestamp == this.pageSize) {
            this.fromCache = true;
            cursor = this.listing.cursor;
            selected = this.listing.selected;
         } else {
            this.fromCache = false;
            selected = new HashSet();
            Uri uri = IoUtils.parseUri(this.path, false);
            cursor = FileUrlCheck.query(
               this.pageSize,
               this.model.getQuery(),
               search,
               SearchDialog.getKey(),
               this.path,
               uri.getQueryParameter("text"),
               StringUtils.parseLongOr(0L, uri.getQueryParameter("type")),
               StringUtils.parseIntOr(-1, uri.getQueryParameter("idx")),
               StringUtils.parseIntOr(-1, uri.getQueryParameter("max")),
               selected,
               this.model.cancelSignal
            );
            // The path refresh runs only after a successful query with no search filter, and any
            // failure in it is ignored.
            if (cursor != null && StringUtils2.isEmpty(search)) {
               try {
                  SdFileSystem.refreshPath(0L, uri.toString(), 0);
               } catch (Throwable ignored) {
               }
            }
         }

         if (cursor == null) {
            this.counts.y = 0;
            this.counts.x = 0;
         } else if (((CursorPager)this.model).vertical) {
            this.counts.y = cursor.getCount();
         } else {
            this.counts.x = cursor.getCount();
         }

         // The model's selection is replaced only for unfiltered listings, so a search keeps the
         // current selection.
         if (StringUtils2.isEmpty(search)) {
            synchronized (this.model.selected) {
               this.model.selected.clear();
               this.model.selected.addAll(selected);
            }
         }

         // Each step is skipped once the thread is interrupted, so an abandoned load does not swap
         // the cursor in a stale grid.
         if (!ThreadUtils.isInterrupted(this.thread)) {
            ((CursorPager)this.model).setCursor(cursor);
            if (!ThreadUtils.isInterrupted(this.thread) && cursor != null && cursor.getCount() > 0) {
               this.model.scrollToTop = true;
            }
            // The grid takes the listing's view settings (its columns), as after the other loads.
            this.drawerController.layoutAdapter(this.view, false, this.thread);
         }
      }
   }

   public final void loadFromServer() throws Exception {
      this.fromCache = false;
      // loading is cleared before the walk starts, because processEntry schedules refreshes for
      // server results only while loading is false. Matches therefore appear as they arrive.
      this.model.loading = false;
      this.view.handler.post(new UiRunnable(this, (byte)3));
      boolean shouldShowSystemHidden = AppImpl.zipHelper.shouldShowPath(this.path);
      ArrayList<FileEntry7> pending = new ArrayList();
      long[] previewCount = new long[]{0L};
      // The search walk hands each match to processEntry. The flush below pushes whatever is still
      // queued in pending when the walk returns.
      PathUtils.handleUri(Uri.parse(this.path), new QueueFilter(this, shouldShowSystemHidden));
      this.flushPending(pending);
      if (!ThreadUtils.isInterrupted(this.thread)) {
         this.drawerController.layoutAdapter(this.view, false, this.thread);
      }

      try {
         // A short pause after the walk. Interruption or any other failure of the sleep is
         // ignored.
         Thread.sleep(40L);
      } catch (Throwable ignored) {
      }
   }

   public final void loadFromListing() throws UnknownHostException {
      boolean shouldShowSystemHidden = AppImpl.zipHelper.shouldShowPath(this.path);
      // Cached tab items count as a cache hit only when the list is non-empty. An empty list falls
      // through to a fresh file-system load.
      this.fromCache = this.listing.items != null && this.listing.items.size() > 0;
      if (this.fromCache) {
         this.model.fileSystem = this.listing.listener;
         // The loop walks a copy of the cached items and stops at the first interrupt check that
         // fires, skipping the layout and refresh below.
         for (Object item : new ArrayList(this.listing.items)) {
            FileEntry7 entry = (FileEntry7)item;
            if (ThreadUtils.isInterrupted(this.thread)) {
               return;
            }

            this.processEntry(entry, shouldShowSystemHidden);
         }
      } else {
         this.model.fileSystem = EncryptionChecker.open(this.path, null, true, true);
         // A NullSession is turned into UnknownHostException, so the error path reports it as a
         // connection problem.
         if (this.model.getFileSystem() instanceof NullSession) {
            throw new UnknownHostException();
         }

         this.model.getFileSystem().load(this.path, new QueueFilter(this, shouldShowSystemHidden));
      }

      if (!ThreadUtils.isInterrupted(this.thread)) {
         this.drawerController.layoutAdapter(this.view, false, this.thread);
      }

      if (StringUtils2.isRelativePath(this.path)) {
         SdFileSystem.refreshPath(0L, this.path, 0);
      }
   }

   public final void finishLoad() {
      this.model.sort();
      // Every pending handler message is dropped, including a queued refreshTask, before the final
      // UI step is posted. That step is posted only while the view is still attached.
      this.view.handler.removeCallbacksAndMessages(null);
      if (this.view.getParent() != null) {
         this.view.handler.post(new UiRunnable(this, (byte)2));
      }
   }

   public final void processEntry(FileEntry7 entry, boolean showSystemHidden) {
      // Marker files are checked before acceptance, so a hidden .nothumbnail or .nocache still
      // sets its switch even if acceptEntry rejects it.
      if (!StringUtils2.isEmpty(entry.getName()) && entry.getName().charAt(0) == '.') {
         if (".nothumbnail".equals(entry.getName())) {
            this.model.noThumbnail = true;
         } else if (".nocache".equals(entry.getName())) {
            this.model.noCache = true;
         }
      }

      if (this.acceptEntry(this.model, entry, showSystemHidden)) {
         // The dirty-size reset and the clearing of state bit 4 on folders apply only to fresh
         // local loads, not to server, cursor or cached results.
         if (!this.fromServer && !this.clearable && !this.fromCache) {
            if (entry.isDirty()) {
               entry.size = 0L;
            }

            if (entry.isFolder) {
               entry.stateFlags &= ~4;
            }
         }

         this.model.insertItem(entry, !this.fromServer);
         if (entry.isFolder) {
            counts.y++;
         } else {
            counts.x++;
         }

         // A fresh local load evicts the cached thumbnail of any dirty entry, so it is drawn
         // again.
         if (!this.fromCache && !this.fromServer && entry.isDirty()) {
            AppImpl.secondaryReporter.loader.removeFromMemory(entry.thumbTag);
         }

         if (this.fromServer && !this.model.loading) {
            this.scheduleRefresh();
         }
      }
   }

   // Posts the refresh at once if the last one is older than 200 ms, else delays it.
   public final void scheduleRefresh() {
      if (this.view.getParent() != null) {
         long now = System.currentTimeMillis();
         // Example: lastPost 1000 and now 1150 give delta 150, so the task is pushed back 40 ms
         // and lastPost stays 1000. At now 1250 it posts at once and lastPost becomes 1250. A
         // steady stream thus still gets an immediate refresh at least every 200 ms.
         long delta = now - this.lastPost;
         if (delta > 200L) {
            this.lastPost = now;
            // Removing the queued task first keeps at most one refresh pending on the handler.
            this.view.handler.removeCallbacks(this.refreshTask);
            this.view.handler.post(this.refreshTask);
         } else {
            this.view.handler.removeCallbacks(this.refreshTask);
            this.view.handler.postDelayed(this.refreshTask, 40L);
         }
      }
   }

   @Override
   public final void run() {
      String query = this.path;
      long delay;
      if (DeviceInfo.hasSmallHeap()) {
         delay = 20L;
      } else {
         delay = 40L;
      }

      try {
         Thread.sleep(delay);
      } catch (Throwable ignored) {
      }

      int priority = WorkerThread.defaultPriority;
      // run() must execute on an InterruptibleThread (BrowseActivity.startBrowseThread), or this
      // cast fails.
      this.thread = (InterruptibleThread)Thread.currentThread();
      if (!ThreadUtils.isInterrupted(this.thread)) {
         BaseFileModel adapter = this.model;

         try {
            if (!this.clearable) {
               // The media index is reset for every load except cursor-paged ones.
               AppImpl.mediaIndex.reset();
            }

            // Server mode depends only on whether the query text is found in the volume registry.
            // It decides the loader below and whether processEntry refreshes as it goes.
            this.fromServer = VolumeRegistry.indexOfQueryText(query) >= 0;
            adapter.applyQuery((QueryRequest)AppImpl.zipHelper.lookup(this.pageSize, query, 2));
            if (this.fromServer) {
               this.drawerController.layoutAdapter(this.view, false, this.thread);
            }

            // Loading is refused while a startup password is set and the key has not been
            // entered yet (BrowseActivity.confirmKey sets unlocked).
            if (!AppImpl.unlocked && AppImpl.storage.isStartupPassword()) {
               throw new StartupLockedException(this.path);
            }

            // The lock is raised when the query's key is not matched and the zip helper finds an
            // entry for the query.
            if (!AppImpl.isKeyMatched(query)
               && (AppImpl.isKeyMatched(query) ? null : AppImpl.zipHelper.findEntry(query)) != null) {
               throw new InternalLockException(this.initialPath, true);
            }

            // Tab state is taken before the loader is chosen. Server mode uses the cached items
            // when there are any, and otherwise runs a fresh walk.
            QueryState2 state = this.listing = this.drawerController.takeTabState(this.view);
            if (this.clearable) {
               this.loadFromCursor();
            } else if (this.fromServer) {
               if (state.items == null || state.items.size() == 0) {
                  this.loadFromServer();
               } else {
                  this.loadFromListing();
               }
            } else {
               this.loadFromListing();
            }

            // An interrupted load returns without clearing loading or calling finishLoad, leaving
            // the UI step to whatever started the next load.
            if (ThreadUtils.isInterrupted(this.thread)) {
               return;
            }

            adapter.loading = false;
            this.finishLoad();
         } catch (LimitExceededException e) {
            // A limit overflow is not an error. A notice runs on the UI thread and the partial
            // results are finished and shown like a full load.
            this.activity.runOnUiThread(new UiRunnable(this, (byte)0));
            adapter.loading = false;
            this.finishLoad();
         } catch (Throwable e) {
            if (ThreadUtils.isInterrupted(this.thread)) {
               adapter.loading = false;
               if (this.view.getParent() != null) {
                  this.view.handler.post(new UiRunnable(this, (byte)1));
               }

               return;
            }

            // Only non-server failures mark the model for a later refresh. Queued handler work is
            // dropped, and the error is handed to the UI only while the view is attached.
            if (!this.fromServer) {
               adapter.needsRefresh = true;
            }

            adapter.loading = false;
            this.view.handler.removeCallbacksAndMessages(null);
            if (this.view.getParent() != null) {
               this.view.handler.post(new TaskDispatcher(this, e, (byte)2));
            }
         }
      }
   }
}
