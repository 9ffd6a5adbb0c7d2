/*
 * Shares files from a SEND or SEND_MULTIPLE intent and shows a list of nearby Bluetooth devices.
 * handleIntent collects the file paths, then a worker thread starts discovery and launches a scan
 * thread whose callback fills the device adapter. A spinner and an empty-list label are toggled
 * around the scan, and an overflow popup offers a rescan. While activeTask is set, new share
 * requests are refused. onDestroy interrupts the scan, listener and send threads under the same
 * lock that scanDevices uses to create a scan thread.
 */
package com.fenbemex.activities;

import android.annotation.TargetApi;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiCircleView;
import com.fenbemex.widgets.MiListView;
import com.fenbemex.widgets.MiScrollView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import libs.ActivityHost;
import libs.ActivityItemClickListener;
import libs.UiUpdateRunnable;
import libs.ScanCallback;
import libs.MenuItemAdapter;
import libs.ListEntry;
import libs.LocaleHelper;
import libs.ThemeUtils;
import libs.ScanThread;
import libs.ToastUtils;
import libs.NotificationHelper;
import libs.WorkerThread;
import libs.ViewUtils;
import libs.Logger;
import libs.ShareUtils;
import libs.ServiceId;
import libs.PropertyUtils;
import libs.ObexPushTask;

public class BluetoothActivity extends ActivityHost {

  // OBEX Object Push service class (0x1105)
  public static final ServiceId SERVICE_ID = new ServiceId(4357L);
  public MiCircleView loadingView;
  public MiListView listView;
  public WorkerThread listenerThread;
  public MenuItemAdapter deviceAdapter;
  public ObexPushTask activeTask;
  private WorkerThread sendThread;
  private TextView emptyView;
  private ScanThread scanThread;
  /**
   * Replaced on every accepted intent; if it ends up empty, the activity finishes.
   */
  public Set<String> sharedFiles;
  /**
   * The same listener class serves toolbar clicks here and popup item clicks in the next field, as
   * separate instances.
   */
  private View.OnClickListener clickListener = new ActivityItemClickListener(this);
  private AdapterView.OnItemClickListener itemClickListener = new ActivityItemClickListener(this);

  /**
   * Lets code outside the class reach the private scan thread of a given activity.
   */
  public static ScanThread getScanThread(BluetoothActivity activity) {
   return activity.scanThread;
  }

  public static MenuItemAdapter getDeviceAdapter(BluetoothActivity activity) {
   return activity.deviceAdapter;
  }

  /**
   * If a push task is running, the intent is ignored with a busy toast and the previous
   * sharedFiles stay in place.
   */
  private void handleIntent(Intent intent) {
   if(this.activeTask != null) {
    ToastUtils.show(this, Integer.valueOf(R.string.busy), 0, false);
   } else {
    String action = intent.getAction();
    this.sharedFiles = new HashSet<>();
    // Only these two actions fill the set. Any other action, such as a plain launch, leaves it
    // empty, so the activity shows the no-items toast and closes.
    if("android.intent.action.SEND_MULTIPLE".equals(action) || "android.intent.action.SEND".equals(action)) {
     this.sharedFiles = ShareUtils.getPaths(intent, true);
    }

    if(this.sharedFiles.size() == 0) {
     ToastUtils.show(this, Integer.valueOf(R.string.no_item), 0, false);
     this.finish();
    } else {
     // Stops an earlier send thread before a new one starts. That thread only notices the stop at
     // the isInterrupted check inside scanDevices.
     if(this.sendThread != null && !this.sendThread.isInterrupted()) {
      this.sendThread.interrupt();
     }

     this.sendThread = new WorkerThread(this::scanDevices);
     this.sendThread.start();
    }

   }
  }

  /**
   * Unlike setLoadingVisible(false), this re-enables the list and leaves the empty label
   * untouched.
   */
  public final void resetView() {
   this.loadingView.hide();
   this.loadingView.setVisibility(8);
   this.listView.setEnabled(true);
  }

  public static void stopLoading(BluetoothActivity activity) {
   activity.setLoadingVisible(false);
  }

  public final void setLoadingVisible(boolean visible) {
   int emptyVisibility = 8;
   // 0 and 8 are View.VISIBLE and View.GONE.
   this.loadingView.setVisibility(visible?0:8);
   if(visible) {
    this.loadingView.show();
   } else {
    this.loadingView.hide();
   }

   TextView view = this.emptyView;
   // The empty label appears only when loading has stopped and no device has been added. While the
   // spinner shows, the label is always gone.
   if(!visible && this.deviceAdapter.isEmpty()) {
    emptyVisibility = 0;
   }

   view.setVisibility(emptyVisibility);
  }

  @TargetApi(16)
  public static void updateNotification(Object notificationObject, int progress, String title, String text) {
   if(NotificationHelper.isBuilder(notificationObject)) {
    Notification.Builder builder = (Notification.Builder)notificationObject;
    builder.setContentTitle(title);
    builder.setProgress(100, progress, false);
    builder.setContentText(text);
    builder.setContentInfo(progress + "%");
   } else {
    Notification notification = (Notification)notificationObject;
    // Only notifications with a custom layout carry contentView. Without one, the call just logs
    // and still reposts the notification.
    if(notification.contentView != null) {
     notification.contentView.setTextViewText(R.id.notification_title, title);
     notification.contentView.setTextViewText(R.id.notification_descr, text);
     notification.contentView.setProgressBar(R.id.notification_progress, 100, progress, false);
     notification.contentView.setTextViewText(R.id.notification_percent, progress + "%");
    } else {
     Logger.log("BluetoothActivity", "contentView is null, why?!!");
    }
   }

   // A fixed id makes each update replace the same notification instead of adding a new one.
   NotificationHelper.notify(132468, notificationObject);
  }

