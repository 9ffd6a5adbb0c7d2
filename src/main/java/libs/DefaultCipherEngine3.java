/*
 * BaseClient fixed to a DefaultSerializer and a DefaultAuth built with byte 2.
 */
package libs;

public class DefaultCipherEngine3 extends BaseClient {
    public DefaultCipherEngine3() {
        super(new DefaultSerializer(), new DefaultAuth(new SerializerWrapper(new DefaultSerializer()), (byte) 2));
    }
}
