/*
 * Configures BaseHmacProvider with HMACKECCAK224, 224 and a new SecureRandomParams.
 */
package libs;

public class HmacKeccak224Mac extends BaseHmacProvider {
    public HmacKeccak224Mac(){
        super("HMACKECCAK224", 224, new SecureRandomParams());
    }
}
