package libs;

/**
 * The shared Base64 coder: ENCODER for PEM bodies, decoder for armored OpenPGP data.
 */
public final class Base642 {
    public static final Base64Decoder decoder = new Base64Decoder();
    public static final Base64Decoder ENCODER = decoder;
}
