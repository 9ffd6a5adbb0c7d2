package libs;

public class DefaultDlnaSession extends RsaSignatureBase {
    /**
     * Builds RsaSignatureBase from a NullDigest and a WriterAdapter over a new BinaryWriter.
     */
    public DefaultDlnaSession() {
        super(new NullDigest(), new WriterAdapter(new BinaryWriter()));
    }
}
