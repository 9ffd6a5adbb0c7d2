/*
 * Runs a foreground service that plays media through a lazily built VideoPlayer and keeps a player
 * notification in step with the shared PermissionHelper held in AppImpl. Notification buttons send
 * PendingIntents back to this service with one of four actions, and getStartMode routes each to
 * togglePlayPause, skipTrack or stopPlayback before telling PlayerActivity the new play state.
 * play requests audio focus, resets the player's per-track fields, sets the data source and
 * prepares, then calls showNotification. showNotification builds the notification once and
 * refreshes its text and artwork through updateNotificationContent. The notification, its builder
 * and the focus request are fields reused across calls and reset on the stop and destroy paths.
 */
package com.fenbemex.services;

import com.fenbemex.addons.Codecs;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.session.MediaSession;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.RemoteViews;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.BrowseActivity;
import com.fenbemex.activities.PlayerActivity;

import java.io.FileDescriptor;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicReference;

import libs.ContextHelper;
import libs.NotificationViewCompat;
import com.fenbemex.beta.R;
import libs.IconRes;
import libs.UiCompat;
import libs.MiXServiceConnection;
import libs.ManagedService;
import libs.LocaleHelper;
import libs.IoUtils;
import libs.UiTask2;
import libs.ThemeParams;
import libs.PermissionHelper;
import libs.VideoPlayer;
import libs.AudioFocusListener;
import libs.MediaCompat;
import libs.ViewUtils;
import libs.DeviceInfo;
import libs.NotificationAction;
import libs.BaseAddon;
import libs.NotificationHelper;
import libs.ThemeUtils;
import libs.StringUtils2;
import libs.AppLogger;
import libs.ResourceIds;
import libs.InterruptibleThread;
import libs.AppUtils4;

public class PlayerService extends ManagedService {

	public static final int DEFAULT_FLAGS;

	static {
		DEFAULT_FLAGS = 0;
	}

	/**
	 * Built on the first getPlayback call and reused; the methods here reach it through
	 * getPlayback, not through this field.
	 */
	public VideoPlayer playback;
	/**
	 * Null until showNotification builds it; updatePlayPauseButton returns early while it is null,
	 * and the stop and destroy paths set it back to null so the next showNotification builds it
	 * again.
	 */
	public Notification notification;
	/**
	 * Holds whatever NotificationHelper.createNotification returned: some branches cast it to
	 * Notification.Builder, others to Notification itself.
	 */
	public Object notificationBuilder;
	/**
	 * Built once in play on Oreo and later and reused on each later request; onDestroy abandons it
	 * and nulls it.
	 */
	public AudioFocusRequest focusRequest;
	public AudioManager audioManager;
	public final AudioFocusListener focusListener = new AudioFocusListener(this);
	/**
	 * Filled on the first getContentIntent call and returned unchanged afterwards.
	 */
	public PendingIntent activityIntent;

	public PlayerService() {
		// instances are created but not kept
		new AtomicReference<>();
		new WeakHashMap<>();
		new HashMap<>();
		new ArrayList<>();
		new WeakReference<>(this);
		AppUtils4.init();
	}

	@Override
	public final void onCreate() {

		// Sets up the helper's media session before super.onCreate, then gets the AudioManager
		// that play and onDestroy use for focus.
		final PermissionHelper helper = AppImpl.permissionHelper;

		if (helper != null) {
			helper.initMediaSession();
		}

		super.onCreate();
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	}

	@Override
	public final void onDestroy() {

		final PermissionHelper helper = AppImpl.permissionHelper;
		if (helper != null) {
			// getPlayback builds a player if none exists yet, so this stop always has a player to
			// act on.
			final VideoPlayer _playback = getPlayback();
			_playback.stop();
		}

		try {
			// Removes the notification posted under 132470 by startForeground and notify; any
			// failure is ignored so teardown goes on.
			NotificationHelper.getManager().cancel(132470);
		} catch (Throwable th) {

		}

		notification = null;

		try {
			// Releases focus the same way play took it: the stored request on Oreo and later, the
			// listener on older versions.
			if (DeviceInfo.isOreo()) {
				if (focusRequest != null) {
					audioManager.abandonAudioFocusRequest(focusRequest);
					focusRequest = null;
				}
			} else {
				audioManager.abandonAudioFocus(focusListener);
			}
		} catch (Throwable th) {

		}

		super.onDestroy();
	}

