/*
 * Holds one ID3v2 frame: a 10-byte header followed by its body. The header carries a 4-character
 * ID, a 4-byte syncsafe body size and two flag bytes. One constructor builds a frame from an ID
 * and body bytes. The other parses a frame from a buffer through parseHeader and parseSize, then
 * checks the ID. write produces the same layout at the start of a buffer, so a parsed frame can be
 * written back.
 */
package libs;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class Id3Frame {
	public String id;
	public byte[] data;

	public int size;

	public boolean tagAlterPreserved;
	public boolean fileAlterPreserved;
	public boolean readOnly;

	public boolean grouped;
	public boolean compressed;
	public boolean encrypted;
	public boolean unsynchronised;
	public boolean dataLengthIndicated;

	/**
	 * The body size comes from the data length, and every flag is cleared.
	 */
	public Id3Frame(String id, byte[] data) {
		size = 0;

		tagAlterPreserved = false;
		fileAlterPreserved = false;
		readOnly = false;

		compressed = false;
		encrypted = false;
		unsynchronised = false;
		dataLengthIndicated = false;
		grouped = false;

		this.id = id;
		this.data = data;

		size = data.length;
	}

	/**
	 * Parses the frame whose header starts at pos in buf; throws ParseException2 if any ID
	 * character is outside A-Z and 0-9.
	 */
	public Id3Frame(int pos, byte[] buf) throws ParseException2 {
		size = 0;
		data = null;

		tagAlterPreserved = false;
		fileAlterPreserved = false;
		readOnly = false;

		compressed = false;
		encrypted = false;
		unsynchronised = false;
		dataLengthIndicated = false;

		grouped = false;

		int offset = parseHeader(pos, buf);

		for (int i = 0; i < id.length(); i++) {
			if (((id.charAt(i) < 'A') || (id.charAt(i) > 'Z')) && ((id.charAt(i) < '0') || (id.charAt(i) > '9'))) {
				throw new ParseException2("Not a valid frame - invalid tag " + id);
			}
		}

		// Copies the size-byte body that begins right after the header.
		data = BinaryMath.copyRange(offset, size, buf);
	}

	/**
	 * Total bytes on the wire, header included: a 300-byte body gives 310.
	 */
	public int getSize() {
		return size + 10;
	}

	public byte[] encodeSize() {
		int sz = size;
		byte[] encoded = new byte[4];

		// Big-endian syncsafe size, 7 bits per byte, e.g. 300 becomes 00 00 02 2C.
		BinaryMath.writeSyncsafe(sz, 0, encoded);

		return encoded;
	}

	/**
	 * Writes the ID to bytes 0-3, the size to bytes 4-7, the flags to bytes 8-9 and the body from
	 * byte 10; buf needs at least getSize() bytes.
	 */
	public void write(byte[] buf) throws UnsupportedFrameException {
		try {
			BinaryMath.writeLatin1(buf, id, id.length(), 0);
		} catch (UnsupportedEncodingException e) {
		}

		BinaryMath.copyInto(4, 4, encodeSize(), buf);

		byte[] dd = new byte[2];

		// The bit positions match the ones parseHeader reads, so flags survive a parse and write
		// cycle.
		dd[0] = BinaryMath.setBit(dd[0], 6, tagAlterPreserved);
		dd[0] = BinaryMath.setBit(dd[0], 5, fileAlterPreserved);
		dd[0] = BinaryMath.setBit(dd[0], 4, readOnly);

		dd[1] = BinaryMath.setBit(dd[1], 6, compressed);
		dd[1] = BinaryMath.setBit(dd[1], 3, encrypted);
		dd[1] = BinaryMath.setBit(dd[1], 2, unsynchronised);
		dd[1] = BinaryMath.setBit(dd[1], 1, dataLengthIndicated);
		dd[1] = BinaryMath.setBit(dd[1], 0, grouped);

		BinaryMath.copyInto(2, 8, dd, buf);
		BinaryMath.copyInto(data.length, 10, data, buf);
	}

	/**
	 * The size is read from the four bytes after the ID, offset+4 through offset+7.
	 */
	public void parseSize(int offset, byte[] buf) {
		size = BinaryMath.readSyncsafe(buf[(offset + 4)], buf[(offset + 5)], buf[(offset + 6)], buf[(offset + 7)]);
	}

	/**
	 * Fills id, size and all flags from the header at offset and returns where the body starts,
	 * offset + 10.
	 */
	public int parseHeader(int offset, byte[] buf) {
		String idTemp = null;
		try {
			idTemp = BinaryMath.readLatin1(offset, 4, buf);
		} catch (UnsupportedEncodingException e) {
		}
		id = idTemp;
		parseSize(offset, buf);

		tagAlterPreserved = BinaryMath.isBitSet(buf[(offset + 8)], 6);
		fileAlterPreserved = BinaryMath.isBitSet(buf[(offset + 8)], 5);
		readOnly = BinaryMath.isBitSet(buf[(offset + 8)], 4);

		compressed = BinaryMath.isBitSet(buf[(offset + 9)], 6);
		encrypted = BinaryMath.isBitSet(buf[(offset + 9)], 3);
		unsynchronised = BinaryMath.isBitSet(buf[(offset + 9)], 2);
		dataLengthIndicated = BinaryMath.isBitSet(buf[(offset + 9)], 1);

		grouped = BinaryMath.isBitSet(buf[(offset + 9)], 0);

		return offset + 10;
	}

	/**
	 * Two frames are equal when their IDs, sizes, body contents and all eight flags match.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Id3Frame other = (Id3Frame) obj;
		if (encrypted != other.encrypted)
			return false;
		if (!Arrays.equals(data, other.data))
			return false;
		if (size != other.size)
			return false;
		if (grouped != other.grouped)
			return false;
		if (unsynchronised != other.unsynchronised)
			return false;
		if (compressed != other.compressed)
			return false;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		if (fileAlterPreserved != other.fileAlterPreserved)
			return false;
		if (tagAlterPreserved != other.tagAlterPreserved)
			return false;
		if (readOnly != other.readOnly)
			return false;
		if (dataLengthIndicated != other.dataLengthIndicated)
			return false;
		return true;
	}

	/**
	 * Hashes the same fields that equals compares, so equal frames get equal hashes; 1231 and 1237
	 * are the two boolean hash values.
	 */
	@Override
	public final int hashCode() {
		int prime = 31;
		int result = 1;
		result = prime * result + (encrypted ? 1231 : 1237);
		result = prime * result + Arrays.hashCode(data);
		result = prime * result + size;
		result = prime * result + (grouped ? 1231 : 1237);
		result = prime * result + (unsynchronised ? 1231 : 1237);
		result = prime * result + (compressed ? 1231 : 1237);
		result = prime * result + (id == null ? 0 : id.hashCode());
		result = prime * result + (fileAlterPreserved ? 1231 : 1237);
		result = prime * result + (tagAlterPreserved ? 1231 : 1237);
		result = prime * result + (readOnly ? 1231 : 1237);
		result = prime * result + (dataLengthIndicated ? 1231 : 1237);
		return result;
	}
}
