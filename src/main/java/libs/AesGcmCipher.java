/*
 * Encrypts or decrypts length-prefixed packets with AES-256 in GCM mode. It uses a native AEAD
 * routine when one is available and falls back to a Java GCM engine otherwise. init sets the
 * direction, key and a 12-byte IV. Each transform call copies the first four bytes through
 * unchanged and authenticates them as associated data, processes the rest, then advances the IV
 * counter. Both paths share the key, IV and direction fields, so init must run before transform.
 */
package libs;

import java.io.IOException;
import java.security.Security;

/**
 * Implements AES in GCM mode
 *
 */

public class AesGcmCipher extends AbstractCipher
{
    /**
     * Scratch copy of the four-byte header, handed to the native routine as associated data.
     */
    public final byte[] packetLength = new byte[4];
    public CipherEngine engine;
    public AesKey keyParam;
    public byte[] key;
    public byte[] iv;
    /**
     * 0 selects encryption (seal) and any other value selects decryption (open), in both the
     * native and the Java path.
     */
    public int direction;

    public AesGcmCipher()
    {
        super("AES/GCM/NoPadding", "AES", 32, "aes256-gcm@openssh.com");
    }

    @Override
    public final void init(byte[] ivSource, int direction, byte[] keySource)
    {
        this.direction = direction;
        // Only the first keyLength bytes of keySource and the first 12 bytes of ivSource are
        // copied, so both sources must be at least that long.
        this.key = new byte[this.keyLength];
        System.arraycopy(keySource, 0, this.key, 0, this.keyLength);
        this.keyParam = new AesKey(this.key);
        this.iv = new byte[12];
        System.arraycopy(ivSource, 0, this.iv, 0, 12);
        // The engine is prepared here as well, but the Java path re-initialises it with the
        // current IV before every packet.
        this.engine = new CipherEngine(new AesEngine(), null);
        this.engine.init(direction == 0, new GcmParameters(this.keyParam, 128, this.iv, null));
    }

    @Override
    public final void transform(int inputOffset, int outputOffset, int length, byte[] input, byte[] output) throws IOException
    {
        // A zero or negative length does nothing and leaves the IV unchanged.
        if(length > 0) {
            if(input.length - inputOffset < length) {
                ErrorThrower.throwIllegalState("Input buffer is too small for the requested transform length.");
                return;
            }

            if(output.length - outputOffset < length) {
                ErrorThrower.throwIllegalState("Output buffer is too small for the requested transform length.");
                return;
            }

            // The native path copies the header itself, seals or opens the remaining length - 4
            // bytes with a 16-byte tag, advances the IV and returns, so the Java path below does
            // not run.
            if(NativeCrypto.aesGcmAvailable) {
                try {
                    System.arraycopy(input, inputOffset, output, outputOffset, 4);
                    System.arraycopy(input, inputOffset, this.packetLength, 0, 4);
                    if(this.direction == 0) {
                        NativeCrypto.aeadSeal(NativeCrypto.aesGcm256Id, this.key, 16, output, outputOffset + 4, this.iv, input, inputOffset + 4, length - 4, this.packetLength);
                    } else {
                        NativeCrypto.aeadOpen(NativeCrypto.aesGcm256Id, this.key, 16, output, outputOffset + 4, this.iv, input, inputOffset + 4, length - 4, this.packetLength);
                    }

                    // Bytes 4 to 11 of the IV form a big-endian counter that goes up once per
                    // packet, while bytes 0 to 3 stay fixed. A byte that wraps to 0 carries into
                    // the byte before it, so an IV ending 00 FF becomes 01 00. If all eight bytes
                    // wrap, the counter rolls over to zero.
                    for(int i = 11; i >= 4; --i) {
                        ++this.iv[i];
                        if(this.iv[i] != 0) {
                            break;
                        }
                    }

                    return;
                } catch (Throwable ignored) {
                    // A failing native call falls back to the Java implementation below
                }
            }

            try {
                // Re-initialising is needed because the IV advanced after the previous packet, and
                // GCM needs a fresh nonce for each message.
                this.engine.init(this.direction == 0, new GcmParameters(this.keyParam, 128, this.iv, null));
                // The header is authenticated without being encrypted and then copied to the
                // output as it is.
                this.engine.processAadBytes(inputOffset, 4, input);
                System.arraycopy(input, inputOffset, output, outputOffset, 4);
                int processed = this.engine.processBytes(inputOffset + 4, length - 4, outputOffset + 4, input, output);
                // doFinal completes the message at the position just after the bytes that
                // processBytes wrote.
                this.engine.doFinal(outputOffset + 4 + processed, output);

                for(int i = 11; i >= 4; --i) {
                    ++this.iv[i];
                    if(this.iv[i] != 0) {
                        break;
                    }
                }

            } catch (Exception e) {
                // Any engine failure surfaces as the exception built by ViewUtils.wrapException,
                // with the original attached.
                throw ViewUtils.wrapException(e.getMessage(), e);
            }
        }
    }

    @Override
    public final int getIvSize()
    {
        // Reported IV size; init reads only the first 12 bytes of the IV source it is given.
        return 16;
    }

    @Override
    public final boolean isAead()
    {
        return true;
    }

    static {
        // Runs once when the class loads, and inserts the provider at top priority only while no
        // provider named SC is registered.
        if(Security.getProvider("SC") == null) {
            Security.insertProviderAt(new AesCmacProvider(), 1);
        }
    }
}
