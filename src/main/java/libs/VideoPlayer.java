/*
 * Wraps video playback over one of two back ends. One is a codecs addon object driven by method
 * name through reflective invoke calls; the other is a platform MediaPlayer. Every operation
 * checks reflectivePlayer first and falls back to mediaPlayer. The state field gates the calls:
 * hasPlayer is false for states -1, 0 and 1, and in those states position reads return 0 and seeks
 * only save the target. Player and surface teardown runs on new InterruptibleThreads, and back-end
 * errors are mostly swallowed or logged.
 */
package libs;

import com.fenbemex.addons.Codecs;

import android.media.MediaPlayer;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.PlayerActivity;

import java.nio.charset.Charset;

public final class VideoPlayer {
	public VideoPlayer(boolean useSystemPlayer, Charset charset, int textSize, int optionValue, float rate) {
		Codecs reflectiveAddon;
		// The platform MediaPlayer is used when it is asked for or when the codecs addon is not
		// installed. In that case the whole reflective setup is skipped.
		if (useSystemPlayer || !Addons.codecs.checkInstalled(null)) {
			initPlayer();
			return;
		}
		// the codecs addon is driven through reflection
		this.reflectivePlayer = new Codecs();
		// Unit 2 is COMPLEX_UNIT_SP, so the size is converted from sp to pixels. For example, 16
		// sp at a scaled density of 2.0 gives 32 px.
		int textSizePx = (int) TypedValue.applyDimension(2, (float) textSize,
				DisplayUtils.getDisplayMetrics2());
		reflectiveAddon = this.reflectivePlayer;
		reflectiveAddon.getClass();
		// The pixel format string depends only on DeviceInfo.isHighColorDisplay().
		java.lang.String pixelFormat = DeviceInfo.isHighColorDisplay() ? "RV32" : "RV16";

		try {
			java.lang.String optionText = "" + optionValue;
			// These 14 types must line up, index for index, with the 14 arguments passed to init
			// below. Changing one side means changing the other.
			Class[] paramTypes = new Class[14];
			paramTypes[0] = android.content.Context.class;
			paramTypes[1] = java.lang.String.class;
			paramTypes[2] = Integer.TYPE;
			paramTypes[3] = Integer.TYPE;
			paramTypes[4] = Boolean.TYPE;
			paramTypes[5] = Boolean.TYPE;
			paramTypes[6] = java.lang.String.class;
			paramTypes[7] = Integer.TYPE;
			paramTypes[8] = Integer.TYPE;
			paramTypes[9] = Integer.TYPE;
			paramTypes[10] = java.lang.String.class;
			paramTypes[11] = Boolean.TYPE;
			paramTypes[12] = Integer.TYPE;
			paramTypes[13] = Boolean.TYPE;
			android.content.Context context = (android.content.Context) reflectiveAddon.host;
			android.content.Context initContext;
			// Falls back to the application context when the addon has no host context.
			if (context == null) {
				initContext = AppContext.appContext;
			} else {
				initContext = context;
			}

			java.lang.String charsetName;
			// A null charset is passed to the addon as an empty name.
			if (charset != null) {
				charsetName = charset.name();
			} else {
				charsetName = "";
			}
			Integer playbackStartMs = 20000;
			Integer bufferSizeBytes = 1500;
			Integer textSizeValue = textSizePx;
			Integer notSet = -1;

			Integer zeroValue = 0;
			reflectiveAddon.invoke("init", paramTypes, new java.lang.Object[] { initContext, charsetName,
					playbackStartMs, bufferSizeBytes, Boolean.FALSE, Boolean.FALSE, pixelFormat,
					notSet, textSizeValue, notSet, optionText, Boolean.FALSE, zeroValue,
					Boolean.TRUE });
		} catch (Throwable th) {
			// An init failure is only logged under CODECS; construction goes on and setRate is
			// still attempted.
			AppLogger.errorTagged("CODECS", StringUtils2.stackTraceToString(th));
		}
		reflectiveAddon = this.reflectivePlayer;
		reflectiveAddon.getClass();
		try {
			// A failure to set the rate is ignored.
			reflectiveAddon.invoke("setRate", new Class[] { Float.TYPE },
					new java.lang.Object[] { Float.valueOf(rate) });
		} catch (Throwable th) {
		}
	}

