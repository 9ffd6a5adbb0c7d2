/*
 * Follows a TextureView surface for a PlayerActivity. When the surface becomes available, playback
 * starts at the stored position. When it is destroyed, video output is detached from the player
 * service's current VideoPlayer and then the surface is released. Each detach step is guarded, so
 * a missing helper, a disconnected service or a failing call is swallowed and does not stop the
 * release.
 */
package libs;

import com.fenbemex.addons.Codecs;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.TextureView;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.PlayerActivity;
import com.fenbemex.services.PlayerService;

public final class VideoSurfaceListener implements TextureView.SurfaceTextureListener {
	public final PlayerActivity activity;
	public final long position;

	public VideoSurfaceListener(PlayerActivity activity, long position) {
		this.activity = activity;
		this.position = position;
	}

	@Override
	public final void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		this.activity.startPlayback(position);
	}

	@Override
	public final boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		// A null serviceConnection or service cast failure throws here and is swallowed by the
		// outer catch, skipping straight to release.
		try {
			PermissionHelper helper = AppImpl.permissionHelper;
			if (helper != null) {
				MiXServiceConnection node = helper.serviceConnection;
				if (node.isConnected()) {
					PlayerService service = (PlayerService) node.service;
					VideoPlayer videoPlayer = service.playback;
					if (videoPlayer != null) {
						Codecs reflectivePlayer = videoPlayer.reflectivePlayer;
						if (reflectivePlayer != null) {
							// The reflective player is detached by calling its setVideoView with
							// two nulls; any failure is ignored.
							try {
								reflectivePlayer.invoke("setVideoView",
										new Class[] { android.view.View.class, java.lang.Object.class },
										new java.lang.Object[] { null, null });
							} catch (Throwable tx) {
							}
						} else {
							MediaPlayer mediaPlayer = videoPlayer.mediaPlayer;
							if (mediaPlayer != null) {
								// attachSurface is called twice with a null surface, once with
								// false and once with true, on the same MediaPlayer.
								videoPlayer.attachSurface(mediaPlayer, null, false);
								videoPlayer.attachSurface(videoPlayer.mediaPlayer, null, true);
							}
						}
						// videoView is cleared whichever player path ran.
						videoPlayer.videoView = null;
					}
				}
			}
		} catch (Throwable ignored) {
		}

		try {
			// Returns true after releasing the surface here; false is returned only if release
			// throws.
			surface.release();
			return true;
		} catch (Throwable ignored) {
		}
		return false;
	}

	@Override
	public final void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

	}

	@Override
	public final void onSurfaceTextureUpdated(SurfaceTexture surface) {

	}
}
