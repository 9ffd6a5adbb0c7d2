package com.fenbemex.addons;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.fenbemex.AppImpl;
import com.fenbemex.beta.R;

import com.fenbemex.activities.FileJobs;
import com.fenbemex.activities.ShadowMixBox;
import com.fenbemex.services.TaggerService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashSet;

import libs.AutoTagListener;
import libs.ErrorReporter2;
import libs.FileUtils;
import libs.StringUtils2;
import libs.InvalidTagException;
import libs.TagException;
import libs.TagFile;
import libs.TagWriteException;
import libs.VolumeRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The tag editor reads an MP3's ID3v2 and ID3v1 tags, and saves edited fields back in front of
 * the unchanged audio.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMixBox.class, instrumentedPackages = "com.fenbemex.libs")
public class TaggerTest {
	private static final byte[] AUDIO = {(byte) 0xFF, (byte) 0xFB, (byte) 0x90, 0x44, 1, 2, 3, 4, 5, 6, 7, 8};

	/** Title, artist and lyrics come from the ID3v2 tag; a longer title saved moves the audio behind the new tag. */
	@Test
	public void readsAndSavesTagsOfMp3() throws Exception {
		File file = FileJobs.write(new File(VolumeRegistry.getExternalPath(), "Music/tagged.mp3"), mp3(3, 4));
		TagFile tags = Tagger.openTag(FileUtils.entryForPath(file.getPath()), true, 0);
		assertEquals(3, tags.version);
		assertEquals("Song", tags.id3v2Tag.getTitle());
		assertEquals("Band", tags.id3v2Tag.getArtist());
		assertEquals("la la", tags.id3v2Tag.getLyrics());
		assertEquals("Old title", tags.id3v1Tag.title);

		String[] values = new String[18];
		values[0] = "A much longer title than the room the old tag left";
		Tagger.writeTags(tags, values, FileUtils.entryForPath(file.getPath()), false, false, false);
		Tagger.saveTag(tags);

		TagFile saved = Tagger.openTag(FileUtils.entryForPath(file.getPath()), false, 0);
		assertEquals(values[0], saved.id3v2Tag.getTitle());
		assertEquals("Band", saved.id3v2Tag.getArtist());
		assertEquals("la la", saved.id3v2Tag.getLyrics());
		assertEquals("Old title", saved.id3v1Tag.title);
		byte[] bytes = Files.readAllBytes(file.toPath());
		assertArrayEquals(AUDIO, Arrays.copyOfRange(bytes, (int) saved.tagLength, (int) saved.tagLength + AUDIO.length));
		assertEquals(saved.tagLength + AUDIO.length + 128, bytes.length);
	}

	/** Clearing the track total (a blank field) keeps the track number. */
	@Test
	public void clearingTrackTotalKeepsTrackNumber() throws Exception {
		File file = FileJobs.write(new File(VolumeRegistry.getExternalPath(), "Music/total.mp3"), mp3(3, 4));
		String[] values = new String[18];
		values[12] = "5";
		values[14] = "12";
		TagFile tags = Tagger.openTag(FileUtils.entryForPath(file.getPath()), true, 0);
		Tagger.writeTags(tags, values, FileUtils.entryForPath(file.getPath()), false, false, false);
		Tagger.saveTag(tags);
		assertEquals("12", Tagger.openTag(FileUtils.entryForPath(file.getPath()), false, 0).id3v2Tag.getTrackTotal());

		values[12] = null;
		values[14] = " ";
		tags = Tagger.openTag(FileUtils.entryForPath(file.getPath()), true, 0);
		Tagger.writeTags(tags, values, FileUtils.entryForPath(file.getPath()), false, false, false);
		Tagger.saveTag(tags);
		TagFile saved = Tagger.openTag(FileUtils.entryForPath(file.getPath()), false, 0);
		assertEquals("5", saved.id3v2Tag.getTrack());
		assertEquals(null, saved.id3v2Tag.getTrackTotal());
	}

	/** Clearing the publisher (a blank field) of an ID3v2.2 tag removes it. */
	@Test
	public void clearingPublisherOfV22Tag() throws Exception {
		File file = FileJobs.write(new File(VolumeRegistry.getExternalPath(), "Music/label.mp3"), mp3(3, 4));
		String[] values = new String[18];
		values[8] = "Label";
		TagFile tags = Tagger.openTag(FileUtils.entryForPath(file.getPath()), true, 0);
		tags.version = 2;
		Tagger.writeTags(tags, values, FileUtils.entryForPath(file.getPath()), false, false, false);
		Tagger.saveTag(tags);
		tags = Tagger.openTag(FileUtils.entryForPath(file.getPath()), true, 0);
		assertEquals(2, tags.version);
		assertEquals("Label", tags.id3v2Tag.getPublisher());

		values[8] = " ";
		Tagger.writeTags(tags, values, FileUtils.entryForPath(file.getPath()), false, false, false);
		Tagger.saveTag(tags);
		assertEquals(null, Tagger.openTag(FileUtils.entryForPath(file.getPath()), false, 0).id3v2Tag.getPublisher());
	}

