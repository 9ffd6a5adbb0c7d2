/*
 * Abstract activity base that handles window decoration (bar colors, insets, full-screen and
 * immersive flags, keep-screen-on), orientation changes and runtime permission requests, and turns
 * incoming intents into file entries. onCreate registers the instance in AppUtils4.mainActivity,
 * which onResume refreshes, and sends the startup permission request as one batch under code 113.
 * The answers come back through onRequestPermissionsResult, which calls the onStorageGranted hook
 * or shows a one-time notice. Document-tree picker results reach handleDocumentTree from
 * onActivityResult, which stores the grant, caches a TreeDocument and refreshes volumes. Static
 * flags such as permissionRequested and orientationSetByApp belong to the process, not the
 * instance, so they carry over when an activity is recreated.
 */
package com.fenbemex.activities;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Insets;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.fenbemex.AppImpl;
import com.fenbemex.providers.FileProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

import libs.AbstractFileSystem;
import libs.AccessibilityUtils;
import libs.ActionRunnable4;
import libs.ActivityHost;
import libs.ActivityRunnable;
import libs.ExternalStorageMap;
import libs.AppLogger;
import libs.AppUtils4;
import libs.BaseFileModel;
import libs.BrowseDrawerController;
import libs.BrowseGridView;
import libs.EncryptionChecker;
import libs.ColorMath;
import libs.ContentFileSystem;
import libs.CustomActivity;
import libs.CutoutModes;
import libs.DeviceInfo;
import libs.DigestAlgorithm;
import libs.DisplayUtils;
import libs.DocRefreshRunnable;
import libs.EncfsExplorer;
import libs.FileEntry7;
import libs.FileTaskRunnable;
import libs.FileUrlCheck;
import libs.GocryptFsExplorer;
import libs.HashUtils;
import libs.HideRunnable;
import libs.InfoDialog;
import libs.InsetsListener;
import libs.IntentHelper;
import libs.InterruptibleThread;
import libs.IoUtils;
import libs.LibUtils;
import libs.ListPopup;
import libs.LocaleHelper;
import libs.Logger3;
import libs.MimeTypes;
import libs.MiscUtils;
import libs.AppUtils2;
import libs.NotificationHelper;
import libs.DeferredAction;
import com.fenbemex.beta.R;
import libs.FileEntry9;
import libs.ShowPermissionRunnable;
import libs.StringUtils;
import libs.StringUtils2;
import libs.ThemeUtils;
import libs.ThreadUtils;
import libs.ToastUtils;
import libs.TreeDocument;
import libs.TreeGrantedRunnable;
import libs.TreeRequest;
import libs.UiUtils;
import libs.UriPermissions;
import libs.ViewUtils;
import libs.VolumeRegistry;

/**
 * Subclasses override the empty hooks onUiReset, onPermissionResult, onStorageGranted and
 * onIntentReceived, while most of the window, permission and tree-grant logic sits in final
 * methods.
 */
public abstract class BaseActivity extends CustomActivity implements View.OnClickListener {
   /**
    * Process-wide grid read by loadItems; while it is null, loadItems returns null.
    */
   public static BrowseGridView browseGrid;
   /**
    * Set by setOrientationSafely and cleared only in onDestroy; while true, onConfigurationChanged
    * skips the onUiReset hook.
    */
   public static boolean orientationSetByApp;
   /**
    * Lets onCreate send its permission batch only while no code-113 request is outstanding, so a
    * recreated activity doesn't ask again; onRequestPermissionsResult clears it for code 113.
    */
   public static boolean permissionRequested;
   /** Set once the process is going down (CrashHandler): file listings stop at once. */
   public static volatile boolean shutdown;
   /**
    * Computed once in the static initializer; applyUiVisibility merges its navigation-hiding and
    * low-profile bits only when this is true.
    */
   public static final boolean useCutoutFlags;
   /**
    * Set by setFullScreen; applyUiVisibility does nothing while this is false.
    */
   public boolean fullScreen;
   public boolean isWaiting;
   /**
    * Last value passed to applyUiVisibility while in full-screen mode.
    */
   public boolean pendingUiVisibility;
   public FrameLayout bottomBar;
   /**
    * Long press on a bar button shows the button's tag, its description, as a toast.
    */
   public final View.OnLongClickListener longClickListener = view -> {
      Object tag = view.getTag();
      if (tag == null) {
         return false;
      }
      libs.ToastUtils.show(tag);
      return true;
   };
   /**
    * Set in onDestroy before super.onDestroy, so isDestroyed can report it below API 17, where the
    * platform method is missing.
    */
   public boolean destroyed;
   /**
    * Created at the end of onCreate and dismissed in onDestroy if it is still showing.
    */
   public ListPopup popup;
   public ViewGroup rootLayout;
   public long lastUpdateTime;
   public boolean needsRestart;
   public boolean themeChanged;
   public boolean isDirty;
   public boolean pendingUpdate;
   public boolean pendingFlag;
   public boolean stopped;
   public boolean inputShown;
   public boolean isResumedFlag;
   public FrameLayout topBar;
   public boolean stateChanged;
   /**
    * Removed from mainHandler on resume, on any window focus change and on destroy, so it can't
    * run after those points.
    */
   public ActivityRunnable pendingRunnable;
   public boolean restoring;
   public boolean landscape;
   public boolean initialized;
   public boolean visible;
   public boolean started;
   public boolean busy;
   public boolean paused;
   public ViewGroup contentContainer;
   /**
    * Three separate main-thread handlers: mainHandler carries pendingRunnable, postHandler the
    * refreshTask repost after a storage grant, and delayHandler the 200 ms tree-granted callback.
    */
   public final Handler mainHandler = AppUtils4.newMainHandler();
   public final Handler postHandler = AppUtils4.newMainHandler();
   public final DeferredAction refreshTask = new DeferredAction(this, (byte)0);
   public HideRunnable hideTask = new HideRunnable(this, (byte)0);
   /**
    * -1 means no system UI visibility has been captured yet; applyUiVisibility stores the value on
    * first use and restores it when it leaves immersive mode.
    */
   public int savedUiVisibility = -1;
   public final Handler delayHandler = AppUtils4.newMainHandler();

