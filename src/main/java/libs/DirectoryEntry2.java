/*
 * Builds and edits an exFAT entry set held in a little-endian buffer of 32-byte slots: slot 0
 * carries attributes, timestamps and the checksum, slot 1 the name length and hash, and each later
 * slot up to 15 UTF-16 name characters. The constructors build a set from a name, copy one under a
 * new name, or wrap bytes read at a volume offset. Edit methods change the bytes and set dirty,
 * and some refresh the checksum. flush then passes the buffer to writeTo, which writes it across
 * the parent's cluster chain starting at offset, and clears dirty.
 */
package libs;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class DirectoryEntry2 {

	/**
	 * The limit marks how many bytes flush writes, normally slotCount * 0x20.
	 */
	public final ByteBuffer buffer;
	public String name;
	public ExFatTime times;
	public int slotCount;
	public boolean dirty;
	/**
	 * Volume byte position of slot 0, from which writeTo derives the first cluster; only the
	 * wrapping constructor sets it here.
	 */
	public long offset;

	public DirectoryEntry2(String name, ExFatUpcaseTable upcaseTable, boolean isDirectory) {

		this.buffer = ByteBuffer.allocate(640).order(ByteOrder.LITTLE_ENDIAN);
		buffer.rewind();
		this.name = name;

		int slots = countSlots(name);

		// Example: 255 characters take 2 + ceil(255 / 15) = 19 slots, which is within the limit.
		if (slots > 20 || name.length() > 255)
		{
			ErrorThrower.throwIoMessage("File name exceeds limit of 255 characters");
		}

		this.slotCount = slots;
		// Byte 1 holds the number of slots after the first, e.g. 3 for a 20-character name that
		// takes 4 slots.
		buffer.put(0, (byte) 0x85).put(1, (byte) (slots - 1));

		if (isDirectory)
			buffer.putShort(4, (short) 0x10);
		else
			buffer.putShort(4, (short) 0x00);

		// The same encoded current time fills the three timestamps at offsets 8, 12 and 16, and
		// bytes 20 to 24 are zeroed.
		int epoch = ExFatTime.encode(System.currentTimeMillis());

		buffer.putInt(8, epoch)//
		.putInt(12, epoch)//
		.putInt(16, epoch)//
		.put(20, (byte) 0)//
		.put(21, (byte) 0)//
		.put(22, (byte) 0)//
		.put(23, (byte) 0)//
		.put(24, (byte) 0);

		buffer.position(0x20);

		int pos = buffer.position();

		// Byte 1 of slot 1 becomes 0x03 when attribute bit 0x10 was set above, else 0x01.
		int type = (buffer.getShort(4) & 0x10) > 0 ? 0x03 : 0x01;

		buffer.put(pos, (byte) 0xC0)//
		.put(pos + 0x01, (byte) type)//
		.put(pos + 0x03, (byte) name.length())//
		.putShort(pos + 0x04, (short) FsVolume.nameHash(upcaseTable, name));

		buffer.position(pos + 0x20);

		writeName(name);
		// Moving to the set's end and flipping leaves position 0 and limit slots * 0x20, so the
		// checksum and flush cover exactly the new set.
		buffer.position(slots * 0x20);
		buffer.flip();
		updateChecksum();
		dirty = true;

		// times is parsed from offset 8, and mark and reset keep position 0.
		buffer.mark();
		buffer.position(8);
		times = ExFatTime.read(buffer);
		buffer.reset();
	}

	public final void flush(EntryLocation newParentChain) {
		if (!dirty) {
			return;
		}

		final ByteBuffer buf = this.buffer;
		// On failure the old limit comes back and dirty stays set, so a later flush writes again.
		int position = buf.position();
		int limit = buf.limit();
		try {

			writeTo(newParentChain);
			dirty = false;
			// Slots past the set (the end marker after a new set, deleted slots after a shorter
			// name) are written once only: later they may belong to other entries.
			limit = slotCount * 0x20;
		} finally {
			buf.position(position).limit(limit);
		}
	}

	public final void markDeleted() {

		// Clearing bit 7 of each slot's type byte marks the set deleted; the checksum is not
		// recomputed.
		for (int off = 0; off < slotCount * 0x20; off += 0x20) {
			byte type = buffer.get(off);
			type &= 0x7f;
			buffer.put(off, type);
		}

		dirty = true;
	}

	/**
	 * Writes at the current position and advances it: slots - 2 slots of 32 bytes, each 0xC1, 0,
	 * then 15 characters padded with NULs. Example: 20 characters give characters 0-14, then 15-19
	 * plus ten NULs.
	 */
	public final void writeName(String name) {
		int slots = countSlots(name);
		int length = name.length();
		int pos = 0;
		int code = 0;

		while (pos < slots - 2) {

			buffer.put((byte) 0xC1).put((byte) 0);

			for (int c = 0; c < 15; c++) {
				code = pos * 15 + c;

				if (code < length) {
					buffer.putChar(name.charAt(code));
				} else {
					buffer.putChar('\0');
				}
			}

			pos++;
		}
	}

	/**
	 * Example: 16 characters give 2 + 2 = 4 slots, and an empty name gives 2.
	 */
	public static int countSlots(String name) {
		return 2 + (int) Math.ceil((double) name.length() / (double) 15);
	}

	/**
	 * The cluster always goes to 0x34, but the 8-byte length fields at 0x28 and 0x38 are written
	 * only when attribute bit 0x10 is set.
	 */
	public final void setLength(int length, long cluster) {
		buffer.putInt(0x34, (int) cluster);

		if ((buffer.getShort(4) & 0x10) > 0) {
			buffer.putLong(0x28, length);
			buffer.putLong(0x38, length);
		}
		updateChecksum();
		dirty = true;
	}

	/**
	 * There is no length check here, so the new set must fit in the 640-byte buffer.
	 */
	public final void rename(String name, ExFatUpcaseTable upcaseTable, boolean recalcCheksum) {

		int oldCount = countSlots(this.name);
		int slots = countSlots(name);

		this.slotCount = slots;
		buffer.put(1, (byte) (slots - 1)).put(0x23, (byte) name.length())//
				.putShort(0x24, (short) FsVolume.nameHash(upcaseTable, name));
		buffer.mark();
		buffer.position(0x40);
		writeName(name);

		int off = slots * 0x20;

		// Old slots past the new count get bit 7 cleared and stay inside the limit, so flush
		// writes them once. Example: 40 to 10 characters goes from 5 to 3 slots, clears the types
		// at 0x60 and 0x80, and sets the limit to 0xA0.
		for (int pos = off, loop = slots; loop < oldCount; loop++) {
			byte type = buffer.get(pos);
			type &= 0x7f;
			buffer.put(pos, type);
			pos += 0x20;
			off = pos;
		}

		buffer.limit(off);
		this.name = name;
		buffer.reset();
		if (recalcCheksum) {
			updateChecksum();
		}
		dirty = true;
	}

	/**
	 * Runs a 16-bit rotate-right-and-add from the current position up to slotCount * 0x20,
	 * skipping offsets 2 and 3 where the result goes. Example: sum 1 and byte 0x85 give 0x8000 +
	 * 0x85 = 0x8085.
	 */
	public final void updateChecksum() {

		ByteBuffer buf = this.buffer;
		int oldLimit = buf.limit();
		buf.limit(slotCount * 0x20);

		int oldPos = buf.position();
		int checksum = 0;

		while (buf.position() < buf.limit()) {
			int pos = buf.position();

			if (pos == 2 || pos == 3) {
				buf.get();
				continue;
			}

			byte data = buf.get();
			checksum = (checksum << 15 | checksum >> 1) + (data & 0xff);
			checksum = checksum & 0xFFFF;
		}

		buf.position(oldPos);
		buf.limit(oldLimit);
		buf.putShort(0x02, (short) checksum);
	}

	public final void writeTo(EntryLocation parent) {

		BlockLayout layout = parent.volume;
		BlockBuffer table = layout.table;

		int clusterSize = layout.size();
		long position = offset;
		// Example: lenBits 9, begin 100, stateBits 3 and offset 116 * 512 give cluster 2 + (116 -
		// 100) / 8 = 4.
		long cluster = 2L + //
				(position / (1 << layout.lenBits) - layout.begin) / (1 << layout.stateBits);
		ByteBuffer buf = buffer;

		int remaining = buf.remaining();

		// Each pass writes up to the end of the current cluster and then follows the parent's
		// chain. Example: cluster size 4096, 4000 bytes into it and 160 bytes left write 96 bytes
		// here and 64 in the next cluster.
		while (remaining > 0) {
			int offset = (int) (position % clusterSize);
			int count = clusterSize - offset;
			count = Math.min(count, remaining);

			buf.limit(buf.position() + count);

			table.write(buf, position);
			remaining -= count;

			if (remaining > 0) {
				cluster = parent.nextCluster(cluster);
				position = layout.positionOf(cluster);
			}

			if (AppUtils.isSpecialValue(cluster)) {
				ErrorThrower.throwIoMessage("invalid cluster");
				break;
			}
		}
	}

	public DirectoryEntry2(String name, ExFatUpcaseTable upcaseTable, DirectoryEntry2 old) {
		this.buffer = ByteBuffer.allocate(640).order(ByteOrder.LITTLE_ENDIAN);
		buffer.rewind();

		System.arraycopy(old.buffer.array(), 0, buffer.array(), 0, old.buffer.capacity());

		this.name = name;
		int slots = countSlots(name);

		if (slots > 20 || name.length() > 255)
			ErrorThrower.throwIoMessage("File name exceeds limit of 255 characters");

		this.slotCount = slots;

		// this.name already equals name, so rename sees equal old and new counts and marks no
		// slots deleted.
		rename(name, upcaseTable, false);
		// After the flip the limit is the new set's length, so copied slots past it are not
		// written.
		buffer.position(slots * 0x20);
		buffer.flip();

		updateChecksum();
		dirty = true;
		times = old.times;
	}

	public DirectoryEntry2(ByteBuffer buffer, long offset) {
		this.buffer = buffer;
		this.offset = offset;
		buffer.rewind();

		// The slot count comes from the buffer's limit; name and times are not set here.
		slotCount = buffer.remaining() / 0x20;
	}

}
