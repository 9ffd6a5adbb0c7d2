/*
 * Presents a BlockDevice as byte-addressed storage. read and write turn a byte position into a
 * block index on base, shifted by offset (counted in blocks). They then move a misaligned head
 * block first and the rest as whole blocks, with the last block padded up. Partial blocks are read
 * whole from base; on write they are merged and written back, so neighbouring bytes keep their
 * values.
 */
package libs;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class AlignedStorage implements BlockDevice {
    public final int blockSize;
    public final BlockDevice base;
    public final long offset;

    public AlignedStorage(BlockDevice base2, long offset2, long size) {
        this.base = base2;
        this.blockSize = base2.getBlockSize();
        this.offset = offset2;
    }

    @Override
    public final void read(ByteBuffer dst, long absPosition) {
        // With blockSize 512 and absPosition 1000 this gives block 1 + offset and overhang 488.
        // The head copies bytes 488 to 511 of that block (24 bytes, fewer if dst has less room),
        // and the rest starts at block 2 + offset.
        long alignedPos = (absPosition / ((long) this.blockSize)) + this.offset;
        int overhang = (int) (absPosition % ((long) this.blockSize));
        if (overhang != 0) {
            ByteBuffer tmp = ByteBuffer.allocate(this.blockSize);
            this.base.read(tmp, alignedPos);
            ((Buffer) tmp).clear();
            ((Buffer) tmp).position(overhang);
            ((Buffer) tmp).limit(tmp.position() + Math.min(dst.remaining(), tmp.remaining()));
            dst.put(tmp);
            alignedPos++;
        }
        if (dst.remaining() > 0) {
            ByteBuffer tmp2;
            boolean z = false;
            // Pad the read up to a whole number of blocks
            if (dst.remaining() % this.blockSize != 0) {
                // Rounds up to whole blocks: 1000 bytes left with blockSize 512 gives 1000 + 24 =
                // 1024, two blocks, of which only the first 1000 bytes reach dst.
                int paddedLen = dst.remaining() + (this.blockSize - (dst.remaining() % this.blockSize));
                tmp2 = ByteBuffer.allocate(paddedLen);
                ((Buffer) tmp2).limit(paddedLen);
                z = true;
            } else {
                tmp2 = dst;
            }
            this.base.read(tmp2, alignedPos);
            if (z) {
                // The copy goes into dst's backing array at its current position, so dst must be
                // array-backed.
                System.arraycopy(tmp2.array(), 0, dst.array(), dst.position(), dst.remaining());
            }
            ((Buffer) dst).position(dst.limit());
        }
    }

    @Override
    public final void write(ByteBuffer src, long absPosition) {
        long alignedPos = (absPosition / ((long) this.blockSize)) + this.offset;
        int overhang = (int) (absPosition % ((long) this.blockSize));
        // A misaligned start is a read-modify-write of that one block, so bytes outside the copied
        // chunk keep their stored values. If src fits inside it, src is used up and no body is
        // written.
        if (overhang != 0) {
            ByteBuffer head = ByteBuffer.allocate(this.blockSize);
            this.base.read(head, alignedPos);
            ((Buffer) head).clear();
            ((Buffer) head).position(overhang);
            int chunk = Math.min(head.remaining(), src.remaining());
            head.put(src.array(), src.position(), chunk);
            ((Buffer) src).position(src.position() + chunk);
            ((Buffer) head).clear();
            this.base.write(head, alignedPos);
            alignedPos++;
        }
        if (src.remaining() > 0) {
            ByteBuffer body;
            // A partial last block is read first, so the bytes after the data keep their values.
            if (src.remaining() % this.blockSize != 0) {
                int padding = this.blockSize - (src.remaining() % this.blockSize);
                int paddedLen = src.remaining() + padding;
                body = ByteBuffer.allocate(paddedLen);
                ((Buffer) body).limit(paddedLen);
                ByteBuffer last = ByteBuffer.allocate(this.blockSize);
                // Only the final block is read, because the blocks before it are entirely
                // overwritten by src.
                this.base.read(last, alignedPos + paddedLen / this.blockSize - 1);
                System.arraycopy(last.array(), 0, body.array(), paddedLen - this.blockSize, this.blockSize);
                // The data is copied after the old last block so it overwrites that block's front,
                // leaving only the tail past the data unchanged.
                System.arraycopy(src.array(), src.position(), body.array(), 0, src.remaining());
                ((Buffer) src).position(src.limit());
            } else {
                body = src;
            }
            this.base.write(body, alignedPos);
        }
    }

    @Override
    public final int getBlockSize() {
        return this.base.getBlockSize();
    }
}
