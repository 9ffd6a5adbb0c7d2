/*
 * Runs one of many short jobs on the object it was given, chosen by the type byte; run casts the
 * target to the class that job needs, so type and target must be paired correctly. Some jobs are
 * quick UI work, such as invalidating widgets, reloading a pager, detaching a grid adapter or
 * hiding a scroll bar. Two jobs are blocking loops that stay in run until their AtomicBoolean flag
 * is cleared: a NetBIOS datagram receive loop and an SMB accept loop. Other jobs stop and release
 * an addon, recycle image pages, refresh player metadata and its notification, set NIO selection
 * interest, shut down a transport executor and start a DLNA scan.
 */
package libs;

import android.app.Activity;
import android.os.Handler;

import com.fenbemex.activities.SQLiteEditorActivity;
import com.fenbemex.activities.ShortcutActivity;
import com.fenbemex.beta.R;
import com.fenbemex.services.PlayerService;
import com.fenbemex.widgets.MiPager;
import com.fenbemex.widgets.MiPopupItem;
import com.fenbemex.widgets.MiSpinner;
import com.fenbemex.widgets.MiTextView;
import com.fenbemex.widgets.MiViewPager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.channels.SelectionKey;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class DispatchRunnable implements Runnable {
   public final byte type;
   public final java.lang.Object target;

   public DispatchRunnable(java.lang.Object target, byte type) {
      this.type = type;
      this.target = target;
   }

   @Override
   public final void run() {
      byte type = this.type;
      // Same value as SelectionKey.OP_WRITE; case 19 ORs it with the read bit.
      int writeOp = 4;
      // Stays null in case 9 until the server name parses or resolves; a null address means no
      // NetBIOS responder is started.
      InetAddress address = null;
      java.lang.Object target = this.target;
      switch(type) {
      case 0:
         AddonBase addon = (AddonBase)target;

         // Stop and release each have their own try, so a failing stop does not prevent release.
         try {
            addon.invoke("stop", null, null);
         } catch (Throwable e) {
         }

         try {
            addon.invoke("release", null, null);
         } catch (Throwable e) {
         }

         return;
      case 1:
         MiPager pager = (MiPager)target;
         android.graphics.Point point = pager.pressPoint;
         // Acts only while MiPager reports a pending press and the stored point's y, used as a
         // page index, is between 1 and count minus 1; index 0 is never selected this way.
         if(MiPager.pressPending) {
            int y = point.y;
            if(y >= 1 && y < pager.getCount()) {
               BrowsePageListener listener = pager.pageListener;
               if(listener != null) {
                  BrowseGridView page = pager.getGrid(point.y);
                  BrowsePageListener pageListener = (BrowsePageListener)listener;
                  // The tab switch is skipped while that page's adapter is still loading.
                  if(!page.getIAdapter().loading) {
                     pageListener.controller.selectTab(point.y, null);
                  }
               }
            }
         }

         return;
      case 2:
         ((MiPopupItem)target).invalidate();
         return;
      case 3:
         ArrayList pages = (ArrayList)target;
         int size = pages.size();

         // Each ImagePage in the list is recycled with recycle2(false).
         for(int index = 0; index < size; index++) {
            ((ImagePage)pages.get(index)).recycle2(false);
         }

         return;
      case 4:
         MiSpinner spinner = (MiSpinner)target;
         spinner.invalidate();
         return;
      case 5:
         ((MiTextView)target).invalidate();
         return;
      case 6:
         MiViewPager viewPager = (MiViewPager)target;
         viewPager.reload();
         return;
      case 7:
         NetBiosResponder responder = (NetBiosResponder)target;
         AtomicBoolean running = responder.running;

         // Loops until running is cleared, with each received packet handed to the executor so the
         // next receive starts at once.
         while(running.get()) {
            try {
               // A new buffer per packet is needed because the previous packet may still be read
               // by its task on the executor.
               byte[] buffer = new byte[576];
               DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
               responder.socket.receive(packet);
               responder.executor.execute(new UiTask2(responder, packet, (byte)11));
            } catch (IOException e) {
               // Receive errors are logged only while running is still set; errors after it is
               // cleared are dropped.
               if(running.get()) {
                  NetBiosResponder.LOG.error("Error receiving NetBIOS packet", e);
               }
            }
         }

         return;
      case 8:
         PermissionHelper session = ((PostPlayTask)target).session;
         MiXServiceConnection connection = session.serviceConnection;

         try {
            FileEntry7 file = session.currentItem.entry;
            // Only remote files get metadata extracted here, and only non-empty values overwrite
            // the current title, artist, album and duration.
            if(file.remote) {
               java.lang.String[] metadata = MediaMetadataHelper.extractBasicMetadata(file);
               if(!StringUtils2.isEmpty(metadata[0])) {
                  session.currentItem.title = metadata[0];
               }

               if(!StringUtils2.isEmpty(metadata[1])) {
                  session.currentItem.artist = metadata[1];
               }

               if(!StringUtils2.isEmpty(metadata[2])) {
                  session.currentItem.album = metadata[2];
               }

               if(!StringUtils2.isEmpty(metadata[3])) {
                  session.currentItem.duration = AppContext.parseLongOr(-1L, metadata[3]);
               }
            }

            ThemeParams state = session.currentItem;
            // When no positive duration is known yet, the player's playback duration is tried, and
            // the entry's own meta title, artist and album override the current values; both
            // happen only in this branch.
            if(state.duration <= 0L) {
               try {
                  // A failure here leaves the duration unchanged.
                  state.duration = ((PlayerService)connection.service).getPlayback().duration;
               } catch (Throwable e) {
               }

               ContentInfo2 meta = (ContentInfo2) session.currentItem.entry.meta;
               if(meta != null) {
                  if(!StringUtils2.isEmpty(meta.title)) {
                     session.currentItem.title = meta.title;
                  }

                  if(!StringUtils2.isEmpty(meta.artist)) {
                     session.currentItem.artist = meta.artist;
                  }

                  if(!StringUtils2.isEmpty(meta.album)) {
                     session.currentItem.album = meta.album;
                  }
               }
            }

            PlayerHolder holder = session.playerHolder;
            if(holder != null) {
               ((Handler)holder.handler).post(new PlayerStateTask(holder, (byte)6));
            }

            session.updateMetadata();
            // The notification is rebuilt only when the service is connected and already shows a
            // notification.
            if(connection.isConnected()) {
               PlayerService service = (PlayerService)connection.service;
               if(service.notification != null) {
                  service.updateNotificationContent(service.getContentIntent(), true);
               }
            }

            // Playback state is pushed with the session's current position only when a media
            // session exists.
            if(session.hasMediaSession()) {
               session.updatePlaybackState(3, session.getPosition());
            }
         } catch (Throwable e) {
            Logger3.errorTagged("Player", StringUtils2.stackTraceOf(e));
         }

         return;
      case 9:
         SmbServiceAdvertiser advertiser = (SmbServiceAdvertiser)target;
         AtomicBoolean started = advertiser.started;
         Logger2 log = SmbServiceAdvertiser.LOG;
         // The NetBIOS responder and NSD service registration are set up only when the advertiser
         // listens on port 445; other ports go straight to the accept loop.
         if(advertiser.port == 445) {
            java.lang.String serverName = advertiser.serverName;

            try {
               if(serverName != null) {
                  // An IP literal is parsed from its dot-separated parts; if that yields null, a
                  // name lookup through InetAddress.getByName is tried.
                  if(AddressParser.isIpAddress(serverName)) {
                     address = AddressParser.parseAddress(serverName.split("\\."));
                  }

                  if(address == null) {
                     address = InetAddress.getByName(serverName);
                  }
               }

               if(address != null) {
                  advertiser.listener = new NetBiosResponder(address);
                  advertiser.listener.start();
               }
            } catch (Throwable e) {
               // Failing to start the responder is logged but does not stop the accept loop below.
               log.error("Failed to start NetBIOS server", e);
            }

            if(DeviceInfo.isNsdAvailable()) {
               advertiser.registerService2("_smb._tcp.", "FenbeMex-SMB");
               advertiser.registerService2("_device-info._tcp.", "MiX-Info");
            }
         }

         // Accepts connections until started is cleared, running each one as an
         // SmbServerConnection on the executor.
         while(started.get()) {
            Socket socket;
            try {
               socket = advertiser.serverSocket.accept();
            } catch (IOException e) {
               if(started.get()) {
                  log.error("Error accepting connection", e);
               }
               // After an accept error the loop rechecks started, so clearing it ends the loop and
               // errors are logged only while still started.
               continue;
            }

            try {
               advertiser.executor.execute(new SmbServerConnection(socket, advertiser.sharedFolders, advertiser.shareNames));
            } catch (Exception e) {
               // If the connection cannot be handed off, its socket is closed so it is not left
               // open.
               log.error("Failed to initialize connection from {}", socket.getInetAddress(), e);
               try {
                  socket.close();
               } catch (IOException closeError) {
               }
            }
         }

         return;
      case 10:
         SQLiteEditorActivity editorActivity = (SQLiteEditorActivity)target;
         // Detaches the data grid from its adapter by setting it to null.
         editorActivity.dataGrid.setAdapter(null);
         return;
      case 11:
         ((Init)target).isActive();
         return;
      case 12:
         ((Init)target).isActive();
         return;
      case 13:
         ((Init)target).isActive();
         return;
      case 14:
         ((TaggedHolder)target).isActive();
         return;
      case 15:
         ((TaggedHolder)target).isActive();
         return;
      case 16:
         Activity shortcutActivity = (ShortcutActivity)target;
         // Shows the not-exists toast before finishing the activity.
         ToastUtils.show(shortcutActivity, R.string.not_exists, 0, false);
         shortcutActivity.finish();
         return;
      case 17:
         KeyTask keyTask = (KeyTask)target;
         // interestOps throws CancelledKeyException on an invalid key, so the change is made only
         // while the key is valid.
         if(keyTask.key.isValid()) {
            if(LimbOps.isLoggable(6)) {
               LimbOps.log("Flag selector as READ/WRITE");
            }

            // 5 is OP_READ (1) plus OP_WRITE (4), matching the READ/WRITE log message.
            keyTask.key.interestOps(5);
         }

         return;
      case 18:
         TransportLayer transport = (TransportLayer)target;
         // Shutdown stops new tasks; the wait below gives running ones up to 30 seconds, and an
         // interruption just ends the wait early.
         transport.getExecutor().shutdown();

         try {
            transport.getExecutor().awaitTermination(30L, TimeUnit.SECONDS);
         } catch (InterruptedException e) {
         }

         return;
      case 19:
         ChannelTask task = (ChannelTask)target;
         ChannelWrapper channel = (ChannelWrapper)task.channel;
         SelectionKey key = (SelectionKey)task.key;
         if(key.isValid()) {
            boolean writable = channel.isWritable();
            // Read interest is always set and write is added when the channel is writable, giving
            // ops 5 when writable and 1 otherwise.
            int ops = (!writable ? 0 : writeOp) | 1;
            if(LimbOps.isLoggable(6)) {
               LimbOps.log(java.lang.String.format("%s has state ops=%d %s", channel.getName(), Integer.valueOf(ops), writable ? "READ/WRITE" : writable ? "WRITE" : "READ"));
            }

            key.interestOps(ops);
         }

         return;
      case 20:
         ScanState scanState = (ScanState)target;
         ParamCheckAction action = new ParamCheckAction((byte)2);
         // Starts a scan under the state's scanner name, passing a ParamCheckAction built with
         // mode 2.
         DlnaScanner.scan(action, scanState.getScannerName(), true, false);
         return;
      default:
         ((FastScrollBar)target).setVisibility(4);
         return;
      }
   }
}