	/**
	 * Volatile because it is written by whichever thread calls isPlaying, resume, release or stop,
	 * while the main thread reads only this cached value.
	 */
	public volatile boolean playing;
	public boolean prepared;
	public boolean errorReported;
	public boolean wasPlaying;
	public long duration;
	/**
	 * Playback state: release and stop set it to 0 and resume sets it to 3. Values -1, 0 and 1
	 * make hasPlayer false.
	 */
	public int state;
	/**
	 * The state to reach. resume sets it to 3 even when no usable player exists yet; stop clears
	 * it, but release leaves it alone.
	 */
	public int pendingState;
	/**
	 * The target recorded by seekTo while no usable player exists.
	 */
	public long savedPosition;
	/**
	 * When false, seekTo still signals the start of buffering but sends no seek to the back end.
	 */
	public boolean seekEnabled;
	public android.view.View videoView;
	/**
	 * Created by attachSurface for a texture view and released off the calling thread when it is
	 * replaced or dropped.
	 */
	public Surface surface;
	public Codecs reflectivePlayer;
	public MediaPlayer mediaPlayer;
	public final MediaEventListener mediaListener;
	public PlaybackListener playbackListener;

	{
		// Instance initialisers run before the constructor body, so mediaListener and the states
		// exist even when the constructor returns early.
		this.mediaListener = new MediaEventListener(this);
		this.state = 0;
		this.pendingState = 0;
	}

	public final void initPlayer() {
		// Each listener is given this wrapper (the seek listener also gets the player) before the
		// player is stored in mediaPlayer.
		MediaPlayer mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnBufferingUpdateListener(new NoOpBufferingListener());
		mediaPlayer.setOnSeekCompleteListener(new SeekCompleteListener(this, mediaPlayer));
		mediaPlayer.setOnPreparedListener(new PreparedListener(this));
		mediaPlayer.setOnCompletionListener(new CompletionForwarder(this));
		mediaPlayer.setOnInfoListener(new InfoListener(this));
		mediaPlayer.setOnErrorListener(new ErrorListener(this));
		mediaPlayer.setOnVideoSizeChangedListener(new VideoSizeListener(this));
		this.mediaPlayer = mediaPlayer;
	}

	public final long getPosition() {
		try {
			// Gives 0 whenever no player is usable.
			if (!hasPlayer())
				return 0;
			if (this.reflectivePlayer == null) {
				if (this.mediaPlayer == null)
					return 0;
				return this.mediaPlayer.getCurrentPosition();
			}
			long longResult = 0;

			try {
				// The addon must return a boxed Long. A failed call, a null or another type is
				// swallowed, and 0 is returned.
				longResult = (Long) this.reflectivePlayer.invoke("getCurrentPosition", null, null);
			} catch (Throwable th) {
			}
			return longResult;
		} catch (Throwable th) {
			return 0;
		}
	}

	public final boolean hasPlayer() {
		if (mediaPlayer == null && reflectivePlayer == null) {
			return false;
		}
		// A player object alone is not enough. For example, right after release sets state 0,
		// hasPlayer is false.
		if (this.state == -1 || this.state == 0 || this.state == 1)
			return false;
		return true;
	}

	public final boolean isPlaying() {
		// On the main thread only the cached flag is returned, so the main thread never calls into
		// a back end. Other threads query the back end and refresh the cache.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			return this.playing;
		}

