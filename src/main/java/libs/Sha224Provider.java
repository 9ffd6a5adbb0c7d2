/*
 * Registers SHA-224 entries with a provider registry: the digest class and its SHA224 alias, then
 * the HMAC-SHA224 class and its aliases, added through the ProviderRegistrar2 helpers.
 */
package libs;

public class Sha224Provider extends ProviderRegistrar2 {

    @Override
    public final void configure(final PathActionHandler registry) {
        registry.onPathRenamed("MessageDigest.SHA-224", DsBackedCopy.class.getName());
        registry.onPathRenamed("Alg.Alias.MessageDigest.SHA224", "SHA-224");

        ProviderRegistrar2.addHmacAlgorithm(registry, "SHA224", MiscUtils.appendAndLog(new StringBuilder("Alg.Alias.MessageDigest."), Algorithms.sha224Oid, registry, "SHA-224", Sha224HashMac.class), HmacSha224Provider.class.getName());
        ProviderRegistrar2.addHmacAlias("SHA224", Constants.hmacSha224, registry);
    }
}