	/**
	 * Builds the player from the helper's settings, or from defaults when the helper is null: no
	 * descriptor, rate 1.0, a null charset, 17 and -1 for the last two arguments.
	 */
	public final VideoPlayer getPlayback() {

		VideoPlayer _playback = playback;

		if (_playback != null) {
			return _playback;
		}

		final PermissionHelper helper = AppImpl.permissionHelper;

		final boolean useDescr = helper != null && helper.useDescriptor;
		final float rate = helper != null ? helper.playbackRate : 1.0f;
		final Charset cs = helper != null ? helper.playlistCharset : null;
		final int prefseq = helper != null ? helper.queueIndex : 17;
		final int itaghelper = helper != null ? helper.seekStep : -1;
		_playback = new VideoPlayer(useDescr, cs, prefseq, itaghelper, rate);
		playback = _playback;

		return _playback;
	}

	@Override
	@SuppressWarnings("deprecation")
	public final int getStartMode(final Intent intent) {

		// Posts the notification before handling the action, so each start reaches
		// startForeground.
		final PermissionHelper helper = AppImpl.permissionHelper;
		showNotification(helper != null ? helper.currentItem : null);

		final VideoPlayer _playback = getPlayback();
		// Starts as the player's current state and is replaced by the action's outcome; prev and
		// next report playing.
		boolean isPlaying = _playback.isPlaying();

		if ("action_thread_pause_resume".equals(intent.getAction())) {
			isPlaying = togglePlayPause(isPlaying);
		} else if ("action_thread_prev".equals(intent.getAction())) {
			isPlaying = true;
			skipTrack(false);
		} else if ("action_thread_next".equals(intent.getAction())) {
			isPlaying = true;
			skipTrack(true);
		} else if ("action_thread_stop".equals(intent.getAction())) {
			// A stop without a helper returns -1 and skips the PlayerActivity update; a stop with
			// one still reaches it.
			if (!stopPlayback()) {
				return -1;
			}
		}

		PlayerActivity.updatePlayState(isPlaying);

		return START_STICKY;
	}

	/**
	 * Builds the notification only while the field is null, choosing a layout by what
	 * createNotification returned and by platform level, then calls startForeground and refreshes
	 * the content on each call.
	 */
	public final void showNotification(final ThemeParams info) {

		try {
			final PendingIntent contentIntent = getContentIntent();

			if (notification == null) {
				final String appLabel;
				if (info != null) {
					// Without a current item the title falls back to the app label.
					appLabel = info.title;
				} else {
					appLabel = LocaleHelper.getString(R.string.app_label);
				}

				notificationBuilder = NotificationHelper
						.createNotification(this, IconRes.notification_player, appLabel, appLabel, null,
								null, false, true, false, contentIntent,
								ResourceIds.notification_player, true, false, "CH_PLAYER");

				// A builder gets standard notification actions; other results use custom
				// RemoteViews.
				if (NotificationHelper.isBuilder(notificationBuilder)) {
					final VideoPlayer _playback = getPlayback();
					setupNotificationActions(_playback.isPlaying());
				} else {
					if (DeviceInfo.isJellyBean()) {

						final Notification.Builder builder = (Notification.Builder) notificationBuilder;

						final RemoteViews remoteViews = new RemoteViews(AppUtils4.packageName(),
								ResourceIds.notification_player_expanded);
						setupRemoteViews(remoteViews);

						// Nougat and later attach the expanded view through the builder before
						// build; earlier versions set bigContentView on the built notification.
						if (DeviceInfo.isNougat()) {
							builder.setCustomBigContentView(remoteViews);

							notification = builder.build();
						} else {
							Notification tmp = builder.build();
							notification = tmp;

							tmp.bigContentView = remoteViews;
						}
					} else if (DeviceInfo.hasClickableContentViews()) {
						// Here createNotification returned a Notification, whose content view
						// receives the clickable buttons.
						notification = (Notification) notificationBuilder;
						setupRemoteViews(notification.contentView);
					} else {
						// Where content views are not clickable, all four buttons are hidden.
						notification = (Notification) notificationBuilder;

						notification.contentView.setViewVisibility(R.id.notification_stop, View.GONE);
						notification.contentView.setViewVisibility(R.id.notification_pause_resume, View.GONE);
						notification.contentView.setViewVisibility(R.id.notification_prev, View.GONE);
						notification.contentView.setViewVisibility(R.id.notification_next, View.GONE);
					}
				}
			}

			// posted on every call, also when the notification already exists
			NotificationHelper.startForeground(this, 132470, notificationBuilder,
					DeviceInfo.hasForegroundServiceTypes() ? 2 : 0);

			// Passes true so the refreshed content is also posted through notify.
			updateNotificationContent(contentIntent, true);
		} catch (Throwable th) {
			AppLogger.error("MiXService", "CN", StringUtils2.stackTrace(th));
		}

	}