	/** An unknown ID3v2 version, a tag or frame longer than the file, and a save of a read-only tag are refused. */
	@Test
	public void refusesDamagedTags() throws Exception {
		File dir = new File(VolumeRegistry.getExternalPath(), "Music");
		File future = FileJobs.write(new File(dir, "future.mp3"), mp3(5, 4));
		try {
			Tagger.openTag(FileUtils.entryForPath(future.getPath()), false, 0);
			fail("ID3v2.5 was read");
		} catch (TagException expected) {
		}
		File cut = FileJobs.write(new File(dir, "cut.mp3"), Arrays.copyOf(mp3(3, 4), 30));
		try {
			Tagger.openTag(FileUtils.entryForPath(cut.getPath()), false, 0);
			fail("a cut tag was read");
		} catch (InvalidTagException expected) {
		}
		File frame = FileJobs.write(new File(dir, "frame.mp3"), mp3(3, 400));
		try {
			Tagger.openTag(FileUtils.entryForPath(frame.getPath()), false, 0);
			fail("a frame past its tag was read");
		} catch (InvalidTagException expected) {
			assertTrue(expected.getMessage().contains("TIT2"));
		}
		File plain = FileJobs.write(new File(dir, "plain.mp3"), mp3(3, 4));
		TagFile readOnly = Tagger.openTag(FileUtils.entryForPath(plain.getPath()), false, 0);
		try {
			Tagger.saveTag(readOnly);
			fail("a read-only tag was saved");
		} catch (TagWriteException expected) {
		}
	}

	/** Stop in the notification of the last auto-tag run ends TaggerService: the app's tagger engine, which bound it, lets it go. */
	@Test
	public void stoppingLastAutoTagEndsTaggerService() throws Exception {
		FileJobs.installFromStore();
		Application app = RuntimeEnvironment.getApplication();
		TaggerService service = Robolectric.buildService(TaggerService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TaggerService.class), service.onBind(null));
		// A text file: the run has nothing to look up online and ends at once; its thread and notification stay until Stop.
		File notes = FileJobs.write(new File(VolumeRegistry.getExternalPath(), "AutoTagStop/notes.txt"), "no audio");
		LinkedHashSet targets = new LinkedHashSet();
		targets.add(FileUtils.entryForPath(notes.getPath()));
		// Go in the auto-tag dialog (its file name field and button row), as the menu's Auto tag builds it.
		FrameLayout dialog = new FrameLayout(app), buttons = new FrameLayout(app);
		EditText name = new EditText(app);
		name.setId(R.string.filename);
		View go = new View(app);
		dialog.addView(name);
		dialog.addView(buttons);
		buttons.addView(go);
		new AutoTagListener(new ErrorReporter2((byte) 2), null, null, targets, (byte) 0).onClick(go);
		int id = StringUtils2.hashString(notes.getParent());
		FileJobs.until(100, () -> TaggerService.getThread(id) != null && shadowOf(service).getLastForegroundNotification() != null);
		Notification shown = shadowOf(service).getLastForegroundNotification();
		Intent stop = shadowOf(shown.actions[0].actionIntent).getSavedIntent();
		assertEquals(id, stop.getIntExtra("thread_id", 0));
		service.onStartCommand(stop, 0, 2);
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertEquals(TaggerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(shadowOf(app).getUnboundServiceConnections().contains(AppImpl.serviceWrapper.serviceConnection));
	}

	/**
	 * An MP3 file: an ID3v2 tag of the major version (TIT2 stating titleSize + 1 bytes, which is
	 * right for 4, TPE1, USLT and 10 bytes of padding), a few audio bytes and an ID3v1 block.
	 */
	private static byte[] mp3(int major, int titleSize) {
		ByteArrayOutputStream frames = new ByteArrayOutputStream();
		frame(frames, "TIT2", latin1("\0Song"), titleSize + 1);
		frame(frames, "TPE1", latin1("\0Band"), 5);
		frame(frames, "USLT", latin1("\0eng\0la la"), 10);
		frames.write(new byte[10], 0, 10);
		byte[] body = frames.toByteArray();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {'I', 'D', '3', (byte) major, 0, 0, 0, 0, (byte) (body.length >> 7), (byte) (body.length & 0x7F)}, 0, 10);
		out.write(body, 0, body.length);
		out.write(AUDIO, 0, AUDIO.length);
		byte[] v1 = new byte[128];
		System.arraycopy(latin1("TAGOld title"), 0, v1, 0, 12);
		v1[127] = (byte) 255;
		out.write(v1, 0, 128);
		return out.toByteArray();
	}

	private static void frame(ByteArrayOutputStream out, String id, byte[] data, int statedSize) {
		out.write(latin1(id), 0, 4);
		out.write(new byte[] {0, 0, (byte) (statedSize >> 8), (byte) statedSize, 0, 0}, 0, 6);
		out.write(data, 0, data.length);
	}

	private static byte[] latin1(String text) {
		return text.getBytes(StandardCharsets.ISO_8859_1);
	}
}
