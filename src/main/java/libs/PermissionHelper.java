/*
 * Holds the player's queue, current item and playlist state, and drives playback through a bound
 * player service. loadIntent resets everything and fills the queue from an intent's URI list, a
 * parsed playlist or the opened file's folder. selectItem then builds currentItem for one queue
 * index, and play picks a source for it and hands that to the service. Pause, resume, seek, speed
 * and track calls reach the service's playback object only while serviceConnection is connected,
 * and they mirror the state into the media session when one exists. The queue list itself is the
 * lock for queue edits and for reset.
 */
package libs;

import com.fenbemex.addons.Codecs;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadata;
import android.media.PlaybackParams;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.View;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.BaseActivity;
import com.fenbemex.activities.PlayerActivity;
import com.fenbemex.beta.R;
import com.fenbemex.providers.FileProvider;
import com.fenbemex.services.PlayerService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class PermissionHelper {
   /**
    * Entry URLs found by parsePlaylist, kept index for index in step with durations; reset and
    * loadIntent clear both together.
    */
   public final ArrayList urls = new ArrayList();
   /**
    * Duration in seconds, as a Double, for the URL at the same index in urls.
    */
   public final ArrayList durations = new ArrayList();
   /**
    * FileEntry7 items in play order; selectItem reads from it by index, and reset, reorderQueue
    * and most adds hold its own monitor.
    */
   public final ArrayList queue = new ArrayList();
   public int streamIndex;
   public int listIndex;
   public boolean resumeAfterCall;
   public int seekStep;
   public int currentIndex = -1;
   public long lastPosition = -1L;
   public int queueIndex;
   public int mapIndex;
   public int counter;
   public Codecs tracker;
   // The DLNA renderer session the playback was handed to (MultiCallback sets it once the renderer is ready).
   public TaggedHolder tag;
   public boolean isLocal;
   /**
    * Chooses reorderQueue's branch: true shuffles the queue, false sorts it.
    */
   public boolean shuffle;
   /**
    * Filled lazily by getPreferences; read it through that method, not directly.
    */
   public SharedPreferences preferences;
   /**
    * Sum over parsed entries of 1000 times each entry's duration; for a master playlist, play
    * copies it into currentItem.duration when it is positive.
    */
   public double totalDurationMs;
   /**
    * Stream record of the variant the user picked, or of the first playlist entry when there were
    * no variants; loadIntent uses its enabled flag to choose the entry's media type.
    */
   public DisplayRecord streamInfo;
   /**
    * Set from the playlist parser's result; when true, loadIntent queues the playlist entry itself
    * and play serves urls through the local stream proxy.
    */
   public boolean isMasterPlaylist;
   /**
    * Proxy registry used by the last master-playlist play; reset and a failed play stop it and
    * clear the shared StreamRegistry.instance when it is the same object.
    */
   public StreamRegistry hlsProxy;
   /**
    * Set by setVideoView even while disconnected; play posts its start task through this holder's
    * handler.
    */
   public PlayerHolder playerHolder;
   /**
    * Preferences key "index-" plus the playlist entry's id, under which a saved queue index is
    * looked up.
    */
   public String playlistKey;
   public boolean isRunning;
   /**
    * Built fresh by selectItem; updateMetadata dereferences it with no null check, so an item must
    * be selected first.
    */
   public ThemeParams currentItem;
   /** The playing video's size in pixels, as the player last reported it. */
   public int width, height;
   /**
    * Entry the playlist stream is opened from while loadIntent parses it.
    */
   public FileEntry7 loadingItem;
   /**
    * When true, play passes a content Uri to the service as is instead of opening a descriptor for
    * it.
    */
   public boolean useDescriptor;
   /**
    * Gates getSavedPosition: when false, it always returns 0.
    */
   public boolean restorePosition;
   /**
    * Rate pushed to tracker just before play posts its start task; setPlaybackSpeed does not write
    * it.
    */
   public float playbackRate;
   public MediaSession mediaSession;
   public boolean mediaSessionReady;
   /**
    * Last artwork picked by updateMetadata; null when no thumbnail or bitmap drawable was found.
    */
   public Bitmap artwork;
   public boolean enabled;
   public boolean isPlaying;
   public boolean isPrepared;
   public Charset playlistCharset;
   /**
    * The three SessionListener instances differ only by the byte tag given to their constructor.
    */
   public final SessionListener progressListener;
   public final SessionListener completionListener;
   /**
    * FileProvider URI of the PNG copy of artwork, or null when no artwork was written.
    */
   public String artworkUri;
   /**
    * Every service-facing method checks isConnected before casting its service to PlayerService.
    */
   public final MiXServiceConnection serviceConnection;
   /**
    * Null when DeviceInfo reports no media-session support; initMediaSession installs it as the
    * session callback.
    */
   public final PlayerMediaCallback mediaCallback;
   /**
    * Installed as the playback listener by setVideoView; pauseInternal calls its onPause when
    * asked to notify.
    */
   public final SessionListener stateListener;
   public int taskId;

   public PermissionHelper() {
      this.isRunning = true;
      this.progressListener = new SessionListener(this, (byte) 0);
      this.completionListener = new SessionListener(this, (byte) 1);
      this.artworkUri = null;
      this.serviceConnection = new MiXServiceConnection();
      // Built only where media sessions are supported, matching the checks in hasMediaSession and
      // initMediaSession.
      this.mediaCallback = DeviceInfo.supportsMediaSession() ? new PlayerMediaCallback(this) : null;
      this.stateListener = new SessionListener(this, (byte) 3);
      this.taskId = -1;
   }

   /**
    * Builds a stream record for one playlist entry: title holds the URL, subtitle the codecs
    * string, path the resolution, and mimeType is chosen from the first matching codec substring
    * in the order below. For "avc1.64001f,mp4a.40.2", "avc" matches first, so the type is
    * video/avc and enabled is true. For "mp4a.40.2" alone it becomes audio/mp4a-latm and enabled
    * is false.
    */
   public static DisplayRecord parseStreamInfo(AttributeMap attributes, String url) {
      DisplayRecord d = new DisplayRecord();
      d.title = url;
      d.subtitle = attributes.get("STREAM_CODECS");
      AppUtils4.parseIntOr(-1, attributes.get("STREAM_BANDWIDTH"));
      attributes.get("STREAM_FRAME_RATE");
      d.path = attributes.get("STREAM_RESOLUTION");
      String codecs = d.subtitle;
      String mimeType = "video/mp4";
      String detected;
      // A null codecs string leaves detected null, so the default video/mp4 stands and the record
      // counts as video.
      if (codecs != null) {
         if (codecs.contains("avc")) {
            detected = "video/avc";
         } else if (d.subtitle.contains("hvc") || d.subtitle.contains("hev") || d.subtitle.contains("av01") || d.subtitle.contains("vp9") || d.subtitle.contains("vp09")) {
            detected = "video/mp4";
         } else if (d.subtitle.contains("mp4a")) {
            detected = "audio/mp4a-latm";
         } else if (d.subtitle.contains("ac-3")) {
            detected = "audio/ac3";
         } else if (d.subtitle.contains("ec-3")) {
            detected = "audio/eac3";
         } else if (d.subtitle.contains("opus")) {
            detected = "audio/opus";
         } else if (d.subtitle.contains("flac")) {
            detected = "audio/flac";
         } else {
            detected = null;
         }
      } else {
         detected = null;
      }

      // A null detected type keeps video/mp4, so mimeType is never null by the time enabled is
      // computed.
      if (!StringUtils2.isEmpty(detected)) {
         mimeType = detected;
      }

      d.mimeType = mimeType;
      // enabled is true exactly when the chosen type starts with video/; loadIntent uses this for
      // a master playlist's media type.
      d.enabled = mimeType == null || mimeType.startsWith("video/");
      return d;
   }

   /**
    * Rebuilds the artwork and pushes title, artist, album, artwork URI and duration to the media
    * session. Both artwork fields are cleared first, so a failed lookup leaves no stale image from
    * the previous item.
    */
   public final void updateMetadata() {
      ThemeParams item = this.currentItem;
      this.artwork = null;
      this.artworkUri = null;
      // Thumbnail edge is sixteen units of DisplayUtils.size10 on large screens and ten otherwise,
      // requested as a square.
      int size = DeviceInfo.isLargeScreen() ? DisplayUtils.size10 * 16 : DisplayUtils.size10 * 10;
      FileEntry7 entry = item.entry;
      long type = entry.mediaType;
      BitmapHolder jo;
      // Entries typed 65536L take a video thumbnail, whose failures are swallowed; entries typed
      // 32768L load an image; any other type gets no thumbnail.
      if (type == 65536L) {
         try {
            jo = ImageUtils.cropSquareResult(MediaThumbnails.getVideoThumbnail(entry, size, size, false, false));
         } catch (Throwable e) {
            jo = null;
         }
      } else if (type == 32768L) {
         jo = ImageUtils.cropSquareResult(ImageUtils.loadImageForEntry(entry, size, size, true));
      } else {
         jo = null;
      }

      this.artwork = jo != null ? jo.bitmap : null;

      // Fallback artwork comes from secondaryReporter and is used only when it is a
      // BitmapDrawable.
      if (this.artwork == null) {
         Drawable drawable = AppImpl.secondaryReporter.load(item.entry.path, true);
         this.artwork = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
      }

      if (DeviceInfo.supportsMediaSession()) {
         Bitmap bitmap = this.artwork;
         if (bitmap != null && !bitmap.isRecycled()) {
            try {
               // The artwork is written to a temp file so the media session can reference it by URI
               File file = new File(StorageUtils.getTempDir(), StringUtils2.toSafeFileName("" + System.currentTimeMillis()));
               SdFileSystem.ensureDirectory(file.getParent());
               FileOutputStream stream = new FileOutputStream(file);
               this.artwork.compress(Bitmap.CompressFormat.PNG, 100, stream);
               IoUtils.closeQuietly(stream);
               // Any failure while writing or building the URI is swallowed, leaving artworkUri
               // null, so the metadata simply carries no art URI.
               this.artworkUri = FileProvider.buildUri(SdFileSystem.fromFile(file)).toString();
            } catch (Throwable e) {
            }
         }
      }

      if (this.hasMediaSession()) {
         // The duration here is whatever currentItem holds; selectItem sets it to -1 until
         // something fills it in.
         this.mediaSession.setMetadata(
               (new MediaMetadata.Builder()).putString("android.media.metadata.TITLE", this.currentItem.title)
                     .putString("android.media.metadata.ARTIST", this.currentItem.artist)
                     .putString("android.media.metadata.ALBUM", this.currentItem.album)
                     .putString("android.media.metadata.ALBUM_ART_URI", this.artworkUri)
                     .putLong("android.media.metadata.DURATION", this.currentItem.duration)
                     .build()
         );
      }
   }

   /**
    * Reorders the queue in place under its own lock: shuffled when shuffle is on, otherwise sorted
    * by MediaSorter.
    */
   public final void reorderQueue() {
      ArrayList list;
      if (this.shuffle) {
         list = this.queue;
         synchronized (list) {
            Collections.shuffle(this.queue);
            // The current item is moved to the front of the shuffled queue
            if (this.queue.size() > 1 && this.currentItem != null && this.currentItem.entry != null && this.queue.remove(this.currentItem.entry)) {
               this.currentItem.index = 0;
               this.queue.add(0, this.currentItem.entry);
            }
         }
      } else {
         list = this.queue;
         synchronized (list) {
            (new MediaSorter(new QueryRequest(0))).sortList(this.queue);
         }
      }
   }

   public final void stopPlayer() {
      if (this.serviceConnection.isConnected()) {
         ((PlayerService) this.serviceConnection.service).getPlayback().stop();
      }
   }

   /**
    * Reacts to audio-route and call broadcasts; every exception is swallowed, so a bad intent
    * never reaches the caller.
    */
   public final void handleAudioEvent(Intent intent, String action) {
      try {
         // Audio becoming noisy, such as a headset being unplugged, pauses playback if it is
         // running.
         if ("android.media.AUDIO_BECOMING_NOISY".equalsIgnoreCase(action)) {
            AppLogger.infoTagged("Player", "Becoming noisy!");
            if (this.isPlayingNow()) {
               this.pause();
            }
            return;
         }

         // A headset plug event is only logged when inserted; both branches return without
         // changing playback.
         if ("android.intent.action.HEADSET_PLUG".equalsIgnoreCase(action)) {
            boolean inserted = false;
            if (intent.getIntExtra("state", 0) != 0) {
               inserted = true;
            }

            if (inserted) {
               AppLogger.infoTagged("Player", "Headset Inserted.");
               if (this.isPlayingNow()) {
                  return;
               }
            }
            return;
         }

         Bundle extras = intent.getExtras();
         if (extras == null) {
            return;
         }

         // Remaining intents are told apart by the type of their "state" extra: an Integer means a
         // plug-style on/off, a String means a phone state.
         Object state = extras.get("state");
         if (state == null) {
            return;
         }

         // Integer 0 pauses if playing and 1 resumes if not; any other value is ignored.
         if (state instanceof Integer) {
            if ((Integer) state == 0) {
               if (this.isPlayingNow()) {
                  this.pause();
               }
            } else if ((Integer) state == 1 && !this.isPlayingNow()) {
               this.resume();
            }
         } else if (!TelephonyManager.EXTRA_STATE_RINGING.equals(state) && !TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            if (TelephonyManager.EXTRA_STATE_IDLE.equals(state) && this.resumeAfterCall && !this.isPlayingNow()) {
               this.resume();
            }
         } else {
            // Ringing or off-hook remembers whether playback was running before pausing it, so the
            // later idle event knows whether to resume.
            this.resumeAfterCall = this.isPlayingNow();
            if (this.resumeAfterCall) {
               this.pause();
            }
         }
      } catch (Throwable e) {
      }
   }

   /**
    * Clears queue, current item and playlist state under the queue lock, so readers holding that
    * lock never see them half cleared.
    */
   public final void reset() {
      ArrayList list = this.queue;
      synchronized (list) {
         this.queue.clear();
         this.currentItem = null;
         this.loadingItem = null;
         this.playlistKey = null;
         this.urls.clear();
         this.durations.clear();
         this.totalDurationMs = 0.0;
         this.streamInfo = null;
         this.isMasterPlaylist = false;
         // Stops the proxy and drops the shared instance only when it is this helper's proxy, so
         // play builds a new one next time.
         if (this.hlsProxy != null) {
            this.hlsProxy.stop();
            if (StreamRegistry.instance == this.hlsProxy) {
               StreamRegistry.instance = null;
            }
         }
      }
   }

   /**
    * Fetches the audio track map from the reflective player; never returns null, giving an empty
    * LinkedHashMap when disconnected, when there is no reflective player, or when the call fails
    * or yields null.
    */
   public final Map getAudioTracks() {
      Map tracks = null;
      if (this.serviceConnection.isConnected()) {
         PlayerService service = (PlayerService) this.serviceConnection.service;
         Codecs invoker;
         try {
            invoker = service.getPlayback().reflectivePlayer;
         } catch (Throwable e) {
            invoker = null;
            tracks = new HashMap();
         }

         if (invoker != null) {
            try {
               tracks = (Map) invoker.invoke("getAudioTracks", null, null);
            } catch (Throwable e) {
            }
         }
      }

      return tracks == null ? new LinkedHashMap() : tracks;
   }

   /**
    * Current playback position from the service, or 0 when not connected.
    */
   public final long getPosition() {
      return this.serviceConnection.isConnected() ? ((PlayerService) this.serviceConnection.service).getPlayback().getPosition() : 0L;
   }

   /**
    * Returns the service's duration, falling back to currentItem.duration when the service has
    * none. For example, a service value of 0 with an item duration of 90000 returns 90000; with an
    * item duration of -1 the 0 is returned.
    */
   public final long getDuration() {
      long duration;
      if (this.serviceConnection.isConnected()) {
         duration = ((PlayerService) this.serviceConnection.service).getPlayback().duration;
      } else {
         duration = 0L;
      }

      if (duration <= 0L) {
         ThemeParams item = this.currentItem;
         if (item != null && item.duration > 0L) {
            return item.duration;
         }
      }

      return duration;
   }

   /**
    * Private preferences file named after PlayerActivity's class name, opened once and cached.
    */
   public final SharedPreferences getPreferences() {
      if (this.preferences == null) {
         this.preferences = AppUtils4.appContext.getSharedPreferences(PlayerActivity.class.getName(), 0);
      }

      return this.preferences;
   }

   /**
    * Saved resume position for the current item under "pos-" plus its entry id, so id 42 reads
    * "pos-42"; 0 when restoring is off, no item is selected, the key is absent or reading fails.
    */
   public final long getSavedPosition() {
      if (this.restorePosition && this.currentItem != null) {
         try {
            String key = "pos-" + this.currentItem.entry.id;
            SharedPreferences prefs = this.getPreferences();
            if (prefs != null && prefs.contains(key)) {
               return prefs.getLong(key, 0L);
            }
            return 0L;
         } catch (Throwable e) {
            AppLogger.errorTagged("Player", StringUtils2.describeMessage(e));
            return 0L;
         }
      }

      return 0L;
   }

   /**
    * Creates and activates the media session and installs mediaCallback; any failure is swallowed
    * and leaves hasMediaSession to decide later calls.
    */
   public final void initMediaSession() {
      if (DeviceInfo.supportsMediaSession()) {
         try {
            this.mediaSession = new MediaSession(AppUtils4.appContext, "MiX_SESSION_TAG");
            this.mediaSession.setFlags(3);

            // If activating with the first flags throws NullPointerException, the session is
            // deactivated, given flags 2 alone and activated again.
            try {
               this.mediaSession.setActive(true);
            } catch (NullPointerException e) {
               this.mediaSession.setActive(false);
               this.mediaSession.setFlags(2);
               this.mediaSession.setActive(true);
            }

            if (DeviceInfo.supportsMediaSession() && this.mediaSession != null) {
               this.mediaSession.setCallback(this.mediaCallback);
            }
         } catch (Throwable e) {
         }

      }
   }

   /**
    * Stores the holder and, when connected, points the service's playback at this activity's video
    * view, or at null when holder is null, and installs stateListener as its listener.
    */
   public final void setVideoView(PlayerHolder holder) {
      this.playerHolder = holder;
      if (this.serviceConnection.isConnected()) {
         PlayerService service = (PlayerService) this.serviceConnection.service;
         View view;
         if (holder == null) {
            view = null;
         } else {
            view = ((PlayerActivity) holder.activity).videoView;
         }

         VideoPlayer playback = service.getPlayback();
         playback.playbackListener = this.stateListener;
         playback.videoView = view;
         Codecs invoker = playback.reflectivePlayer;
         if (invoker != null) {
            Object listener;
            try {
               PermissionHelper helper = AppImpl.permissionHelper;
               // The global helper's currentItem is read with no null check; a failure lands in
               // the catch below, which logs and returns.
               boolean isVideo = helper != null && helper.currentItem.entry.mediaType == 65536L;
               // With the reflective player, the view is attached only when
               // PlayerActivity.videoAllowed is set or the current item is typed 65536L.
               if (!PlayerActivity.videoAllowed && !isVideo) {
                  return;
               }

               listener = playback.mediaListener;
            } catch (Throwable e) {
               AppLogger.errorTagged("setVideoView", StringUtils2.stackOf(e));
               return;
            }

            try {
               Object[] args = new Object[]{view, listener};
               Class<?>[] types = new Class<?>[]{View.class, Object.class};
               // The view and the playback's media listener are passed as View and Object to the
               // reflective player's setVideoView; a failure is ignored.
               invoker.invoke("setVideoView", types, args);
            } catch (Throwable e) {
            }
         } else if (playback.mediaPlayer != null) {
            // Without a reflective player, the view is attached to the MediaPlayer directly.
            playback.attachSurface(playback.mediaPlayer, view, false);
         }
      }

   }

   public final boolean isPlayingNow() {
      return this.serviceConnection.isConnected() && ((PlayerService) this.serviceConnection.service).getPlayback().isPlaying();
   }

   public final boolean hasMediaSession() {
      return DeviceInfo.supportsMediaSession() && this.mediaSession != null;
   }

   /**
    * Fills the queue from an intent and selects the item to start on; returns true only after
    * selectItem ran. It resets state first, and returns false if thread is interrupted, nothing
    * usable is found or the intent has no URI.
    */
   public final boolean loadIntent(Intent intent, final Thread thread, final Activity activity) {
      this.reset();
      Uri uri = StorageUtils2.getIntentUri(intent);
      ArrayList listUri = BaseActivity.getIntentUris(intent);
      if (listUri != null && listUri.size() > 0) {
         // Several URIs each become a queue entry; one URI is instead treated below like a plain
         // intent URI.
         if (listUri.size() != 1) {
            for (Object value : listUri) {
               String path = (String) value;
               if (thread.isInterrupted()) {
                  return false;
               }

               String filePath = StorageUtils.uriToPath(IoUtils.parseUri(path, false));
               FileEntry7 entry = FileEntry7.create(filePath, "", EncryptionChecker.open(filePath, null, true, true), false);
               long type = entry.mediaType;
               // Only entries typed 32768L or 65536L are queued; other types are skipped.
               if (type != 32768L && type != 65536L && listUri.size() != 1) {
                  continue;
               }

               synchronized (this.queue) {
                  this.queue.add(entry);
               }
            }

            // Playback starts at the first queued URI.
            if (thread.isInterrupted() || this.queue.isEmpty()) {
               return false;
            }

            this.selectItem(0);
            return true;
         }

         uri = IoUtils.parseUri((String) listUri.get(0), false);
      }

      if (uri != null) {
         // A single URI may be a playlist or a file; an explicit intent MIME type overrides the
         // entry's own.
         FileEntry7 entry = BaseActivity.createFromIntent(intent, uri, false);
         if (!StringUtils2.isEmpty(intent.getType())) {
            entry.mimeType = intent.getType();
         }

         String authority = uri.getAuthority();
         String scheme = uri.getScheme();
         // Media type is forced to 65536L when the MIME category says so, and to 32768L for
         // anything else.
         if (FileStateTracker.categoryOfMime(entry.mimeType) == 65536L) {
            entry.mediaType = 65536L;
         } else {
            entry.mediaType = 32768L;
         }

         String name = entry.name;
         String baseDir = entry.getBaseDir();
         int index;
         if (MimeTypes.isPlaylist(StringUtils2.getExtension(name))) {
            // Key under which a previously saved queue index for this playlist is looked up below.
            this.playlistKey = "index-" + entry.id;
            AppLogger.infoTagged("Player", "Parsing playlist\u2026");
            InputStream stream = null;
            try {
               AbstractFileSystem options = entry.getOptions();
               this.loadingItem = FileEntry7.create(entry.url, "", options, false);
               this.loadingItem.options = entry.options;
               stream = this.loadingItem.openStream(0L);
               // mark and reset need a stream that supports them, so the stream is wrapped in a
               // 16384-byte buffer when it does not.
               if (!stream.markSupported()) {
                  stream = new BufferedInput(stream, 16384);
               }

               // The head of the playlist is read to detect its charset, then the stream is rewound
               stream.mark(262144);
               byte[] head = new byte[8192];
               IoUtils3.readChunk(stream, head);
               Charset charset = Charsets.detect(head, Charsets.fallback);
               stream.reset();
               stream = new PatternInputStream(stream);
               this.urls.clear();
               this.durations.clear();
               this.parsePlaylist(stream, "", entry.url, baseDir, charset, activity, thread);
               // A master playlist is queued as one entry, the playlist itself, typed from the
               // chosen stream's enabled flag; play later serves its urls through the proxy.
               if (this.isMasterPlaylist) {
                  entry.mediaType = !this.streamInfo.enabled ? 32768L : 65536L;
                  this.queue.add(entry);
                  index = 0;
               } else {
                  for (Object value : this.urls) {
                     String url = (String) value;
                     synchronized (this.queue) {
                        FileEntry7 urlEntry = FileEntry7.create(url, "", EncryptionChecker.get(url), false);
                        long type = urlEntry.mediaType;
                        // URLs of any other type are queued as 65536L so they stay playable.
                        if (type != 32768L && type != 65536L) {
                           urlEntry.mediaType = 65536L;
                        }

                        this.queue.add(urlEntry);
                     }
                  }

                  SharedPreferences prefs = this.getPreferences();
                  if (prefs != null && prefs.contains(this.playlistKey)) {
                     index = prefs.getInt(this.playlistKey, 0);
                     // A saved index outside the queue, such as 7 for a 5-item queue, falls back
                     // to 0.
                     if (index < 0 || index >= this.queue.size()) {
                        index = 0;
                     }
                  } else {
                     index = 0;
                  }
               }

               IoUtils.closeQuietly(stream);
            } catch (Throwable e) {
               try {
                  AppLogger.errorFormat("Player", "Couldn't parse playlist!", StringUtils2.stackOf(e));
                  ToastUtils.show(activity, R.string.failed, 0, false);
               } finally {
                  IoUtils.closeQuietly(stream);
               }

               // Any parse or read failure shows a failure toast and leaves index -1; whatever was
               // queued before the failure stays.
               index = -1;
            }

            // An empty queue ends the load with a "no item" toast.
            if (this.queue.size() == 0) {
               ToastUtils.cancel();
               ToastUtils.show(activity, R.string.no_item, 0, false);
               return false;
            }
         } else {
            List folderItems;
            // Folder siblings are loaded only when the intent asks for it, names this app's own
            // package, and is not a content URI from another authority.
            if (intent.getBooleanExtra("current_folder_count", false) && AppUtils4.packageName().equals(intent.getStringExtra("package_name")) && (!"content".equalsIgnoreCase(scheme) || FileProvider.AUTHORITY.equals(authority))) {
               folderItems = BaseActivity.loadItems(intent.getIntExtra("current_folder_idx", 0), 98304L, entry);
            } else {
               folderItems = null;
            }

            if (folderItems != null) {
               if (folderItems.size() != 1) {
                  // Builds the queue from the folder while finding the opened file by hashId;
                  // index is the count of items queued before it.
                  boolean showHidden = AppImpl.zipHelper.shouldShowPath(baseDir);
                  boolean found = false;
                  int added = 0;
                  index = -1;
                  for (FileEntry7 item : (List<FileEntry7>) folderItems) {
                     if (thread.isInterrupted()) {
                        return false;
                     }

                     // Hidden items are always skipped; remote items are kept only when the
                     // folder's paths are shown.
                     if (!item.isHidden && (showHidden || !item.isRemote())) {
                        // The first match is cloned so the folder list's entry is not changed, and
                        // it takes the opened entry's media and MIME type.
                        if (!found && item.hashId == entry.hashId) {
                           item = item.clone();
                           item.mediaType = entry.mediaType;
                           item.mimeType = entry.getMimeType();
                           index = added;
                           found = true;
                        }

                        long type = item.mediaType;
                        // Items of other media types are left out of the queue.
                        if (type != 65536L && type != 32768L) {
                           continue;
                        }

                        synchronized (this.queue) {
                           this.queue.add(item);
                           added++;
                        }
                     }
                  }
               } else {
                  // A single result copies its options and any positive saved or start position
                  // onto the opened entry instead of queueing it.
                  FileEntry7 single = (FileEntry7) folderItems.get(0);
                  entry.options = single.options;
                  long lastPos = single.lastPosition;
                  if (lastPos > 0L) {
                     entry.setLastPosition(lastPos);
                  }

                  long startPos = single.startPosition;
                  if (startPos > 0L) {
                     entry.startPosition = startPos;
                  }

                  index = -1;
               }
            } else {
               index = -1;
            }

            if (ThreadUtils.isCancelled(thread)) {
               return false;
            }

            // Without a folder match, the entry is searched for in the queue by equals.
            if (index == -1) {
               index = this.queue.indexOf(entry);
            }

            // If the opened entry is still not queued, it is put at the head and played first.
            if (this.queue.size() == 0 || index < 0) {
               synchronized (this.queue) {
                  this.queue.add(0, entry);
                  index = 0;
               }
            }
         }

         if (!ThreadUtils.isCancelled(thread)) {
            this.selectItem(index);
            return true;
         }
      }

      return false;
   }

   /**
    * Pauses and notifies stateListener.
    */
   public final void pause() {
      this.pauseInternal(true);
   }

   /**
    * Does nothing unless connected and the duration is positive, so a stream with no known length
    * cannot be paused here.
    */
   public final void pauseInternal(boolean notify) {
      if (this.serviceConnection.isConnected() && this.getDuration() > 0L) {
         VideoPlayer playback = ((PlayerService) this.serviceConnection.service).getPlayback();
         if (playback.hasPlayer()) {
            // With the reflective player, pause is called only when its isPlaying returns true; a
            // failed isPlaying call counts as not playing.
            if (playback.reflectivePlayer != null) {
               boolean playing = false;
               try {
                  playing = (Boolean) playback.reflectivePlayer.invoke("isPlaying", null, null);
               } catch (Throwable e) {
               }

               if (playing) {
                  try {
                     playback.reflectivePlayer.invoke("pause", null, null);
                  } catch (Throwable e) {
                  }

                  playback.state = 4;
               }
            } else {
               try {
                  if (playback.mediaPlayer != null && playback.mediaPlayer.isPlaying()) {
                     playback.mediaPlayer.pause();
                     playback.state = 4;
                  }
               } catch (Throwable e) {
               }
            }
         }

         // Whether or not a player was paused, the playback's pending state and playing flags are
         // reset so a later resume starts from paused.
         playback.pendingState = 4;
         playback.wasPlaying = false;
         playback.playing = false;
         if (notify) {
            playback.playbackListener.onPause();
         }

         if (this.hasMediaSession()) {
            // Reports the paused state with the current position to the media session.
            this.updatePlaybackState(2, this.getPosition());
         }

      }
   }

   /**
    * Starts the current item at position, given in the same unit getPosition returns. It chooses a
    * source in this order: a proxy URL for a master playlist, a content Uri or descriptor, a
    * FileProvider descriptor for cached or multi-audio entries, then a local-server URI or file
    * URI, and hands it to the service.
    */
   public final void play(long position) {
      ThemeParams item = this.currentItem;
      if (item != null && item.entry != null) {
         if (!this.serviceConnection.isConnected()) {
            AppLogger.errorTagged("Player", "Service NULL!");
            return;
         }

         try {
            String path = this.currentItem.entry.getFullPath();
            PlayerHolder holder = this.playerHolder;
            // When a player UI is attached, the tracker gets the stored rate, the activity syncs
            // and a start task is posted on its handler before the source is chosen.
            if (holder != null) {
               PermissionHelper helper = AppImpl.permissionHelper;
               if (helper != null) {
                  if (helper.tracker != null) {
                     helper.tracker.setRate(helper.playbackRate);
                  }

                  ((PlayerActivity) holder.activity).sync();
                  ((Handler) holder.handler).post(new PlaybackStartTask(holder, path, position, (byte) 0));
               }
            }

            boolean multiAudio = this.currentItem.entry.getOptions().isEnabled() && DeviceInfo.supportsMultiAudio();
            Object source = null;
            if (this.isMasterPlaylist) {
               // HLS segments are served to the player through a local proxy
               Thread thread = Thread.currentThread();
               // An empty segment list throws here, which the catch below logs before stopping the
               // proxy.
               if (this.urls.size() <= 0) {
                  throw new IllegalArgumentException("Nothing to play!");
               }

               if (this.totalDurationMs > 0.0) {
                  this.currentItem.duration = (long) this.totalDurationMs;
               }

               StreamRegistry registry = StreamRegistry.instance;
               // The proxy registry is created when missing and reused. A failed start is only logged, and
               // the instance is still used.
               if (registry == null) {
                  synchronized (StreamRegistry.lock) {
                     StreamRegistry created = StreamRegistry.instance = new StreamRegistry();
                     try {
                        created.start(false, null, null, 0);
                     } catch (IOException e) {
                        AppLogger.logThrowable("HlsProxyServer", "Failed to start HLS proxy server", e);
                     }
                  }
                  registry = StreamRegistry.instance;
               }

               this.hlsProxy = registry;
               ArrayList segments = this.urls;
               DisplayRecord info = this.streamInfo;
               String proxyUrl = null;
               if (!segments.isEmpty()) {
                  // Each play registers its segments, stream info and the calling thread under a
                  // random UUID; the source becomes the proxy's base URL plus "/" plus that id.
                  String id = UUID.randomUUID().toString();
                  StreamRegistry.streams.put(id, new ThreadDump(id, segments, info, thread));
                  proxyUrl = StringBuilders.concat(new StringBuilder(), registry.baseUrl, "/", id);
               } else {
                  ErrorThrower.throwIllegalStateEmpty();
               }

               source = IoUtils.parseUri(proxyUrl, false);
            } else if (this.currentItem.isContent) {
               ParcelFileDescriptor descriptor = null;
               try {
                  Object target;
                  Uri contentUri = IoUtils.parseUri(this.currentItem.entry.url, false);
                  target = contentUri;
                  // With useDescriptor set, the Uri is passed as is. Otherwise a read-only
                  // descriptor is opened and passed, and the service closes it once loaded.
                  if (!this.useDescriptor) {
                     descriptor = AppUtils4.appContext.getContentResolver().openFileDescriptor(contentUri, "r");
                     target = descriptor;
                  }

                  source = target;
               } catch (Throwable e) {
                  AppLogger.errorFormat("Player", "CONTENT", StringUtils2.stackOf(e));
                  IoUtils.closeQuietly(descriptor);
               }
            } else if (this.currentItem.entry.isCached || multiAudio) {
               try {
                  // A failed descriptor open is ignored and source stays null for the fallback
                  // below.
                  source = FileProvider.openDescriptor(this.currentItem.entry, "r", null, null);
               } catch (Throwable e) {
               }
            }

            if (source == null) {
               ThemeParams current = this.currentItem;
               // Remote items that are not cached, not content, not on localhost and not rtsp or
               // mms URLs are streamed through the local server; the rest are played from a file
               // URI of their path.
               if (!current.isCached && !current.isContent && !current.isLocalhost && !path.startsWith("rtsp://") && !path.startsWith("mms://")) {
                  source = LocalServer.obtain(true, true, false).toUri(this.currentItem.entry);
               } else {
                  source = IoUtils.toFileUri(path);
               }
            }

            // The connection is checked again because choosing the source can take long enough for
            // the service to go away.
            if (!this.serviceConnection.isConnected()) {
               return;
            }

            boolean audio;
            // Entries typed 32768L are played as audio.
            if (this.currentItem.entry.mediaType == 32768L) {
               audio = true;
            } else {
               audio = false;
            }

            ((PlayerService) this.serviceConnection.service).play(source, audio, position);
            // Follow-up work for the new playback is posted to the main thread with the same
            // position and audio flag.
            AppUtils4.mainHandler().post(new PostPlayTask(this, position, audio));
            return;
         } catch (Throwable e) {
            AppLogger.debugFormat("Player", "PLAY", StringUtils2.stackOf(e));
            // On any failure the proxy is stopped and dropped from the shared slot, as reset does.
            if (this.hlsProxy != null) {
               this.hlsProxy.stop();
               if (StreamRegistry.instance == this.hlsProxy) {
                  StreamRegistry.instance = null;
               }
            }
         }
         return;
      }

      AppLogger.errorTagged("Player", "mFileData NULL!");
   }

   /**
    * Runs preparation on a new interruptible thread, only when connected; start is passed on to
    * the task.
    */
   public final void preparePlayer(final boolean start) {
      if (this.serviceConnection.isConnected()) {
         (new InterruptibleThread(new DispatchRunnable3(this, start, (byte) 6))).start();
      }

   }

   /**
    * Starts the step task on a new interruptible thread, only when connected.
    */
   public final void loadNextAsync() {
      if (this.serviceConnection.isConnected()) {
         (new InterruptibleThread(new PlaybackStepTask(this, (byte) 2))).start();
      }

   }

   /**
    * Parses a playlist from stream and appends its entries to urls, durations and totalDurationMs.
    * For a master playlist it asks the user for a variant, downloads that playlist and parses it
    * recursively. The stream is always closed here, and interruption raises through
    * LongReducer.throwInterrupted.
    */
   public final void parsePlaylist(InputStream stream, String contentType, String url, String baseDir, Charset charset, Activity activity, Thread thread) throws IOException, AttributeBitsUnavailableException, InterruptedException {
      ArrayList titles = new ArrayList();
      ArrayList streams = new ArrayList();
      ParsedPlaylist listener = new ParsedPlaylist();
      try {
         this.isMasterPlaylist = CryptoMath.parsePlaylist(url, contentType, stream, listener, charset);
      } finally {
         IoUtils.closeQuietly(stream);
      }

      double duration = 0.0;
      for (Object value : listener.entries) {
         AttributeMap attributes = (AttributeMap) value;
         if (thread.isInterrupted()) {
            LongReducer.throwInterrupted();
            return;
         }

         // Entries with no "uri" attribute are skipped.
         if (attributes.get("uri") == null) {
            continue;
         }

         // Entry paths are resolved against the playlist's folder
         String entryUri = attributes.get("uri").replace("\\", "/");
         if (IoUtils.hasPrefix(entryUri, "file://")) {
            entryUri = entryUri.substring(7);
         } else if (entryUri.startsWith("../")) {
            // For "../a.mp3", "/a.mp3" is joined to baseDir's parent.
            entryUri = StringUtils2.joinPath(StringUtils2.getParentPath(baseDir), entryUri.substring(2));
         } else if (entryUri.startsWith("./")) {
            // For "./b.mp3", "/b.mp3" is joined to baseDir.
            entryUri = StringUtils2.joinPath(baseDir, entryUri.substring(1));
         } else if (entryUri.startsWith("/") && !VolumeRegistry.isUnderPath(entryUri, baseDir)) {
            CallerInfo volume = AppImpl.volumeRegistry.createVolume(entryUri, false);
            // An absolute path outside baseDir is kept only when it maps to a volume other than
            // the root, or to the root and exists; otherwise it is joined under baseDir.
            if (volume == null || volume.path.equals("/") && !new File(entryUri).exists()) {
               entryUri = StringUtils2.joinPath(baseDir, entryUri);
            }
         } else if (!VolumeRegistry.isUnderPath(entryUri, baseDir)) {
            // A bare relative name with no cloud provider is first made absolute, then checked the
            // same way as absolute paths.
            if (CloudSchemeRegistry.getProvider(CloudSchemeRegistry.getCloudId(new ErrorReporter2(entryUri))) == null) {
               entryUri = StringUtils2.joinPath("/", entryUri);
               if (!VolumeRegistry.isUnderPath(entryUri, baseDir)) {
                  CallerInfo volume = AppImpl.volumeRegistry.createVolume(entryUri, false);
                  if (volume == null || volume.path.equals("/") && !new File(entryUri).exists()) {
                     entryUri = StringUtils2.joinPath(baseDir, entryUri);
                  }
               }
            }
         }

         // Entries marked "1" as parents are stream variants: they are kept for the choice dialog
         // and not added to urls.
         if ("1".equals(attributes.get("IS_PARENT"))) {
            DisplayRecord info = parseStreamInfo(attributes, entryUri);
            titles.add(StringUtils2.capitalizeWords(StringUtils2.stripExtension(StringUtils2.getFileName(entryUri, false, false))));
            streams.add(info);
            continue;
         }

         String targetDuration = attributes.get("TARGET-DURATION");
         double parsed;
         try {
            if (!StringUtils2.isEmpty(targetDuration)) {
               parsed = Double.parseDouble(targetDuration);
            } else {
               parsed = -1.0D;
            }
         } catch (NumberFormatException e) {
            parsed = -1.0D;
         }

         // A missing duration keeps the last known one
         if (!(parsed <= 0.0D) || !(duration > 0.0D)) {
            duration = parsed;
         }

         this.urls.add(entryUri);
         this.durations.add(Double.valueOf(duration));
         // Durations are in seconds, so the running total is kept in milliseconds.
         this.totalDurationMs += 1000.0D * duration;
      }

      if (!thread.isInterrupted()) {
         if (titles.size() <= 0) {
            // With no variants, the first parsed entry supplies stream info unless one was already
            // chosen.
            if (this.urls.size() > 0 && this.streamInfo == null) {
               this.streamInfo = parseStreamInfo((AttributeMap) listener.entries.get(0), (String) this.urls.get(0));
            }

            return;
         }

         // A master playlist lets the user pick one of its streams
         ArrayList choices = new ArrayList();
         for (int index = 0; index < titles.size(); ++index) {
            String title = (String) titles.get(index);
            DisplayRecord info = (DisplayRecord) streams.get(index);
            // The second line of each choice is the resolution plus a separator, followed by the
            // codecs string.
            String resolution = info.path != null ? StringBuilders.appendParts(new StringBuilder(), info.path, "   |   ") : "";
            String codecs = "";
            if (info.subtitle != null) {
               codecs = info.subtitle;
            }

            choices.add(new ListEntry(index, null, title, resolution.concat(codecs), null));
         }

         ErrorReporter2 result = new ErrorReporter2((byte) 23);
         try {
            // The chooser runs on the UI thread and reports the chosen index through result; a
            // failure to post it is ignored.
            activity.runOnUiThread(new DispatchRunnable2(this, activity, choices, result, (byte) 26));
         } catch (Throwable e) {
         }

         // The chosen variant's record becomes streamInfo, and its title, which holds the URL, is
         // fetched.
         String streamUrl = (this.streamInfo = (DisplayRecord) streams.get((Integer) result.getResult())).title;
         HttpURLConnection connection = (HttpURLConnection) (new URL(streamUrl)).openConnection();
         // Connect and read timeouts are each 10 seconds.
         connection.setConnectTimeout(10000);
         connection.setReadTimeout(10000);
         connection.setRequestMethod("GET");
         String type = connection.getContentType();
         byte[] data = ThreadUtils.readAll(connection.getInputStream(), 8192, 0L, true);
         // The whole variant body is re-parsed with the server's content type and the URL's parent
         // as base, appending its entries to urls and durations.
         this.parsePlaylist(new ByteStream(data), type, streamUrl, StringUtils2.getParentPath(streamUrl), charset, activity, thread);
         return;
      }

      LongReducer.throwInterrupted();
   }

   /**
    * Resumes through the service and reports the playing state with the current position.
    */
   public final void resume() {
      if (this.serviceConnection.isConnected()) {
         ((PlayerService) this.serviceConnection.service).getPlayback().resume();
         if (this.hasMediaSession()) {
            this.updatePlaybackState(3, this.getPosition());
         }

      }
   }

   /**
    * Seeks through the service and reports playing or paused at the requested position, not at a
    * position read back afterwards.
    */
   public final void seekTo(long position) {
      if (this.serviceConnection.isConnected()) {
         ((PlayerService) this.serviceConnection.service).getPlayback().seekTo(position);
         if (this.hasMediaSession()) {
            this.updatePlaybackState(this.isPlayingNow() ? 3 : 2, position);
         }

      }
   }

   /**
    * Makes queue[index] the current item with a fresh ThemeParams; an index outside the queue
    * makes ArrayList.get throw.
    */
   public final void selectItem(int index) {
      this.currentItem = new ThemeParams();
      this.currentItem.index = index;
      ArrayList list = this.queue;
      synchronized (list) {
         this.currentItem.entry = (FileEntry7) this.queue.get(index);
      }

      this.currentItem.isLocalhost = StorageUtils.isLocalhostUrl(this.currentItem.entry.getFullPath());
      this.currentItem.isContent = StringUtils2.isContentUri(this.currentItem.entry.getFullPath());
      FileEntry7 entry = this.currentItem.entry;
      boolean readable;
      if (entry.isCached) {
         // A cached file counts only if it can actually be read
         File file = new File(entry.getFullPath());
         FileInputStream stream = null;
         try {
            stream = new FileInputStream(file);
            IoUtils3.skip(stream, 1L);
         } catch (Throwable e) {
            IoUtils.closeQuietly(stream);
            stream = null;
         }

         if (stream != null) {
            IoUtils.closeQuietly(stream);
         }

         readable = stream != null;
      } else {
         readable = false;
      }

      this.currentItem.isCached = readable;
      if (this.currentItem.isCached) {
         MimeTypes.refresh(this.currentItem.entry.path);
      }

      // One-based label, so index 2 of a 5-item queue reads "3/5".
      this.currentItem.label = this.currentItem.index + 1 + "/" + this.queue.size();
      this.currentItem.title = this.currentItem.entry.getTitle();
      this.currentItem.album = "";
      this.currentItem.artist = "";
      // Duration -1 marks it unknown, so getDuration uses the service's value until this is filled
      // in.
      this.currentItem.duration = -1L;
   }

   /**
    * Applies speed to the reflective player through setRate, or to the MediaPlayer's
    * PlaybackParams where supported; failures are ignored and nothing is stored.
    */
   public final void setPlaybackSpeed(float speed) {
      if (this.serviceConnection.isConnected()) {
         VideoPlayer player = ((PlayerService) this.serviceConnection.service).getPlayback();
         if (player.hasPlayer()) {
            try {
               if (player.reflectivePlayer != null) {
                  Object[] args = new Object[]{speed};
                  Class<?>[] types = new Class<?>[]{float.class};
                  player.reflectivePlayer.invoke("setRate", types, args);
               } else if (DeviceInfo.supportsPlaybackSpeed() && player.mediaPlayer != null) {
                  PlaybackParams playbackParams = player.mediaPlayer.getPlaybackParams();
                  playbackParams.setSpeed(speed);
                  player.mediaPlayer.setPlaybackParams(playbackParams);
               }
            } catch (Throwable ignored) {
            }
         }
      }
   }

   /**
    * Publishes state and position with a speed of 1.0 and the current elapsed-realtime clock as
    * update time, along with the stop-notification custom action.
    */
   public final void updatePlaybackState(int state, long pos) {
      if (this.hasMediaSession()) {
         PlaybackState.Builder stateB = new PlaybackState.Builder().setActions(895L);
         stateB.addCustomAction("com.fenbemex.ACTION_STOP_NOTIFICATION", ResourceStrings.getString(R.string.stop_x), IconRes.ntf_stop);
         stateB.setState(state, pos, 1.0f, SystemClock.elapsedRealtime());
         this.mediaSession.setPlaybackState(stateB.build());
      }
   }

   /**
    * Selects a subtitle track through the reflective player's setSpuTrack; negative indexes are
    * clamped to 0, so -1 selects track 0, and a failed call is logged.
    */
   public final void setSubtitleTrack(int index) {
      if (this.serviceConnection.isConnected()) {
         PlayerService service = (PlayerService) this.serviceConnection.service;
         int track = Math.max(0, index);
         try {
            Codecs invoker = service.getPlayback().reflectivePlayer;
            if (invoker != null) {
               try {
                  invoker.invoke("setSpuTrack", new Class<?>[]{int.class}, new Object[]{track});
               } catch (Throwable e) {
                  AppLogger.errorFormat("CODECS", "setSpuTrack", StringUtils2.stackOf(e));
               }
            }
         } catch (Throwable e) {
         }
      }
   }
}
