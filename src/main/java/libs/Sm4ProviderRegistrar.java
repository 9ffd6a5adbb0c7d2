/*
 * Registers SM4 algorithms into the given registry: parameters and their generator, the cipher and
 * key generator, then MAC, GMAC and Poly1305 entries.
 */
package libs;

public class Sm4ProviderRegistrar extends ProviderRegistrar2 {

	@Override
	public final void configure(PathActionHandler serviceRegistry) {
		MiscUtils.logTwoClasses(TeaParameters.class, serviceRegistry, "AlgorithmParameters.SM4", Sm4ParametersGenerator.class, "AlgorithmParameterGenerator.SM4");
		MiscUtils.logTwoClasses(Sm4Cipher.class, serviceRegistry, "Cipher.SM4", Sm4KeyGenerator.class, "KeyGenerator.SM4");
		// The MAC and GMAC entries both name the SM4 key generator, while the Poly1305 entry names
		// its SM4 engine.
		ProviderRegistrar2.addMac(serviceRegistry, "SM4", Sm4Mac.class.getName(), Sm4KeyGenerator.class.getName());
		ProviderRegistrar2.addGMac(serviceRegistry, "SM4", Sm4GMac.class.getName(), Sm4KeyGenerator.class.getName());
		ProviderRegistrar2.addPoly1305(serviceRegistry, "SM4", Sm4Poly1305.class.getName(), Poly1305Sm4Engine.class.getName());
	}
}
