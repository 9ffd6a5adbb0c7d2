/*
 * Sets up the base provider with the name "Grainv1", the value 80 and a new SecureRandomParams.
 */
package libs;

public class GrainV1Cipher extends BaseHmacProvider {
    public GrainV1Cipher() {
        super("Grainv1", 80, new SecureRandomParams());
    }
}
