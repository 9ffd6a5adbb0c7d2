package libs;

public class DefaultDlnaSession extends BaseClient {
    /**
     * Builds BaseClient from a NullDigest and a WwwAuth over a new BinaryWriter.
     */
    public DefaultDlnaSession() {
        super(new NullDigest(), new WwwAuth(new BinaryWriter()));
    }
}
