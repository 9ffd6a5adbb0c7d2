/*
 * Computes a 20-byte checksum by folding input bytes into 160 bits of state held in three longs of
 * 64, 64 and 32 bits. Each update XORs every byte into the state at a bit offset that grows by 11
 * per byte and wraps around. engineDigest writes out the state, mixes in the total byte count and
 * resets.
 */
package libs;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigestSpi;

public class ChecksumDigest extends MessageDigestSpi implements Cloneable {
    public int position;
    public long[] state;
    public long totalLength;

    public ChecksumDigest() {
        engineReset();
    }

    @Override
    public final Object clone() {
        try {
            ChecksumDigest copy = (ChecksumDigest) super.clone();
            // The state array is copied so the clone and the original update independently.
            copy.state = this.state == null ? null : this.state.clone();
            copy.totalLength = this.totalLength;
            copy.position = this.position;

            return copy;
        } catch (Throwable e) {
            ErrorThrower.throwAssertionEmpty();
        }

        return null;
    }

    @Override
    public final byte[] engineDigest() {
        ByteBuffer buffer = ByteBuffer.allocate(20);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        // The layout is little-endian: state[0] fills bytes 0-7, state[1] bytes 8-15, and only the
        // low 32 bits of state[2] fill bytes 16-19.
        for (int i = 0; i < state.length; i++)
            if (i != state.length - 1)
                buffer.putLong(i * 8, state[i]);
            else
                buffer.putInt(i * 8, (int) state[i]);

        // The long at byte 12 spans the upper half of state[1] and all of state[2], so the byte
        // count alters the last eight bytes.
        long l = buffer.getLong(12);
        l ^= totalLength;
        buffer.putLong(12, l);
        engineReset();

        return buffer.array();
    }

    @Override
    public final int engineGetDigestLength() {
        return state == null ? 0 : 20;
    }

    @Override
    public final void engineReset() {
        state = new long[3];
        position = 0;
        totalLength = 0;
    }

    @Override
    public final void engineUpdate(byte[] input, int offset, int len) {
        final int bitLen = 11;

        int value = position;
        int remainder = value % 64;
        int index = value / 64;
        // At most 160 slots are visited per call, and bytes 160 apart are XORed together first; a
        // 400-byte input folds bytes 0, 160 and 320 into slot 0.
        int longs = Math.min(len, 160);

        for (int i = 0; i < longs; i++) {
            int numBits = index == (state.length - 1) ? 32 : 64;
            boolean isLast = ((index + 1) % state.length) == 0;

            // An 8-bit value starting here would cross the word's end, so it is split. For
            // example, at bit 57 of word 1 the low 7 bits stay in word 1 and the top bit goes to
            // bit 0 of the next word.
            if (remainder > numBits - 8) {
                int otherIndex = isLast ? 0 : (index + 1);
                int otherBits = numBits - remainder;

                long low = 0;
                for (int j = offset + i; j < len + offset; j += 160)
                    low ^= input[j] & 0xffL;

                state[index] ^= (low << remainder);
                state[otherIndex] ^= (low >> otherBits);
            } else {
                for (int j = offset + i; j < len + offset; j += 160)
                    state[index] ^= ((input[j] & 0xffL) << remainder);
            }

            remainder += bitLen;

            while (remainder >= numBits) {
                remainder -= numBits;
                index = isLast ? 0 : (index + 1);
            }
        }

        position = (position + (len % 160) * bitLen) % 160;
        totalLength += len;
    }

    @Override
    public final void engineUpdate(byte input) {
        engineUpdate(new byte[] {input}, 0, 1);
    }
}
