package com.fenbemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;

import com.fenbemex.AppImpl;
import com.fenbemex.services.PlayerService;

import java.io.File;

import libs.PinchZoomTextureView;
import libs.VolumeRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Touch gestures on the player screen, as the player's touch listener reads them. */
// The second package gives this test a sandbox of its own: the player it pauses stays apart from
// the app statics that PlayerActivityTest starts with.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowMixBox.class, PlayerGesturesTest.SpeedPlayer.class}, instrumentedPackages = {"com.fenbemex.libs", "com.fenbemex.activities"})
public class PlayerGesturesTest {
	/** A double tap on the right third seeks 15 s forward, on the left third 5 s back, and near the top edge does nothing. */
	@Test
	public void doubleTapSeeksByScreenThird() throws Exception {
		PlayerActivity activity = pausedAt20s("clip.mp3");
		assertEquals(20000L, AppImpl.permissionHelper.getPosition());
		int width = activity.getScreenSize().x;
		int middle = activity.getScreenSize().y / 2;

		doubleTap(activity, width - 5, middle);
		assertEquals(35000L, activity.seekPosition);
		doubleTap(activity, 5, middle);
		assertEquals(30000L, activity.seekPosition);
		doubleTap(activity, width - 5, 2);
		assertEquals(30000L, activity.seekPosition);
	}

	/** A sideways swipe moves the position bar 10 s a step, and lifting the finger seeks the player there. */
	@Test
	public void swipeSeeksOnRelease() throws Exception {
		PlayerActivity activity = pausedAt20s("swipe.mp3");
		int x = activity.getScreenSize().x / 2;
		int y = activity.getScreenSize().y / 2;
		long start = SystemClock.uptimeMillis();
		touch(activity, start, MotionEvent.ACTION_DOWN, x, y);
		for (int step = 1; step <= 3; step++) {
			touch(activity, start, MotionEvent.ACTION_MOVE, x + step * 40, y);
		}
		assertEquals(50, activity.seekBar.getProgress());
		touch(activity, start, MotionEvent.ACTION_UP, x + 120, y);
		FileJobs.idle(100);
		assertEquals(50000L, activity.seekPosition);
		assertEquals(50000L, AppImpl.permissionHelper.getPosition());
	}

	/** Two fingers spread apart zoom the video, at most 8 times, and a two-finger drag keeps the zoomed video on its edges. */
	@Test
	public void pinchZoomsVideoWithinLimits() throws Exception {
		PlayerActivity activity = openPlayer("movie.mp3");
		PinchZoomTextureView video = (PinchZoomTextureView) activity.zoomView;
		// The window lays the video out at 400 x 300.
		video.layout(0, 0, 400, 300);
		long start = SystemClock.uptimeMillis();
		touch(activity, start, MotionEvent.ACTION_DOWN, 150, 150);
		touch(activity, start, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 150, 150, 250, 150);
		for (int spread = 1; spread <= 10; spread++) {
			touch(activity, start, MotionEvent.ACTION_MOVE, 150 - spread * 10, 150, 250 + spread * 10, 150);
		}
		float[] values = new float[9];
		video.matrix.getValues(values);
		assertTrue(String.valueOf(video.scaleFactor), video.scaleFactor > 1.5f && video.scaleFactor < 3f);
		assertEquals(video.scaleFactor, values[Matrix.MSCALE_X], 0.01f);
		for (int spread = 11; spread <= 100; spread++) {
			touch(activity, start, MotionEvent.ACTION_MOVE, 150 - spread * 10, 150, 250 + spread * 10, 150);
		}
		assertEquals(8f, video.scaleFactor, 0f);
		video.matrix.getValues(values);
		assertTrue(values[Matrix.MTRANS_X] < 0f && values[Matrix.MTRANS_Y] < 0f);
		// Both fingers drag far right and down: the video stops where its left and top edges meet the view's.
		touch(activity, start, MotionEvent.ACTION_MOVE, 150 - 1000 + 5000, 5150, 250 + 1000 + 5000, 5150);
		video.matrix.getValues(values);
		assertEquals(8f, video.scaleFactor, 0f);
		assertEquals(0f, values[Matrix.MTRANS_X], 0.01f);
		assertEquals(0f, values[Matrix.MTRANS_Y], 0.01f);
	}