  public final void scanDevices() {
   try {
    // Failures are swallowed, for example when the device has no adapter, so the scan below still
    // starts.
    BluetoothAdapter.getDefaultAdapter().startDiscovery();
   } catch (Exception e) {}

   if (this.scanThread != null && !this.scanThread.isInterrupted()) {
    this.scanThread.interrupt();
    this.scanThread = null;
   }

   this.runOnUiThread(new UiUpdateRunnable(this));
   // Holds the lock that onDestroy takes. If onDestroy has already interrupted this send thread,
   // the flag is seen here and no scan thread outlives the activity.
   synchronized (this) {
    if (Thread.currentThread().isInterrupted()) {
     return;
    }

    this.scanThread = new ScanThread(new ScanCallback(this));
    this.scanThread.start();
   }
  }

  /**
   * The popup holds one Scan entry, and its clicks go to itemClickListener.
   */
  public final void showOverflowMenu() {
   List items = new ArrayList<>();
   items.add(new ListEntry(R.string.scan, null, LocaleHelper.getString(R.string.scan)));
   MenuItemAdapter menuAdapter = new MenuItemAdapter(this, items, R.dimen.popup_item_height, 0);
   this.popup.measureContent(menuAdapter, 0);
   this.popup.setItemClickListener(this.itemClickListener);
   this.popup.show(this.findViewById(R.id.overflow));
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
   super.onCreate(savedInstanceState);
   super.setContentView(R.layout.page_bluetooth);
   super.setTitle(LocaleHelper.getString(R.string.obex_bluetooth));
   ((MiScrollView)this.findViewById(R.id.main_page)).setDrawShadow(true);
   try {
    // Tries to switch Bluetooth on without asking; any exception is ignored.
    if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
     BluetoothAdapter.getDefaultAdapter().enable();
    }
   } catch (Exception e) {}

   try {
    // Publishes this activity under the bluecove.android.context property; failures are ignored.
    PropertyUtils.setProperty("bluecove.android.context", this);
   } catch (Exception e) {}

   this.listView = (MiListView)this.findViewById(R.id.list);
   this.listView.setOnItemClickListener(new ActivityItemClickListener(this));
   this.deviceAdapter = new MenuItemAdapter(this, new ArrayList<>(), R.dimen.popup_item_height, 0);
   this.listView.setAdapter(this.deviceAdapter);
   this.loadingView = (MiCircleView)this.findViewById(R.id.loading_view);
   this.emptyView = (TextView)this.findViewById(R.id.dialog_empty_view);
   this.emptyView.setTextColor(ThemeUtils.getColor("TEXT_POPUP_PRIMARY", "#000000"));
   this.emptyView.setText(LocaleHelper.getString(R.string.no_item));
   this.initToolbar(false, this.clickListener, R.string.exit);
   ImageView overflowView = (ImageView)this.findViewById(R.id.overflow);
   overflowView.setTag(LocaleHelper.getString(R.string.menu));
   ViewUtils.setBackground(overflowView, ThemeUtils.getPopupListItemBackground());
   overflowView.setImageDrawable(ThemeUtils.getDrawable(R.drawable.button_overflow_main, false, false));
   overflowView.setScaleType(ImageView.ScaleType.CENTER);
   overflowView.setOnClickListener(this.clickListener);
   overflowView.setOnLongClickListener(this.longClickListener);
   this.applyWindowFlags();
   // Runs before handleIntent, so the no-items label shows against the still empty adapter until a
   // scan begins.
   this.setLoadingVisible(false);
   this.handleIntent(this.getIntent());
  }

  @Override
  public void onDestroy() {
   if(this.scanThread != null) {
    this.scanThread.interrupt();
    this.scanThread = null;
   }

   this.loadingView.hide();
   // Only interrupts the listener thread if it is still running.
   if(this.listenerThread != null && !this.listenerThread.isInterrupted()) {
    this.listenerThread.interrupt();
    this.listenerThread = null;
   }

   // Send-thread and scan-thread teardown share the lock held by scanDevices. A send thread
   // therefore either finishes creating its scan thread first, which this block then interrupts,
   // or it returns at its interrupt check.
   synchronized (this) {
    if(this.sendThread != null && !this.sendThread.isInterrupted()) {
     this.sendThread.interrupt();
    }

    if(this.scanThread != null) {
     this.scanThread.interrupt();
     this.scanThread = null;
    }
   }

   super.onDestroy();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
   // Only key code 82, the menu key, is handled here. It toggles the overflow popup and returns
   // false; every other key, back included, goes to the superclass.
   if(keyCode != 4 && keyCode == 82) {
    if(this.popup != null && this.popup.popup.popupWindow.isShowing()) {
     this.popup.popup.dismiss();
    } else {
     this.showOverflowMenu();
    }

    return false;
   }

   return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onNewIntent(Intent intent) {
   super.onNewIntent(intent);
   // A share that arrives while the activity is open takes the same path, including the busy
   // check.
   this.handleIntent(intent);
  }
 }
