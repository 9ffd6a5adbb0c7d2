/*
 * Models a chapter frame made of an element id, four big-endian ints (start and end time, start
 * and end offset) and embedded subframes. The constructor hands the raw bytes to load. parse reads
 * that layout and fills subframes back to back. serialize writes the same layout with a zero byte
 * after the id. equals and hashCode cover all six fields.
 */
package libs;

import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public final class ID3v2ChapterFrame extends BaseFrame {

	public String id;
	public int startTime;
	public int endTime;
	public int startOffset;
	public int endOffset;
	public final ArrayList subframes;

	public ID3v2ChapterFrame(boolean unsynchronization, byte[] frameData) throws ParseException2 {
		super(unsynchronization);
		this.subframes = new ArrayList();
		load(frameData);
	}

	@Override
	public final String toString() {
		return "ID3v2ChapterFrameData [id=" + id + ", startTime=" + startTime + ", endTime=" + endTime + ", startOffset=" + startOffset + ", endOffset=" + endOffset + ", subframes=" + this.subframes + "]";
	}

	@Override
	public final int hashCode() {
		// Uses the usual 31-multiplier chain, seeded with endOffset + 31 and folding in endTime,
		// id, startOffset, startTime and subframes in that order.
		int result = (((this.endOffset + 31) * 31) + this.endTime) * 31;
		String str = this.id;
		result = (((((result + (str == null ? 0 : str.hashCode())) * 31) + this.startOffset) * 31) + this.startTime) * 31;
		return result + (this.subframes == null ? 0 : this.subframes.hashCode());
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// The parent's state must match before any chapter fields are compared, and the exact
		// class check follows.
		if (!super.equals(obj)) {
			return false;
		}

		Class class1 = obj.getClass();

		Class class2 = ID3v2ChapterFrame.class;

		if (class2 != class1) {
			return false;
		}
		ID3v2ChapterFrame other = (ID3v2ChapterFrame) obj;
		if (this.endOffset != other.endOffset) {
			return false;
		}
		if (this.endTime != other.endTime) {
			return false;
		}
		if (this.id == null) {
			if (other.id != null) {
				return false;
			}
		}
		else if (!this.id.equals(other.id)) {
			return false;
		}
		if (this.startOffset != other.startOffset || this.startTime != other.startTime) {
			return false;
		}
		if (this.subframes == null) {
			if (other.subframes != null) {
				return false;
			}
		}
		else if (!this.subframes.equals(other.subframes)) {
			return false;
		}
		return true;
	}

	@Override
	public final byte[] serialize() {
		String str = this.id;
		// The fixed 17 bytes are the zero terminator plus four 4-byte ints. For example, id "ch1"
		// with one 10-byte subframe gives 17 + 3 + 10 = 30.
		int size = str != null ? 17 + str.getBytes().length : 17;
		ArrayList list = this.subframes;
		if (list != null) {
			for (Object obj : list) {
				size += ((Id3Frame) obj).getSize();
			}
		}
		ByteBuffer bb = ByteBuffer.allocate(size);
		// Both the size count and this write use getBytes with the default charset, so the id
		// fills exactly the bytes reserved for it.
		bb.put(this.id.getBytes());
		bb.put((byte) 0);
		bb.putInt(this.startTime);
		bb.putInt(this.endTime);
		bb.putInt(this.startOffset);
		bb.putInt(this.endOffset);

		for (Object f : this.subframes) {
			Id3Frame ID3f = (Id3Frame) f;
			// A subframe that throws UnsupportedFrameException is logged and skipped. Later
			// subframes move up, and its reserved bytes stay as zeros at the end of the array.
			try {
				byte[] fd = new byte[ID3f.getSize()];
				ID3f.write(fd);
				bb.put(fd);
			}
			catch (UnsupportedFrameException e) {
				Log.e("ID3CH", e.toString());
			}
		}
		return bb.array();
	}

	@Override
	public final void parse(byte[] frameData) throws ParseException2 {
		ByteBuffer bb = ByteBuffer.wrap(frameData);
		this.id = CryptoMath.readCString(bb);
		this.startTime = bb.getInt();
		this.endTime = bb.getInt();
		this.startOffset = bb.getInt();
		this.endOffset = bb.getInt();
		// Subframes start right after the four ints. Each Id3Frame built at pos reports its size,
		// which moves pos forward until it reaches the end of frameData.
		int pos = bb.position();
		while (pos < frameData.length) {
			Id3Frame tmp = new Id3Frame(pos, frameData);
			pos += tmp.getSize();
			this.subframes.add(tmp);
		}
	}
}
