package libs;

/**
 * Plain mutable holder; every field is public and set by callers.
 */
public final class Packet {

    public Session2 session;
    public byte[] payload;
    public CipherSpec metadata;
    public long sequence;
    public byte[] mac;
    public Digest2 authenticator;
    public SessionSetupPacket sender;
    public SessionSetupPacket receiver;
}
