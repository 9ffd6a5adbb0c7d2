package com.fenbemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.view.TextureView;

import com.fenbemex.AppImpl;
import com.fenbemex.services.PlayerService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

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

	/** A song another app shares by content URI plays from the descriptor its provider opens, which is closed once the player has it. */
	@Test
	public void contentUriSongClosesItsDescriptor() throws Exception {
		SongProvider.file = FileJobs.write(new File(VolumeRegistry.getExternalPath(), "Player/shared.mp3"), new byte[2048]);
		Robolectric.setupContentProvider(SongProvider.class, "player.songs");
		// A documents provider of another app: its URI names no file, so the player opens it as content.
		ResolveInfo documents = new ResolveInfo();
		documents.providerInfo = new ProviderInfo();
		documents.providerInfo.authority = "player.songs";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), documents);
		Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("content://player.songs/document/shared"), "audio/mpeg")
				.setClass(RuntimeEnvironment.getApplication(), PlayerActivity.class);
		FileJobs.agree();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
		PlayerQueueTest.bindService();

		PlayerService service = PlayerQueueTest.startSurface(Robolectric.buildActivity(PlayerActivity.class, intent).setup().get());
		FileJobs.until(100, () -> service.getPlayback().mediaPlayer != null && service.getPlayback().mediaPlayer.isPlaying());
		assertTrue(service.getPlayback().mediaPlayer.isPlaying());
		// Every descriptor the provider gave out (the file system's reads and the player's) is closed.
		FileJobs.until(100, () -> SongProvider.opens.get() == SongProvider.closed.get());
		assertEquals(SongProvider.opens.get(), SongProvider.closed.get());
	}

	/** Serves the one song file and counts the descriptors it opens and those closed. */
	public static class SongProvider extends ContentProvider {
		static File file;
		static final AtomicInteger opens = new AtomicInteger(), closed = new AtomicInteger();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			ParcelFileDescriptor opened = new ParcelFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)) {
				@Override
				public void close() throws IOException {
					closed.incrementAndGet();
					super.close();
				}
			};
			opens.incrementAndGet();
			return opened;
		}

		@Override
		public String getType(Uri uri) {
			return "audio/mpeg";
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}
}
