package libs;

import java.util.Arrays;

/**
 * The Keccak digest (bit lengths 224, 256, 288, 384 and 512) as a Digest3: the Keccak-f[1600]
 * sponge of BufferBase with a capacity of twice the output length and the original Keccak
 * padding. Subclasses append their domain bits with appendSuffix before doFinal.
 */
public class FixedBuffer implements Digest3 {
    public final int bitLength;
    private final int rate;
    private long[] state = new long[25];
    // Bytes absorbed into the current block.
    private int pos;
    // Bits appended after the last whole byte, low bit first, and how many there are.
    private int pendingBits;
    private int pendingCount;

    public FixedBuffer(int bitLength) {
        switch (bitLength) {
            case 224:
            case 256:
            case 288:
            case 384:
            case 512:
                break;
            default:
                throw new IllegalArgumentException("bitLength must be one of 224, 256, 288, 384, or 512.");
        }
        this.bitLength = bitLength;
        this.rate = 200 - bitLength / 4;
    }

    public FixedBuffer(FixedBuffer source) {
        this.bitLength = source.bitLength;
        this.rate = source.rate;
        this.state = source.state.clone();
        this.pos = source.pos;
        this.pendingBits = source.pendingBits;
        this.pendingCount = source.pendingCount;
    }

    public String getAlgorithmName() {
        return "Keccak-" + bitLength;
    }

    @Override
    public String getAlgorithm() {
        return getAlgorithmName();
    }

    @Override
    public int getDigestLength() {
        return bitLength / 8;
    }

    @Override
    public void write(byte value) {
        if (pendingCount != 0) {
            throw new IllegalStateException("attempt to absorb with odd length queue");
        }
        state[pos >>> 3] ^= (value & 0xffL) << (8 * (pos & 7));
        if (++pos == rate) {
            BufferBase.permute(state);
            pos = 0;
        }
    }

    @Override
    public void update(byte[] input, int offset, int length) {
        for (int i = 0; i < length; i++) {
            write(input[offset + i]);
        }
    }

    /**
     * Absorbs the low bitCount bits of the bytes from offset on, low bit first; whole bytes go in
     * as usual and up to seven trailing bits wait for the final padding.
     */
    protected final void appendSuffix(long bitCount, int offset, byte[] bits) {
        int whole = (int) (bitCount >>> 3);
        update(bits, offset, whole);
        int rest = (int) (bitCount & 7);
        if (rest != 0) {
            pendingBits = bits[offset + whole] & ((1 << rest) - 1);
            pendingCount = rest;
        }
    }

    @Override
    public int doFinal(int offset, byte[] output) {
        // pad10*1: a one bit right after the message (and any suffix bits), a one bit at the
        // end of the block.
        state[pos >>> 3] ^= ((long) (pendingBits | (1 << pendingCount))) << (8 * (pos & 7));
        state[(rate - 1) >>> 3] ^= 0x80L << (8 * ((rate - 1) & 7));
        BufferBase.permute(state);
        int length = getDigestLength();
        for (int i = 0; i < length; i++) {
            output[offset + i] = (byte) (state[i >>> 3] >>> (8 * (i & 7)));
        }
        reset();
        return length;
    }

    @Override
    public void reset() {
        Arrays.fill(state, 0L);
        pos = 0;
        pendingBits = 0;
        pendingCount = 0;
    }
}
