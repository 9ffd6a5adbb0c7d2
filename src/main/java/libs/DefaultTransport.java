/*
 * Client whose constructor passes a Decoder built over new SessionKeys as its Codec.
 */
package libs;

public class DefaultTransport extends BaseClient {

  public DefaultTransport() {
    super((Codec) new Decoder(new SessionKeys()));
  }
}
