package libs;

/**
 * SMB2 FileFsFullSizeInformation (file system information class 7): the total and the free
 * space of a share, in bytes.
 */
public final class FileInfoReader {
	/** The share's total size. */
	public final long allocationSize;
	/** The space the caller may still use. */
	public final long endOfFile;

	public FileInfoReader(long allocationSize, long endOfFile) {
		this.allocationSize = allocationSize;
		this.endOfFile = endOfFile;
	}

	/** Total units, units free to the caller, units actually free, sectors per unit, bytes per sector. */
	public static FileInfoReader read(PacketWriter packet) throws BufferException {
		if (packet.remaining() < 32) {
			throw new BufferException("FileFsFullSizeInformation needs 32 bytes, got " + packet.remaining());
		}
		long total = packet.reader.readUInt64(packet);
		long callerFree = packet.reader.readUInt64(packet);
		packet.reader.readUInt64(packet);
		long sectorsPerUnit = packet.reader.readUInt32(packet);
		long bytesPerSector = packet.reader.readUInt32(packet);
		long unit = sectorsPerUnit * bytesPerSector;
		return new FileInfoReader(total * unit, callerFree * unit);
	}
}
