package libs;

public class Sha224Provider extends ProviderRegistrar2 {

    @Override
    public final void registerAlgorithms(final PathActionHandler registry) {
        registry.addAlgorithm("MessageDigest.SHA-224", DsBackedCopy.class.getName());
        registry.addAlgorithm("Alg.Alias.MessageDigest.SHA224", "SHA-224");

        // The OID alias is registered first, and the name it returns is then used for the HMAC
        // registration.
        ProviderRegistrar2.addHmacAlgorithm(registry, "SHA224", MiscUtils.addAliasAndGetName(new StringBuilder("Alg.Alias.MessageDigest."), Algorithms.sha224Oid, registry, "SHA-224", Sha224HashMac.class), HmacSha224Provider.class.getName());
        ProviderRegistrar2.addHmacAlias("SHA224", Constants.hmacSha224, registry);
    }
}