		boolean result = false;
		if (hasPlayer()) {
			if (this.reflectivePlayer != null) {
				try {
					result = (Boolean) this.reflectivePlayer.invoke("isPlaying",
							null, null);
				} catch (Throwable th) {
				}
			} else if (this.mediaPlayer != null) {
				try {
					result = this.mediaPlayer.isPlaying();
				} catch (Throwable th) {
				}
			}
		}
		// The cache is overwritten even when the query failed or no player was usable, which
		// leaves it false.
		this.playing = result;
		return this.playing;
	}

	public final void release(boolean full) {
		this.playing = false;
		// The surface is released off-thread only where texture views are supported, but the field
		// is cleared either way. A partial release keeps the surface.
		if (full && this.surface != null) {
			if (DeviceInfo.supportsTextureView()) {
				Surface s = this.surface;
				new InterruptibleThread(new SurfaceReleaseTask(s, (byte) 3)).start();
			}
			this.surface = null;
		}
		if (this.reflectivePlayer != null) {
			Codecs codecPlayer = this.reflectivePlayer;

			// A full release forgets the addon player; a partial one keeps it. Either way the old
			// player is handed to a background task along with the full flag.
			if (full) {
				this.reflectivePlayer = null;
			}
			new InterruptibleThread(new DispatchRunnable3(codecPlayer, full, (byte) 2)).start();
		} else if (this.mediaPlayer != null) {
			MediaPlayer mediaPlayer = this.mediaPlayer;

			if (full) {
				this.mediaPlayer = null;
			}
			// A kept player is reset before this returns: the caller gives it its next source at once.
			DispatchRunnable3 reset = new DispatchRunnable3(mediaPlayer, full, (byte) 3);
			if (full) {
				new InterruptibleThread(reset).start();
			} else {
				reset.run();
			}
		}
		// Unlike stop, release leaves pendingState and duration untouched.
		this.state = 0;
	}

	public final void resume() {
		// With no usable player, resume only records intent through pendingState and wasPlaying.
		if (hasPlayer()) {
			if (this.reflectivePlayer != null) {
				try {
					this.reflectivePlayer.invoke("resume", null, null);
				} catch (Throwable th) {
				}
			} else if (this.mediaPlayer != null) {
				this.mediaPlayer.start();
			}
			this.state = 3;
			this.playing = true;
		}
		this.pendingState = 3;
		this.wasPlaying = true;
		// Called unconditionally, so playbackListener must be set before resume is used.
		this.playbackListener.onStart();
	}

	public final void seekTo(long playbackPositionMs) {
		if (!hasPlayer()) {
			// For example, seekTo(5000) before the player is usable just stores 5000.
			this.savedPosition = playbackPositionMs;
			return;
		}
		// The target is clamped to [0, duration-1] only while the current position is below
		// duration. For example, with a duration of 60000, a target of 70000 becomes 59999 and -10
		// becomes 0.
		if (getPosition() < this.duration) {
			int apiLevel = AppContext.apiLevel;
			playbackPositionMs = Math.min(this.duration - 1, Math.max(playbackPositionMs, 0));
		}
		if (this.reflectivePlayer != null) {
			long oldValue = 0;
			try {
				oldValue = (Long) this.reflectivePlayer.invoke("getCurrentPosition", null, null);
			} catch (Throwable th) {
			}
			// No seek is made when the player is already at the target. Otherwise buffering start
			// is signalled even if seeking is disabled.
			if (oldValue != playbackPositionMs) {
				this.playbackListener.onBufferingStart();
				if (this.seekEnabled) {
					Codecs reflectiveAddon = this.reflectivePlayer;
					reflectiveAddon.getClass();
					try {
						reflectiveAddon.invoke("seekTo", new Class[] { Long.TYPE }, new java.lang.Object[] {
								Long.valueOf(playbackPositionMs) });
					} catch (Throwable th) {
					}
				}
			}
		} else if (this.mediaPlayer != null
				&& this.mediaPlayer.getCurrentPosition() != playbackPositionMs) {
			this.playbackListener.onBufferingStart();
			// Records whether playback was running just before the seek.
			this.wasPlaying = isPlaying();
			if (this.seekEnabled) {
				if (DeviceInfo.supportsSeekModes()) {
					MediaPlayer player = this.mediaPlayer;
					// SEEK_CLOSEST asks for the exact frame on platforms that support seek modes.
					player.seekTo(Math.min(9223372036854775806L,
							playbackPositionMs), MediaPlayer.SEEK_CLOSEST);
				} else {
					MediaPlayer mediaPlayer = this.mediaPlayer;
					// Older platforms take an int, so the target is capped before the cast. For
					// example, 3000000000 becomes 2147483646 instead of wrapping negative.
					mediaPlayer.seekTo((int) Math.min(2147483646, playbackPositionMs));
				}
			}
		}

	}

	public final void updateDuration() {
		try {
			if (hasPlayer()) {
				if (this.reflectivePlayer != null) {
					long longValue = 0L;
					try {
						longValue = (Long) this.reflectivePlayer.invoke("getDuration", null, null);
					} catch (Throwable th) {
					}
					this.duration = longValue;
				} else if (this.mediaPlayer != null) {
					this.duration = (long) this.mediaPlayer.getDuration();
				}

				// A duration of 0 is stored as -1, and a failed addon call, which leaves 0, ends
				// up as -1 too. With no usable player the old duration stays.
				if (this.duration == 0) {
					this.duration = -1;
				}
			}
		} catch (Throwable th) {
		}
	}

	public final void stop() {
		// Unlike release, stop always drops both player fields and the surface, and resets state,
		// pendingState and duration.
		this.playing = false;
		android.view.View videoView;
		if (DeviceInfo.supportsTextureView()) {
			videoView = this.videoView;

			// With texture views on, the current view's texture is released when the view is a
			// PinchZoomTextureView.
			if (videoView instanceof PinchZoomTextureView) {
				TextureUtils.releaseTexture((PinchZoomTextureView) videoView);
			}
		}
		if (this.surface != null) {
			if (DeviceInfo.supportsTextureView()) {
				Surface oldSurface = this.surface;
				new InterruptibleThread(new SurfaceReleaseTask(oldSurface, (byte) 0))
						.start();
			}

			this.surface = null;
		}
		if (this.reflectivePlayer != null) {
			Codecs codecPlayer = this.reflectivePlayer;

			this.reflectivePlayer = null;
			new InterruptibleThread(new DispatchRunnable(codecPlayer, (byte) 0)).start();
		} else if (this.mediaPlayer != null) {
			MediaPlayer mediaPlayer = this.mediaPlayer;

			this.mediaPlayer = null;
			new InterruptibleThread(new PlayerCleanupTask(mediaPlayer, (byte) 0)).start();
		}

		this.state = 0;
		this.pendingState = 0;
		this.duration = -1;
	}

	public final void attachSurface(MediaPlayer mediaPlayer, android.view.View view, boolean surfaceViewMode) {
		boolean flaggedItem;
		try {
			ThemeParams miThemeParams = AppImpl.permissionHelper != null ? AppImpl.permissionHelper.currentItem : null;
			if (miThemeParams != null && miThemeParams.entry != null
					&& miThemeParams.entry.flags == 65536L) {
				flaggedItem = true;
			} else {
				flaggedItem = false;

			}
			// Outside texture-view mode nothing happens unless the current item is flagged.
			if (!PlayerActivity.useTextureView) {
				if (!flaggedItem)
					return;
			}
			// The SurfaceView path acts only when texture views are off, so it can be reached only
			// for a flagged item.
			if (surfaceViewMode) {
				if (mediaPlayer != null && !PlayerActivity.useTextureView) {
					if (view != null) {
						// Here the view must be a PlayerSurfaceView. Otherwise the cast throws and
						// the error is logged below.
						PlayerSurfaceView playerSurfaceView = (PlayerSurfaceView) view;
						MediaPlayer player = mediaPlayer;
						SurfaceHolder surfaceHolder = playerSurfaceView.getHolder();
						new InterruptibleThread(new UiTask2(player, surfaceHolder,
								(byte) 9)).start();
						return;
					}

					// With no view, the player is handed to a cleanup task instead.
					new InterruptibleThread(new PlayerCleanupTask(mediaPlayer, (byte) 1))
							.start();
				}
			} else if (mediaPlayer != null && PlayerActivity.useTextureView) {
				if (view != null) {
					PinchZoomTextureView pinchZoomTextureView = (PinchZoomTextureView) view;
					// A new Surface wraps the texture view's SurfaceTexture and is handed to the
					// player off-thread. Any previous surface is released, so this.surface always
					// holds the newest one.
					Surface surface = new Surface(pinchZoomTextureView.getSurfaceTexture());
					new InterruptibleThread(new UiTask2(mediaPlayer, surface,
							(byte) 10)).start();
					if (this.surface != null) {
						Surface oldSurface = this.surface;

						new InterruptibleThread(new SurfaceReleaseTask(oldSurface,
								(byte) 1)).start();
					}
					this.surface = surface;
					return;
				}

				// With no view, the player goes to cleanup and any held surface is released and
				// cleared.
				new InterruptibleThread(new PlayerCleanupTask(mediaPlayer, (byte) 2)).start();
				if (this.surface != null) {
					Surface oldSurface = this.surface;

					new InterruptibleThread(new SurfaceReleaseTask(oldSurface, (byte) 2))
							.start();
					this.surface = null;
				}
			}
		} catch (Throwable th) {
			AppLogger.errorTagged("setVideoView", StringUtils2.stackTraceToString(th));
		}

	}
}