	/**
	 * Redraws the icon for the new state first, then pauses or resumes through the helper; the
	 * returned state flips even when the helper is null. For isPlaying true it shows the resume
	 * icon, pauses and returns false.
	 */
	public final synchronized boolean togglePlayPause(boolean isPlaying) {

		updatePlayPauseButton(!isPlaying);

		final PermissionHelper activity = AppImpl.permissionHelper;

		if (isPlaying) {
			if (activity != null) {
				activity.pauseInternal(true);
			}
			isPlaying = false;
		} else {
			if (activity != null) {
				activity.resume();
			}
			isPlaying = true;
		}

		return isPlaying;
	}

	/**
	 * Each of the four buttons gets an icon bitmap and a PendingIntent that restarts this service
	 * with its action. All share request code 132470 and differ only by action, which keeps them
	 * distinct PendingIntents. The pause/resume icon reflects the player's state at call time.
	 */
	public final void setupRemoteViews(final RemoteViews views) {

		try {
			final VideoPlayer _playback = getPlayback();
			final int drawable = _playback.isPlaying() ? IconRes.ntf_pause
					: IconRes.ntf_resume;

			views.setImageViewBitmap(R.id.notification_pause_resume,
					ThemeUtils.decodeResourceBitmap(drawable, null, false));

			final Intent pauseIntent = new Intent(AppUtils4.appContext, PlayerService.class);
			pauseIntent.setAction("action_thread_pause_resume");
			pauseIntent.putExtra("thread_id", 132470);
			final PendingIntent pausePendingIntent = PendingIntent.getService(AppUtils4.appContext,
					132470, pauseIntent, ViewUtils.pendingIntentFlags(134217728));
			views.setOnClickPendingIntent(R.id.notification_pause_resume, pausePendingIntent);

			views.setImageViewBitmap(
					R.id.notification_prev,
					ThemeUtils.decodeResourceBitmap(IconRes.ntf_prev, null, false));
			final Intent prevIntent = new Intent(AppUtils4.appContext, PlayerService.class);
			prevIntent.setAction("action_thread_prev");
			prevIntent.putExtra("thread_id", 132470);
			final PendingIntent prevPendingIntent = PendingIntent.getService(AppUtils4.appContext,
					132470, prevIntent, ViewUtils.pendingIntentFlags(134217728));
			views.setOnClickPendingIntent(R.id.notification_prev, prevPendingIntent);

			views.setImageViewBitmap(
					R.id.notification_next,
					ThemeUtils.decodeResourceBitmap(IconRes.ntf_next, null, false));
			final Intent nextIntent = new Intent(AppUtils4.appContext, PlayerService.class);
			nextIntent.setAction("action_thread_next");
			nextIntent.putExtra("thread_id", 132470);
			final PendingIntent nextPendingIntent = PendingIntent.getService(AppUtils4.appContext,
					132470, nextIntent, ViewUtils.pendingIntentFlags(134217728));
			views.setOnClickPendingIntent(R.id.notification_next, nextPendingIntent);

			views.setImageViewBitmap(R.id.notification_stop, ThemeUtils.decodeResourceBitmap(
					IconRes.ntf_stop, null, false));

			final Intent stopIntent = new Intent(AppUtils4.appContext, PlayerService.class);
			stopIntent.setAction("action_thread_stop");
			stopIntent.putExtra("thread_id", 132470);
			final PendingIntent stopPendingIntent = PendingIntent.getService(AppUtils4.appContext,
					132470, stopIntent, ViewUtils.pendingIntentFlags(134217728));
			views.setOnClickPendingIntent(R.id.notification_stop, stopPendingIntent);
		} catch (Throwable th) {
			AppLogger.error("MiXService", "SNV", StringUtils2.stackTrace(th));
		}

	}

