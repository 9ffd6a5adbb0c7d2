/*
 * Presents the first byteCount bytes of a Buffer2 as a ByteString by referencing the buffer's
 * segment arrays instead of copying them. With n segments, directory entries [0, n) hold each
 * segment's cumulative end offset within this string, and entries [n, 2n) hold each segment's
 * start position inside its array. Byte lookups binary-search the first half to find a segment,
 * then translate the position through the second half. Most text conversions first copy into a
 * plain ByteString. Each captured segment is flagged shared during construction.
 */
package libs;

import java.nio.charset.Charset;

public final class SegmentedByteString extends ByteString {
    /**
     * Only the bytes from each segment's start offset up to its recorded end belong to this
     * string.
     */
    public final transient byte[][] segments;
    public final transient int[] directory;

    public SegmentedByteString(Buffer2 buffer, int byteCount) {
        // Passes null for the plain byte array; the accessors here work from segments and
        // directory instead.
        super((byte[]) null);
        // Fails unless byteCount fits within the buffer's size.
        Charsets3.checkOffsetAndCount(buffer.size, 0, (long) byteCount);
        int pos = 0;
        int segmentCount = 0;
        BufferSegment s = buffer.head;
        // The first pass only counts the segments needed to cover byteCount, so both arrays can be
        // sized exactly; an empty segment inside that span raises an AssertionError.
        while (pos < byteCount) {
            if (s.limit != s.pos) {
                pos += s.limit - s.pos;
                ++segmentCount;
                s = s.next;
            } else {
                throw new AssertionError("s.limit == s.pos");
            }
        }
        this.segments = new byte[segmentCount][];
        this.directory = new int[segmentCount * 2];
        pos = 0;
        segmentCount = 0;
        for (s = buffer.head; pos < byteCount; s = s.next) {
            this.segments[segmentCount] = s.data;
            pos += s.limit - s.pos;
            // The last segment may hold more bytes than needed, and clamping makes its recorded
            // end exactly byteCount. Example: two 8-byte segments with byteCount 10 record ends 8
            // and 10.
            if (pos > byteCount) {
                pos = byteCount;
            }

            this.directory[segmentCount] = pos;
            this.directory[this.segments.length + segmentCount] = s.pos;
            s.shared = true;
            ++segmentCount;
        }

    }

    @Override
    public java.lang.String utf8() {
        return this.toByteString().utf8();
    }

    @Override
    public byte[] toByteArray() {
        return this.copyToByteArray();
    }

    @Override
    public java.lang.String hex() {
        throw null;
    }

    @Override
    public ByteString toAsciiLowercase() {
        return this.toByteString().toAsciiLowercase();
    }

    @Override
    public ByteString toAsciiUppercase() {
        return this.toByteString().toAsciiUppercase();
    }

    @Override
    public java.lang.String base64() {
        return this.toByteString().base64();
    }

    @Override
    public java.lang.String toString() {
        return this.toByteString().toString();
    }

    @Override
    public byte getByte(int pos) {
        // The last cumulative end is the total size, so this checks that pos lies within the
        // string.
        Charsets3.checkOffsetAndCount((long) this.directory[this.segments.length - 1], (long) pos, 1L);
        int s = this.segmentIndex(pos);
        // Example: with ends [8, 10] and starts [3, 0], pos 9 falls in segment 1, which begins at
        // string offset 8, so the byte read is segments[1][9 - 8 + 0].
        int segmentPos = s == 0 ? 0 : this.directory[s - 1];
        int segmentOffset = this.directory[this.segments.length + s];
        byte[] segment = this.segments[s];
        return segment[pos - segmentPos + segmentOffset];
    }

    @Override
    public int size() {
        return this.directory[this.segments.length - 1];
    }

    // binary search over the segment end offsets
    public int segmentIndex(int pos) {
        int count = this.segments.length;
        // Searches for pos + 1 among the end offsets. An exact hit means pos is that segment's
        // last byte; otherwise the insertion point is the first segment whose end exceeds pos.
        // Example: with ends [8, 10], pos 7 gives key 8, found at index 0, while pos 8 gives key
        // 9, which is missed with insertion point 1.
        int key = pos + 1;
        int[] directory = this.directory;
        int low = 0;
        if (count >= 0) {
            if (count > directory.length) {
                throw new ArrayIndexOutOfBoundsException();
            }
            int high = count - 1;
            int i;
            while (true) {
                if (low > high) {
                    i = ~low;
                    break;
                }
                i = (low + high) >>> 1;
                int midVal = directory[i];
                if (midVal < key) {
                    low = i + 1;
                    continue;
                }
                if (midVal <= key) {
                    break;
                }
                high = i - 1;
            }
            // A missed key is encoded as ~low, so ~i recovers the insertion point.
            return i >= 0 ? i : ~i;
        }
        ErrorThrower.throwInvalidRange();
        return 0;
    }

