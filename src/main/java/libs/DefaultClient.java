/*
 * Sets up the base client with a default serializer and default authentication.
 */
package libs;

public class DefaultClient extends BaseClient {

    public DefaultClient() {
        super(new DefaultSerializer(), new DefaultAuth((byte)2));
    }
}