	/**
	 * Redraws only the pause/resume control, through the actions on the builder path, through
	 * bigContentView from Jelly Bean, or through contentView otherwise, then reposts under the
	 * same id.
	 */
	public final void updatePlayPauseButton(final boolean isPlaying) {

		if (notification == null) {
			return;
		}

		if (NotificationHelper.isBuilder(notificationBuilder)) {
			setupNotificationActions(isPlaying);
		} else if (DeviceInfo.isJellyBean()) {
			final int iconId = isPlaying ? IconRes.ntf_pause
					: IconRes.ntf_resume;
			final Bitmap iconBm = ThemeUtils.decodeResourceBitmap(iconId, null, false);
			notification.bigContentView.setImageViewBitmap(R.id.notification_pause_resume,
					iconBm);
		} else {
			final int iconId = isPlaying ? IconRes.ntf_pause
					: IconRes.ntf_resume;
			final Bitmap iconBm = ThemeUtils.decodeResourceBitmap(iconId, null, false);
			notification.contentView.setImageViewBitmap(R.id.notification_pause_resume,
					iconBm);
		}

		NotificationHelper.notify(
				132470,
				notification);
	}

	public final PendingIntent getContentIntent() {

		if (activityIntent == null) {
			final Intent openIntent = new Intent(AppUtils4.appContext, PlayerActivity.class);
			openIntent.setPackage(AppUtils4.packageName());
			openIntent.putExtra("thread_id", 132470);
			activityIntent = PendingIntent.getActivity(AppUtils4.appContext,
					132470, openIntent,
					ViewUtils.pendingIntentFlags(134217728));
		}

		return activityIntent;
	}

	/**
	 * Moves the helper's selection one step with wrap-around: with a queue of 5, next from index 4
	 * selects 0 and previous from index 0 selects 4. With no current item nothing is selected, but
	 * the UiTask2 thread still starts.
	 */
	public final synchronized void skipTrack(final boolean next) {

		final PermissionHelper activity = AppImpl.permissionHelper;
		if (activity == null) {
			return;
		}

		final ThemeParams info = activity.currentItem;

		if (next) {
			if (info != null) {
				final int seek = info.index + 1;
				activity.selectItem(seek >= activity.queue.size() ? 0 : seek);
			}
		} else {
			if (info != null) {
				final int seek = info.index - 1;
				activity.selectItem(seek < 0 ? activity.queue.size() - 1 : seek);
			}
		}

		new InterruptibleThread(new UiTask2(this, activity, (byte) 21)).start();

	}

	/**
	 * With a helper it clears the bound service's notification if connected, unbinds and stops the
	 * service, broadcasts finishplayer to this package and returns true. Without one it clears its
	 * own notification, stops itself and returns false, which getStartMode turns into -1.
	 */
	public final boolean stopPlayback() {

		final PermissionHelper activity = AppImpl.permissionHelper;
		if (activity != null) {
			final MiXServiceConnection playerServiceConnection = activity.serviceConnection;
			if (playerServiceConnection.isConnected()) {

				final PlayerService currentService = (PlayerService) playerServiceConnection.service;

				try {
					NotificationHelper.getManager().cancel(132470);
				} catch (Throwable th) {

				}

				currentService.notification = null;
			}

			ManagedService
					.unbindAndStop(PlayerService.class, playerServiceConnection);
			final Intent finishPlayer = new Intent("finishplayer");
			finishPlayer.setPackage(AppUtils4.packageName());
			sendBroadcast(finishPlayer);
			return true;
		} else {
			try {
				NotificationHelper.getManager().cancel(132470);
			} catch (Throwable th) {

			}

			notification = null;
			ManagedService.stopService(PlayerService.class, this);
			return false;
		}
	}

