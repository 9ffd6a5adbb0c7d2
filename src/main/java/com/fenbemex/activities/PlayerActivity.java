package com.fenbemex.activities;

import android.app.PictureInPictureParams;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Rational;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenbemex.AppImpl;
import com.fenbemex.beta.R;
import com.fenbemex.services.PlayerService;
import com.fenbemex.widgets.MiPlayPauseView;
import com.fenbemex.widgets.MiRulerBar;

import java.util.ArrayList;

import libs.ListEntry;
import libs.AppLogger;
import libs.BrightnessTask;
import libs.ClickHandler;
import libs.Dimens2;
import libs.DisplayUtils;
import libs.FileEntry7;
import libs.IconRes;
import libs.InterruptibleThread;
import libs.ListPopup;
import libs.LocaleHelper;
import libs.LongClickDispatcher;
import libs.ManagedService;
import libs.MediaEventListener;
import libs.MenuCallback;
import libs.MenuClickListener;
import libs.MenuItemAdapter;
import libs.MessageDialog;
import libs.MultiCallback;
import libs.OptionDialog;
import libs.PermissionHelper;
import libs.PinchZoomTextureView;
import libs.PlayerHolder;
import libs.PlayerSurfaceCallback;
import libs.PlayerSurfaceView;
import libs.PlayerTicker;
import libs.PlayerTouchListener;
import libs.ResourceIds;
import libs.ResultCallback6;
import libs.PlayerSeekTask2;
import libs.SeekBarListener;
import libs.SubtitleTrack;
import libs.ThemeUtils;
import libs.ThreadUtils;
import libs.UiTask2;
import libs.VideoSurfaceListener;
import libs.VolumeUpdater;
import libs.BackgroundTask;

/**
 * The media player screen. Playback itself runs in PlayerService through the shared
 * AppImpl.permissionHelper; this screen shows the video surface, the subtitle line and the
 * controls, and turns taps, swipes and bars into player commands. The intent is loaded into the
 * helper's queue on a worker (UiTask2 kind 14); playback starts once the video surface exists.
 * Swipes on the left half set the window brightness, on the right half the music volume.
 */
public class PlayerActivity extends BaseActivity {
	/** The open player screen, or null. */
	public static PlayerActivity current;
	/** True while a player screen exists; the service then keeps its player attached. */
	public static boolean isOpen;
	/** Audio items get the video surface too when set. */
	public static boolean videoAllowed;
	/** Cover art is looked up for audio items. */
	public static boolean artEnabled = true;
	/** Leaving the screen while a video plays goes to picture-in-picture. */
	public static boolean autoPip;
	/** Two fingers zoom and move the video; this uses a texture view for it. */
	public static boolean pinchZoomEnabled = true;
	/** The video is drawn on a TextureView (PinchZoomTextureView) instead of a SurfaceView. */
	public static boolean useTextureView = true;
	/** Playlist entries chosen for "copy to", kept until a folder is picked. */
	public static ArrayList pendingCopy;

