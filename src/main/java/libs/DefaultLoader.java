/*
 * A BaseClient whose constructor supplies a Decoder over a new ByteBuffer2(0xe0).
 */
package libs;

public class DefaultLoader extends BaseClient {

    public DefaultLoader() {
        super(new Decoder(new ByteBuffer2(0xe0)));
    }
}
