package libs;

/**
 * The Codecs add-on's player, driven by reflection: VideoPlayer calls its Commands methods (init,
 * setRate, seekTo, isPlaying, ...) through invokeMethod, with host as the add-on's context.
 */
public final class CodecPlayerAddon extends BaseAddon {

    /** Only the Encrypt add-on decrypts; the player never does. */
    @Override
    public byte[] decryptBytes(CryptoVolume volume, byte[] data, byte[] iv) {
        throw new UnsupportedOperationException(getConfig().packageName);
    }

    @Override
    public String toFilename(byte[] data) {
        throw new UnsupportedOperationException(getConfig().packageName);
    }
}
