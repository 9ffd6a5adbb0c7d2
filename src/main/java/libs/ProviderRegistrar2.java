package libs;

/**
 * Registration base for digests and MAC families: besides the plain name pairs it adds the HMAC
 * and MAC entries with their usual aliases.
 */
public abstract class ProviderRegistrar2 extends CipherProviderBase {

    /** "Mac.HMAC" + name and its key generator, with the HMAC-name and HMAC/name aliases. */
    public static void addHmacAlgorithm(PathActionHandler provider, String name, String macClassName, String keyGeneratorClassName) {
        String mainName = "HMAC" + name;
        provider.onPathRenamed("Mac." + mainName, macClassName);
        provider.onPathRenamed("Alg.Alias.Mac.HMAC-" + name, mainName);
        provider.onPathRenamed("Alg.Alias.Mac.HMAC/" + name, mainName);
        provider.onPathRenamed("KeyGenerator." + mainName, keyGeneratorClassName);
        provider.onPathRenamed("Alg.Alias.KeyGenerator.HMAC-" + name, mainName);
        provider.onPathRenamed("Alg.Alias.KeyGenerator.HMAC/" + name, mainName);
    }

    /** The HMAC's object identifier as an alias of its Mac and key generator. */
    public static void addHmacAlias(String name, Asn1ObjectIdentifier oid, PathActionHandler provider) {
        String mainName = "HMAC" + name;
        provider.onPathRenamed("Alg.Alias.Mac." + oid, mainName);
        provider.onPathRenamed("Alg.Alias.KeyGenerator." + oid, mainName);
    }

    /** CMAC over the named block cipher: "Mac." + name + "-CMAC" and its key generator. */
    public static void addMac(PathActionHandler provider, String name, String macClassName, String keyGeneratorClassName) {
        addMacFamily(provider, name + "-CMAC", name + "CMAC", macClassName, keyGeneratorClassName);
    }

    /** GMAC over the named block cipher. */
    public static void addGMac(PathActionHandler provider, String name, String macClassName, String keyGeneratorClassName) {
        addMacFamily(provider, name + "-GMAC", name + "GMAC", macClassName, keyGeneratorClassName);
    }

    /** Poly1305 keyed through the named block cipher. */
    public static void addPoly1305(PathActionHandler provider, String name, String macClassName, String keyGeneratorClassName) {
        addMacFamily(provider, "POLY1305-" + name, "POLY1305" + name, macClassName, keyGeneratorClassName);
    }

    private static void addMacFamily(PathActionHandler provider, String mainName, String alias, String macClassName, String keyGeneratorClassName) {
        provider.onPathRenamed("Mac." + mainName, macClassName);
        provider.onPathRenamed("Alg.Alias.Mac." + alias, mainName);
        provider.onPathRenamed("KeyGenerator." + mainName, keyGeneratorClassName);
        provider.onPathRenamed("Alg.Alias.KeyGenerator." + alias, mainName);
    }
}
