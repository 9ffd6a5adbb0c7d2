package com.fenbemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.view.TextureView;
import android.widget.ListView;

import com.fenbemex.AppImpl;
import com.fenbemex.beta.R;
import com.fenbemex.services.PlayerService;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import libs.BrowseGridView;
import libs.ChoiceDialog;
import libs.FileEntry7;
import libs.ListEntry;
import libs.OptionDialog;
import libs.VolumeRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The player's queue as the notification's and the screen's buttons walk it, the screen's menu, and a file the player can't play. */
@RunWith(RobolectricTestRunner.class)
// The second package gives this test a sandbox of its own: the service its player stays bound to
// is kept apart from the other player tests.
@Config(shadows = ShadowMixBox.class, instrumentedPackages = {"com.fenbemex.libs", "com.fenbemex.player"})
public class PlayerQueueTest {
	/** The binder holds its service weakly: this keeps the last one made alive while the app stays bound to it. */
	private static PlayerService made;

	/** Handed files queue only the playable ones; the notification's next and previous buttons move through the queue and wrap at its ends. */
	@Test
	public void notificationButtonsWalkQueue() throws Exception {
		File dir = new File(VolumeRegistry.getExternalPath(), "PlayerQueue");
		ArrayList<String> uris = new ArrayList<>();
		for (String name : new String[] {"a.mp3", "notes.txt", "b.mp3", "c.mp3"}) {
			uris.add(Uri.fromFile(FileJobs.write(new File(dir, name), new byte[2048])).toString());
		}
		AtomicInteger loaded = new AtomicInteger();
		bindService();
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			loaded.incrementAndGet();
			return new ShadowMediaPlayer.MediaInfo(60000, 0);
		});
		Intent intent = FileJobs.viewIntent(PlayerActivity.class, new File(dir, "a.mp3"), "audio/mpeg").putStringArrayListExtra("mix.intent.uris", uris);
		PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
		PlayerService service = startSurface(activity);
		FileJobs.until(100, () -> service.getPlayback().mediaPlayer != null && service.getPlayback().mediaPlayer.isPlaying());
		assertEquals("1/3", AppImpl.permissionHelper.currentItem.label);

		Notification.Action[] actions = shadowOf(service).getLastForegroundNotification().actions;
		press(service, actions[2]);
		assertEquals("2/3", AppImpl.permissionHelper.currentItem.label);
		assertEquals(new File(dir, "b.mp3").getAbsolutePath(), AppImpl.permissionHelper.currentItem.entry.path);
		// The service loads the new item into its player and plays it.
		FileJobs.until(100, () -> loaded.get() == 2 && service.getPlayback().mediaPlayer.isPlaying());
		assertEquals(2, loaded.get());
		assertTrue(service.getPlayback().mediaPlayer.isPlaying());
		press(service, actions[0]);
		press(service, actions[0]);
		assertEquals("3/3", AppImpl.permissionHelper.currentItem.label);
		press(service, actions[2]);
		assertEquals(new File(dir, "a.mp3").getAbsolutePath(), AppImpl.permissionHelper.currentItem.entry.path);
	}

	/** The notification's pause button pauses the playing song and resumes it; its Exit stops the player service and closes the player screen. */
	@Test
	public void notificationPausesAndExits() throws Exception {
		PlayerActivity activity = playPair(new File(VolumeRegistry.getExternalPath(), "PlayerExit"));
		PlayerService service = startSurface(activity);
		FileJobs.until(100, () -> service.getPlayback().mediaPlayer != null && service.getPlayback().mediaPlayer.isPlaying());
		Notification.Action[] actions = shadowOf(service).getLastForegroundNotification().actions;
		assertEquals(activity.getString(R.string.pause), actions[1].title);
		press(service, actions[1]);
		assertFalse(service.getPlayback().mediaPlayer.isPlaying());
		press(service, actions[1]);
		FileJobs.until(100, () -> service.getPlayback().mediaPlayer.isPlaying());
		assertTrue(service.getPlayback().mediaPlayer.isPlaying());
		press(service, actions[3]);
		assertFalse(AppImpl.permissionHelper.serviceConnection.isConnected());
		assertTrue(activity.isFinishing());
	}

	/** Writes a.mp3 and b.mp3 in dir and opens the player on a.mp3 with both queued, the service bound. */
	private PlayerActivity playPair(File dir) throws Exception {
		ArrayList<String> uris = new ArrayList<>();
		for (String name : new String[] {"a.mp3", "b.mp3"}) {
			uris.add(Uri.fromFile(FileJobs.write(new File(dir, name), new byte[2048])).toString());
		}
		bindService();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		Intent intent = FileJobs.viewIntent(PlayerActivity.class, new File(dir, "a.mp3"), "audio/mpeg").putStringArrayListExtra("mix.intent.uris", uris);
		return Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
	}

	/** The screen's next and previous buttons play the neighbouring items of the queue on the new video surface. */
	@Test
	public void screenButtonsPlayNeighbours() throws Exception {
		File dir = new File(VolumeRegistry.getExternalPath(), "PlayerButtons");
		PlayerActivity activity = playPair(dir);
		PlayerService service = startSurface(activity);
		FileJobs.until(100, () -> service.getPlayback().isPlaying());

		activity.controls.nextButton.performClick();
		startSurface(activity);
		FileJobs.until(100, () -> service.getPlayback().isPlaying());
		assertEquals("2/2", AppImpl.permissionHelper.currentItem.label);
		assertTrue(service.getPlayback().isPlaying());

		activity.controls.previousButton.performClick();
		startSurface(activity);
		FileJobs.until(100, () -> service.getPlayback().isPlaying());
		assertEquals(new File(dir, "a.mp3").getAbsolutePath(), AppImpl.permissionHelper.currentItem.entry.path);
		assertTrue(service.getPlayback().isPlaying());
	}

	/** A song tapped on the browse screen plays among the songs of the listing, queued in the listing's order. */
	@Test
	public void tappedSongQueuesBrowseListing() throws Exception {
		FileJobs.installFromStore();
		File dir = new File(VolumeRegistry.getExternalPath(), "PlayerBrowse");
		for (String name : new String[] {"a.mp3", "b.mp3", "c.mp3"}) {
			FileJobs.write(new File(dir, name), new byte[2048]);
		}
		bindService();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		BrowseActivity browse = FileJobs.openFolder(dir);
		BrowseGridView grid = browse.getCurrentGrid();
		FileJobs.until(100, () -> grid.getIAdapter().getItems().size() == 3);
		ArrayList<FileEntry7> listed = grid.getIAdapter().getItems();
		while (shadowOf(browse).getNextStartedActivity() != null) {
		}
		browse.drawer.openItem(grid, listed.get(1), 1);
		FileJobs.until(100, () -> shadowOf(browse).peekNextStartedActivity() != null);
		Intent view = shadowOf(browse).getNextStartedActivity();
		PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, view.setClass(browse, PlayerActivity.class)).setup().get();
		PlayerService service = startSurface(activity);
		FileJobs.until(100, () -> AppImpl.permissionHelper.currentItem != null && AppImpl.permissionHelper.currentItem.entry.path.startsWith(dir.getPath()));
		assertEquals(listed.get(1).path, AppImpl.permissionHelper.currentItem.entry.path);
		assertEquals("2/3", AppImpl.permissionHelper.currentItem.label);
		press(service, shadowOf(service).getLastForegroundNotification().actions[2]);
		assertEquals("3/3", AppImpl.permissionHelper.currentItem.label);
		assertEquals(listed.get(2).path, AppImpl.permissionHelper.currentItem.entry.path);
	}

	/** A file the player can't open stops the loading and tells the user it is not supported. */
	@Test
	public void unplayableFileShowsNotSupported() throws Exception {
		File file = FileJobs.write(new File(VolumeRegistry.getExternalPath(), "PlayerBroken/bad.mp3"), new byte[16]);
		bindService();
		// The player knows no media for the file: setting it as the data source fails.
		ShadowMediaPlayer.setMediaInfoProvider(source -> null);
		PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, FileJobs.viewIntent(PlayerActivity.class, file, "audio/mpeg")).setup().get();
		PlayerService service = startSurface(activity);
		String notSupported = RuntimeEnvironment.getApplication().getString(R.string.not_supported);
		FileJobs.until(100, () -> notSupported.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(notSupported, ShadowToast.getTextOfLatestToast());
		assertEquals(-1, service.getPlayback().state);
		assertFalse(service.getPlayback().mediaPlayer.isPlaying());
	}

	/** The options menu offers the rows its handler serves: Orientation by, whose Sensor row turns the screen with the sensor, and Add to, which asks where to add the playing file. */
	@Test
	public void menuOffersOrientationAndAddTo() throws Exception {
		File file = FileJobs.write(new File(VolumeRegistry.getExternalPath(), "PlayerMenu/song.mp3"), new byte[2048]);
		bindService();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, FileJobs.viewIntent(PlayerActivity.class, file, "audio/mpeg")).setup().get();
		startSurface(activity);
		pick(activity, R.id.menu_orientation_by);
		((OptionDialog) ShadowDialog.getLatestDialog()).listView.performItemClick(null, 1, 1);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, activity.getRequestedOrientation());

		pick(activity, R.id.menu_add_to);
		OptionDialog targets = (OptionDialog) ShadowDialog.getLatestDialog();
		assertTrue(targets.isShowing());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.home_screen), ((ListEntry) targets.listView.getAdapter().getItem(0)).getTitle().toString());
	}

	/** The menu's Resume where left shows its state with a check box; a tap turns it off, saves that, and the menu shows it off. */
	@Test
	public void resumeSwitchShowsAndSavesItsState() throws Exception {
		File file = FileJobs.write(new File(VolumeRegistry.getExternalPath(), "PlayerSwitch/song.mp3"), new byte[2048]);
		bindService();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, FileJobs.viewIntent(PlayerActivity.class, file, "audio/mpeg")).setup().get();
		startSurface(activity);
		assertTrue(row(activity, R.id.menu_resume_on_start).checked);
		activity.optionsMenu.dismiss();
		try {
			pick(activity, R.id.menu_resume_on_start);
			assertFalse(AppImpl.permissionHelper.getPreferences().getBoolean("resume_on_start", true));
			assertFalse(row(activity, R.id.menu_resume_on_start).checked);
		} finally {
			// The helper and its preferences outlive the test: the next players of this sandbox resume again.
			AppImpl.permissionHelper.restorePosition = true;
			AppImpl.permissionHelper.getPreferences().edit().putBoolean("resume_on_start", true).commit();
		}
	}

	/** Opens the player's options menu and gives the row of the given item. */
	private static ListEntry row(PlayerActivity activity, int itemId) {
		activity.controls.menuButton.performClick();
		ListView menu = (ListView) activity.optionsMenu.popup.listView;
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if (((ListEntry) menu.getAdapter().getItem(i)).itemId == itemId) {
				return (ListEntry) menu.getAdapter().getItem(i);
			}
		}
		throw new AssertionError("no menu item " + itemId);
	}

	/** The playlist's Copy to, with a folder picked, copies every queued file there. */
	@Test
	public void playlistCopyToCopiesQueue() throws Exception {
		File dir = new File(VolumeRegistry.getExternalPath(), "PlayerCopy");
		File target = new File(VolumeRegistry.getExternalPath(), "PlayerCopyTarget");
		target.mkdirs();
		PlayerActivity activity = playPair(dir);
		startSurface(activity);
		FileJobs.until(100, () -> AppImpl.permissionHelper.queue.size() == 2);
		pick(activity, R.id.menu_playlist);
		((OptionDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.cancel).performClick();
		ChoiceDialog folders = (ChoiceDialog) ShadowDialog.getLatestDialog();
		folders.browse(target.getPath());
		FileJobs.idle(100);
		folders.okButton.performClick();
		FileJobs.until(100, () -> new File(target, "a.mp3").exists() && new File(target, "b.mp3").exists());
		assertTrue(new File(target, "a.mp3").exists());
		assertTrue(new File(target, "b.mp3").exists());
	}

	/** In the playlist, the first file's row dragged by its handle below the second, then Save, plays the queue in that order. */
	@Test
	public void playlistDragReordersQueue() throws Exception {
		File dir = new File(VolumeRegistry.getExternalPath(), "PlayerDrag");
		PlayerActivity activity = playPair(dir);
		startSurface(activity);
		FileJobs.until(100, () -> AppImpl.permissionHelper.queue.size() == 2);
		pick(activity, R.id.menu_playlist);
		OptionDialog playlist = (OptionDialog) ShadowDialog.getLatestDialog();
		FileJobs.drag(playlist.listView, 0, 1);
		playlist.findViewById(R.id.ok).performClick();
		assertEquals(new File(dir, "b.mp3").getAbsolutePath(), ((FileEntry7) AppImpl.permissionHelper.queue.get(0)).path);
		assertEquals(new File(dir, "a.mp3").getAbsolutePath(), ((FileEntry7) AppImpl.permissionHelper.queue.get(1)).path);
		assertEquals(1, AppImpl.permissionHelper.currentItem.index);
	}

	/** A video's subtitle settings, confirmed, stop the video and play it again on a new surface from a new player. */
	@Test
	public void subtitleSettingsRestartVideo() throws Exception {
		File dir = new File(VolumeRegistry.getExternalPath(), "PlayerSubtitle");
		File video = FileJobs.write(new File(dir, "movie.mp4"), new byte[2048]);
		FileJobs.write(new File(dir, "movie.srt"), "1\n00:00:01,000 --> 00:00:04,000\nHello\n\n".getBytes("UTF-8"));
		bindService();
		AtomicInteger loaded = new AtomicInteger();
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			loaded.incrementAndGet();
			return new ShadowMediaPlayer.MediaInfo(60000, 0);
		});
		PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, FileJobs.viewIntent(PlayerActivity.class, video, "video/mp4")).setup().get();
		PlayerService service = startSurface(activity);
		FileJobs.until(100, () -> service.getPlayback().isPlaying() && AppImpl.permissionHelper.currentItem.subtitle != null);
		// Each start of playback loads the subtitle again: the menu is opened once it is back.
		FileJobs.idle(500);
		FileJobs.until(100, () -> AppImpl.permissionHelper.currentItem.subtitle != null);
		assertEquals(1, loaded.get());
		// The subtitle file beside the video is found and read.
		assertEquals("Default", AppImpl.permissionHelper.currentItem.subtitle.target);

		Object view = activity.videoView;
		pick(activity, R.id.menu_subtitle);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		assertNotSame(view, activity.videoView);
		startSurface(activity);
		FileJobs.until(100, () -> loaded.get() == 2 && service.getPlayback().isPlaying());
		assertEquals(2, loaded.get());
		assertTrue(service.getPlayback().mediaPlayer.isPlaying());
	}

	/** Left on a playlist's second song at 30 s, the player opens that playlist again on the same song and plays on from there. */
	@Test
	public void reopenedPlaylistResumesSongAndPosition() throws Exception {
		File dir = new File(VolumeRegistry.getExternalPath(), "PlayerResume");
		FileJobs.write(new File(dir, "a.mp3"), new byte[2048]);
		FileJobs.write(new File(dir, "b.mp3"), new byte[2048]);
		Intent intent = FileJobs.viewIntent(PlayerActivity.class, FileJobs.write(new File(dir, "list.m3u"), "a.mp3\nb.mp3\n".getBytes("UTF-8")), "audio/x-mpegurl");
		bindService();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ActivityController<PlayerActivity> first = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
		PlayerService service = startSurface(first.get());
		FileJobs.until(100, () -> service.getPlayback().isPlaying());
		first.get().controls.nextButton.performClick();
		startSurface(first.get());
		FileJobs.until(100, () -> service.getPlayback().isPlaying());
		AppImpl.permissionHelper.seekTo(30000);
		FileJobs.until(100, () -> service.getPlayback().getPosition() >= 30000);
		first.pause().stop();

		PlayerActivity again = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
		startSurface(again);
		FileJobs.until(100, () -> service.getPlayback().isPlaying() && service.getPlayback().getPosition() >= 30000);
		assertEquals("2/2", AppImpl.permissionHelper.currentItem.label);
		assertEquals(new File(dir, "b.mp3").getAbsolutePath(), AppImpl.permissionHelper.currentItem.entry.path);
		assertTrue(service.getPlayback().getPosition() >= 30000);
	}

	/** Left on a playlist's second song, the player opens that playlist again, cut to one song since, on its song. */
	@Test
	public void shortenedPlaylistOpensOnItsSong() throws Exception {
		File dir = new File(VolumeRegistry.getExternalPath(), "PlayerShortened");
		FileJobs.write(new File(dir, "a.mp3"), new byte[2048]);
		FileJobs.write(new File(dir, "b.mp3"), new byte[2048]);
		File list = FileJobs.write(new File(dir, "list.m3u"), "a.mp3\nb.mp3\n".getBytes("UTF-8"));
		Intent intent = FileJobs.viewIntent(PlayerActivity.class, list, "audio/x-mpegurl");
		bindService();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ActivityController<PlayerActivity> first = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
		PlayerService service = startSurface(first.get());
		FileJobs.until(100, () -> service.getPlayback().isPlaying());
		first.get().controls.nextButton.performClick();
		startSurface(first.get());
		FileJobs.until(100, () -> service.getPlayback().isPlaying());
		first.pause().stop();

		FileJobs.write(list, "a.mp3\n".getBytes("UTF-8"));
		PlayerActivity again = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
		startSurface(again);
		FileJobs.until(100, () -> service.getPlayback().isPlaying() && AppImpl.permissionHelper.queue.size() == 1);
		assertEquals("1/1", AppImpl.permissionHelper.currentItem.label);
		assertEquals(new File(dir, "a.mp3").getAbsolutePath(), AppImpl.permissionHelper.currentItem.entry.path);
	}

	/** Robolectric makes no service on bindService: the screen's bind is answered by a created one. */
	static void bindService() {
		Application app = RuntimeEnvironment.getApplication();
		made = Robolectric.buildService(PlayerService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class), made.onBind(null));
	}

	/** Waits for the player screen's video view, makes its surface as the window would, and returns the service the app plays with. */
	static PlayerService startSurface(PlayerActivity activity) throws InterruptedException {
		FileJobs.until(100, () -> activity.videoView != null);
		TextureView view = (TextureView) activity.videoView;
		SurfaceTexture texture = new SurfaceTexture(0);
		view.setSurfaceTexture(texture);
		view.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 320, 240);
		// A service bound by an earlier test in this sandbox stays bound to the app's player.
		FileJobs.until(100, () -> AppImpl.permissionHelper.serviceConnection.isConnected());
		return (PlayerService) AppImpl.permissionHelper.serviceConnection.service;
	}

	/** Opens the player's options menu and taps the row of the given item. */
	private static void pick(PlayerActivity activity, int itemId) {
		activity.controls.menuButton.performClick();
		FileJobs.tapMenuItem(activity.optionsMenu.popup.listView, itemId);
	}

	/** Starts the service with the intent of a notification button, as the system does when it is pressed. */
	private static void press(PlayerService service, Notification.Action action) throws InterruptedException {
		service.onStartCommand(shadowOf(action.actionIntent).getSavedIntent(), 0, 1);
		FileJobs.idle(200);
	}
}
