/*
 * Computes a message authentication code in one of two modes chosen by the constructor. Mode 0
 * builds an HMAC from a Digest2 using 64-byte inner and outer key pads. Mode 1 wraps a
 * javax.crypto.Mac looked up by name and falls back to an AES-CMAC provider. The expected call
 * order is init with a key, then update any number of times, then doFinal. In mode 0, doFinal
 * reseeds the digest with the inner pad so the same key serves the next message. The fields mac
 * and buffer change meaning with the mode.
 */
package libs;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class MacEngine implements MacAlgorithm {
    // Digest mode: inner key pad; JCE mode: the Mac instance.
    public Cloneable mac;
    // Digest mode: outer key pad; JCE mode: the fallback AES-CMAC provider.
    public Object buffer;
    /**
     * 0 selects the digest HMAC and 1 selects JCE; every switch sends any nonzero value down the
     * JCE path.
     */
    public final byte mode;
    /**
     * Holds the Digest2 in mode 0; in mode 1 it holds the algorithm name string, which init also
     * uses as the key algorithm.
     */
    public final Object primary;

    public MacEngine(Digest2 digest) {
        this.mode = 0;
        // Pads are 64 bytes, and init uses only the first 64 key bytes.
        this.mac = new byte[64];
        this.buffer = new byte[64];
        this.primary = digest;
    }

    @Override
    public final byte[] doFinal() {
        switch (this.mode) {
            case 0:
                Digest2 digest = (Digest2) this.primary;
                try {
                    // reset seeded the digest with the inner pad, so this is the inner hash over
                    // the pad and message; the outer pad and this inner hash are then hashed to
                    // give the result.
                    byte[] digest2 = digest.getDigest();
                    digest.update((byte[]) this.buffer);
                    digest.update(digest2);
                    byte[] digest3 = digest.getDigest();
                    return digest3;
                } finally {
                    // Reseeding in finally happens even if hashing throws, so the engine is ready
                    // for the next message under the same key.
                    reset();
                }
            default:
                Mac mac = (Mac) this.mac;
                // With no Mac present, an empty array is returned instead of throwing.
                return mac != null ? mac.doFinal() : new byte[0];
        }
    }

    @Override
    public final void init(byte[] key) {
        try {
            switch (this.mode) {
                case 0:
                    byte[] outerPad = (byte[]) this.buffer;
                    byte[] innerPad = (byte[]) this.mac;
                    int i;
                    if (key == null) {
                        throw new ImportException("Missing key data");
                    }
                    // Key bytes are XORed with 0x36 and 0x5c; key byte 0x01 gives 0x37 and 0x5d.
                    i = Math.min(key.length, 64);

                    for (int i1 = 0; i1 < i; ++i1) {
                        innerPad[i1] = (byte) (0x36 ^ key[i1]);
                        outerPad[i1] = (byte) (0x5c ^ key[i1]);
                    }

                    // The remaining positions act as if the key were zero-padded; a 3-byte key
                    // leaves indices 3 to 63 holding the bare constants.
                    for (; i < 64; ++i) {
                        innerPad[i] = 0x36;
                        outerPad[i] = 0x5c;
                    }

                    // Seeds the digest with the new inner pad so that update calls can follow at
                    // once.
                    reset();
                    return;
                default:
                    try {
                        Mac mac = (Mac) this.mac;
                        if (mac == null) {
                            throw new IllegalStateException(
                                    "MAC not initialized");
                        }
                        // The Mac's algorithm name also serves as the SecretKeySpec algorithm.
                        mac.init(new SecretKeySpec(key, (String) this.primary));
                        return;
                    } catch (InvalidKeyException e) {
                        throw new ImportException(e);
                    }
            }
        } catch (Throwable t) {
            // Checked and unchecked throwables alike leave unchanged, without any wrapping.
            throw rethrow(t);
        }
    }

    @Override
    public final void reset() {
        byte[] digest;
        switch (this.mode) {
            case 0:
                Digest2 digest2 = (Digest2) this.primary;
                // Clearing the digest and then feeding the inner pad puts it back at the start of
                // a keyed message.
                digest2.reset();
                digest = (byte[]) this.mac;
                digest2.update(digest, 0, digest.length);
                return;
            default:
                Mac mac = (Mac) this.mac;
                if (mac != null) {
                    mac.reset();
                }
        }
    }

    @Override
    public final void update(byte[] input, int offset, int len) {
        switch (this.mode) {
            case 0:
                ((Digest2) this.primary).update(input, offset, len);
                return;
            default:
                Mac mac = (Mac) this.mac;
                if (mac != null) {
                    mac.update(input, offset, len);
                }
        }
    }

    @Override
    public final void update(byte[] input) {
        switch (this.mode) {
            case 0:
                ((Digest2) this.primary).update(input);
                return;
            default:
                // Routing through the ranged overload means a missing Mac is skipped instead of
                // failing.
                update(input, 0, input.length);
        }
    }

    public MacEngine(String engineName) {
        this.mode = 1;
        this.primary = engineName;
        try {
            try {
                this.mac = Mac.getInstance(engineName);
            } catch (NoSuchAlgorithmException e) {
                // Only "AesCmac", in any case, falls back; any other unknown algorithm is logged
                // under the JceMac tag and rethrown wrapped in ImportException.
                if (!"AesCmac".equalsIgnoreCase(engineName)) {
                    AppLogger.debugTagged("JceMac", StringBuilders.of(engineName, " > ").append(StringUtils2.describe(e)).toString());
                    throw new ImportException(e);
                }

                try {
                    // In a fresh object buffer has not been set yet, so this creates the provider
                    // and stores it there.
                    AesCmacProvider provider = (AesCmacProvider) this.buffer;
                    if (provider == null) {
                        provider = new AesCmacProvider();
                        this.buffer = provider;
                    }
                    this.mac = Mac.getInstance("AESCMAC", provider);
                } catch (Exception e1) {
                    throw new ImportException(e1);
                }
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The generic cast is unchecked at runtime, so the original throwable escapes as is; the
        // RuntimeException return type lets callers write throw rethrow(t).
        throw (T) thrown;
    }
}
