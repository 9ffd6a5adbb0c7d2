package libs;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * Deterministic DSA/ECDSA nonces (RFC 6979): k is drawn from an HMAC-DRBG over the given digest,
 * keyed by the private key and the message hash, so the same key and message always give the same
 * k.
 */
public final class SerializerWrapper implements DefaultAuth.KCalculator {
    public final Digest3 digest;
    public final byte[] v;
    public final byte[] k;
    public BigInteger n;

    public SerializerWrapper(Digest3 digest) {
        this.digest = digest;
        this.v = new byte[digest.getDigestLength()];
        this.k = new byte[digest.getDigestLength()];
    }

    @Override
    public boolean isDeterministic() {
        return true;
    }

    @Override
    public void init(BigInteger n, SecureRandom random) {
        throw new IllegalStateException("Operation not supported");
    }

    @Override
    public void init(BigInteger n, BigInteger d, byte[] message) {
        this.n = n;
        Arrays.fill(this.v, (byte) 1);
        Arrays.fill(this.k, (byte) 0);
        int size = (n.bitLength() + 7) / 8;
        byte[] x = toOctets(d, size);
        BigInteger m = bitsToInt(message);
        if (m.compareTo(n) >= 0) {
            m = m.subtract(n);
        }
        byte[] mOctets = toOctets(m, size);
        step((byte) 0, x, mOctets);
        step((byte) 1, x, mOctets);
    }

    /** K = HMAC_K(V || marker || x || m); V = HMAC_K(V). */
    private void step(byte marker, byte[] x, byte[] m) {
        byte[] mac = hmac(this.k, this.v, new byte[]{marker}, x, m);
        System.arraycopy(mac, 0, this.k, 0, mac.length);
        mac = hmac(this.k, this.v);
        System.arraycopy(mac, 0, this.v, 0, mac.length);
    }

    @Override
    public BigInteger nextK() {
        byte[] t = new byte[(this.n.bitLength() + 7) / 8];
        while (true) {
            int at = 0;
            while (at < t.length) {
                byte[] mac = hmac(this.k, this.v);
                System.arraycopy(mac, 0, this.v, 0, mac.length);
                int count = Math.min(t.length - at, this.v.length);
                System.arraycopy(this.v, 0, t, at, count);
                at += count;
            }
            BigInteger candidate = bitsToInt(t);
            if (candidate.signum() > 0 && candidate.compareTo(this.n) < 0) {
                return candidate;
            }
            byte[] mac = hmac(this.k, this.v, new byte[]{0});
            System.arraycopy(mac, 0, this.k, 0, mac.length);
            mac = hmac(this.k, this.v);
            System.arraycopy(mac, 0, this.v, 0, mac.length);
        }
    }

    private BigInteger bitsToInt(byte[] bits) {
        BigInteger value = new BigInteger(1, bits);
        if (bits.length * 8 > this.n.bitLength()) {
            value = value.shiftRight(bits.length * 8 - this.n.bitLength());
        }
        return value;
    }

    private static byte[] toOctets(BigInteger value, int size) {
        byte[] bytes = value.toByteArray();
        byte[] out = new byte[size];
        int copy = Math.min(bytes.length, size);
        System.arraycopy(bytes, bytes.length - copy, out, size - copy, copy);
        return out;
    }

    /** HMAC (RFC 2104) over the digest; the block is 128 bytes for digests longer than 32. */
    private byte[] hmac(byte[] key, byte[]... parts) {
        int blockSize = this.digest.getDigestLength() > 32 ? 128 : 64;
        byte[] block = new byte[blockSize];
        if (key.length > blockSize) {
            this.digest.update(key, 0, key.length);
            this.digest.doFinal(0, block);
        } else {
            System.arraycopy(key, 0, block, 0, key.length);
        }
        byte[] pad = new byte[blockSize];
        for (int i = 0; i < blockSize; i++) {
            pad[i] = (byte) (block[i] ^ 0x36);
        }
        this.digest.reset();
        this.digest.update(pad, 0, blockSize);
        for (byte[] part : parts) {
            this.digest.update(part, 0, part.length);
        }
        byte[] inner = new byte[this.digest.getDigestLength()];
        this.digest.doFinal(0, inner);
        for (int i = 0; i < blockSize; i++) {
            pad[i] = (byte) (block[i] ^ 0x5c);
        }
        this.digest.reset();
        this.digest.update(pad, 0, blockSize);
        this.digest.update(inner, 0, inner.length);
        byte[] out = new byte[this.digest.getDigestLength()];
        this.digest.doFinal(0, out);
        return out;
    }
}