   static {
      // The four device models listed here are excluded from useCutoutFlags; every other device on
      // ICS or later gets it.
      HashSet var0 = new HashSet();
      var0.add("HTC One V");
      var0.add("HTC One S");
      var0.add("HTC One X");
      var0.add("HTC One XL");
      useCutoutFlags = DeviceInfo.atLeastIcs() && !var0.contains(Build.MODEL);
   }

   // Drops non-critical entries so an oversized saved state doesn't crash the activity.
   public static void pruneBundle(Bundle bundle) {
      // Each step runs only if the bundle is still over 524288 bytes (512 KiB): first the four
      // list-like keys go, then the view hierarchy state, then everything. For example, a 600 KiB
      // bundle whose listed keys hold 200 KiB stops after the first step, at about 400 KiB.
      if (ViewUtils.bundleSize(bundle) > 524288) {
         Logger3.info("BaseAct", "onSaveInstanceState: Bundle is too large (" + ViewUtils.bundleSize(bundle)
               + " bytes). Pruning non-critical data to prevent crash.");
         bundle.remove("mix.intent.uris");
         bundle.remove("uris");
         bundle.remove("names");
         bundle.remove("content");
         if (ViewUtils.bundleSize(bundle) > 524288) {
            bundle.remove("android:viewHierarchyState");
            if (ViewUtils.bundleSize(bundle) > 524288) {
               bundle.clear();
            }
         }
      }
   }

   /**
    * Returns the activity that onCreate or onResume last stored in AppUtils4.mainActivity, or null
    * when none has been stored.
    */
   public static BaseActivity getInstance() {
      BaseActivity var0 = AppUtils4.mainActivity;
      if (var0 != null) {
         return var0;
      }

      return null;
   }

   /**
    * Loads a range of grid items starting 400 positions before the given index, or before the
    * entry's own position when index is 0 or less. With index 1000 the range starts at 600; with
    * index 150 it is clamped to 0. id goes to the adapter unchanged.
    */
   public static List loadItems(int index, long id, FileEntry7 entry) {
      if (browseGrid != null) {
         List list = new ArrayList();
         try {
            BaseFileModel adapter = browseGrid.getIAdapter();
            if (index <= 0) {
               index = adapter.getPosition(entry);
            }

            index -= 400;
            list = adapter.loadRange(Math.max(0, index), id);
         } catch (Throwable var5) {
         }

         // Any failure inside the load leaves the list empty. A result of zero or one item yields
         // null, as does a missing grid.
         if (list.size() > 1) {
            return list;
         }
      }

      return null;
   }

   /**
    * Builds a file entry for a URI that an intent hands in. Paths that match EncfsExplorer.pattern
    * or GocryptFsExplorer.pattern, or whose file system can't look paths up, are always built
    * fresh with FileEntry7.create. Otherwise a lookup hit is reused and only its real id is
    * updated.
    */
   public static FileEntry7 createFromIntent(Intent var0, Uri var1, boolean var2) {
      String var3 = AppUtils2.uriToPath(var1);
      Logger3.verbose("BaseAct", "Uri: " + var3);
      String var5 = var0.getType();
      FileEntry7 var4 = null;
      AbstractFileSystem var6 = EncryptionChecker.open(var3, null, var2, true);
      // A missing real_id extra becomes the empty string, so later calls never receive null.
      String var8 = var0.getStringExtra("real_id");
      if (StringUtils2.isEmpty(var8)) {
         var8 = "";
      }

      var0.getLongExtra("modified", 0L);
      // orig_size applies only to freshly created entries; an entry found by lookup keeps its own
      // size.
      long var10 = var0.getLongExtra("orig_size", 0L);
      String var12 = var0.getStringExtra("title");
      boolean var13 = EncryptionChecker.matchesWithName(var3, EncfsExplorer.pattern);
      boolean var2x = EncryptionChecker.matchesWithName(var3, GocryptFsExplorer.pattern);
      if (!var13 && !var2x && var6.supportsLookup()) {
         var4 = var6.lookup(var3);
      }

      if (!var13 && !var2x && var4 != null) {
         if (!StringUtils2.isEmpty(var8)) {
            var4.setRealId(var8);
         }
      } else {
         var4 = FileEntry7.create(var3, var8, var6, false);
         var4.originalSize = var10;
      }

      // A non-empty title extra overrides whatever name the entry got from its path.
      if (!StringUtils2.isEmpty(var12)) {
         var4.setName(var12);
      }

      // Applies only to content-provider entries. The intent's MIME type is stored, the file type
      // follows from the mapped extension, and an entry without an extension gets one appended, so
      // a name photo with a mapped extension jpg becomes photo.jpg.
      if (var6 instanceof ContentFileSystem && !StringUtils2.isEmpty(var5)) {
         var4.mimeType = var5;
         String var14 = MimeTypes.extensionFromMime(var5);
         if (!StringUtils2.isEmpty(var14)) {
            var4.fileType = FileUrlCheck.getFileType(var14);
            if (var4.extension.length() == 0) {
               var4.setName(var4.getName() + "." + var14);
            }
         }
      }

      return var4;
   }

