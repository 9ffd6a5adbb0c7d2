/*
 * Binds the key factory to the "EC" algorithm and AesCmacProvider's configuration.
 */
package libs;

public class EcKeyPairGenerator extends ECKeyFactory {
	
	public EcKeyPairGenerator() {
		super("EC", AesCmacProvider.CONFIGURATION);
	}
	
}
