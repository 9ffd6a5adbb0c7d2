package com.fenbemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.TextureView;

import com.fenbemex.AppImpl;
import com.fenbemex.services.PlayerService;

import java.io.File;
import java.time.Duration;

import libs.VolumeRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/** An audio file opened with ACTION_VIEW is queued and handed to the player service, which plays it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMixBox.class, instrumentedPackages = "com.fenbemex.libs")
public class PlayerActivityTest {
	@Test
	public void playsViewedAudioFile() throws Exception {
		File file = FileJobs.write(new File(VolumeRegistry.getExternalPath(), "Player/song.mp3"), new byte[2048]);
		Intent intent = FileJobs.viewIntent(PlayerActivity.class, file, "audio/mpeg");
		// Robolectric's player decodes nothing: every source reads as a 4 s track.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
		Application app = RuntimeEnvironment.getApplication();
		// Robolectric makes no service on bindService: the screen's bind is answered by this one's binder.
		PlayerService service = Robolectric.buildService(PlayerService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class), service.onBind(null));

		PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
		FileJobs.until(100, () -> activity.videoView != null);
		assertNotNull(activity.videoView);
		assertEquals(file.getAbsolutePath(), AppImpl.permissionHelper.currentItem.entry.path);
		// The window would now make the video surface.
		TextureView view = (TextureView) activity.videoView;
		SurfaceTexture texture = new SurfaceTexture(0);
		view.setSurfaceTexture(texture);
		view.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 320, 240);
		MediaPlayer player = null;
		for (int i = 0; i < 100 && (player == null || !player.isPlaying()); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			player = service.getPlayback().mediaPlayer;
		}
		assertNotNull(player);
		assertTrue(player.isPlaying());
		assertEquals(4000, player.getDuration());
		// The service runs in the foreground with the player's notification.
		assertNotNull(shadowOf(service).getLastForegroundNotification());
	}
}