   /**
    * Collects the URIs an intent carries as strings, preferring the mix.intent.uris extra.
    * SEND_MULTIPLE streams are copied with null entries skipped, and SEND adds its single stream.
    * Returns null when nothing is found, including a SEND_MULTIPLE with an empty list, and on any
    * thrown error.
    */
   public static ArrayList getIntentUris(Intent var0) {
      try {
         ArrayList<String> var1 = var0.getStringArrayListExtra("mix.intent.uris");
         if (var1 == null) {
            String var2 = var0.getAction();
            if ("android.intent.action.SEND_MULTIPLE".equals(var2)) {
               ArrayList var3 = ViewUtils.getStreamUris(var0);
               if (var3 != null && var3.size() > 0) {
                  ArrayList var4 = new ArrayList();
                  int size = var3.size();
                  int i = 0;
                  while (i < size) {
                     Object item = var3.get(i);
                     i++;
                     Uri var7 = (Uri)item;
                     if (var7 != null) {
                        var4.add(var7.toString());
                     }
                  }

                  return var4;
               }
            } else if ("android.intent.action.SEND".equals(var2)) {
               Uri var8 = ViewUtils.getStreamUri(var0);
               if (var8 != null) {
                  var1 = new ArrayList();
                  var1.add(var8.toString());
               }
            }
         }

         return var1;
      } catch (Throwable var5) {
         AppLogger.errorFormat("BaseAct", "GET_PATHS", StringUtils.errorMessage(var5));
         return null;
      }
   }

   /**
    * Picks the best local path for an entry. Its realPath comes first; content URIs, matched
    * case-insensitively, are kept as they are; after that comes the intent's real_path extra, and
    * then the entry path.
    */
   public static String resolvePath(Intent var0, FileEntry7 var1) {
      if (!StringUtils2.isEmpty(var1.realPath)) {
         return var1.realPath;
      }

      String path;
      if (var1.path.toLowerCase(Locale.ROOT).startsWith("content://")) {
         path = var1.path;
      } else if (var0 != null && var0.hasExtra("real_path")) {
         path = var0.getStringExtra("real_path");
      } else {
         path = var1.path;
      }

      // Reduces a URI-style string to its path part; if parsing fails, the string is normalized
      // unchanged.
      try {
         path = IoUtils.parse(path).getPath();
      } catch (Throwable var3) {
      }

      return ThreadUtils.normalizePath(path);
   }

   /**
    * True only on devices with no telephony service or phone type 0 that run API 11 through 16;
    * applyUiVisibility then leaves out its navigation-hiding and status-hiding bits.
    */
   public static boolean isNoPhone() {
      TelephonyManager var1 = (TelephonyManager)AppUtils4.appContext.getSystemService("phone");
      return (var1 == null || var1.getPhoneType() == 0) && DeviceInfo.atLeastHoneycomb() && !DeviceInfo.atLeastJellyBeanMr1();
   }

   public void onUiReset() {
   }

   /**
    * Starts from the current decor visibility. On KitKat only (API 19–20) it forces translucent
    * status, clears translucent navigation and adds the immersive and layout-stable bits (6400).
    * The light status bit (8192) and light navigation bit (16) are first set and then subtracted
    * when the theme is dark, so each ends up cleared rather than toggled. Errors are logged, never
    * thrown.
    */
   public final void applyWindowFlags() {
      try {
         int var1;
         if (DeviceInfo.atLeastHoneycomb()) {
            var1 = this.getWindow().getDecorView().getSystemUiVisibility();
         } else {
            var1 = 0;
         }

         if (DeviceInfo.atLeastKitKat() && !DeviceInfo.atLeastLollipop()) {
            if ((this.getWindow().getAttributes().flags & 67108864) == 0) {
               this.getWindow().addFlags(67108864);
            }

            this.getWindow().clearFlags(134217728);
            var1 |= 6400;
         }

         if (DeviceInfo.atLeastMarshmallow()) {
            var1 |= 8192;
            if (!ThemeUtils.lightStatusBar) {
               var1 -= 8192;
            }
         }

         if (DeviceInfo.atLeastOreo()) {
            var1 |= 16;
            if (!ThemeUtils.lightNavBar) {
               var1 -= 16;
            }
         }

         // The cutout mode is written into the window attributes: the always mode where DeviceInfo
         // supports it, otherwise short-edges on Pie and later.
         if (DeviceInfo.supportsCutoutAlways()) {
            CutoutModes.setCutoutModeAlways(this.getWindow().getAttributes());
         } else if (DeviceInfo.atLeastPie()) {
            CutoutModes.setCutoutModeShortEdges(this.getWindow().getAttributes());
         }

         if (DeviceInfo.atLeastHoneycomb()) {
            this.getWindow().getDecorView().setSystemUiVisibility(var1);
         }
      } catch (Throwable var3) {
         AppLogger.errorFormat("BaseAct", "SetFlags", StringUtils2.describeThrowable(var3));
      }

   }

   /**
    * No thread is started when the requested orientation already matches.
    */
   public final void setOrientationAsync(int var1) {
      if (super.getRequestedOrientation() != var1) {
         (new InterruptibleThread(new ActionRunnable4(this, var1, (byte)0))).start();
      }
   }

   /**
    * Wraps the entry in a one-item list for the refresh runnable, which runs on a thread named
    * T_DT.
    */
   public final void updateDocumentAsync(FileEntry7 var1) {
      ArrayList var2 = new ArrayList<>(Collections.singleton(var1));
      (new InterruptibleThread(new DocRefreshRunnable(this, null, var2, (byte)0), "T_DT")).start();
   }

