/*
 * Registers the RIPEMD128 digest, its aliases and an HMAC provider class with the given handler
 * through the base class helpers.
 */
package libs;

public class RipeMd128Registration extends ProviderRegistrar2 {
	@Override
	public final void configure(final PathActionHandler disabler) {
		addHmacAlgorithm(disabler, "RIPEMD128",
				MiscUtils.appendAndLog(
						MiscUtils.logAndBuild(RipeMd128Digest.class, disabler,
								"MessageDigest.RIPEMD128", "Alg.Alias.MessageDigest."),
						Algorithms.ripemd128, disabler, "RIPEMD128", DigestCipher.class),
				HmacRipemd128Provider.class.getName());
	}
}
