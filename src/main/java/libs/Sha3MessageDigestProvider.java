/*
 * Registers four SHA3 digest classes (224, 256, 384 and 512) with a provider. The named
 * MessageDigest entries go through logTwoClasses two at a time, and each algorithm's object
 * identifier is then added under MessageDigest, mapped to the same class name.
 */
package libs;

public class Sha3MessageDigestProvider extends ProviderRegistrar2 {
    @Override
    public final void configure(PathActionHandler configurableProvider) {
        MiscUtils.logTwoClasses(Sha3224Digest.class, configurableProvider, "MessageDigest.SHA3-224", Buffer256.class, "MessageDigest.SHA3-256");
        MiscUtils.logTwoClasses(Sha384Digest.class, configurableProvider, "MessageDigest.SHA3-384", LargeBuffer.class, "MessageDigest.SHA3-512");
        configurableProvider.handleAction("MessageDigest", Algorithms.idSha3_224, Sha3224Digest.class.getName());
        configurableProvider.handleAction("MessageDigest", Algorithms.idSha3_256, Buffer256.class.getName());
        configurableProvider.handleAction("MessageDigest", Algorithms.idSha3_384, Sha384Digest.class.getName());
        configurableProvider.handleAction("MessageDigest", Algorithms.idSha3_512, LargeBuffer.class.getName());
    }
}