   /**
    * Colors the status area with var1 and the navigation area with var2. On API 30 and later it
    * paints the overlay bars from createCustomBars and installs an InsetsListener on the root
    * view. Below that it sets the window's bar colors, plus the divider color on Pie and the
    * contrast changes on Q.
    */
   public final void applyStatusNavColors(int var1, int var2) {
      try {
         if (DeviceInfo.atLeastLollipop()) {
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, the sign bit, has to be set for the window to
            // draw bar colors at all.
            this.getWindow().addFlags(-2147483648);
            if (DeviceInfo.supportsCutoutAlways()) {
               CutoutModes.setCutoutModeAlways(this.getWindow().getAttributes());
            } else if (DeviceInfo.atLeastPie()) {
               CutoutModes.setCutoutModeShortEdges(this.getWindow().getAttributes());
            }

            ViewGroup var3 = (ViewGroup)this.getWindow().getDecorView();
            if (DeviceInfo.atLeastR()) {
               this.createCustomBars(var3);
               FrameLayout var4 = this.topBar;
               if (var4 != null) {
                  var4.setBackgroundColor(var1);
               }

               var4 = this.bottomBar;
               if (var4 != null) {
                  var4.setBackgroundColor(var2);
               }
            }

            if (DeviceInfo.atLeastR()) {
               var3.getRootView().setOnApplyWindowInsetsListener(new InsetsListener(this));
            }

            if (DeviceInfo.atLeastQ()) {
               // On Q and later the decor background takes the theme page color, with white as the
               // fallback.
               var3.setBackgroundColor(ThemeUtils.getColor("BG_PAGE", "#ffffff"));
            }

            if (!DeviceInfo.atLeastR()) {
               try {
                  this.getWindow().setStatusBarColor(var1);
                  this.getWindow().setNavigationBarColor(var2);
               } catch (Throwable var14) {
               }

               if (DeviceInfo.atLeastPie()) {
                  this.getWindow().setNavigationBarDividerColor(var2);
               }

               if (DeviceInfo.atLeastQ()) {
                  try {
                     UiUtils.disableStatusBarContrast(this.getWindow());
                     UiUtils.disableNavigationBarContrast(this.getWindow());
                  } catch (Throwable var12) {
                  }
               }
            }

            // The main bar color is made opaque twice, by OR with 0xff000000 and again through
            // withAlpha 255, before it becomes the recents task color.
            int var8 = ColorMath.withAlpha(ThemeUtils.getColor("BG_BAR_MAIN", "#1e88e5") | 0xff000000, 255);
            this.setTaskDescription(new ActivityManager.TaskDescription("FenbeMex", null, var8));
         }
      } catch (Throwable var18) {
         AppLogger.errorFormat("BaseAct", "StatusNavColors", StringUtils2.describeThrowable(var18));
      }

   }

   public void onPermissionResult(int requestCode, boolean granted, String... permissions) {
   }

   /**
    * Returns true when no request is needed: below API 23, for an empty name, or when the
    * permission is already granted. Otherwise it asks with code 119 and returns false; it also
    * returns false if the check throws. The answer arrives in onRequestPermissionsResult.
    */
   public final boolean requestPermissionIfNeeded(String permission) {
      if (DeviceInfo.atLeastMarshmallow() && !TextUtils.isEmpty(permission)) {
         try {
            if (super.checkSelfPermission(permission) == 0) {
               return true;
            }

            super.requestPermissions(new String[]{permission}, 119);
         } catch (Throwable var2) {
         }

         return false;
      }

      return true;
   }

   /**
    * Uses the shared code 113, so its answer goes through the same storage path in
    * onRequestPermissionsResult.
    */
   public final void requestWriteSettings() {
      if (DeviceInfo.atLeastMarshmallow()) {
         try {
            if (super.checkSelfPermission("android.permission.WRITE_SETTINGS") != 0) {
               super.requestPermissions(new String[]{"android.permission.WRITE_SETTINGS"}, 113);
            }
         } catch (Throwable var1) {
         }
      }

   }

   public void finishSafely() {
      super.finish();
   }

   /**
    * Pads the decor's first child by the visible system bar insets, and adds the IME inset only
    * while the keyboard shows. It also sizes the overlay bars to the top and bottom insets. A
    * hidden status bar contributes nothing, so in that state the top inset is 0.
    */
   public final void updateWindowInsets() {
      if (DeviceInfo.atLeastR()) {
         try {
            ViewGroup var1 = (ViewGroup)this.getWindow().getDecorView();
            WindowInsets var15 = var1.getRootWindowInsets();
            if (var15 != null) {
               int var2 = WindowInsets.Type.statusBars();
               if (!var15.isVisible(var2)) {
                  var2 = 0;
               }

               int var5 = WindowInsets.Type.navigationBars();
               if (var15.isVisible(var5)) {
                  var2 |= var5;
               }

               int var6 = WindowInsets.Type.ime();
               Insets var14 = var15.getInsets(var15.isVisible(var6) ? var2 | var6 : var2);
               View var7 = (ViewGroup)var1.getChildAt(0);
               // Padding and bar heights change only when an inset differs from the current
               // padding, which avoids a layout pass on every call.
               if (var14.left != var7.getPaddingLeft() || var14.top != var7.getPaddingTop() || var14.right != var7.getPaddingRight() || var14.bottom != var7.getPaddingBottom()) {
                  var7.setPadding(var14.left, var14.top, var14.right, var14.bottom);
                  if (this.topBar != null) {
                     this.topBar.getLayoutParams().height = var14.top;
                     this.topBar.requestLayout();
                  }

                  if (this.bottomBar != null) {
                     this.bottomBar.getLayoutParams().height = var14.bottom;
                     this.bottomBar.requestLayout();
                  }
               }
            }
         } catch (Throwable var13) {
            AppLogger.errorFormat("BaseAct", "INSETS", StringUtils2.describeThrowable(var13));
         }
      }

   }

   @Override
   public final boolean isDestroyed() {
      // Below API 17 the platform has no isDestroyed, so the flag set in onDestroy answers
      // instead.
      return DeviceInfo.atLeastJellyBeanMr1() ? super.isDestroyed() : this.destroyed;
   }

   public final void refreshBrowser() {
      AppUtils2.toggleKeyboard(this, null, false);
   }