    @Override
    public boolean rangeEquals(int offset, int segmentPos, int byteCount, byte[] other) {
        // A range that runs past this string or past other gives a plain false, not an exception.
        if (offset >= 0 && offset <= this.size() - byteCount && segmentPos >= 0 && segmentPos <= other.length - byteCount) {
            int s;
            for (s = this.segmentIndex(offset); byteCount > 0; ++s) {
                int segmentOffset = s == 0 ? 0 : this.directory[s - 1];
                // partSize is the number of bytes left in segment s from offset, capped by the
                // bytes still to compare.
                int partSize = Math.min(byteCount, segmentOffset + (this.directory[s] - segmentOffset) - offset);
                int segmentPos3 = offset - segmentOffset + this.directory[this.segments.length + s];
                byte[] segmentData = this.segments[s];
                Charset charset = Charsets3.DEFAULT_CHARSET;
                for (int i = 0; i < partSize; i++) {
                    if (segmentData[i + segmentPos3] != other[i + segmentPos]) {
                        return false;
                    }
                }

                offset += partSize;
                segmentPos += partSize;
                byteCount -= partSize;
            }

            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean startsWith(ByteString prefix, int prefixSize) {
        // A prefix longer than this string cannot match.
        if (this.size() - prefixSize >= 0) {
            int s = this.segmentIndex(0);
            int segmentPos = 0;

            for (int prefixPos = 0; prefixSize > 0; ++s) {
                int segmentOffset = s == 0 ? 0 : this.directory[s - 1];
                int partSize = Math.min(prefixSize, segmentOffset + (this.directory[s] - segmentOffset) - segmentPos);
                int segmentPos3 = segmentPos - segmentOffset + this.directory[this.segments.length + s];
                // Asks prefix to compare its own range against this segment's array, so prefix may
                // itself be segmented.
                if (!prefix.rangeEquals(prefixPos, segmentPos3, partSize, this.segments[s])) {
                    return false;
                }

                segmentPos += partSize;
                prefixPos += partSize;
                prefixSize -= partSize;
            }

            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof ByteString) {
            ByteString other = (ByteString)o;
            // Equality is by content: the sizes must match and every byte must line up, across
            // segment boundaries.
            return other.size() == this.size() && this.startsWith(other, this.size());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // A cached 0 means not yet computed, so content whose hash really is 0 is recomputed on
        // every call.
        int result = this.hash;
        if (result != 0) {
            return result;
        } else {
            result = 1;
            int segmentCount = this.segments.length;
            int start = 0;

            for (int s = 0; s < segmentCount; ++s) {
                byte[] data = this.segments[s];
                int segmentOffset = this.directory[segmentCount + s];
                // limit is the array index just past this segment's bytes: the segment's length,
                // its end minus the previous end, added to its start offset.
                int limit = this.directory[s] - start + segmentOffset;

                for (int i = segmentOffset; i < limit; ++i) {
                    // A 31-based polynomial over the bytes in string order, so how the bytes are
                    // split into segments does not change the result.
                    result = 31 * result + data[i];
                }

                start = this.directory[s];
            }

            this.hash = result;
            return result;
        }
    }

    public byte[] copyToByteArray() {
        byte[] result = new byte[this.directory[this.segments.length - 1]];
        int segmentCount = this.segments.length;
        int start = 0;

        for (int s = 0; s < segmentCount; ++s) {
            int segmentOffset = this.directory[s + segmentCount];
            int end = this.directory[s];
            // Each segment contributes end - start bytes, copied from its own start offset.
            java.lang.System.arraycopy(this.segments[s], segmentOffset, result, start, end - start);
            start = end;
        }

        return result;
    }

    public ByteString toByteString() {
        return new ByteString(this.copyToByteArray());
    }

    @Override
    public void writeTo(Buffer2 buffer) {
        int segmentCount = this.segments.length;
        int start = 0;

        for (int s = 0; s < segmentCount; ++s) {
            int segmentPos = this.directory[s + segmentCount];
            int limit = this.directory[s];
            // The new segment points at the same array, so the buffer reads this string's storage
            // without copying.
            BufferSegment segment = new BufferSegment(segmentPos, segmentPos + (limit - start), this.segments[s]);
            BufferSegment seg = buffer.head;
            // An empty buffer gets a one-element circular list; otherwise the segment is linked
            // after head.prev, which puts it at the tail.
            if (seg == null) {
                segment.prev = segment;
                segment.next = segment;
                buffer.head = segment;
            } else {
                seg.prev.insertAfter(segment);
            }

            start = limit;
        }

        // start finishes at the total length, which is the amount the buffer's size grows by.
        buffer.size += (long)start;
    }
}
