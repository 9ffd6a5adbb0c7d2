/*
 * Key block for an AesKey, adding the integer version it was read with.
 */
package libs;

public final class EncfsKeyBlock extends AesKey {
    public final int version;

    public EncfsKeyBlock(final int version, final byte[] data) {
        super(data);
        this.version = version;
    }
}