   /**
    * Only orientation 2 (landscape) counts, and on Nougat and later a window in multi-window mode
    * is never treated as landscape.
    */
   public final boolean isLandscape(Configuration var1) {
      if (var1 != null && var1.orientation == 2) {
         if (DeviceInfo.atLeastNougat()) {
            return !this.isInMultiWindowMode();
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * Returns true below Nougat or when notifications are enabled. Otherwise it returns false and
    * starts a prompt. On Tiramisu and later that is variant 0 of ActivityRunnable on the UI
    * thread, but only when POST_NOTIFICATIONS isn't granted. Earlier versions run variant 1 on a
    * worker thread.
    */
   public final boolean ensureNotificationPermission() {
      if (!DeviceInfo.atLeastNougat() || NotificationHelper.getManager().areNotificationsEnabled()) {
         return true;
      } else {
         if (DeviceInfo.atLeastTiramisu()) {
            if (super.checkSelfPermission("android.permission.POST_NOTIFICATIONS") == 0) {
               return true;
            }

            this.runOnUiThread(new ActivityRunnable(this, (byte)0));
         } else {
            InterruptibleThread var1 = new InterruptibleThread(new ActivityRunnable(this, (byte)1));
            var1.start();
         }

         return false;
      }
   }

   @Override
   public void onActivityResult(int var1, int var2, Intent var3) {
      // Every result goes to handleDocumentTree, and its return value is ignored here.
      this.handleDocumentTree(var1, var2, var3);
   }

   /**
    * Back opens the browse screen with FLAG_ACTIVITY_CLEAR_TOP (67108864) instead of closing. The
    * default back behaviour runs only when no browse intent exists or launching it throws.
    */
   @Override
   public void onBackPressed() {
      try {
         Intent var1 = IntentHelper.createBrowseIntent(this);
         if (var1 != null) {
            var1.setFlags(67108864);
            IntentHelper.launchActivity(this, var1);
            return;
         }
      } catch (Throwable var6) {
         AppLogger.infoTagged("OBP", StringUtils2.describeThrowable(var6));
      }

      super.onBackPressed();
   }

   @Override
   public void onClick(View var1) {
   }

   @Override
   public void onConfigurationChanged(Configuration var1) {
      if (var1 != null) {
         // landscape is updated before delegating to super, and display metrics are refreshed only
         // while DisplayUtils marks them dirty.
         this.landscape = this.isLandscape(var1);
         super.onConfigurationChanged(var1);
         if (DisplayUtils.dirty) {
            DisplayUtils.refresh();
         }

         LocaleHelper.applyLocale();
         // Orientation changes that the app requested itself don't reset the UI. After the first
         // setOrientationSafely call, this reset stays skipped until the activity is destroyed.
         if (!orientationSetByApp) {
            this.onUiReset();
         }

         boolean nightMode = ThemeUtils.nightMode;
         int var2 = var1.uiMode & 48;
         // uiMode & 48 is the night-mode bits; 0, 16 and 32 pass, so only a value of 48 is
         // excluded. The night state must differ from the loaded one, and a stored night-mode
         // setting is also required. The theme reload is delivered as a synthetic result 111
         // with code 4.
         if (var2 != 0 && var2 != 16 && var2 != 32 ? false : (var2 == 32) != nightMode && !StringUtils2.isEmpty(AppImpl.settings.getNightSkin())) {
            AppLogger.debugTagged("BaseAct", "System Night Mode Changed.");
            ThemeUtils.load();
            this.onActivityResult(111, 4, null);
         }
      }

   }

   @Override
   public void onCreate(Bundle bundle) {
      // Feature 1 (no title) has to be requested before super.onCreate sets up the window content.
      this.requestWindowFeature(1);
      if (DisplayUtils.dirty) {
         DisplayUtils.refresh();
      }

      this.landscape = this.isLandscape(this.getResources() != null ? this.getResources().getConfiguration() : null);
      // Registered as the current activity before AppImpl.initialize and super.onCreate run.
      AppUtils4.mainActivity = this;
      AppImpl.initialize();
      super.onCreate(bundle);
      // A permission batch is built only while permissionRequested is clear, and only when storage
      // isn't ready or the device runs Tiramisu or later. Storage permissions go in only when
      // storage isn't ready, and on Tiramisu POST_NOTIFICATIONS is added if it is missing.
      if ((!AppUtils4.ready || DeviceInfo.atLeastTiramisu()) && DeviceInfo.atLeastMarshmallow() && !permissionRequested) {
         List list = new ArrayList();
         if (!AppUtils4.ready) {
            String[] storagePermissions = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
            for (int i = 0; i < 2; i++) {
               String permission = storagePermissions[i];
               if (this.checkCallingOrSelfPermission(permission) != 0) {
                  list.add(permission);
               }
            }
         }

         if (DeviceInfo.atLeastTiramisu() && this.checkCallingOrSelfPermission("android.permission.POST_NOTIFICATIONS") != 0) {
            list.add("android.permission.POST_NOTIFICATIONS");
         }

         // The local-network permission name depends on device support. It is added only if some
         // configured root has a private or local host, and a failure while reading the roots just
         // leaves it out.
         if (DeviceInfo.atLeastTiramisu()) {
            String networkPermission;
            if (DeviceInfo.hasLocalNetworkPermission()) {
               networkPermission = "android.permission.ACCESS_LOCAL_NETWORK";
            } else {
               networkPermission = "android.permission.NEARBY_WIFI_DEVICES";
            }

            if (this.checkCallingOrSelfPermission(networkPermission) != 0) {
               try {
                  // Ask only when a configured server points into the local network.
                  for (FileEntry9 server : (Collection<FileEntry9>)AppImpl.zipHelper.getRootValues()) {
                     String address = server.source.getHost();
                     if (!VolumeRegistry.isPrivateHost(address) && !VolumeRegistry.isLocalHost(address)) {
                        continue;
                     }

                     list.add(networkPermission);
                     break;
                  }
               } catch (Throwable var3) {
               }
            }
         }

         // Everything goes out in one request with code 113, and permissionRequested is set first
         // so that a recreated activity doesn't ask again.
         if (list.size() > 0) {
            String[] permissions = (String[])list.toArray(new String[0]);
            if (permissions != null && permissions.length != 0 && DeviceInfo.atLeastMarshmallow()) {
               permissionRequested = true;
               super.requestPermissions(permissions, 113);
            }
         }
      }

      this.popup = new ListPopup(this);
   }

   @Override
   public void onDestroy() {
      // The popup is dismissed before destruction so that its window doesn't outlive the activity.
      ListPopup var1 = this.popup;
      if (var1 != null && var1.isShowing()) {
         this.popup.dismiss();
      }

      // Clearing the static flag lets the next instance run onUiReset on configuration changes
      // again.
      orientationSetByApp = false;
      this.destroyed = true;
      super.onDestroy();
      ActivityRunnable var2 = this.pendingRunnable;
      if (var2 != null) {
         this.mainHandler.removeCallbacks(var2);
      }

   }

   @Override
   public void onPause() {
      // Leaving the screen always drops the keep-screen-on flag.
      this.paused = true;
      this.setKeepScreenOn(false);
      super.onPause();
   }

   /**
    * Only the first result decides whether a request counts as granted. Code 119 is passed to
    * super only when granted. For any other code, a pending storage rationale re-asks at once with
    * code 113. Otherwise, for 113, volumes are refreshed: a grant calls onStorageGranted, and a
    * denial shows a one-time notice naming the requested permissions.
    */
   @Override
   public final void onRequestPermissionsResult(int var1, String[] var2, int[] var3) {
      if (var1 == 113) {
         // Clearing the flag lets onCreate batch permissions again once this answer is in.
         permissionRequested = false;
      }

      boolean var4 = var3 != null && var3.length > 0 && var3[0] == 0;

      if (var1 == 119) {
         if (var4) {
            super.onRequestPermissionsResult(var1, var2, var3);
         }

      } else {
         if (var2.length > 0 && super.shouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE")) {
            super.requestPermissions(var2, 113);
         } else if (var1 == 113) {
            AppImpl.volumeRegistry.refresh();
            if (var4) {
               super.onRequestPermissionsResult(var1, var2, var3);
               this.onStorageGranted();
               return;
            }

            if (!AppUtils4.ready && super.shouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE")) {
               if (var2.length != 0 && DeviceInfo.atLeastMarshmallow()) {
                  permissionRequested = true;
                  super.requestPermissions(var2, 113);
               }
            } else {
               String var5 = "";
               try {
                  // Short permission names without the package prefix.
                  List var6 = new ArrayList();
                  for (String var8 : var2) {
                     int dot = var8.lastIndexOf(46);
                     if (dot >= 0) {
                        var8 = var8.substring(dot + 1);
                     }

                     if (!var6.contains(var8)) {
                        var6.add(var8);
                     }
                  }

                  var5 = TextUtils.join(", ", var6);
                  if (TextUtils.isEmpty(var5)) {
                     var5 = TextUtils.join("\n", var2);
                  }
               } catch (Throwable var20) {
                  AppLogger.infoTagged("BaseAct", StringUtils2.describeThrowable(var20));
               }

               AppLogger.debugFormat("BaseAct", "PERMISSIONS", var5);
               this.showPermissionOnce(var5, false, false);
            }

            // A granted READ_EXTERNAL_STORAGE, checked at its own index in the results, reposts
            // refreshTask. Any queued copy is removed first, so the task runs once.
            for (int i = 0; i < var2.length; ++i) {
               if (var2[i].equals("android.permission.READ_EXTERNAL_STORAGE") && var3 != null && var3.length > i && var3[i] == 0) {
                  Handler handler = this.postHandler;
                  DeferredAction task = this.refreshTask;
                  handler.removeCallbacks(task);
                  handler.post(task);
                  return;
               }
            }
         }

      }
   }

   @Override
   public void onResume() {
      // Resume registers this instance as AppUtils4.mainActivity again and reapplies the locale
      // before super. After super it cancels pendingRunnable and asks for fresh insets.
      this.paused = false;
      ViewUtils.clearPending();
      this.landscape = this.isLandscape(this.getResources() != null ? this.getResources().getConfiguration() : null);
      AppUtils4.mainActivity = this;
      LocaleHelper.applyLocale();
      super.onResume();
      ActivityRunnable var2 = this.pendingRunnable;
      if (var2 != null) {
         this.mainHandler.removeCallbacks(var2);
      }

      if (DeviceInfo.atLeastLollipop()) {
         AccessibilityUtils.requestApplyInsets(this.getWindow().getDecorView());
      }

   }

   @Override
   public void onSaveInstanceState(Bundle var1) {
      // Pruning runs after super, so the view hierarchy state that super writes can also be
      // dropped when needed.
      super.onSaveInstanceState(var1);
      pruneBundle(var1);
   }

   @Override
   public boolean onSearchRequested() {
      return false;
   }

   @Override
   public void onStop() {
      super.onStop();
   }

   @Override
   public final void onWindowFocusChanged(boolean var1) {
      // Any focus change, whether gained or lost, cancels pendingRunnable and requests insets
      // again.
      super.onWindowFocusChanged(var1);
      ActivityRunnable var2 = this.pendingRunnable;
      if (var2 != null) {
         this.mainHandler.removeCallbacks(var2);
      }

      if (DeviceInfo.atLeastLollipop()) {
         AccessibilityUtils.requestApplyInsets(this.getWindow().getDecorView());
      }

   }

   /**
    * The flag is set before the call, so the configuration change it triggers skips onUiReset.
    * Failures are only logged.
    */
   public final void setOrientationSafely(int var1) {
      try {
         orientationSetByApp = true;
         super.setRequestedOrientation(var1);
      } catch (Throwable var2) {
         AppLogger.errorFormat("BaseAct", "BA", StringUtils.errorMessage(var2));
      }

   }

   /**
    * Runs variant 1 of ActionRunnable4 on the UI thread, without the equality check that
    * setOrientationAsync makes.
    */
   public final void setOrientationOnUi(int var1) {
      super.runOnUiThread(new ActionRunnable4(this, var1, (byte)1));
   }

   public final void showDialog(BrowseDrawerController var1, ArrayList var2) {
      (new InfoDialog(this, var1, var2)).show();
   }

   // Stores a document tree granted by the system picker and maps it to its storage path.
   public final boolean handleDocumentTree(int var1, int var2, Intent var3) {
      String volumePath = TreeRequest.pendingPath;
      // Code 121 only triggers a volume refresh and counts as handled.
      if (var1 == 121) {
         AppImpl.volumeRegistry.refresh();
         return true;
      }

      // Besides 118 and 120, a request made for a known volume uses the absolute hash of its path
      // as its code, so only that path's answer matches. Any accepted code returns true, even when
      // the result isn't RESULT_OK (-1) or storing the grant fails.
      if (var1 == 118 || var1 == 120 || !StringUtils2.isEmpty(volumePath) && var1 == Math.abs(StringUtils.hash(volumePath))) {
         if (var2 == -1) {
            Uri treeUri = ViewUtils.getDataUri(var3);
            boolean secondaryRequest = var1 == 120;
            boolean volumeUnknown = StringUtils2.isEmpty(volumePath);
            Uri docUri = LibUtils.getRootDocumentUri(treeUri);
            if (docUri == null) {
               Logger3.warn("BaseAct", "treeDoc null!!");
               return false;
            }

            String volumeId;
            // With no pending path, both the volume path and the volume id come from the document
            // URI itself; an unmapped URI returns false.
            if (volumeUnknown) {
               String[] parts = ExternalStorageMap.getVolumeInfo(docUri);
               if (parts == null) {
                  return false;
               }

               volumePath = parts[0];
               volumeId = parts[1];
            } else {
               volumeId = null;
            }

            if (!StringUtils2.isEmpty(volumePath)) {
               AtomicBoolean treeFlag = ExternalStorageMap.dialogShowing;
               handled: {
                  try {
                     DigestAlgorithm digest = HashUtils.quickXorProvider;
                     String key = "" + StringUtils.hash(docUri.toString());
                     String fullPath;
                     // On Q and later without a volume id, the granted subfolder is taken from the
                     // tree path after the root id and one separator. If volumePath equals the
                     // external storage path and the tree path is /tree/primary:Download, rootId
                     // is primary and fullPath becomes volumePath/Download. Any other volume uses
                     // the last segment of its path as the root id.
                     if (DeviceInfo.atLeastQ() && StringUtils2.isEmpty(volumeId)) {
                        String path = treeUri.getPath();
                        String rootId;
                        if (volumePath.equals(VolumeRegistry.getExternalPath())) {
                           rootId = "primary";
                        } else {
                           // A primary-storage tree picked for another volume is rejected; the
                           // catch below shows a failure toast and skips the granted flag.
                           if (path.contains("/tree/primary:")) {
                              throw new IOException("Wrong path: " + volumePath + " != " + path);
                           }

                           rootId = StringUtils2.getFileName(volumePath, false, false);
                        }

                        String subPath = path.substring(path.indexOf(rootId) + rootId.length() + 1);
                        if (!StringUtils2.isEmpty(subPath)) {
                           fullPath = volumePath + "/" + subPath;
                        } else {
                           fullPath = volumePath;
                        }
                     } else {
                        fullPath = volumePath;
                     }

                     // Failing to persist the URI permission is only logged, and the mapping is
                     // saved anyway.
                     try {
                        if (DeviceInfo.atLeastKitKat()) {
                           UriPermissions.takePersistable(AppUtils4.resolver, treeUri);
                        }
                     } catch (Throwable var28) {
                        Logger3.info("DOC", "Couldn't take permission!");
                     }

                     // The saved map is keyed by the hash of the root document URI, so granting
                     // the same tree again replaces its entry instead of adding one.
                     TreeMap treeMap = ExternalStorageMap.loadTreeUris();
                     treeMap.put(key, new String[]{fullPath, volumeId});
                     ExternalStorageMap.saveTreeUris(treeMap);
                     TreeDocument document = new TreeDocument(AppUtils4.appContext, docUri, true, 0L, 0L, volumeId);
                     document.treeUri = treeUri;
                     Map docCache = ExternalStorageMap.treeDocs;
                     // treeDocs is shared, so writes lock on it; the cache is keyed by the
                     // resolved full path.
                     synchronized (docCache) {
                        docCache.put(fullPath, document);
                     }

                     // A grant inside primary storage gets the folder_exists toast but is still
                     // stored.
                     boolean onPrimary = fullPath.startsWith(VolumeRegistry.getExternalPath() + "/");
                     if (onPrimary) {
                        ToastUtils.show(R.string.folder_exists);
                     }

                     String parent = StringUtils.parentPath(fullPath);
                     // A volume directly under /storage that was found from the URI alone starts a
                     // file task, refreshes volumes and opens BrowseActivity on the new path as a
                     // new task. It then skips the granted flag and the delayed callback. Primary
                     // grants and deeper paths refresh volumes instead, and a /storage root with a
                     // known volume does neither.
                     if (!onPrimary && (parent.equals("/storage") || parent.equals("/storage"))) {
                        if (volumeUnknown) {
                           AbstractFileSystem localFs = EncryptionChecker.localRoot;
                           FileEntry7 volume = FileEntry7.create(volumePath, "", localFs, true);
                           volume.setName(volumeId);
                           Set set = new HashSet();
                           set.add(volume);
                           (new InterruptibleThread(new FileTaskRunnable(set, secondaryRequest, (byte)4))).start();
                           AppImpl.volumeRegistry.refresh();
                           Uri browseUri = FileProvider.buildUri(FileEntry7.create(fullPath, "", localFs, true));
                           Intent browseIntent = new Intent(AppUtils4.appContext, BrowseActivity.class);
                           browseIntent.setPackage(AppUtils4.packageName());
                           browseIntent.addFlags(268435456);
                           browseIntent.setAction("android.intent.action.VIEW");
                           browseIntent.setData(browseUri);
                           ViewUtils.startActivity(AppUtils4.appContext, browseIntent, null);
                           break handled;
                        }
                     } else {
                        AppImpl.volumeRegistry.refresh();
                     }
                  } catch (Throwable var30) {
                     AppLogger.errorFormat("DOC", "SET_TREE_URI", StringUtils2.describeThrowable(var30));
                     ToastUtils.show(R.string.failed);
                     break handled;
                  }

                  // Reached after a stored grant that didn't open a browse screen; the callback
                  // runs 200 ms later with the volume path.
                  TreeRequest.granted = true;
                  this.delayHandler.postDelayed(new TreeGrantedRunnable(this, volumePath, (byte)0), 200L);
               }

               // zipHelper.notifyChanged(14) runs whenever a volume path was known, whether
               // storing the grant succeeded or not.
               AppImpl.zipHelper.notifyChanged(14);
            }
         }

         return true;
      }

      return false;
   }

   public void onStorageGranted() {
   }

   public void onIntentReceived(Intent intent, String source) {
   }

   /**
    * Starts the notice thread only when the stored value under perm- plus the hash of the text
    * isn't 1. The same text therefore always maps to the same key.
    */
   public final void showPermissionOnce(String var1, boolean var2, boolean var3) {
      String var5 = "perm-" + StringUtils.hash(var1);
      if (!"1".equals(AppImpl.storage.getCustomKey(var5, null))) {
         (new InterruptibleThread(new ShowPermissionRunnable(this, var2, var1, var5, var3))).start();
      }

   }

   /**
    * Built once, and only for ActivityHost instances: a full-size RelativeLayout is added to the
    * given decor, holding a top bar aligned to the parent top (rule 10) and a bottom bar aligned
    * to the bottom (rule 12). Both start at wrap-content height until updateWindowInsets sets them
    * to the insets.
    */
   public final void createCustomBars(ViewGroup var1) {
      if (this.topBar == null && this instanceof ActivityHost) {
         try {
            this.topBar = new FrameLayout(this);
            this.bottomBar = new FrameLayout(this);
            RelativeLayout layout = new RelativeLayout(this);
            layout.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
            var1.addView(layout);
            RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(-1, -2);
            topParams.addRule(10);
            this.topBar.setLayoutParams(topParams);
            layout.addView(this.topBar);
            RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(-1, -2);
            bottomParams.addRule(12);
            this.bottomBar.setLayoutParams(bottomParams);
            layout.addView(this.bottomBar);
         } catch (Throwable var2) {
            AppLogger.errorFormat("BaseAct", "CustomBars", StringUtils2.describeThrowable(var2));
         }
      }

   }

   /**
    * Hiding adds low-profile and hide-navigation bits, plus immersive (6144) on KitKat and
    * status-hiding (4) on Jelly Bean; devices where isNoPhone is true get only low-profile.
    * Showing restores the visibility captured on the first call. For example, hiding on a KitKat
    * phone with useCutoutFlags gives 7428 | 515 = 7943.
    */
   public final void applyUiVisibility(boolean var1) {
      if (this.fullScreen) {
         this.pendingUiVisibility = var1;
         if (!DeviceInfo.atLeastHoneycomb()) {
            // Before Honeycomb there are no system UI flags, so the window's full-screen flag is
            // toggled instead.
            this.setFullScreen(var1);
            return;
         }

         // Captured only once, so later calls restore the value from before the first change.
         if (this.savedUiVisibility == -1) {
            this.savedUiVisibility = DeviceInfo.atLeastHoneycomb() ? this.getWindow().getDecorView().getSystemUiVisibility() : 0;
         }

         int var3 = 0;
         int var2;
         if (!isNoPhone() && DeviceInfo.atLeastJellyBean()) {
            var3 = 256;
            var2 = 512;
         } else {
            var2 = 0;
         }

         if (DeviceInfo.atLeastJellyBean()) {
            var3 |= 1024;
         }

         if (var1) {
            if (DeviceInfo.atLeastIcs()) {
               var2 |= 1;
            }

            if (!isNoPhone()) {
               if (DeviceInfo.atLeastIcs()) {
                  var2 |= 2;
               }

               if (DeviceInfo.atLeastKitKat() && DeviceInfo.atLeastKitKat()) {
                  var3 |= 6144;
               }

               if (DeviceInfo.atLeastJellyBean()) {
                  var3 |= 4;
               }
            }
         } else {
            // Showing discards the bits built above and goes back to the saved value. var2, which
            // holds 512 on Jelly Bean phones, is still merged below when useCutoutFlags is set.
            var3 = this.savedUiVisibility;
         }

         if (useCutoutFlags) {
            var3 |= var2;
         }

         if (DeviceInfo.atLeastHoneycomb()) {
            this.getWindow().getDecorView().setSystemUiVisibility(var3);
         }
      }

   }

   /**
    * FLAG_FULLSCREEN (1024) is set or cleared to match, and fullScreen records the request even if
    * the window call fails.
    */
   public final void setFullScreen(boolean var1) {
      this.fullScreen = var1;

      try {
         if (var1) {
            this.getWindow().setFlags(1024, 1024);
         } else {
            this.getWindow().clearFlags(1024);
         }
      } catch (Throwable var3) {
         AppLogger.errorFormat("BaseAct", "FULL_SCREEN", StringUtils2.describeThrowable(var3));
      }

   }

   /**
    * Toggles FLAG_KEEP_SCREEN_ON (128); onPause always clears it.
    */
   public final void setKeepScreenOn(boolean var1) {
      try {
         if (var1) {
            this.getWindow().addFlags(128);
         } else {
            this.getWindow().clearFlags(128);
         }
      } catch (Throwable var3) {
         AppLogger.errorFormat("BaseAct", "SCREEN_ON", StringUtils2.describeThrowable(var3));
      }

   }

   @Override
   public void onSaveInstanceState(Bundle var1, PersistableBundle var2) {
      // The persistable variant prunes only the regular bundle.
      super.onSaveInstanceState(var1, var2);
      pruneBundle(var1);
   }
}
