package libs;

/** The chained name IV of an EncFS folder, as 8 big-endian bytes. */
public final class IvChain {
    private IvChain() {
    }

    /** The IV after the names of the plain folder path; zeros when the volume does not chain. */
    public static byte[] derive(EncFsConfig volume, String path) throws EncFsException {
        long[] chain;
        try {
            chain = IoUtils.encfsChain(volume, path);
        } catch (java.security.GeneralSecurityException e) {
            throw new EncFsException(e);
        }
        long value = chain != null ? chain[0] : 0;
        byte[] out = new byte[8];
        for (int i = 7; i >= 0; i--) {
            out[i] = (byte) value;
            value >>>= 8;
        }
        return out;
    }
}