	public final Handler handler = new Handler(Looper.getMainLooper());
	/** The player service's stop ("finishplayer", its notification's Exit) closes the screen. */
	public final android.content.BroadcastReceiver finishReceiver = new android.content.BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};
	public final Handler uiHandler = new Handler(Looper.getMainLooper());
	public final Handler progressHandler = new Handler(Looper.getMainLooper());
	public final Handler controlsHandler = new Handler(Looper.getMainLooper());

	public final PlayerTicker hideBrightnessTask = new PlayerTicker(this, (byte) 0);
	public final PlayerTicker subtitleTicker = new PlayerTicker(this, (byte) 3);
	public final PlayerTicker progressTicker = new PlayerTicker(this, (byte) 4);
	public final PlayerTicker autoHideTicker = new PlayerTicker(this, (byte) 5);
	public final VolumeUpdater volumeUpdater = new VolumeUpdater(this);
	public final VolumeUpdater updater = volumeUpdater;
	public final SeekBarListener seekBarListener = new SeekBarListener(this, (byte) 0);
	/** A drag of the position bar: seeks here, and a cast session's device too. */
	public final PlayerSeekTask2 seekTask = new PlayerSeekTask2(this);
	public final BrightnessTask brightnessTask = new BrightnessTask(this);
	public final ResultCallback6 callback = new ResultCallback6(this, (byte) 2);
	public MediaEventListener mediaEventListener;
	public PlayerHolder playerHolder;
	public AudioManager audioManager;
	/** "Orientation by": 0 system, 1 sensor (showOrientationDialog; kept by savePreferences). */
	public int orientation;

	public FrameLayout rootView;
	public View videoView;
	public View zoomView;
	public View focusView;
	public FrameLayout overlay;
	public LinearLayout controlsPanel;
	public View controlsView;
	public LinearLayout brightnessPanel;
	/** The brightness panel, under the name the hide ticker knows it by. */
	public View infoPanel;
	public Controls controls;
	public SeekBar seekBar;
	public SeekBar brightnessBar;
	public SeekBar volumeBar;
	public ImageView brightnessIcon;
	public ImageView volumeIcon;
	public ImageView artView;
	public Drawable dimIcon;
	public Drawable brightIcon;
	public Drawable volumeOnIcon;
	public Drawable volumeMuteIcon;
	public TextView timeText;
	public TextView durationText;
	public TextView titleText;
	public TextView speedText;
	/** The subtitle line; captions and lyrics are shown in it too. */
	public TextView subtitleView;
	public TextView captionView;
	public TextView lyricsView;
	public ProgressBar spinner;
	public ListPopup optionsMenu;

	public int brightnessMin = 0;
	public int brightnessMax = 100;
	public int seekMax;
	public long lengthSeconds;
	public long seekPosition = -1L;
	public int playlistIndex;
	public boolean isTracking;
	public boolean seeking;
	public boolean fastForwarding;
	public boolean speedBoosted;
	public boolean speedLocked;
	public boolean gestureActive;
	public boolean controlsLocked;
	public boolean autoHideScheduled;
	public boolean pending;
	public boolean focusOnReady = true;
	public boolean autoFocus = true;
	public SubtitleTrack selectedTrack;
	public SubtitleTrack selectedSubtitle;

	/**
	 * The play, previous, next and menu buttons with a spinner that shows while loading or
	 * buffering.
	 */
	public static final class Controls extends LinearLayout {
		public final MiPlayPauseView playButton;
		public final ImageButton previousButton;
		public final ImageButton nextButton;
		public final ImageButton menuButton;
		public final ProgressBar progress;
		boolean loading;
		boolean buffering;

		public Controls(PlayerActivity activity) {
			super(activity);
			setOrientation(HORIZONTAL);
			setGravity(Gravity.CENTER);
			int size = DisplayUtils.size10 * 5;
			previousButton = button(activity, R.id.btn_previous, R.string.previous, size);
			playButton = new MiPlayPauseView(activity, null);
			playButton.setContentDescription(LocaleHelper.getString(R.string.play));
			playButton.setOnClickListener(activity);
			progress = new ProgressBar(activity);
			progress.setVisibility(GONE);
			nextButton = button(activity, R.id.btn_next, R.string.next, size);
			menuButton = button(activity, View.NO_ID, R.string.menu, size);
			menuButton.setImageDrawable(ThemeUtils.getDrawable(IconRes.button_overflow_main, false, false));
			addView(previousButton, new LayoutParams(size, size));
			addView(playButton, new LayoutParams(size, size));
			addView(progress, new LayoutParams(size, size));
			addView(nextButton, new LayoutParams(size, size));
			addView(menuButton, new LayoutParams(size, size));
			LongClickDispatcher seeker = new LongClickDispatcher(activity, (byte) 3);
			previousButton.setOnLongClickListener(seeker);
			nextButton.setOnLongClickListener(seeker);
		}

		static ImageButton button(PlayerActivity activity, int id, int label, int size) {
			ImageButton button = new ImageButton(activity);
			button.setId(id);
			button.setBackground(null);
			button.setContentDescription(LocaleHelper.getString(label));
			button.setOnClickListener(activity);
			return button;
		}

		/** Shows or hides the whole controls panel; animate fades it. */
		public void setShown(boolean shown, boolean animate) {
			PlayerActivity activity = (PlayerActivity) getContext();
			if (animate) {
				setPanelShown(activity.controlsPanel, shown);
			} else {
				setVisible(activity.controlsPanel, shown);
			}
		}

		public void setPlaying(boolean playing, boolean animate) {
			playButton.setPlaying(playing);
			playButton.setContentDescription(LocaleHelper.getString(playing ? R.string.pause : R.string.play));
			if (animate) {
				playButton.invalidate();
			}
		}

		public void setLoading(boolean loading) {
			this.loading = loading;
			updateProgress();
		}

		public void setBuffering(boolean buffering) {
			this.buffering = buffering;
			updateProgress();
		}

		void updateProgress() {
			boolean busy = loading || buffering;
			progress.setVisibility(busy ? VISIBLE : GONE);
			playButton.setVisibility(busy ? GONE : VISIBLE);
		}
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		current = this;
		isOpen = true;
		setContentView(ResourceIds.page_player);
		rootView = (FrameLayout) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mediaEventListener = new MediaEventListener(this);
		playerHolder = new PlayerHolder(this);
		buildViews();
		rootView.setOnTouchListener(new PlayerTouchListener(this));
		ThreadUtils.registerReceiver(this, finishReceiver, new android.content.IntentFilter("finishplayer"), 4);
		if (AppImpl.permissionHelper == null) {
			AppImpl.permissionHelper = new PermissionHelper();
		}
		PermissionHelper helper = AppImpl.permissionHelper;
		loadPreferences(helper);
		if (!helper.serviceConnection.isConnected()) {
			ManagedService.startWithExtras(PlayerService.class, null, helper.serviceConnection);
		}
		controls.setEnabled(false);
		controls.setLoading(true);
		// Opened from the player notification: the running item stays, only the screen is new.
		if (getIntent() != null && getIntent().hasExtra("thread_id") && helper.currentItem != null) {
			attachVideo(helper.getPosition());
		} else {
			new InterruptibleThread(new UiTask2(this, getIntent(), (byte) 14)).start();
		}
	}

	final void buildViews() {
		int pad = DisplayUtils.size10;
		artView = new ImageView(this);
		artView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		rootView.addView(artView, new FrameLayout.LayoutParams(-1, -1));
		subtitleView = new TextView(this);
		subtitleView.setGravity(Gravity.CENTER);
		subtitleView.setTextColor(0xffffffff);
		subtitleView.setShadowLayer(4f, 0f, 0f, 0xff000000);
		subtitleView.setPadding(pad, pad, pad, pad * 12);
		rootView.addView(subtitleView, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
		captionView = subtitleView;
		lyricsView = subtitleView;
		spinner = new ProgressBar(this);
		spinner.setVisibility(View.GONE);
		rootView.addView(spinner, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));

		overlay = new FrameLayout(this);
		rootView.addView(overlay, new FrameLayout.LayoutParams(-1, -1));
		titleText = new TextView(this);
		titleText.setTextColor(0xffffffff);
		titleText.setBackgroundColor(0x80000000);
		titleText.setPadding(pad, pad, pad, pad);
		titleText.setSingleLine(true);
		overlay.addView(titleText, new FrameLayout.LayoutParams(-1, -2, Gravity.TOP));

		dimIcon = ThemeUtils.getDrawable(IconRes.icon_brightness_low, false, false);
		brightIcon = ThemeUtils.getDrawable(IconRes.icon_brightness_high, false, false);
		brightnessPanel = new LinearLayout(this);
		brightnessPanel.setOrientation(LinearLayout.HORIZONTAL);
		brightnessPanel.setGravity(Gravity.CENTER_VERTICAL);
		brightnessPanel.setBackgroundColor(0x80000000);
		brightnessPanel.setPadding(pad, pad, pad, pad);
		brightnessIcon = new ImageView(this);
		brightnessIcon.setImageDrawable(brightIcon);
		brightnessPanel.addView(brightnessIcon);
		brightnessBar = new SeekBar(this);
		brightnessBar.setMax(brightnessMax);
		brightnessPanel.addView(brightnessBar, new LinearLayout.LayoutParams(0, -2, 1f));
		brightnessPanel.setVisibility(View.GONE);
		overlay.addView(brightnessPanel, new FrameLayout.LayoutParams(-1, -2, Gravity.CENTER));
		infoPanel = brightnessPanel;

		controlsPanel = new LinearLayout(this);
		controlsPanel.setOrientation(LinearLayout.VERTICAL);
		controlsPanel.setBackgroundColor(0x80000000);
		controlsPanel.setPadding(pad, pad, pad, pad);
		LinearLayout progressRow = new LinearLayout(this);
		progressRow.setGravity(Gravity.CENTER_VERTICAL);
		timeText = new TextView(this);
		timeText.setTextColor(0xffffffff);
		timeText.setText("00:00");
		progressRow.addView(timeText);
		seekBar = new SeekBar(this);
		progressRow.addView(seekBar, new LinearLayout.LayoutParams(0, -2, 1f));
		durationText = new TextView(this);
		durationText.setTextColor(0xffffffff);
		durationText.setText("00:00");
		progressRow.addView(durationText);
		controlsPanel.addView(progressRow);
		LinearLayout buttonRow = new LinearLayout(this);
		buttonRow.setGravity(Gravity.CENTER_VERTICAL);
		volumeOnIcon = ThemeUtils.getDrawable(IconRes.icon_volume_up, false, false);
		volumeMuteIcon = ThemeUtils.getDrawable(IconRes.icon_volume_mute, false, false);
		volumeIcon = new ImageView(this);
		buttonRow.addView(volumeIcon);
		volumeBar = new SeekBar(this);
		buttonRow.addView(volumeBar, new LinearLayout.LayoutParams(0, -2, 1f));
		controls = new Controls(this);
		buttonRow.addView(controls);
		speedText = new TextView(this);
		speedText.setTextColor(0xffffffff);
		speedText.setPadding(pad, 0, 0, 0);
		buttonRow.addView(speedText);
		controlsPanel.addView(buttonRow);
		overlay.addView(controlsPanel, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
		controlsView = controlsPanel;

		seekBar.setOnSeekBarChangeListener(seekBarListener);
		brightnessBar.setOnSeekBarChangeListener(seekBarListener);
		volumeBar.setOnSeekBarChangeListener(seekBarListener);
		if (audioManager != null) {
			volumeBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
			volumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		}
		volumeIcon.setImageDrawable(volumeBar.getProgress() == 0 ? volumeMuteIcon : volumeOnIcon);
		focusView = rootView;
	}

	/** Reads the player's saved options into the helper and the screen. */
	final void loadPreferences(PermissionHelper helper) {
		SharedPreferences prefs = helper.getPreferences();
		helper.restorePosition = prefs.getBoolean("resume_on_start", true);
		helper.isPlaying = prefs.getBoolean("auto_hide_controls", true);
		helper.mediaSessionReady = prefs.getBoolean("lyrics", false);
		helper.playbackRate = prefs.getFloat("playback_speed", 1.0f);
		orientation = prefs.getInt("orientation", 0);
		applyOrientation();
		int brightness = prefs.getInt("brightness", -1);
		if (brightness >= 0) {
			brightnessBar.setProgress(brightness);
		} else {
			float level = getWindow().getAttributes().screenBrightness;
			brightnessBar.setProgress(level < 0 ? brightnessMax / 2 : (int) (level * brightnessMax));
		}
		updateSpeedView();
	}

	/** Stores the player's options: resume position, auto-hide, lyrics, speed, brightness and orientation. */
	public void savePreferences() {
		PermissionHelper helper = AppImpl.permissionHelper;
		if (helper == null) {
			return;
		}
		SharedPreferences.Editor editor = helper.getPreferences().edit();
		// The playing item's position and the playlist's index, read back under these keys when it opens again.
		if (helper.currentItem != null && helper.currentItem.entry != null) {
			editor.putLong("pos-" + helper.currentItem.entry.id, helper.getPosition());
			if (helper.playlistKey != null) {
				editor.putInt(helper.playlistKey, helper.currentItem.index);
			}
		}
		editor.putBoolean("resume_on_start", helper.restorePosition)
				.putBoolean("auto_hide_controls", helper.isPlaying)
				.putBoolean("lyrics", helper.mediaSessionReady)
				.putFloat("playback_speed", helper.playbackRate)
				.putInt("brightness", brightnessBar.getProgress())
				.putInt("orientation", orientation)
				.apply();
	}

	/** 0 leaves the screen to the system's rotation setting, 1 follows the sensor. */
	final void applyOrientation() {
		setRequestedOrientation(orientation == 1 ? ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
				: ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	/** The "orientation by" radio list (system, sensor): a pick is applied, then callback runs. */
	public void showOrientationDialog(final MenuCallback callback) {
		Drawable checked = ThemeUtils.getDrawable(IconRes.btn_radio_on, false, false);
		Drawable unchecked = ThemeUtils.getDrawable(IconRes.btn_radio_off, false, false);
		ArrayList items = new ArrayList();
		items.add(new ListEntry(0, orientation == 0 ? checked : unchecked, LocaleHelper.getString(R.string.system)));
		items.add(new ListEntry(1, orientation == 1 ? checked : unchecked, LocaleHelper.getString(R.string.sensor)));
		final OptionDialog dialog = new OptionDialog(this, LocaleHelper.getString(R.string.orientation_by), null);
		dialog.setItems(items, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				orientation = position;
				applyOrientation();
				callback.onSelected();
			}
		}, false);
		dialog.singleChoice = true;
		dialog.setButtonsVisible(false);
		dialog.show();
	}

	/** Loads the intent into the helper's queue; false when nothing playable was found. */
	public static boolean handleIntent(Intent intent, PlayerActivity activity) {
		PermissionHelper helper = AppImpl.permissionHelper;
		return helper != null && intent != null && helper.loadIntent(intent, Thread.currentThread(), activity);
	}

	/** After the queue is loaded: the video surface is made, and playback starts once it exists. */
	public void onLoaded() {
		PermissionHelper helper = AppImpl.permissionHelper;
		if (helper == null || helper.currentItem == null) {
			finishPlayback();
			return;
		}
		attachVideo(helper.getSavedPosition());
	}

	/** Puts a new video surface in place; its listener starts playback at position. */
	final void attachVideo(long position) {
		if (videoView != null) {
			rootView.removeView(videoView);
		}
		if (useTextureView) {
			PinchZoomTextureView view = new PinchZoomTextureView(this);
			view.setSurfaceTextureListener(new VideoSurfaceListener(this, position));
			videoView = view;
			zoomView = view;
		} else {
			PlayerSurfaceView view = new PlayerSurfaceView(this);
			view.getHolder().addCallback(new PlayerSurfaceCallback(this, position));
			videoView = view;
			zoomView = null;
		}
		rootView.addView(videoView, 0, new FrameLayout.LayoutParams(-1, -1, Gravity.CENTER));
	}

	/** Hands the surface to the player and starts the current item at position. */
	public void startPlayback(long position) {
		PermissionHelper helper = AppImpl.permissionHelper;
		if (helper == null) {
			return;
		}
		helper.setVideoView(playerHolder);
		if (helper.currentItem == null) {
			return;
		}
		controls.setLoading(true);
		helper.play(position);
		// The notification's button shows pause now, as after a skip (UiTask2 kind 21).
		if (helper.serviceConnection.isConnected()) {
			((PlayerService) helper.serviceConnection.service).updatePlayPauseButton(true);
		}
		progressHandler.removeCallbacks(progressTicker);
		progressHandler.post(progressTicker);
	}

	/** Shows the current item's title and length; the player's thread calls it too. */
	public void sync() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			runOnUiThread(this::sync);
			return;
		}
		PermissionHelper helper = AppImpl.permissionHelper;
		if (helper == null || helper.currentItem == null) {
			return;
		}
		FileEntry7 entry = helper.currentItem.entry;
		if (entry != null) {
			titleText.setText(entry.getName());
			playlistIndex = helper.currentItem.index;
		}
		updateDuration(helper.getDuration());
	}

	public void updateDuration(long durationMs) {
		lengthSeconds = Math.max(0L, durationMs / 1000L);
		seekMax = (int) lengthSeconds;
		seekBar.setMax(seekMax);
		durationText.setText(LocaleHelper.formatClock(Math.max(0L, durationMs)));
	}

	public void refreshState() {
		PermissionHelper helper = AppImpl.permissionHelper;
		sync();
		controls.setLoading(false);
		if (spinner != null) {
			spinner.setVisibility(View.GONE);
		}
		controls.setPlaying(helper != null && helper.isPlayingNow(), false);
		updateSpeedView();
	}

	/** Shows the position without seeking, unless the user drags the bar. */
	public void applySeek(long position) {
		if (isTracking || seeking) {
			return;
		}
		seekBar.setProgress((int) (position / 1000L));
		timeText.setText(LocaleHelper.formatClock(position));
	}

	public void seekTo(long position) {
		PermissionHelper helper = AppImpl.permissionHelper;
		if (helper == null) {
			return;
		}
		long duration = helper.getDuration();
		if (duration > 0) {
			position = Math.min(position, duration);
		}
		position = Math.max(0L, position);
		seekPosition = position;
		helper.seekTo(position);
		seekBar.setProgress((int) (position / 1000L));
		timeText.setText(LocaleHelper.formatClock(position));
	}

	public void seekBy(boolean forward, int ms) {
		PermissionHelper helper = AppImpl.permissionHelper;
		if (helper != null) {
			seekTo(helper.getPosition() + (forward ? ms : -ms));
		}
	}

	public void togglePlayback() {
		PermissionHelper helper = AppImpl.permissionHelper;
		if (helper == null) {
			return;
		}
		if (helper.isPlayingNow()) {
			helper.pause();
			controls.setPlaying(false, true);
		} else {
			helper.resume();
			controls.setPlaying(true, true);
		}
	}

	/** Prepares the current item again; start plays it at once. */
	public void play(boolean start) {
		PermissionHelper helper = AppImpl.permissionHelper;
		if (helper != null) {
			helper.preparePlayer(start);
		}
	}

	/** Stops the player after an error, keeping the queue and the screen. */
	public void resetPlayer() {
		PermissionHelper helper = AppImpl.permissionHelper;
		if (helper != null) {
			helper.stopPlayer();
		}
		controls.setBuffering(false);
	}

	/** The item played to its end: the controls show the stopped state. */
	public void resetPlayback() {
		controls.setPlaying(false, true);
		uiHandler.removeCallbacks(autoHideTicker);
		autoHideScheduled = false;
	}

	/** The player let go of the item: nothing loads or plays any more. */
	public void release() {
		progressHandler.removeCallbacks(progressTicker);
		controls.setLoading(false);
		controls.setBuffering(false);
		controls.setPlaying(false, true);
		if (spinner != null) {
			spinner.setVisibility(View.GONE);
		}
	}

	public void stopPlayback() {
		PermissionHelper helper = AppImpl.permissionHelper;
		progressHandler.removeCallbacks(progressTicker);
		if (helper != null) {
			helper.stopPlayer();
		}
	}

	/** Plays the current item again on a new surface, from where it was. */
	public void restartPlayback() {
		PermissionHelper helper = AppImpl.permissionHelper;
		if (helper != null && helper.currentItem != null) {
			runOnUiThread(() -> attachVideo(Math.max(0L, seekPosition >= 0 ? seekPosition : helper.getPosition())));
		}
	}

	/** Goes to the next item of the queue, or closes the player after the last one. */
	public void playNext() {
		step(1);
	}

	final void step(int delta) {
		PermissionHelper helper = AppImpl.permissionHelper;
		if (helper == null || helper.currentItem == null) {
			finishPlayback();
			return;
		}
		int next = helper.currentItem.index + delta;
		int size;
		synchronized (helper.queue) {
			size = helper.queue.size();
		}
		if (next < 0 || next >= size) {
			if (delta > 0) {
				finishPlayback();
			}
			return;
		}
		helper.selectItem(next);
		seekPosition = -1L;
		attachVideo(helper.getSavedPosition());
	}

	public void finishPlayback() {
		stopPlayback();
		runOnUiThread(this::finish);
	}

	/** Keeps the controls up: the auto-hide waits again from now. */
	public void refreshControls() {
		uiHandler.removeCallbacks(autoHideTicker);
		autoHideScheduled = false;
	}

	/** A bar moved: the panel it sits in stays up a while longer. */
	public void refreshUi() {
		refreshControls();
		handler.removeCallbacks(hideBrightnessTask);
		if (brightnessPanel.getVisibility() == View.VISIBLE) {
			handler.postDelayed(hideBrightnessTask, 1500L);
		}
	}

	/** Reloads the subtitles of the current item with the options just set. */
	public void refreshSubtitles() {
		new BackgroundTask(this, (byte) 1).start();
	}

	public void showControls(boolean show) {
		if (show) {
			refreshControls();
		}
		controls.setShown(show, true);
	}

	public void setVolume(int volume) {
		int clamped = Math.max(0, Math.min(volume, volumeBar.getMax()));
		if (volumeBar.getProgress() != clamped) {
			volumeBar.setProgress(clamped);
		}
		if (controlsPanel.getVisibility() != View.VISIBLE) {
			showControls(true);
		}
	}

	public int getBrightness() {
		return brightnessBar.getProgress();
	}

	public static boolean isBrightnessLocked() {
		return current != null && current.controlsLocked;
	}

	/** The screen's size in pixels as the window has it now. */
	public Point getScreenSize() {
		Point size = new Point(rootView.getWidth(), rootView.getHeight());
		return size.x > 0 && size.y > 0 ? size : DisplayUtils.getScreenSize();
	}

	/** The display's full size in pixels. */
	public Point getDisplaySize() {
		return DisplayUtils.getRealSize();
	}

	public void updateSpeedView() {
		PermissionHelper helper = AppImpl.permissionHelper;
		float rate = helper == null || helper.playbackRate <= 0 ? 1.0f : helper.playbackRate;
		speedText.setText(rate == 1.0f ? "" : String.format(java.util.Locale.ROOT, "%.1fx", rate));
	}

	/** A ruler from 0.5x to 2x; each change is applied 300 ms after the last one. */
	public void showPlaybackSpeed() {
		PermissionHelper helper = AppImpl.permissionHelper;
		float rate = helper == null || helper.playbackRate <= 0 ? 1.0f : helper.playbackRate;
		MessageDialog dialog = new MessageDialog(this, LocaleHelper.getString(R.string.playback_speed), null, 0);
		MiRulerBar bar = dialog.addRulerBar(R.string.playback_speed, 0.5f, 2.0f, 0.1f, rate, new MultiCallback(this, (byte) 0));
		dialog.setPositiveButton(R.string.reset);
		dialog.okListener = new ClickHandler(this, bar, (byte) 17);
		dialog.dismissOnOk = false;
		dialog.show();
	}

	public void showProperties(FileEntry7 entry) {
		ArrayList items = new ArrayList();
		items.add(entry);
		showDialog(null, items);
	}

	/** Turns the screen: 1 (now landscape) asks for portrait, anything else for landscape. */
	public void rotate(int orientation) {
		setRequestedOrientation(orientation == 1 ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
				: ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	}

	public void setLyricsVisibility(int visibility) {
		lyricsView.setVisibility(visibility);
	}

	public void showArt(BitmapDrawable art, Object item) {
		artView.setImageDrawable(art);
		artView.setVisibility(art == null ? View.GONE : View.VISIBLE);
	}

	/** Colours the screen after the cover art: text, bars, icons and background. */
	public void applyColors(boolean animate, BitmapDrawable art, int textColor, int barColor, int iconColor, int backgroundColor) {
		if (art != null) {
			artView.setImageDrawable(art);
		}
		rootView.setBackgroundColor(backgroundColor);
		controlsPanel.setBackgroundColor((barColor & 0x00ffffff) | 0xc0000000);
		titleText.setBackgroundColor((barColor & 0x00ffffff) | 0xc0000000);
		timeText.setTextColor(textColor);
		durationText.setTextColor(textColor);
		titleText.setTextColor(textColor);
		speedText.setTextColor(textColor);
		volumeIcon.setColorFilter(iconColor);
		controls.menuButton.setColorFilter(iconColor);
		if (animate) {
			rootView.invalidate();
		}
	}

	public void preparePip() {
		showControls(false);
		overlay.setVisibility(View.INVISIBLE);
	}

	public void enterPip() {
		if (android.os.Build.VERSION.SDK_INT < 26) {
			return;
		}
		int width = videoView != null && videoView.getWidth() > 0 ? videoView.getWidth() : 16;
		int height = videoView != null && videoView.getHeight() > 0 ? videoView.getHeight() : 9;
		try {
			enterPictureInPictureMode(new PictureInPictureParams.Builder()
					.setAspectRatio(new Rational(width, height)).build());
		} catch (Throwable e) {
			AppLogger.errorTagged("PlayerAct", "PIP " + e);
		}
	}

	/** Whether the player's own overlay is kept hidden: it is in picture-in-picture. */
	public static boolean isHidden() {
		return current != null && android.os.Build.VERSION.SDK_INT >= 24 && current.isInPictureInPictureMode();
	}

	/** The playing state changed elsewhere (service, notification). */
	public void onToggle(boolean playing) {
		controls.setPlaying(playing, true);
		if (playing) {
			progressHandler.removeCallbacks(progressTicker);
			progressHandler.post(progressTicker);
		}
	}

	public static void updatePlayState(final boolean playing) {
		final PlayerActivity activity = current;
		if (activity != null) {
			activity.runOnUiThread(() -> activity.onToggle(playing));
		}
	}

	public static void setVisible(View view, boolean visible) {
		view.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/** Fades the panel in or out; a hidden panel ends GONE. */
	public static void setPanelShown(final View panel, boolean shown) {
		panel.animate().cancel();
		if (shown) {
			if (panel.getVisibility() != View.VISIBLE) {
				panel.setAlpha(0f);
				panel.setVisibility(View.VISIBLE);
			}
			panel.animate().alpha(1f).setDuration(200L).start();
		} else if (panel.getVisibility() == View.VISIBLE) {
			panel.animate().alpha(0f).setDuration(200L).withEndAction(() -> {
				panel.setVisibility(View.GONE);
				panel.setAlpha(1f);
			}).start();
		}
	}

	/** Slides the view up from offset (in its heights) and fades it in over duration ms. */
	public static void animateIn(View view, boolean fade, float offset, int duration) {
		view.setVisibility(View.VISIBLE);
		view.setTranslationY(offset * view.getHeight());
		if (fade) {
			view.setAlpha(0f);
		}
		view.animate().translationY(0f).alpha(1f).setDuration(duration).start();
	}

	public static void setPendingCopy(ArrayList items) {
		pendingCopy = items;
	}

	/** Puts the queue in the order of the playlist dialog's entries, each holding its file first. */
	public static void savePlaylist(ArrayList items) {
		PermissionHelper helper = AppImpl.permissionHelper;
		if (helper == null || items == null) {
			return;
		}
		ArrayList ordered = new ArrayList();
		for (Object item : items) {
			Object file = ((ListEntry) item).getDataAt(0);
			if (file instanceof FileEntry7) {
				ordered.add(file);
			}
		}
		synchronized (helper.queue) {
			if (ordered.size() != helper.queue.size()) {
				return;
			}
			helper.queue.clear();
			helper.queue.addAll(ordered);
			if (helper.currentItem != null) {
				int index = helper.queue.indexOf(helper.currentItem.entry);
				if (index >= 0) {
					helper.currentItem.index = index;
				}
			}
		}
	}

	/** The options of the player, handled by MenuClickListener kind 4. */
	final void showOptionsMenu(View anchor) {
		ArrayList items = new ArrayList();
		int[][] entries = {
				{R.id.menu_playlist, R.string.playlist}, {R.id.menu_subtitle, R.string.subtitle},
				{R.id.menu_audio_tracks, R.string.audio_tracks}, {R.id.menu_playback_speed, R.string.playback_speed},
				{R.id.menu_rotate, R.string.rotate}, {R.id.menu_lyrics, R.string.lyrics},
				{R.id.menu_resume_on_start, R.string.resume_on_start}, {R.id.menu_auto_hide_ctrls, R.string.auto_hide_ctrls},
				{R.id.menu_orientation_by, R.string.orientation_by}, {R.id.menu_add_to, R.string.add_to},
				{R.id.menu_metadata, R.string.metadata}, {R.id.menu_cast, R.string.cast},
				{R.id.menu_share, R.string.share}, {R.id.menu_properties, R.string.properties},
				{R.id.menu_delete, R.string.delete}};
		PermissionHelper helper = AppImpl.permissionHelper;
		for (int[] entry : entries) {
			ListEntry row = new ListEntry(entry[0], null, LocaleHelper.getString(entry[1]));
			// The three switches show their state with a check box, as the viewers' menus do.
			if (helper != null && (entry[0] == R.id.menu_lyrics || entry[0] == R.id.menu_resume_on_start || entry[0] == R.id.menu_auto_hide_ctrls)) {
				row.setChecked(entry[0] == R.id.menu_lyrics ? helper.mediaSessionReady : entry[0] == R.id.menu_resume_on_start ? helper.restorePosition : helper.isPlaying);
				row.icon = ThemeUtils.getDrawable(row.checked ? IconRes.btn_check_on : IconRes.btn_check_off, false, false);
			}
			items.add(row);
		}
		if (optionsMenu == null) {
			optionsMenu = new ListPopup(this);
		}
		optionsMenu.setAdapter(new MenuItemAdapter(this, items, Dimens2.popup_item_height, 0));
		optionsMenu.setItemClickListener(new MenuClickListener(this, (byte) 4));
		optionsMenu.show(anchor);
	}

	@Override
	public void onClick(View view) {
		if (view == controls.playButton) {
			refreshControls();
			togglePlayback();
		} else if (view == controls.nextButton) {
			playNext();
		} else if (view == controls.previousButton) {
			step(-1);
		} else if (view == controls.menuButton) {
			showOptionsMenu(view);
		} else {
			super.onClick(view);
		}
	}

	@Override
	public void onPause() {
		savePreferences();
		handler.removeCallbacks(brightnessTask);
		super.onPause();
	}

	@Override
	public void onUserLeaveHint() {
		super.onUserLeaveHint();
		PermissionHelper helper = AppImpl.permissionHelper;
		if (autoPip && helper != null && helper.isPlayingNow()) {
			preparePip();
			enterPip();
		}
	}

	@Override
	public void onPictureInPictureModeChanged(boolean inPip, android.content.res.Configuration config) {
		super.onPictureInPictureModeChanged(inPip, config);
		overlay.setVisibility(inPip ? View.INVISIBLE : View.VISIBLE);
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		uiHandler.removeCallbacksAndMessages(null);
		progressHandler.removeCallbacksAndMessages(null);
		unregisterReceiver(finishReceiver);
		// Leaving the player for good ends playback and the player service.
		if (isFinishing()) {
			new UiTask2(this, AppImpl.permissionHelper, (byte) 19).run();
		}
		if (current == this) {
			current = null;
			isOpen = false;
		}
		super.onDestroy();
	}
}
