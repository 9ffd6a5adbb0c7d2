/*
 * Forwards KeyedCipher calls to a CipherEngine, always at offset 0. setKey passes the bytes to
 * processAadBytes. encryptBlock runs processBytes into an array sized by getOutputSize.
 * decryptBlock does the same, then calls doFinal and rethrows its WrappedIoException2 as
 * ImportException. decryptInto initialises the engine with GcmParameters built from the key bytes
 * and a copy of the spec's bytes. reset forwards to the engine's reset(true).
 */
package libs;

/**
 * Adapts a CipherEngine to KeyedCipher; all calls use offset 0 of the given arrays.
 */
public final class CipherAdapter implements KeyedCipher {
    public final byte mode;
    public final CipherEngine engine;

    public CipherAdapter(CipherEngine blockEngine, byte b) {
        this.mode = b;
        this.engine = blockEngine;
    }

    @Override
    public final void setKey(int i2, byte[] bArr) {
        this.engine.processAadBytes(0, i2, bArr);
    }

    @Override
    public final byte[] encryptBlock(int i2, byte[] bArr) {
        CipherEngine blockEngine = this.engine;
        byte[] bArr2 = new byte[blockEngine.getOutputSize(i2)];
        blockEngine.processBytes(0, i2, 0, bArr, bArr2);
        return bArr2;
    }

    @Override
    public final byte[] decryptBlock(int i2, byte[] bArr) throws ImportException {
        CipherEngine blockEngine = this.engine;
        byte[] bArr2 = new byte[blockEngine.getOutputSize(i2)];
        // d2 is the count of bytes processBytes already wrote, so doFinal continues at that offset
        // in the same output array.
        int d2 = blockEngine.processBytes(0, i2, 0, bArr, bArr2);
        try {
            blockEngine.doFinal(d2, bArr2);
            return bArr2;
        } catch (WrappedIoException2 e) {
            throw new ImportException(e);
        }
    }

    @Override
    public final void decryptInto(int i2, byte[] bArr, ByteArraySpec byteArraySpec) {
        boolean z = false;
        // Only i2 == 1 passes true as init's first argument; any other value passes false.
        if (i2 == 1) {
            z = true;
        }
        AesKey aesKey = null;
        byte[] gcmParameters = null;
        if (this.mode != 0) {
            // A null key array leaves aesKey null, and that null goes into GcmParameters.
            if (bArr != null) {
                aesKey = new AesKey(0, bArr.length, bArr);
            }
            // The spec bytes are cloned, so later changes to byteArraySpec do not reach the
            // engine.
            this.engine.init(z, new GcmParameters(aesKey, 128, (byte[]) byteArraySpec.bytes.clone(), gcmParameters));
            return;
        }
        if (bArr != null) {
            aesKey = new AesKey(0, bArr.length, bArr);
        }
        this.engine.init(z, new GcmParameters(aesKey, 128, (byte[]) byteArraySpec.bytes.clone(), gcmParameters));
    }

    @Override
    public final void reset() {
        this.engine.reset(true);
    }
}
