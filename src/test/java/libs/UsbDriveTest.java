package libs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.os.Parcelable;
import android.os.Process;
import android.os.storage.StorageManager;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.CopyActivity;
import com.fenbemex.activities.FileJobs;
import com.fenbemex.activities.ShadowMixBox;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.shadows.StorageVolumeBuilder;

/**
 * A USB drive plugged in and read by the app's own driver (the "custom USB OTG" setting): SCSI
 * commands over bulk transfers, the partition table, then the FAT, exFAT or NTFS volume. The drive
 * is a small image made with mkfs.vfat and mcopy, mkfs.exfat and mkntfs (filled through FUSE):
 * usb-*.img.gz, each holding note.txt and docs/big.bin (both FAT images hold "fat bytes"). The
 * NTFS image has its $UpCase data zeroed, which keeps it small; the app doesn't read that table.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowMixBox.class, UsbDriveTest.ShadowDrive.class})
public class UsbDriveTest {
	/** On exFAT a file emptied and then written again gets clusters of its own: the file written in between keeps its bytes. */
	@Test
	public void exFatFileEmptiedAndRewrittenLeavesOtherFile() throws Exception {
		UsbDevice device = plug(image("usb-exfat.img.gz"), "Emptystick");
		assertEquals(1, UsbHelper.getPartitions(UsbDeviceInfo.of(usb(), device)).size());
		String root = "usb://emptystick-usbex-exfat.0";
		AbstractFileSystem fs = EncryptionChecker.open(root, null, false, true);
		fs.openOutputStream(0, root + "/note.txt").close();
		byte[] other = pattern(6000);
		try (OutputStream out = fs.openOutputStream(other.length, root + "/other.bin")) {
			out.write(other);
		}
		try (OutputStream out = fs.openOutputStream(0, root + "/note.txt")) {
			out.write("written again".getBytes(StandardCharsets.UTF_8));
		}
		fs.disconnect(false);
		assertEquals(1, UsbHelper.getPartitions(UsbDeviceInfo.of(usb(), device)).size());
		assertEquals("written again", new String(read(fs, names(fs, root).get("note.txt")), StandardCharsets.UTF_8));
		assertArrayEquals(other, read(fs, names(fs, root).get("other.bin")));
	}

	/** The attach broadcast mounts the FAT32 partition of an MBR drive; the browser lists, reads and writes it. */
	@Test
	public void attachedFat32DriveIsBrowsedReadAndWritten() throws Exception {
		// The image ends after its last used block: the rest of the 34 MiB partition is zeros.
		byte[] fat = Arrays.copyOf(image("usb-fat32.img.gz"), 34 << 20);
		byte[] disk = new byte[512 + fat.length];
		ByteBuffer mbr = ByteBuffer.wrap(disk).order(ByteOrder.LITTLE_ENDIAN);
		mbr.put(446 + 4, (byte) 0x0C).putInt(446 + 8, 1).putInt(446 + 12, fat.length / 512);
		mbr.put(510, (byte) 0x55).put(511, (byte) 0xAA);
		System.arraycopy(fat, 0, disk, 512, fat.length);
		UsbDevice device = plug(disk, "Fatstick");
		receive(UsbManager.ACTION_USB_DEVICE_ATTACHED, device);
		String root = "usb://fatstick-usb32-fat32.0";
		FileJobs.until(100, () -> AppImpl.zipHelper.getEntry(14, root) != null);
		assertEquals("USB32", AppImpl.zipHelper.getEntry(14, root).getLabel());

		AbstractFileSystem fs = EncryptionChecker.open(root, null, false, true);
		assertTrue(String.valueOf(fs), fs instanceof UsbExplorer);
		TreeMap<String, FileEntry7> top = names(fs, root);
		assertEquals("[docs, note.txt]", top.keySet().toString());
		assertTrue(top.get("docs").isDirectory());
		assertEquals("fat bytes", new String(read(fs, top.get("note.txt")), StandardCharsets.UTF_8));
		assertArrayEquals(pattern(9000), read(fs, names(fs, root + "/docs").get("big.bin")));

		byte[] copy = pattern(5000);
		try (OutputStream out = fs.openOutputStream(copy.length, root + "/docs/copy.bin")) {
			out.write(copy);
		}
		fs.disconnect(false);
		assertEquals(1, UsbHelper.getPartitions(UsbDeviceInfo.of(usb(), device)).size());
		assertArrayEquals(copy, read(fs, names(fs, root + "/docs").get("copy.bin")));
	}

	/** An exFAT drive without a partition table mounts whole; a file written to it is there after a remount. */
	@Test
	public void exFatDriveIsReadAndWritten() throws Exception {
		UsbDevice device = plug(image("usb-exfat.img.gz"), "Exstick");
		assertEquals(1, UsbHelper.getPartitions(UsbDeviceInfo.of(usb(), device)).size());
		String root = "usb://exstick-usbex-exfat.0";
		AbstractFileSystem fs = EncryptionChecker.open(root, null, false, true);
		TreeMap<String, FileEntry7> top = names(fs, root);
		assertEquals("[docs, note.txt]", top.keySet().toString());
		assertEquals("exfat bytes", new String(read(fs, top.get("note.txt")), StandardCharsets.UTF_8));
		assertArrayEquals(pattern(9000), read(fs, names(fs, root + "/docs").get("big.bin")));

		byte[] copy = pattern(6000);
		try (OutputStream out = fs.openOutputStream(copy.length, root + "/copy.bin")) {
			out.write(copy);
		}
		fs.disconnect(false);
		assertEquals(1, UsbHelper.getPartitions(UsbDeviceInfo.of(usb(), device)).size());
		FileEntry7 written = names(fs, root).get("copy.bin");
		assertEquals(6000L, written.size);
		assertArrayEquals(copy, read(fs, written));
	}

	/** On FAT12 and exFAT a file and a folder move between folders, and a file copied in arrives whole; all outlast a remount. */
	@Test
	public void filesAndFoldersAreMovedAndCopiedIn() throws Exception {
		for (String[] drive : new String[][] {{"usb-fat12.img.gz", "Movefat", "usb://movefat-usbfat-fat12.0"},
				{"usb-exfat.img.gz", "Moveex", "usb://moveex-usbex-exfat.0"}}) {
			UsbDevice device = plug(image(drive[0]), drive[1]);
			assertEquals(1, UsbHelper.getPartitions(UsbDeviceInfo.of(usb(), device)).size());
			String root = drive[2];
			AbstractFileSystem fs = EncryptionChecker.open(root, null, false, true);
			assertNotNull(fs.createFolder(root + "/sub", null, 0));
			fs.move(names(fs, root).get("note.txt"), root + "/docs/note.txt", null);
			fs.move(names(fs, root).get("sub"), root + "/docs/sub", null);
			fs.move(names(fs, root + "/docs").get("big.bin"), root + "/big.bin", null);
			byte[] copy = pattern(7000);
			fs.importStream(new ContentSource(offset -> new BoundedStream(new ByteArrayInputStream(copy), 0L, copy.length)),
					0L, root + "/docs/sub/copy.bin", null, null, false);
			fs.disconnect(false);

			assertEquals(1, UsbHelper.getPartitions(UsbDeviceInfo.of(usb(), device)).size());
			assertEquals(drive[1], "[big.bin, docs]", names(fs, root).keySet().toString());
			assertEquals(drive[1], "[note.txt, sub]", names(fs, root + "/docs").keySet().toString());
			assertArrayEquals(pattern(9000), read(fs, names(fs, root).get("big.bin")));
			assertTrue(new String(read(fs, names(fs, root + "/docs").get("note.txt")), StandardCharsets.UTF_8).endsWith("bytes"));
			assertArrayEquals(copy, read(fs, names(fs, root + "/docs/sub").get("copy.bin")));
		}
	}

	/** On FAT12 and exFAT a made folder, a renamed, dated or overwritten file and a deleted folder outlast a remount. */
	@Test
	public void foldersAndFilesAreMadeRenamedAndDeleted() throws Exception {
		for (String[] drive : new String[][] {{"usb-fat12.img.gz", "Opsfat", "usb://opsfat-usbfat-fat12.0"},
				{"usb-exfat.img.gz", "Opsex", "usb://opsex-usbex-exfat.0"}}) {
			UsbDevice device = plug(image(drive[0]), drive[1]);
			assertEquals(1, UsbHelper.getPartitions(UsbDeviceInfo.of(usb(), device)).size());
			String root = drive[2];
			AbstractFileSystem fs = EncryptionChecker.open(root, null, false, true);
			assertNotNull(fs.createFolder(root + "/made", null, 0));
			try (OutputStream out = fs.openOutputStream(3L, root + "/made/a.txt")) {
				out.write("abc".getBytes(StandardCharsets.UTF_8));
			}
			fs.rename(names(fs, root + "/made").get("a.txt"), "renamed.txt");
			long time = 1500000000000L;
			assertTrue(fs.setLastModified(names(fs, root + "/made").get("renamed.txt"), time, true, false));
			try (OutputStream out = fs.openOutputStream(2L, root + "/note.txt")) {
				out.write("xy".getBytes(StandardCharsets.UTF_8));
			}
			assertTrue(fs.delete(names(fs, root).get("docs"), 0, null, false));
			fs.disconnect(false);

			assertEquals(1, UsbHelper.getPartitions(UsbDeviceInfo.of(usb(), device)).size());
			assertEquals(drive[1], "[made, note.txt]", names(fs, root).keySet().toString());
			TreeMap<String, FileEntry7> made = names(fs, root + "/made");
			assertEquals(drive[1], "[renamed.txt]", made.keySet().toString());
			assertEquals("abc", new String(read(fs, made.get("renamed.txt")), StandardCharsets.UTF_8));
			assertEquals(drive[1], time, made.get("renamed.txt").lastModified);
			assertEquals("xy", new String(read(fs, names(fs, root).get("note.txt")), StandardCharsets.UTF_8));
		}
	}

	/** On exFAT a file renamed to a name too long for its entries is listed and read under that name before a remount. */
	@Test
	public void exFatFileRenamedToLongerNameIsListed() throws Exception {
		UsbDevice device = plug(image("usb-exfat.img.gz"), "Renex");
		assertEquals(1, UsbHelper.getPartitions(UsbDeviceInfo.of(usb(), device)).size());
		String root = "usb://renex-usbex-exfat.0";
		AbstractFileSystem fs = EncryptionChecker.open(root, null, false, true);
		String name = "a note renamed to a much longer name.txt";
		fs.rename(names(fs, root).get("note.txt"), name);
		assertEquals("[" + name + ", docs]", names(fs, root).keySet().toString());
		assertEquals("exfat bytes", new String(read(fs, names(fs, root).get(name)), StandardCharsets.UTF_8));
	}

	/** A folder's "." and ".." entries carry the folder's own dates, as stored on the FAT12 drive. */
	@Test
	public void folderDotEntriesKeepTheFolderDates() throws Exception {
		UsbDevice device = plug(image("usb-fat12.img.gz"), "Dotstick");
		assertEquals(1, UsbHelper.getPartitions(UsbDeviceInfo.of(usb(), device)).size());
		String root = "usb://dotstick-usbfat-fat12.0";
		AbstractFileSystem fs = EncryptionChecker.open(root, null, false, true);
		assertNotNull(fs.createFolder(root + "/dated", null, 0));
		assertTrue(fs.setLastModified(names(fs, root).get("dated"), 1500000000000L, true, false));
		try (OutputStream out = fs.openOutputStream(1L, root + "/dated/a.txt")) {
			out.write('a');
		}
		fs.disconnect(false);

		assertEquals(1, UsbHelper.getPartitions(UsbDeviceInfo.of(usb(), device)).size());
		VirtualFatFile folder = (VirtualFatFile) UsbHelper.open(root, root + "/dated").node;
		FatDirectory stored = folder.volume.getDirectory(folder.shortEntry);
		byte[] dates = Arrays.copyOfRange(folder.shortEntry.data, 14, 26);
		Arrays.fill(dates, 6, 8, (byte) 0);
		for (int i = 0; i < 2; i++) {
			byte[] dot = Arrays.copyOfRange(((FatDirectoryEntry) stored.entries.get(i)).data, 0, 26);
			assertEquals(i == 0 ? "." : "..", new String(dot, 0, 11, StandardCharsets.US_ASCII).trim());
			Arrays.fill(dot, 20, 22, (byte) 0);
			assertArrayEquals(dates, Arrays.copyOfRange(dot, 14, 26));
		}
	}

	/** A GPT drive's NTFS partition reads a file kept in its MFT record and one in clusters, and takes no write. */
	@Test
	public void ntfsDriveIsRead() throws Exception {
		byte[] ntfs = image("usb-ntfs.img.gz");
		byte[] disk = new byte[34 * 512 + ntfs.length];
		ByteBuffer gpt = ByteBuffer.wrap(disk).order(ByteOrder.LITTLE_ENDIAN);
		gpt.put(446 + 4, (byte) 0xEE).putInt(446 + 8, 1).putInt(446 + 12, disk.length / 512 - 1);
		gpt.put(510, (byte) 0x55).put(511, (byte) 0xAA);
		gpt.putLong(512, 0x5452415020494645L).putLong(512 + 72, 2L).putInt(512 + 80, 128).putInt(512 + 84, 128);
		gpt.putLong(1024, 0xEBD0A0A2B9E5443L).putLong(1024 + 32, 34L).putLong(1024 + 40, disk.length / 512 - 1);
		System.arraycopy(ntfs, 0, disk, 34 * 512, ntfs.length);
		UsbDevice device = plug(disk, "Ntstick");
		assertEquals(1, UsbHelper.getPartitions(UsbDeviceInfo.of(usb(), device)).size());
		String root = "usb://ntstick-usbnt-ntfs.0";
		AbstractFileSystem fs = EncryptionChecker.open(root, null, false, true);
		TreeMap<String, FileEntry7> top = names(fs, root);
		assertEquals("[docs, note.txt]", top.keySet().toString());
		assertEquals("ntfs bytes", new String(read(fs, top.get("note.txt")), StandardCharsets.UTF_8));
		assertArrayEquals(pattern(6000), read(fs, names(fs, root + "/docs").get("big.bin")));
		assertNull(fs.openOutputStream(3L, root + "/new.txt"));
	}

	/** A file larger than the free space of a FAT12 drive fails to write, and the space it took is free again. */
	@Test
	public void fullDriveRefusesWrite() throws Exception {
		UsbDevice device = plug(image("usb-fat12.img.gz"), "Fullstick");
		assertEquals(1, UsbHelper.getPartitions(UsbDeviceInfo.of(usb(), device)).size());
		String root = "usb://fullstick-usbfat-fat12.0";
		AbstractFileSystem fs = EncryptionChecker.open(root, null, false, true);
		long used = fs.getSpaceInfo(root, true).free;
		try (OutputStream out = fs.openOutputStream(1L << 20, root + "/huge.bin")) {
			out.write(new byte[1 << 20]);
			fail("wrote 1 MiB to a 1 MiB drive");
		} catch (Exception full) {
			assertTrue(String.valueOf(full), full instanceof java.io.IOException && full.getMessage().contains("free space"));
		}
		fs.disconnect(false);
		assertEquals(1, UsbHelper.getPartitions(UsbDeviceInfo.of(usb(), device)).size());
		assertEquals(used, fs.getSpaceInfo(root, true).free);
		assertEquals("fat bytes", new String(read(fs, names(fs, root).get("note.txt")), StandardCharsets.UTF_8));
	}

	/** A non-disk device or damaged boot sector mounts nothing; names match in any case; gone files and drives don't open. */
	@Test
	public void damagedVolumeMissingFileAndRemovedDrive() throws Exception {
		UsbDevice cdrom = plug(image("usb-fat12.img.gz"), "Cdstick");
		ShadowDrive.deviceType = 5;
		try {
			UsbHelper.getPartitions(UsbDeviceInfo.of(usb(), cdrom));
			fail("mounted a CD-ROM drive");
		} catch (Exception expected) {
			assertTrue(String.valueOf(expected), expected instanceof java.io.IOException);
		}
		byte[] damaged = image("usb-exfat.img.gz");
		damaged[110] = 2;
		UsbDevice broken = plug(damaged, "Brokenstick");
		assertEquals(0, UsbHelper.getPartitions(UsbDeviceInfo.of(usb(), broken)).size());

		UsbDevice device = plug(image("usb-fat12.img.gz"), "Lookstick");
		assertEquals(1, UsbHelper.getPartitions(UsbDeviceInfo.of(usb(), device)).size());
		String root = "usb://lookstick-usbfat-fat12.0";
		AbstractFileSystem fs = EncryptionChecker.open(root, null, false, true);
		assertEquals("note.txt", ((FileNode) UsbHelper.open(root, root + "/NOTE.TXT").node).getName());
		assertNull(fs.getEntry(root + "/docs/gone.txt"));
		FileEntry7 gone = FileEntry7.create(root + "/gone.txt", "", fs, false);
		assertNull(fs.openInputStream(gone, 0L));
		try {
			UsbHelper.open(root, root + "/docs/gone.txt");
			fail("opened a missing file");
		} catch (Exception expected) {
			assertTrue(String.valueOf(expected), expected instanceof java.io.IOException
					&& expected.getMessage().startsWith("Not found"));
		}
		receive(UsbManager.ACTION_USB_DEVICE_DETACHED, device);
		assertNull(fs.getEntry(root + "/note.txt"));
	}

	/** A drive that reports a read as failed: the file doesn't open as if the bytes it sent were the file's. */
	@Test
	public void failedReadIsNotTakenAsData() throws Exception {
		UsbDevice device = plug(image("usb-fat12.img.gz"), "Failstick");
		assertEquals(1, UsbHelper.getPartitions(UsbDeviceInfo.of(usb(), device)).size());
		String root = "usb://failstick-usbfat-fat12.0";
		AbstractFileSystem fs = EncryptionChecker.open(root, null, false, true);
		FileEntry7 note = names(fs, root).get("note.txt");
		ShadowDrive.failReads = true;
		try {
			byte[] got = read(fs, note);
			fail("read " + Arrays.toString(got) + " from a failed read");
		} catch (Exception expected) {
			// the read reports the failure
		} finally {
			ShadowDrive.failReads = false;
		}
	}

	/**
	 * Without the app's own driver, a drive whose volume the system has already mounted is opened
	 * at its storage path: the browse screen bookmarks that path, not the volume's /mnt/media_rw
	 * mirror (the registry lists one for a USB volume whenever a mount covers that path).
	 */
	@Test
	public void systemMountedDriveIsBookmarkedAtItsStoragePath() throws Exception {
		File mount = new File(System.getProperty("java.io.tmpdir"), "UsbMount" + System.nanoTime());
		// A volume id of "public:8,..." is how the registry tells a USB disk from an SD card.
		StorageManager storage = (StorageManager) RuntimeEnvironment.getApplication().getSystemService(Context.STORAGE_SERVICE);
		shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("public:8,1", mount, "Stick", Process.myUserHandle(), Environment.MEDIA_MOUNTED)
				.setIsRemovable(true).setFsUuid(mount.getName()).build());
		AppImpl.volumeRegistry.invalidate();
		try {
			File dir = new File(VolumeRegistry.getExternalPath(), "UsbMounted");
			dir.mkdirs();
			FileJobs.installFromStore();
			FileJobs.openFolder(dir);
			UsbDevice device = plug(new byte[512], "Mounted");
			AppImpl.storage.editor.putBoolean("custom_usb_otg", false).commit();
			AppImpl.storage.customUsbOtg = null;
			((UsbReceiver) AppImpl.volumeRegistry.watcher.cache).onReceive(RuntimeEnvironment.getApplication(),
					new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra("device", device));
			FileJobs.until(100, () -> AppImpl.zipHelper.getEntry(14, mount.getPath()) != null
					|| AppImpl.zipHelper.getEntry(14, "/mnt/media_rw/" + mount.getName()) != null);
			assertNotNull(AppImpl.zipHelper.getEntry(14, mount.getPath()));
			assertNull(AppImpl.zipHelper.getEntry(14, "/mnt/media_rw/" + mount.getName()));
		} finally {
			shadowOf(storage).resetStorageVolumeList();
			AppImpl.volumeRegistry.invalidate();
			AppImpl.storage.customUsbOtg = null;
		}
	}

	/**
	 * The copy job pastes a local file onto a FAT32 and an exFAT drive whole, adding nothing else to
	 * the drive's root; a file larger than the
	 * space the exFAT drive has left pauses the job as out of space, and the drive takes the next copy.
	 */
	@Test
	public void copyJobPastesOntoFatAndExFatDrives() throws Exception {
		FileJobs.installFromStore();
		File dir = new File(VolumeRegistry.getExternalPath(), "UsbPaste");
		File report = FileJobs.write(new File(dir, "report.txt"), pattern(25090));
		AbstractFileSystem fs = null;
		String root = null;
		for (String[] drive : new String[][] {{"usb-fat32.img.gz", "Pastefat", "usb://pastefat-usb32-fat32.0"},
				{"usb-exfat.img.gz", "Pasteex", "usb://pasteex-usbex-exfat.0"}}) {
			// Unpartitioned; the FAT32 image ends after its last used block, the rest of its 34 MiB is zeros.
			UsbDevice device = plug(Arrays.copyOf(image(drive[0]), 34 << 20), drive[1]);
			assertEquals(1, UsbHelper.getPartitions(UsbDeviceInfo.of(usb(), device)).size());
			root = drive[2];
			fs = EncryptionChecker.open(root, null, false, true);
			assertFalse(paste(report, root, fs).paused);
			assertArrayEquals(drive[1], pattern(25090), read(fs, names(fs, root).get("report.txt")));
			assertEquals(drive[1], "[docs, note.txt, report.txt]", names(fs, root).keySet().toString());
		}
		// 470 KiB: the 512 KiB exFAT drive had 476 KiB free before report.txt, and has less than that after it.
		ArchiveJob full = paste(FileJobs.write(new File(dir, "huge.bin"), pattern(470 << 10)), root, fs);
		assertTrue(full.paused);
		full.abort();
		FileJobs.until(100, () -> !full.active);
		assertFalse(names(fs, root).containsKey("huge.bin"));
		paste(FileJobs.write(new File(dir, "shopping.txt"), "milk, bread, eggs, tea, apples"), root, fs);
		assertEquals("milk, bread, eggs, tea, apples", new String(read(fs, names(fs, root).get("shopping.txt")), StandardCharsets.UTF_8));
	}

	/** The app's USB receiver gets the broadcast for device, with the app's own USB driver switched on. */
	private static void receive(String action, UsbDevice device) {
		AppImpl.storage.editor.putBoolean("custom_usb_otg", true).commit();
		AppImpl.storage.customUsbOtg = null;
		((UsbReceiver) AppImpl.volumeRegistry.watcher.cache).onReceive(RuntimeEnvironment.getApplication(),
				new Intent(action).putExtra("device", device));
	}

	/**
	 * Shares the file to "Copy to" and pastes the task on the drive's folder as the browse screen does
	 * (executeTask); returns the task once it has ended or paused.
	 */
	private static ArchiveJob paste(File file, String root, AbstractFileSystem fs) throws Exception {
		ArchiveJob task = FileJobs.send(CopyActivity.class, file);
		FileJobs.openFolder(file.getParentFile()).drawer.executeTask(task.id, root, fs, null);
		FileJobs.until(100, () -> task.started);
		FileJobs.until(200, () -> task.paused || !task.active);
		return task;
	}

	private static UsbManager usb() {
		return (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
	}

	/** A mass-storage device (class 8, SCSI, bulk-only) serving disk, attached with permission. */
	private static UsbDevice plug(byte[] disk, String product) {
		ShadowDrive.disk = disk;
		ShadowDrive.deviceType = 0;
		UsbInterface storage = new UsbInterface(0, 0, "storage", UsbConstants.USB_CLASS_MASS_STORAGE, 6, 80);
		storage.setEndpoints(new Parcelable[] {new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0),
				new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0)});
		UsbConfiguration config = new UsbConfiguration(1, "config", 0, 50);
		config.setInterfaces(new Parcelable[] {storage});
		UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1234, 0x5678, 0, 0, 0, "Maker", product,
				"1.0", new UsbConfiguration[] {config}, "0001", false, false, false, false, false)
				.build(new IUsbSerialReader.Default());
		shadowOf(usb()).addOrUpdateUsbDevice(device, true);
		return device;
	}

	private static byte[] image(String name) throws Exception {
		try (InputStream in = new GZIPInputStream(UsbDriveTest.class.getResourceAsStream(name))) {
			return IoUtils.readAllBytes(in);
		}
	}

	private static byte[] pattern(int length) {
		byte[] data = new byte[length];
		for (int i = 0; i < length; i++) {
			data[i] = (byte) (i * 7 % 251);
		}
		return data;
	}

	private static TreeMap<String, FileEntry7> names(AbstractFileSystem fs, String folder) {
		TreeMap<String, FileEntry7> names = new TreeMap<>();
		for (Object entry : (ArrayList) fs.list(folder)) {
			names.put(((FileEntry7) entry).getName(), (FileEntry7) entry);
		}
		return names;
	}

	private static byte[] read(AbstractFileSystem fs, FileEntry7 entry) throws Exception {
		assertNotNull(entry);
		try (InputStream in = fs.openInputStream(entry, 0L)) {
			return IoUtils.readAllBytes(in);
		}
	}

	/**
	 * The drive at the other end of the bulk endpoints: a SCSI disk of 512-byte blocks over disk,
	 * answering each command block wrapper with its data and a passed status wrapper.
	 */
	@Implements(UsbDeviceConnection.class)
	public static class ShadowDrive extends ShadowUsbDeviceConnection {
		static byte[] disk;
		static byte deviceType;
		/** Reads answer zeros and a failed status wrapper. */
		static boolean failReads;
		private boolean failed;
		private byte[] data = new byte[0];
		private int sent;
		private long writeAt;
		private int writeLeft;

		@Implementation
		protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
			return bulkTransfer(endpoint, buffer, 0, length, timeout);
		}

		@Implementation
		protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
			if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
				if (sent == data.length) {
					byte[] status = ByteBuffer.allocate(13).order(ByteOrder.LITTLE_ENDIAN).putInt(0x53425355).array();
					status[12] = (byte) (failed ? 1 : 0);
					failed = false;
					System.arraycopy(status, 0, buffer, offset, 13);
					data = new byte[0];
					sent = 0;
					return 13;
				}
				int n = Math.min(length, data.length - sent);
				System.arraycopy(data, sent, buffer, offset, n);
				sent += n;
				return n;
			}
			if (writeLeft > 0) {
				int n = Math.min(length, writeLeft);
				System.arraycopy(buffer, offset, disk, (int) writeAt, n);
				writeAt += n;
				writeLeft -= n;
				return n;
			}
			ByteBuffer cbw = ByteBuffer.wrap(buffer, offset, length).slice().order(ByteOrder.LITTLE_ENDIAN);
			assertEquals(0x43425355, cbw.getInt(0));
			int bytes = cbw.getInt(8);
			ByteBuffer cb = ((ByteBuffer) cbw.position(15)).slice().order(ByteOrder.BIG_ENDIAN);
			long blocks = disk.length / 512;
			switch (cb.get(0) & 0xFF) {
				case 0x12: // INQUIRY: the peripheral device type first
					data = new byte[bytes];
					data[0] = deviceType;
					break;
				case 0x25: // READ CAPACITY(10)
					data = ByteBuffer.allocate(8).putInt((int) blocks - 1).putInt(512).array();
					break;
				case 0x9E: // READ CAPACITY(16)
					data = ByteBuffer.allocate(32).putLong(blocks - 1).putInt(512).array();
					break;
				case 0x28: // READ(10)
					data = failReads ? new byte[bytes] : blocks(cb.getInt(2) & 0xFFFFFFFFL, cb.getShort(7) & 0xFFFF);
					failed = failReads;
					break;
				case 0x88: // READ(16)
					data = failReads ? new byte[bytes] : blocks(cb.getLong(2), cb.getInt(10));
					failed = failReads;
					break;
				case 0x2A: // WRITE(10)
				case 0x8A: // WRITE(16)
					writeAt = ((cb.get(0) & 0xFF) == 0x2A ? cb.getInt(2) & 0xFFFFFFFFL : cb.getLong(2)) * 512;
					writeLeft = bytes;
					break;
				default: // TEST UNIT READY and the like: no data
					data = new byte[0];
			}
			sent = 0;
			return length;
		}

		private static byte[] blocks(long first, long count) {
			return Arrays.copyOfRange(disk, (int) (first * 512), (int) ((first + count) * 512));
		}
	}
}
