/*
 * Gives the common logic for a FAT directory held as a run of 32-byte entries, while subclasses
 * move the raw bytes through loadBuffer and storeBuffer. readEntries must run first: it fills
 * entries and, for the root directory, volumeLabel from the loaded bytes. addEntries grows the
 * list within the fixed slot count in entryCount. flush packs the entries and the label back into
 * one buffer for storeBuffer. copyEntryDates copies the FAT timestamp fields between two entries.
 */
package libs;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public abstract class AbstractFatDirectory {
	public final FatType volume;
	public final ArrayList entries;
	public int entryCount;
	public final boolean strictMode;
	public final boolean isRoot;
	public java.lang.String volumeLabel;

	public static void copyEntryDates(FatDirectoryEntry source, FatDirectoryEntry target) {
		// Reads the date word at offset 16 and the time word at 14 to get the creation time. The
		// last-access field at 18 has no time part, so it is decoded with time 0 and re-encoded as
		// a date only. Offsets 24 and 22 hold the modification date and time.
		long pp = LimbOps.decodeDateTime(ByteOrder2.getUInt16(16, source.data),
				ByteOrder2.getUInt16(14, source.data));
		target.setCreationTime(pp);
		long qq = LimbOps.decodeDateTime(ByteOrder2.getUInt16(18, source.data), 0);
		ByteOrder2.setUInt16(18, LimbOps.encodeDate(qq), target.data);
		pp = LimbOps.decodeDateTime(ByteOrder2.getUInt16(24, source.data),
				ByteOrder2.getUInt16(22, source.data));
		target.setModificationTime(pp);

	}

	/**
	 * access is the slot capacity in 32-byte entries, not the number of entries present.
	 */
	public AbstractFatDirectory(FatType atVar, int access, boolean strictMode, boolean isRoot) {
		this.entries = new ArrayList();
		this.volume = atVar;
		this.entryCount = access;
		this.strictMode = strictMode;
		this.isRoot = isRoot;
	}

	/**
	 * getEntryCount counts the label as a slot. With capacity 3, two entries and a label, adding
	 * one gives 4 > 3, so checkCapacity(4) runs before anything is added.
	 */
	public final void addEntries(FatDirectoryEntry[] entries) {
		if (getEntryCount() + entries.length > this.entryCount) {
			checkCapacity(getEntryCount() + entries.length);
		}
		this.entries.addAll(Arrays.asList(entries));
	}

	/**
	 * Throws StorageErrorException code 2 when the capacity is short; because the method is
	 * overridable, a subclass can react differently here.
	 */
	public void checkCapacity(int requiredCapacity) {
		if (this.entryCount < requiredCapacity) {
			throw sneakyThrow(new StorageErrorException((byte) 2));
		}

	}

	public final int getEntryCount() {
		// The volume label takes one directory slot even though it is not kept in entries.
		return this.entries.size() + (this.volumeLabel != null ? 1 : 0);
	}

	public long getSize() {
		return 0L;
	}

	public abstract void loadBuffer(ByteBuffer buffer);

	public abstract void storeBuffer(ByteBuffer buffer);

	public final void flush() {
		// With entryCount 4 and a label the buffer is 160 bytes; two entries plus the label fill
		// 96 of them.
		int size = this.entryCount * 32 + (this.volumeLabel != null ? 32 : 0);
		ByteBuffer buffer = ByteBuffer.allocate(size);
		Iterator iterator = this.entries.iterator();

		while (iterator.hasNext()) {
			FatDirectoryEntry entry = (FatDirectoryEntry) iterator.next();
			if (entry != null) {
				buffer.put(entry.data);
			}
		}

	    // The label is copied into the first label.length() bytes of the name field; the other
	    // bytes stay zero.
	    java.lang.String label = volumeLabel;
	    if (label != null) {
	        byte[] b = new byte[32];
	        java.lang.System.arraycopy(StringUtils2.getBytesOrNull(label, Charsets2.US_ASCII), 0, b, 0, label.length());
	        // attribute byte: volume label
	        b[0xB] = 8;
	        buffer.put(b);
	    }
		// A zero-filled entry after the data marks the end of the directory for readers such as
		// readEntries. The remaining allocated bytes are already zero.
		if (buffer.hasRemaining()) {
			for (int i = 0; i < 32; i++) {
				buffer.put((byte) 0);
			}
		}

		((Buffer) buffer).position(buffer.capacity());
		((Buffer) buffer).flip();
		// Setting the position to capacity before flip makes the limit the full buffer, so
		// storeBuffer sees every byte including the trailing zeros.
		storeBuffer(buffer);
	}

	public final void readEntries() {

		ByteBuffer buffer = ByteBuffer.allocate(this.entryCount
				* 32);
		// The subclass fills the buffer with at most entryCount*32 bytes; flip exposes only what
		// was written.
		loadBuffer(buffer);
		((Buffer) buffer).flip();

		for (int i = 0; i < this.entryCount; i++) {

			// A short final entry stops reading after a warning rather than reading a partial
			// entry.
			if (buffer.remaining() < 32) {
				ErrorThrower.warnTruncated();
				break;
			}

			FatDirectoryEntry entry = null;
			// A first byte of 0 marks the end of the directory, and nothing after it is read.
			if (buffer.get(buffer.position()) != 0) {
				byte[] data = new byte[32];
				buffer.get(data);
				entry = new FatDirectoryEntry(volume, data, strictMode);
			}

			if (entry == null) {
				break;
			}

			// 0x18 masks the directory and volume-label bits; 8 alone marks a volume label
			if (entry.isLongNameEntry() || (entry.getAttributes() & 0x18) != 8) {
				this.entries.add(entry);
			} else if (this.isRoot) {
				if (entry.isLongNameEntry() || (entry.getAttributes() & 0x18) != 8) {
					throw new UnsupportedOperationException("not a volume label");
				}
				StringBuilder ss = new StringBuilder();
				int j = 0;
				// The label is taken from the 11 name bytes and stops at the first zero byte.
				while (j < 0xb) {
					byte b = entry.data[j];
					if (b != 0) {
						ss.append((char) b);
						j++;
					} else {
						break;
					}
				}
				this.volumeLabel = ss.toString();
	        } else {
	            // A label outside the root directory is reported and reading stops.
	            ErrorThrower.throwIoMessage("volume label in non-root directory");
	            return;
	        }
		}
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Declared to return RuntimeException so callers can write throw sneakyThrow(...); it
		// never returns normally.
		throw (T) thrown;
	}

}