	/** A long press on the right third plays at 1.6 times the speed while the finger stays down; lifting it plays at the set speed again. */
	@Test
	public void longPressPlaysFasterUntilReleased() throws Exception {
		PlayerActivity activity = openPlayer("talk.mp3");
		SpeedPlayer player = Shadow.extract(((PlayerService) AppImpl.permissionHelper.serviceConnection.service).getPlayback().mediaPlayer);
		int x = activity.getScreenSize().x - 5;
		int y = activity.getScreenSize().y / 2;
		long start = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0);
		activity.rootView.dispatchTouchEvent(down);
		down.recycle();
		FileJobs.idle(800);
		assertEquals(1.6f, player.params.getSpeed(), 0f);
		MotionEvent up = MotionEvent.obtain(start, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0);
		activity.rootView.dispatchTouchEvent(up);
		up.recycle();
		assertEquals(1f, player.params.getSpeed(), 0f);
	}

	/** The player's playback parameters, which the framework keeps in native code, kept here. */
	@Implements(MediaPlayer.class)
	public static class SpeedPlayer extends ShadowMediaPlayer {
		PlaybackParams params = new PlaybackParams();

		@Implementation
		protected PlaybackParams getPlaybackParams() {
			return params;
		}

		@Implementation
		protected void setPlaybackParams(PlaybackParams next) {
			params = next;
		}
	}

	/** One touch event on the player's root view, with one pointer per x, y pair. */
	private static void touch(PlayerActivity activity, long downTime, int action, float... xy) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
		for (int i = 0; i < properties.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1f;
			coords[i].size = 1f;
		}
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, properties.length, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
		activity.rootView.dispatchTouchEvent(event);
		event.recycle();
	}

	/** The player on a new one-minute file, paused at 20 s. */
	private static PlayerActivity pausedAt20s(String name) throws Exception {
		PlayerActivity activity = openPlayer(name);
		AppImpl.permissionHelper.pause();
		activity.seekTo(20000L);
		FileJobs.idle(100);
		return activity;
	}

	/** Opens the file in the player as ACTION_VIEW does and waits until the player plays it on the window's surface. */
	private static PlayerActivity openPlayer(String name) throws Exception {
		File file = FileJobs.write(new File(VolumeRegistry.getExternalPath(), "Gestures" + System.nanoTime() + "/" + name), new byte[2048]);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		Application app = RuntimeEnvironment.getApplication();
		PlayerService service = Robolectric.buildService(PlayerService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class), service.onBind(null));
		PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, FileJobs.viewIntent(PlayerActivity.class, file, "audio/mpeg")).setup().get();
		FileJobs.until(100, () -> activity.videoView != null);
		// The window makes the player's surface, and the player starts.
		TextureView view = (TextureView) activity.videoView;
		SurfaceTexture texture = new SurfaceTexture(0);
		view.setSurfaceTexture(texture);
		view.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 320, 240);
		FileJobs.until(100, () -> service.getPlayback().mediaPlayer != null && service.getPlayback().mediaPlayer.isPlaying());
		return activity;
	}

	/** Two taps 100 ms apart at x, y on the player's root view. */
	private static void doubleTap(PlayerActivity activity, int x, int y) throws Exception {
		long start = SystemClock.uptimeMillis();
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
		for (int i = 0; i < actions.length; i++) {
			MotionEvent event = MotionEvent.obtain(i < 2 ? start : start + 100, start + i * 50, actions[i], x, y, 0);
			activity.rootView.dispatchTouchEvent(event);
			event.recycle();
		}
		FileJobs.idle(400);
	}
}