	/**
	 * Requests focus, resets the per-track fields, loads and prepares the source, then refreshes
	 * the notification whatever happened. A null source skips loading but still resets the fields
	 * and shows the notification.
	 */
	@SuppressWarnings("deprecation")
	public final void play(final Object filePathOrUri, final boolean queueListener, final long startPos) {

		try {
			if (DeviceInfo.isOreo()) {
				// The Oreo request is built once and reused. It asks for full gain, as do
				// older versions on the music stream.
				if (focusRequest == null) {
					AudioAttributes playbackAttributes = new AudioAttributes.Builder()
							.setUsage(AudioAttributes.USAGE_MEDIA)
							.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
							.build();

					focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
							.setAudioAttributes(playbackAttributes)
							.setWillPauseWhenDucked(true)
							.setOnAudioFocusChangeListener(focusListener)
							.setAcceptsDelayedFocusGain(true)
							.build();
				}

				audioManager.requestAudioFocus(focusRequest);
			} else {
				audioManager.requestAudioFocus(focusListener,
						AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
			}
		} catch (Throwable e) {

		}

		// The wrapped context is used only where DeviceInfo requires it, and only the Uri data
		// source needs it.
		final Context ctx = DeviceInfo.needsWrappedContext() ? ContextHelper.wrap(this)
				: this;
		final VideoPlayer _playback = getPlayback();

		BrowseActivity.activeFlag = true;
		// Duration stays -1 until it is known.
		_playback.savedPosition = startPos;
		_playback.errorReported = false;
		_playback.duration = -1L;
		_playback.seekEnabled = true;

		if (filePathOrUri != null) {
			try {
				Thread.sleep(50);
			} catch (Throwable e) {

			}

			_playback.state = 1;

			try {
				// A ParcelFileDescriptor is unwrapped to its FileDescriptor and closed after
				// setDataSource, or in the catch below if loading fails first.
				final Object decodedObj = filePathOrUri instanceof ParcelFileDescriptor
						? ((ParcelFileDescriptor) filePathOrUri).getFileDescriptor()
						: filePathOrUri;
				final Codecs _playerRef = _playback.reflectivePlayer;

				if (_playerRef == null) {
					// A player not stopped is kept attached while PlayerActivity is open. Otherwise it is
					// fully released and rebuilt.
					if (PlayerActivity.isOpen && _playback.mediaPlayer != null) {
						_playback.release(false);
					} else {
						_playback.release(true);
						_playback.initPlayer();
					}

					final MediaPlayer _mediaPlayer = _playback.mediaPlayer;
					if (_mediaPlayer != null) {
						if (decodedObj instanceof FileDescriptor) {
							_mediaPlayer.setDataSource((FileDescriptor) decodedObj);
							if (filePathOrUri instanceof ParcelFileDescriptor) {
								IoUtils.closeQuietly((ParcelFileDescriptor) filePathOrUri);
							}
						} else if (decodedObj instanceof String) {
							_mediaPlayer.setDataSource((String) decodedObj);
						} else {
							// Other objects are judged by their string form: content or relative
							// paths go through the Uri overload with the context, anything else
							// through the string overload.
							final String objStr = decodedObj.toString();
							final boolean isUriPath = StringUtils2.isContentUri(objStr) || StringUtils2.isRelativePath(objStr);
							if (isUriPath) {
								_mediaPlayer.setDataSource(ctx, (Uri) decodedObj);
							} else {
								_mediaPlayer.setDataSource(decodedObj.toString());
							}
						}

						// The surface is attached before prepare; prepare blocks until the source
						// is ready and throws into the catch below on failure.
						_playback.attachSurface(_mediaPlayer, _playback.videoView, true);
						_mediaPlayer.prepare();
					}
				} else {
					// failures of the reflective player are handled below
					try {
						// The reflective player's play receives the source, a null Uri,
						// queueListener and 0.
						_playerRef.invoke("play", new Class[]{Object.class, Uri.class, boolean.class, int.class},
								new Object[]{decodedObj, null, queueListener, 0});
					} catch (Throwable e) {
						throw e;
					}
				}
			} catch (final Throwable th) {
				// On any failure both states become -1 and mediaListener gets the stack trace, so
				// errors reach listeners instead of propagating out of play.
				AppLogger.warn("PLAY", StringUtils2.stackTrace(th));

				if (filePathOrUri instanceof ParcelFileDescriptor) {
					IoUtils.closeQuietly((ParcelFileDescriptor) filePathOrUri);
				}

				_playback.state = -1;
				_playback.pendingState = -1;
				_playback.mediaListener.onError(StringUtils2.stackTrace(th));
			}
		}

		final PermissionHelper helper = AppImpl.permissionHelper;

		showNotification(helper != null ? helper.currentItem : null);
	}

	/**
	 * Does nothing without a current item. Otherwise it rebuilds from the builder with a styled
	 * title and ticker from Jelly Bean and a styled artist line with artwork from Lollipop, or
	 * writes straight into the RemoteViews on older versions. It then sets the content intent and
	 * posts only when shouldUpdate is true.
	 */
	public final void updateNotificationContent(final PendingIntent contentIntent, final boolean shouldUpdate) {

		try {
			final PermissionHelper helper = AppImpl.permissionHelper;
			final ThemeParams currentItem = helper == null ? null : helper.currentItem;
			if (currentItem != null) {
				if (notificationBuilder != null && DeviceInfo.isJellyBean()) {
					final Notification.Builder builder = (Notification.Builder) notificationBuilder;
					final String titleAndAuthor = currentItem.title + "  " + currentItem.label;
					final int titleLen = currentItem.title.length();

					UiCompat.setTicker(builder, titleAndAuthor);

					final SpannableStringBuilder titleText = new SpannableStringBuilder(titleAndAuthor);
					// The span styles everything after the title. For title "Song" and label
					// "3/5" the text is "Song  3/5", and the span covers 4 to 9, which is "
					// 3/5".
					titleText.setSpan(new TextAppearanceSpan(AppUtils4.appContext,
									DeviceInfo.isLollipop() ? android.R.style.TextAppearance_Material_Notification_Info
											: android.R.style.TextAppearance_StatusBar_EventContent),
							titleLen, titleAndAuthor.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

					if (DeviceInfo.isJellyBean()) {
						NotificationHelper.setContentTitle(notificationBuilder, titleText);
					}

					notification = builder.build();
				}

				if (DeviceInfo.isLollipop()) {
					final Notification.Builder builder = (Notification.Builder) notificationBuilder;
					// Only the artist part is styled: for artist "Ann" and album "Blue" the text
					// is "Ann  Blue" and the span covers 0 to 3.
					final int authorLen = currentItem.artist.length();

					if (DeviceInfo.isJellyBean()) {
						((Notification.Builder) notificationBuilder).setSubText("");
					}

					final SpannableStringBuilder ssb = new SpannableStringBuilder(
							currentItem.artist + "  " + currentItem.album);

					ssb.setSpan(new TextAppearanceSpan(AppUtils4.appContext,
									android.R.style.TextAppearance_Material_Notification_Info), 0, authorLen,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

					NotificationHelper.setContentText(notificationBuilder, ssb);

					UiCompat.setLargeIcon(builder, helper.artwork);

					notification = builder.build();
				} else if (DeviceInfo.isJellyBean()) {

					// Below Lollipop the artwork and text go into the expanded RemoteViews instead
					// of the builder.
					notification.bigContentView.setImageViewBitmap(R.id.notification_icon,
							helper.artwork);

					notification.bigContentView.setTextViewText(R.id.notification_title, currentItem.title);
					notification.bigContentView.setTextViewText(
							R.id.notification_descr,
							currentItem.artist + "  " + currentItem.album + "\n" + currentItem.label);
				} else {

					notification.contentView.setImageViewBitmap(R.id.notification_icon,
							helper.artwork);
					notification.contentView.setTextViewText(R.id.notification_title, currentItem.title);
					notification.contentView.setTextViewText(
							R.id.notification_descr,
							currentItem.artist + "  " + currentItem.album + "\n" + currentItem.label);
				}

				// Set on each refresh so the rebuilt notification keeps the intent passed in.
				notification.contentIntent = contentIntent;

				if (shouldUpdate) {
					NotificationHelper.notify(
							132470,
							notification);
				}
			}

		} catch (Throwable th) {
			AppLogger.error("MiXService", "updateNtf", StringUtils2.stackTrace(th));
		}

	}

	/**
	 * Builds four actions in the fixed order prev, pause/resume, next, stop. The compact view
	 * indexes 1, 2, 3 below refer to this order and show pause/resume, next and stop.
	 */
	public final void setupNotificationActions(final boolean isPlaying) {
		final Intent prevIntent = new Intent(AppUtils4.appContext, PlayerService.class);
		prevIntent.setAction("action_thread_prev");
		prevIntent.putExtra("thread_id", 132470);
		final PendingIntent prevPendingIntent = PendingIntent.getService(AppUtils4.appContext,
				132470, prevIntent, ViewUtils.pendingIntentFlags(134217728));

		final NotificationAction prevAction = new NotificationAction(
				IconRes.ntf_prev, LocaleHelper.getString(R.string.previous),
				prevPendingIntent);

		final Intent pauseResumeIntent = new Intent(AppUtils4.appContext, PlayerService.class);
		pauseResumeIntent.setAction("action_thread_pause_resume");
		pauseResumeIntent.putExtra("thread_id", 132470);
		final PendingIntent pauseResumePendingIntent = PendingIntent.getService(AppUtils4.appContext,
				132470, pauseResumeIntent,
				ViewUtils.pendingIntentFlags(134217728));

		final NotificationAction pauseResumeAction = new NotificationAction(
				isPlaying ? IconRes.ntf_pause : IconRes.ntf_resume,
				LocaleHelper.getString(isPlaying ? R.string.pause : R.string.resume),
				pauseResumePendingIntent);

		final Intent nextIntent = new Intent(AppUtils4.appContext, PlayerService.class);
		nextIntent.setAction("action_thread_next");
		nextIntent.putExtra("thread_id", 132470);
		final PendingIntent nextPendingIntent = PendingIntent.getService(AppUtils4.appContext,
				132470, nextIntent, ViewUtils.pendingIntentFlags(134217728));

		final NotificationAction nextAction = new NotificationAction(
				IconRes.ntf_next, LocaleHelper.getString(R.string.next),
				nextPendingIntent);

		final Intent stopIntent = new Intent(AppUtils4.appContext, PlayerService.class);
		stopIntent.setAction("action_thread_stop");
		stopIntent.putExtra("thread_id", 132470);
		final PendingIntent stopPendingIntent = PendingIntent.getService(AppUtils4.appContext,
				132470, stopIntent, ViewUtils.pendingIntentFlags(134217728));

		final NotificationAction stopAction = new NotificationAction(
				IconRes.ntf_stop, LocaleHelper.getString(R.string.exit),
				stopPendingIntent);

		final NotificationAction[] actions = new NotificationAction[]{prevAction, pauseResumeAction, nextAction, stopAction};

		NotificationHelper.addActions(notificationBuilder, actions);

		if (DeviceInfo.isLollipop()
				&& AppImpl.permissionHelper != null) {

			final Notification.Builder builder = (Notification.Builder) notificationBuilder;
			final Notification.MediaStyle mediaStyle = new Notification.MediaStyle();

			final Notification.MediaStyle style;
			// Oreo and later link the style to the helper's media session token, which is null
			// when no session exists; Lollipop to Nougat pick compact actions instead.
			if (DeviceInfo.isOreo()) {
				final PermissionHelper phelper = AppImpl.permissionHelper;

				final MediaSession.Token mediaToken;
				if (DeviceInfo.isLollipop()) {
					final MediaSession mediaSession = phelper.mediaSession;
					mediaToken = mediaSession != null ? mediaSession.getSessionToken() : null;
				} else {
					mediaToken = null;
				}

				style = mediaStyle.setMediaSession(mediaToken);
			} else {
				style = mediaStyle.setShowActionsInCompactView(1, 2, 3);
			}

			builder.setStyle(style);
		}

		// Rebuilt so the notification field carries the new actions and style.
		if (DeviceInfo.isJellyBean()) {
			notification = ((Notification.Builder) notificationBuilder).build();
		}

	}

}
