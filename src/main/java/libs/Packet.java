package libs;

/**
 * Plain mutable holder of one SMB2 login: the connection that runs the SESSION_SETUP exchange,
 * the credentials, the request and the reply, the signing state. Every field is public and set
 * by callers.
 */
public final class Packet {

    public ChannelHandle session;
    public byte[] payload;
    public CipherSpec metadata;
    public long sequence;
    public byte[] mac;
    public Digest2 authenticator;
    public SessionSetupPacket sender;
    public SessionSetupPacket receiver;
}
